package lt.selmera.chart.marker;

import java.awt.Graphics2D;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The CrossMarker class implements a marker with cross shape.
 */

public class CrossMarker extends SimpleCachableMarker
{
	private double rotationAngle = StrictMath.toRadians(0);

	/**
	 * Creates a cross marker.
	 */
	public CrossMarker()
	{
		super();
		markerSize = 8;
	}

	/**
	 * Returns the marker shape bounds.
	 *
	 * @return the marker shape bounds.
	 */
	public Rectangle2D getBounds()
	{
		Rectangle2D res = new Rectangle2D(projectedLocation.x - markerSize / 2.0, projectedLocation.y
																										  - markerSize / 2.0,
										  markerSize + 1, markerSize + 1);
		return res;
	}


	/**
	 * Marker shape drawing method.
	 *
	 * @param g the AbstractGraphics context.
	 * @param style marker style.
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
			Rectangle2D bounds = getBounds();
			if (g.getClipBounds().intersects(bounds))
			{
				double x = projectedLocation.x;
				double y = projectedLocation.y;
				if (!cachingEnabled)
				{
					Polygon2D poly = getMarkerPolygon(x, y);
					ShapePainter.paint(g, paintTag, PaintMode.FILL_PAINT, poly, style);
					mapChartObject(paintTag, poly);
					if (!compatMode)
					{
						finished = true;
					}
				}

				if (!finished)
				{
					if (cacheImage == null)
					{
						int imageSize = (int) ((markerSize / 2 * 2) + 1);
						cacheImage = imageFactory.createImage(imageSize, imageSize);

						Graphics2D ig = (Graphics2D) cacheImage.getGraphics();

						Polygon2D poly = getMarkerPolygon(markerSize / 2, markerSize / 2);
						ShapePainter.paint(new JavaGraphics(ig), paintTag, PaintMode.FILL_PAINT, poly, style);

						ig.dispose();
					}

					g.drawImage(cacheImage, (int) (x - markerSize / 2), (int) (y - markerSize / 2), null);
					mapChartObject(paintTag, getBounds());
				}
			}
		}
	}

	public double getRotationAngle()
	{
		return rotationAngle;
	}

	public void setRotationAngle(double rotationAngle)
	{
		this.rotationAngle = rotationAngle;
		cacheImage = null;
	}

	/**
	 * Transforms unrotated X to rotated X value.
	 *
	 * @param x unrotated X
	 * @param y unrotated Y
	 *
	 * @return rotated X coordinate
	 */
	protected double getRotatedX(double x, double y)
	{
		return x * StrictMath.cos(rotationAngle) + y * StrictMath.sin(rotationAngle);
	}

	/**
	 * Transforms unrotated X to rotated Y value.
	 *
	 * @param x unrotated X
	 * @param y unrotated Y
	 *
	 * @return rotated Y coordinate
	 */
	protected double getRotatedY(double x, double y)
	{
		return -x * StrictMath.sin(rotationAngle) + y * StrictMath.cos(rotationAngle);
	}

	/**
	 * Creates a polygon as specified by marker shape.
	 *
	 * @param centerx the x coordinate of the marker center.
	 * @param centery the y coordinate of the marker center.
	 *
	 * @return marker polygon.
	 */
	protected Polygon2D getMarkerPolygon(double centerx, double centery)
	{
		double markerHalfSize = markerSize / 2;
		double partition = markerHalfSize / 2;

		Polygon2D poly = new Polygon2D();

		poly.addPoint(centerx + getRotatedX(-partition, -markerHalfSize), centery
																		  + getRotatedY(-partition,
																		   -markerHalfSize));
		poly.addPoint(centerx + getRotatedX(partition, -markerHalfSize), centery
																		 + getRotatedY(partition,
																		  -markerHalfSize));
		poly.addPoint(centerx + getRotatedX(partition, -partition), centery
																	+ getRotatedY(partition,
																	 -partition));
		poly.addPoint(centerx + getRotatedX(markerHalfSize, -partition), centery
																		 + getRotatedY(markerHalfSize,
																		  -partition));
		poly.addPoint(centerx + getRotatedX(markerHalfSize, partition), centery
																		+ getRotatedY(markerHalfSize,
																		 partition));
		poly.addPoint(centerx + getRotatedX(partition, partition), centery
																   + getRotatedY(partition, partition));
		poly.addPoint(centerx + getRotatedX(partition, markerHalfSize), centery
																		+ getRotatedY(partition,
																		 markerHalfSize));
		poly.addPoint(centerx + getRotatedX(-partition, markerHalfSize), centery
																		 + getRotatedY(-partition,
																		  markerHalfSize));
		poly.addPoint(centerx + getRotatedX(-partition, partition), centery
																	+ getRotatedY(-partition,
																	 partition));
		poly.addPoint(centerx + getRotatedX(-markerHalfSize, partition), centery
																		 + getRotatedY(-markerHalfSize,
																		  partition));
		poly.addPoint(centerx + getRotatedX(-markerHalfSize, -partition), centery
																		  + getRotatedY(-markerHalfSize,
																		   -partition));
		poly.addPoint(centerx + getRotatedX(-partition, -partition), centery
																	 + getRotatedY(-partition,
																	  -partition));
		poly.close();
		if (compatMode)
		{
			AbstractChartObject.counter++;
		}
		return poly;
	}
}
