/*
 * Draws a short tick line at a marker's projected location, and shifts it by a set number of
 * pixels. The tick is horizontal when the orientation is VERTICAL and vertical otherwise, and the
 * reversed flag flips the direction of the shift. getBounds gives the square that draw tests
 * against the clip. With caching off, each call builds a Line2D at the shifted point, registers it
 * through mapChartObject and paints its outline. With caching on, the line is painted once into
 * cacheImage, and each call copies that image to the shifted point.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.Graphics2D;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Rectangle2D;

class LineMarker extends SimpleCachableMarker
{
	private Orientation orientation = Orientation.VERTICAL;
	private int offset;
	private boolean reversed;
	
	public LineMarker()
	{
		super();
		// By default the marker is five pixels long and sits one pixel away from its projected
		// point.
		markerSize = 5;
		offset = 1;
	}
	
	public Orientation getOrientation()
	{
		return orientation;
	}

	public void setOrientation(Orientation orientation)
	{
		this.orientation = orientation;
	}
	
	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public boolean isReversed()
	{
		return reversed;
	}

	public void setReversed(boolean reversed)
	{
		this.reversed = reversed;
	}
	
	public Rectangle2D getBounds()
	{
		// The box is one pixel wider than markerSize, so a line reaching half the size on either
		// side of the point fits inside it at both ends.
		return new Rectangle2D(
			projectedLocation.x - markerSize / 2,
			projectedLocation.y - markerSize / 2,
			markerSize + 1,
			markerSize + 1);
	}

	public void draw(AbstractGraphics g, SeriesPaintTags fill, Style style)
	{
		if(!isVisible())
			return;
		Rectangle2D area = getBounds();
		// Markers whose box misses the clip are skipped entirely, so no chart object is mapped for
		// them either.
		if(g.getClipBounds().intersects(area))
		{
			double x = projectedLocation.x;
			double y = projectedLocation.y;
			// markerLine is the half-length of the tick: the line runs from minus markerLine to
			// plus markerLine around the shifted point.
			double markerLine = Math.floor(markerSize / 2);
			if(!cachingEnabled)
			{
				Line2D line;
				// VERTICAL shifts the point along y, adding offset or subtracting it when
				// reversed; the other orientation shifts along x, subtracting offset or adding it
				// when reversed.
				if(orientation.equals(Orientation.VERTICAL))
				{
					y = reversed ? y - offset : y + offset;		
					line = new Line2D(x - markerLine, y, x + markerLine, y);
					mapChartObject(fill, line);
					ShapePainter.paintOutline(g, fill, line, style);
				}
				else
				{
					x = reversed ? x + offset : x - offset;
					line = new Line2D(x, y - markerLine, x, y + markerLine);
					mapChartObject(fill, line);
					ShapePainter.paintOutline(g, fill, line, style);
				}
			}
			else
			{		
				if(orientation.equals(Orientation.VERTICAL))
					y = reversed ? y - offset : y + offset;
				else
					x = reversed ? x + offset : x - offset;
				// The image is only created when cacheImage is null, so later calls reuse whatever
				// it already holds whatever their orientation or style.
				if(cacheImage == null)
				{
					// The image side works out to markerSize + 1, for example 6 for a size of 5,
					// which matches getBounds.
					cacheImage = imageFactory.createImage(
						(int) (markerSize / 2.0 * 2.0 + 1.0),
						(int) (markerSize / 2.0 * 2.0 + 1.0));
					Graphics2D gc = (Graphics2D) cacheImage.getGraphics();

					Line2D line;
					if(orientation.equals(Orientation.VERTICAL))
					{
						line = new Line2D(x - markerLine, y, x + markerLine, y);
						// The chart object is mapped with the line in chart coordinates, while the
						// cached picture is drawn in image-local coordinates starting at 0.
						mapChartObject(fill, line);
						ShapePainter.paintOutline(new JavaGraphics(gc), fill, new Line2D(0, markerLine, 2 * markerLine, markerLine), style);
					}
					else
					{
						line = new Line2D(x, y - markerLine, x, y + markerLine);
						mapChartObject(fill, line);
						ShapePainter.paintOutline(new JavaGraphics(gc), fill, new Line2D(markerLine, 0, markerLine, 2 * markerLine), style);
					}		
					gc.dispose();
				}
				// The image's top-left corner sits half a marker size before the shifted point, so
				// the image-local line at markerLine is centred on that point.
				g.drawImage(cacheImage, (int) (x - markerSize / 2), (int) (y - markerSize / 2), null);
			}
		}
	} 
}
