package lt.selmera.chart.engine;

import java.util.Locale;

/**
 * Interface implemented by all charts.
 */
public interface Chart<GeneralProjector extends Projector> extends View, ChartEntity {

	/**
	 * Returns the chart projector.
	 */
	public GeneralProjector projector();

	/**
	 * Adds a new plugin to this chart
	 */
	public void addPlugin(ChartPlugin plugin);
	
	/**
	 * Removes the given plugin from this chart
	 */
	public void removePlugin(ChartPlugin plugin);

	
	/**
	 * Sets whether of not draft more rendering should be enabled or not
	 */
	public void setDraftMode(boolean draftMode);

	/**
	 * Reports if draft more rendering is enabled or not
	 */
	public boolean isDraftMode();
	
	/**
	 * Creates a custom legend for current chart.
	 * @return array of entries
	 */
	public LegendEntry[] createLegendEntries();
	
	/**
	 * Sets locale for chart
	 * @param locale Locale value
	 */
	public void setLocale(Locale locale);
	
	/**
	 * Returns chart locale
	 * @return Locale object
	 */
	public Locale getLocale();
	
}
