/*
 * Five alignment positions covering both horizontal and vertical placement, typed as a
 * StyleObject.
 */
package lt.selmera.chart.style.enums;

public enum Alignment implements StyleObject {
    LEFT, CENTER, RIGHT, TOP, BOTTOM
}
