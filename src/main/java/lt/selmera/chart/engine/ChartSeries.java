package lt.selmera.chart.engine;

/**
 * 
 * ChartSeries is a graphics interface that is able to be drawn on the chart.
 * 
 * ChartSeries is part of obligatory chart interface.
 * 
 */
public interface ChartSeries extends ChartObject, ChartEntity, StyleEditorEntity {

	/**
	 * Creates the legend entry for this series.
	 * 
	 * @return LegendEntry Newly generated legend entry for this series.
	 */
	public LegendEntry createLegendEntry();

	/**
	 * Creates the legend entries for this series.
	 */
	public LegendEntry[] createLegendEntries();

	/**
	 * Sets the name of this series.
	 * 
	 * @param name
	 *            String name.
	 */
	public void setName(String name);

	/**
	 * Get name of this series.
	 * 
	 * @return String Name of this series.
	 */
	public String getName();

}
