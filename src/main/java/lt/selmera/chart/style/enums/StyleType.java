/*
 * Style categories; unlike the other enums here, it does not implement StyleObject.
 */
package lt.selmera.chart.style.enums;

public enum StyleType { 
    TEXT, PAINT, PALETTE, GRADIENT, HATCH, BACKGROUNDIMG, TITLE, TICK, LABEL, ARROW;
}
