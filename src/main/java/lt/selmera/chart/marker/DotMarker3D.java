package lt.selmera.chart.marker;

import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.Sphere3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Rectangle3D;

/**
 * This class implements three-dimensional dot marker which is drawn as a sphere.
 */
public class DotMarker3D extends AbstractMarker3D
	implements SymetricMarker
{
	/**
	 * real marker shape as defined by marker implementation.
	 */
	protected Sphere3D shape;
	/**
	 * marker size value (shape size).
	 */
	protected double markerSize = 0;

	/**
	 * Creates the dot marker.
	 */
	public DotMarker3D()
	{
		super();
		markerSize = 0.05;
	}

	/**
	 * Returns the marker shape bounds.
	 *
	 * @return the marker shape bounds.
	 */
	public Rectangle3D getBounds()
	{
		Rectangle3D res = new Rectangle3D(projectedLocation.x - markerSize / 2.0, projectedLocation.y
		                                                                          - markerSize / 2.0,
		                                  projectedLocation.z - markerSize / 2.0, projectedLocation.x
		                                                                          + markerSize / 2.0,
		                                  projectedLocation.y + markerSize / 2.0, projectedLocation.z
		                                                                          + markerSize / 2.0);
		return res;
	}

	/**
	 * Marker shape drawing method.
	 *
	 * @param g the AbstractGraphics context.
	 */
	public void draw(AbstractGraphics g, SeriesPaintTags paintTag, Style style)
	{
		boolean finished = false;

		if (!isVisible())
		{
			finished = true;
		}

		if (!finished)
		{
			Rectangle3D bounds = getBounds();

			if (shape == null)
			{
				shape = new Sphere3D(Sphere3D.SphereType.ICO_SPHERE);
			}

			shape.setBounds(bounds.x, bounds.y, bounds.z, bounds.x2, bounds.y2, bounds.z2);
			List l = shape.draw(0, g, (Projector3D) projector, new PlaneMapper3D(), paintTag, style,
			                    PaintMode.FILL_PAINT);
			Area finalArea = new Area();
			for (Iterator iterator = l.iterator(); iterator.hasNext();)
			{
				Polygon3D p = (Polygon3D) iterator.next();
				Area a = new Area(p.transformTo2D(projector.getProjectionArea().getX(), projector.getProjectionArea().getY()));
				finalArea.add(a);
				if (AbstractMarker.compatMode)
				{
					return;
				}
			}
			if (!finalArea.isEmpty())
			{
				mapChartObject(paintTag, finalArea);
			}

		}
	}

	public Sphere3D getShape()
	{
		return shape;
	}

	public void setShape(Sphere3D shape)
	{
		this.shape = shape;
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
	 * Changes size of marker shape which can shape dependant.
	 *
	 * @param sz value representing new size of shape.
	 */
	public void setMarkerSize(double sz)
	{
		markerSize = sz;
	}
}
