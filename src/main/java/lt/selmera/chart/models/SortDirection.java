/*
 * UNSORTED makes the validator leave the points unchanged.
 */
package lt.selmera.chart.models;

public enum SortDirection {

	ASCENDING, DESCENDING, UNSORTED
}
