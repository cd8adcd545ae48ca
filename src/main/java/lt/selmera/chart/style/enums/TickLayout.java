/*
 * Style values for tick placement: outside, inside or not drawn.
 */
package lt.selmera.chart.style.enums;

public enum TickLayout implements StyleObject {
	OUTSIDE, INSIDE, INVISIBLE
}
