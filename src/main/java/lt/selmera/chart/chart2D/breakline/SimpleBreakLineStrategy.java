/*
 * Paints a break as a filled rectangle over the bounds, with a dashed line near its top and bottom
 * edges, then a "~" at each break point through drawAxisBreak. First, any missing local
 * background, foreground or stroke gets a default: white colors and a dashed 1-pixel stroke. These
 * defaults are written into the passed style, so they stay for later draws.
 */
package lt.selmera.chart.chart2D.breakline;

import java.awt.BasicStroke;
import java.awt.Color;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * @see ChartBreakLine
 */
public class SimpleBreakLineStrategy extends AbstractBreakLineStrategy
{
	private static final long serialVersionUID = -5191565143183514314L;
	/**
	 * Moves the rectangle edges and both lines inward by this many pixels; it stays 0 here.
	 */
	private int inset = 0;
	
	public SimpleBreakLineStrategy() 
	{
		super();
	}
	public void draw(AbstractGraphics g, Orientation orientation, PaintMode mode, Rectangle2D cb, Style style, Point2D pTop, Point2D pBot) 
	{
		int flag = drawCount;
		switch (orientation) 
		{	
			case VERTICAL: default:
			{
				// Only the style's own local entry for the DEFAULT tag is checked before the
				// default is written.
				if (style.getValueFromLocalStyle(DefaultPaintTags.DEFAULT.getTag(), "background") == null) {
					style.setBackground(DefaultPaintTags.DEFAULT.getTag(), Color.WHITE);
				}
				if (style.getValueFromLocalStyle(DefaultPaintTags.DEFAULT.getTag(), "foreground") == null) {
					style.setForeground(DefaultPaintTags.DEFAULT.getTag(), Color.WHITE);
				}
				if (style.getValueFromLocalStyle(DefaultPaintTags.DEFAULT.getTag(), "stroke") == null) {
					// A dash array of {3} draws 3 pixels on and 3 off.
					style.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{3}, 0));
				}
				Polygon2D fill = new Polygon2D();
				// Example: bounds x=10, y=100, w=20, h=30 give corners (10,131), (31,131),
				// (31,100), (10,100), one pixel past the bottom and right edges.
				fill.addPoint(cb.x,              cb.y + cb.height - inset + 1);
				fill.addPoint(cb.x + cb.width+1, cb.y + cb.height - inset + 1);
				fill.addPoint(cb.x + cb.width+1, cb.y + inset - 0 ); 
				fill.addPoint(cb.x,              cb.y + inset - 0 );
				fill.close();
				
				ShapePainter.paintFill   (g, DefaultPaintTags.DEFAULT, mode, fill, style);
				// The top line starts 10 pixels in from the left and the bottom one 12, both
				// running to the right edge.
				ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, 
						new Line2D(cb.x + 10, cb.y + inset + 1, cb.x + cb.width, cb.y + inset+1), style);
				ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, 
						new Line2D(cb.x + 12, cb.y + cb.height - inset, cb.x + cb.width, cb.y + cb.height - inset), style);
				// The glyphs are drawn last, so they sit on top of the fill and lines.
				super.drawAxisBreak(g, pTop, pBot);
				break;
			}
		}
		if (flag != 0) {
			AbstractChartObject.paintCount++;
		}
	}
}
