/*
 * Receives whole-stylesheet changes and single-key changes from Stylesheet.
 */
package lt.selmera.chart.style;

public interface StylesheetListener
{
	public void stylesheetChanged(Stylesheet stylesheet);
	public void stylesheetKeyChanged(Stylesheet stylesheet, Key key);
}
