package lt.selmera.chart.marker;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The EmptyMarker class is used by default as empty marker when no real marker is required.
 */

public class EmptyMarker extends AbstractMarker implements SymetricMarker
{
	Point2D location = new Point2D();
	/**
	 * marker size value (shape size).
	 */
	protected double markerSize = 0;

	/**
	 * Creates the empty marker with 6 pixels square.
	 */
	public EmptyMarker()
	{
		super();
		markerSize = 6;
	}

	/**
	 * Creates the marker with specified size.
	 *
	 * @param sz marker size.
	 */
	public EmptyMarker(int sz)
	{
		super();
		markerSize = sz;
	}

	/**
	 * Returns the marker shape bounds.
	 *
	 * @return the marker shape bounds.
	 */
	public Rectangle2D getBounds()
	{
		Rectangle2D res = new Rectangle2D(location.x - markerSize / 2.0, location.y - markerSize / 2.0,
		                                  markerSize, markerSize);
		return res;
	}

	/**
	 * Changes size of marker shape which can shape dependant.
	 *
	 * @param sz value representing new size of shape.
	 */
	public void setMarkerSize(double sz)
	{
		markerSize = sz;
	}

	/**
	 * Returns size of marker shape which can shape dependant.
	 *
	 * @return size of marker shape.
	 */
	public double getMarkerSize()
	{
		return markerSize;
	}

	/**
	 * Does nothing.
	 *
	 * @param g the AbstractGraphics context.
	 */
	public void draw(AbstractGraphics g, SeriesPaintTags paintTag, Style style)
	{
	}

	/**
	 * Disposes marker object. After disposal marker should not be used further.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		location = null;
	}
}
