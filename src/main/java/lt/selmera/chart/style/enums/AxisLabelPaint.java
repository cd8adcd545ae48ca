/*
 * Whether axis labels are painted as horizontal or vertical text.
 */
package lt.selmera.chart.style.enums;

public enum AxisLabelPaint implements StyleObject {
    HORIZONTAL_TEXT, VERTICAL_TEXT;
}
