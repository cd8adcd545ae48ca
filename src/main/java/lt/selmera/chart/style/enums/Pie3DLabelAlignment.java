/*
 * Label layouts for 3D pie charts; the constants match PieLabelAlignment, but this is a separate
 * type.
 */
package lt.selmera.chart.style.enums;

public enum Pie3DLabelAlignment implements StyleObject {
    HORIZONTAL, ROTATED, CIRCULAR, LEFT_RIGHT
}
