/*
 * Lists the arrangement modes a legend can use for its entries.
 */
package lt.selmera.chart.legend;

public enum LegendLayout {
	EXPANDED_LAYOUT,
	GRID_LAYOUT,
	COMPACT_LAYOUT
}
