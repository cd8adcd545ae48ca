/*
 * Label layouts for pie charts, kept as a type separate from Pie3DLabelAlignment.
 */
package lt.selmera.chart.style.enums;

public enum PieLabelAlignment implements StyleObject {
    HORIZONTAL, ROTATED, CIRCULAR, LEFT_RIGHT
}
