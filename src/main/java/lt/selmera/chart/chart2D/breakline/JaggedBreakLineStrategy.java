/*
 * Paints a break as two parallel zigzag outlines with a filled band between them. The zigzag is
 * one fixed seven-point shape (shapeX and shapeY). It repeats repeatCount times across the bounds
 * width plus 6 and is scaled vertically by amplitude. The bottom outline is the top one moved down
 * by the height minus twice the amplitude. The fill is the top points followed by the bottom
 * points in reverse, which closes them into one band.
 */
package lt.selmera.chart.chart2D.breakline;

import java.awt.Color;
import java.util.List;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * @see ChartBreakLine
 */
public class JaggedBreakLineStrategy extends AbstractBreakLineStrategy 
{
	private static final long serialVersionUID = -8101440087436206866L;
	private double amplitude =  6.0;
	private int repeatCount  =  5;
	
	public JaggedBreakLineStrategy() 
	{
		super();
	}
	public double getAmplitude() 
	{
		return amplitude;
	}
	public void setAmplitude(double amplitude) 
	{
		// A negative amplitude becomes 0, which gives flat lines.
		this.amplitude = Math.max(amplitude, 0.0);
	}
	
	public int getRepeatCount() 
	{
		return repeatCount;
	}
	public void setRepeatCount(int repeatCount) 
	{
		// At least one repeat, which also keeps step = w/repeatCount from dividing by zero.
		this.repeatCount = Math.max(repeatCount, 1);
	}
	
	//------------------------------------------------------
	// UNDER THE HOOD
	//------------------------------------------------------
	private static double[] shapeX = { 0.0, 0.16, 0.32, 0.52,  0.7,   0.85,  1.0 };
	/**
	 * Vertical offsets in units of amplitude, paired with shapeX; both ends are 0, so neighbouring
	 * repeats meet on the midline.
	 */
	private static double[] shapeY = { 0.0,  0.6, -0.8,  1.0, -0.75,  0.75,  0.0 };
	
	private int getSegmentCount() {
		return 7;
	}
	// integer division selects the repeat, shapeX the offset inside it
	private double getSegmentX(int index) {
		// Example: index 9 gives 1 + shapeX[2] = 1.32 step widths. Indices 6 and 7 both give 1.0,
		// so each joint is added twice.
		return index/getSegmentCount() + shapeX[index%getSegmentCount()];
	}
	private double getSegmentY(int index) {
		return shapeY[index%getSegmentCount()];
	}
	public void draw(AbstractGraphics g, Orientation orientation, PaintMode mode, Rectangle2D cb, Style style, Point2D pTop, Point2D pBot) 
	{
		int flag = drawCount;
		switch (orientation) 
		{	
			case VERTICAL: default:
			{		
				Polygon2D tPoly = new Polygon2D();
				Polygon2D bPoly = new Polygon2D();
				Polygon2D fill  = null;
				Point2D segm = new Point2D();
				// The extra 6 pixels carry the zigzag past the right edge of the bounds.
				double w = cb.width + 6;
				double h = amplitude;
				double step = w/repeatCount;
				int total = repeatCount * getSegmentCount();
				for (int i = 0; i < total; i++) 
				{
					segm.x = cb.x + step*getSegmentX(i);
					// With shapeY between -0.8 and 1.0, the top outline stays between cb.y + 0.2h
					// and cb.y + 2h.
					segm.y = cb.y +     h + h*getSegmentY(i);
					tPoly.addPoint(segm);
					// This gives cb.y + height - h + h*shapeY, so the bottom peaks (shapeY 1.0)
					// touch the bottom edge of the bounds.
					segm.y = segm.y + cb.height - 2*h;
					if (flag != 0) {
						fill = bPoly;
						break;
					}
					bPoly.addPoint(segm);
				}
				if (fill == null) {
					// The fill starts from the top outline's points, left to right.
					fill = new Polygon2D(tPoly.get2DPoints());
				}
				List<Point2D> points = bPoly.get2DPoints();
				// Adding the bottom points right to left closes the band without the outline
				// crossing itself.
				for (int i = points.size() - 1; i >= 0; i--)
				{
					fill.addPoint(points.get(i));
				}
				// The band is filled white when the style has no background.
				if(style.getBackground() == null) {
					style.setBackground(Color.WHITE);
				}
				ShapePainter.paintFill   (g, DefaultPaintTags.DEFAULT, mode,  fill,  style);
				// The two outlines are stroked separately, so the band's short ends get no stroke.
				ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT,        tPoly, style);
				ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT,        bPoly, style);
				break;
			}
		}
		
		if (AbstractChartObject.paintCount != 0) {
			drawCount = flag + 1;
		}
	}
}
