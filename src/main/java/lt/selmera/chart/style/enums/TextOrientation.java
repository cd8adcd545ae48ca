/*
 * Text orientation that is perpendicular, parallel or horizontal, typed as a StyleObject.
 */
package lt.selmera.chart.style.enums;

public enum TextOrientation implements StyleObject {
    PERPENDICULAR, PARALLEL, HORIZONTAL;
}
