package lt.selmera.chart.engine;

public interface ChartPlugin<ChartType extends Chart> {

	/**
	 * Sets the plugin's reference to the chart.
	 * 
	 * @param chart
	 *            The chart.
	 */
	public void install(ChartType chart);

	/**
	 * Removes the plugin's reference to the chart.
	 * 
	 * @param chart
	 *            The chart.
	 */
	public void uninstall(ChartType chart);

	/**
	 * Paints the plugin.
	 * 
	 * @param g
	 *            graphics.
	 */
	public void paint(AbstractGraphics g);

	/**
	 * Checks if plugin is ready to use or not.
	 */
	public boolean isActivated();

	public void adjustChart();

}
