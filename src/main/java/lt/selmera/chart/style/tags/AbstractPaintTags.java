/*
 * Common contract for the enums that supply paint style tag strings.
 */
package lt.selmera.chart.style.tags;

/**
 * Provides the tag of a paint style.
 */
public interface AbstractPaintTags {

	public String getTag();

}
