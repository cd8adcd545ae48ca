/*
 * Listener base that routes every key change into stylesheetChanged, which does nothing by
 * default.
 */
package lt.selmera.chart.style;

public abstract class StylesheetListenerAdapter implements StylesheetListener
{
	public void stylesheetChanged(Stylesheet stylesheet)
	{
		// do nothing
	}

	public void stylesheetKeyChanged(Stylesheet stylesheet, Key key)
	{
		stylesheetChanged(stylesheet);
	}
}
