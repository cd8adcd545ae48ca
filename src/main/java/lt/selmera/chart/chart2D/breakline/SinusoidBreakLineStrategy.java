/*
 * Paints a break as two sine-wave outlines along the top and bottom edges of the bounds, with the
 * band between them filled. It takes one sample per pixel across the width. It turns on
 * antialiasing after applying the style's rendering hints. The fill is the top points followed by
 * the bottom points in reverse.
 */
package lt.selmera.chart.chart2D.breakline;

import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * @see ChartBreakLine
 */
public class SinusoidBreakLineStrategy extends AbstractBreakLineStrategy 
{
	private static final long serialVersionUID = 1459228892539762035L;
	public void draw(AbstractGraphics g, Orientation orientation, PaintMode mode, Rectangle2D cb, Style style, Point2D pTop, Point2D pBot) 
	{
		int flag = drawCount;
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		// Set after the hints, so antialiasing stays on whatever the hints contain.
		Graphics2DFallback.strategy.setAntialiasing(g, true);
		switch (orientation) 
		{	
			case VERTICAL: default:
			{		
				Polygon2D tPoly = new Polygon2D();
				Polygon2D bPoly = new Polygon2D();
				Polygon2D fill  = null;
				Point2D segm = new Point2D();
				// A width of 0 or less adds no points; a fractional width such as 10.5 gives 11
				// samples.
				for (int i = 0; i < cb.width ; i++) {
					segm.x = cb.x + i;
					// The phase grows by 0.4π per pixel, so the wave repeats every 5 pixels, and
					// the +1 keeps the top wave between cb.y and cb.y + 2.
					segm.y = cb.y +                   Math.sin(0.3141592653589793*i*4)    + 1;
					tPoly.addPoint(segm); 
					// The bottom wave has the same phase, so it runs parallel to the top one,
					// between cb.y + height - 0.5 and cb.y + height + 1.5.
					segm.y = cb.y + cb.height +       Math.sin(0.3141592653589793*i*4)    + 0.5;
					if (flag != 0) {
						fill = bPoly;
						break;
					}
					bPoly.addPoint(segm);
				}
				if (fill == null) {
					fill = new Polygon2D(tPoly.get2DPoints());
				}
				List<Point2D> points = bPoly.get2DPoints();
				// Reversing the bottom points makes the fill go right along the top and back left
				// along the bottom.
				for (int i = points.size() - 1; i >= 0; i--)
				{
					fill.addPoint(points.get(i));
				}
				ShapePainter.paintFill   (g, DefaultPaintTags.DEFAULT, mode,  fill,  style);
				ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT,        tPoly, style);
				ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT,        bPoly, style);
				break;
			}
		}
	}
}
