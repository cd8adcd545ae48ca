/*
 * What pie labels show: the value, the percent, the slice name or custom text.
 */
package lt.selmera.chart.style.enums;

public enum PieLabelFormat implements StyleObject {
    VALUE_LABELS, PERCENT_LABELS, SLICE_NAME_LABELS, CUSTOM_LABELS;
}
