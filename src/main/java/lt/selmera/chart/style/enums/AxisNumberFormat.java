/*
 * Chooses exponential or decimal notation for axis number labels.
 */
package lt.selmera.chart.style.enums;

public enum AxisNumberFormat implements StyleObject {
    EXPONENTIAL, DECIMAL;
}
