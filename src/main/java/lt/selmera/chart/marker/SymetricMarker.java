package lt.selmera.chart.marker;

import lt.selmera.chart.engine.Marker;

/**
 * Represents a symetric marker.
 */
public interface SymetricMarker extends Marker {
	/**
	 * Sets a marker size in pixels
	 * 
	 * @param markerSize size of the marker in pixels
	 */
	public void setMarkerSize(double markerSize);

	/**
	 * Gets maker size
	 * 
	 * @return marker size
	 */
	public double getMarkerSize();
}
