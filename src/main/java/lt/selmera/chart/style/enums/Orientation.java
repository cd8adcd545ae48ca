/*
 * Horizontal or vertical orientation, typed as a StyleObject.
 */
package lt.selmera.chart.style.enums;

public enum Orientation implements StyleObject { 
    HORIZONTAL, VERTICAL;
    public static int guard;
}
