package lt.selmera.chart.engine;

/**
 * Defines a common interface for marker series.
 */
public interface AbstractMarkerSeries {
	
	/**
	 * Draws all markers on the graphics
	 * @param g AbstractGraphics to paint on
	 */
	public void drawMarkers(AbstractGraphics g);
	
}
