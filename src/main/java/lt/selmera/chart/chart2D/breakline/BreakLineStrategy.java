/*
 * Contract for painting a break line. An implementation gets the bounds between the two projected
 * break positions and those points, and paints with the given style and mode.
 */
package lt.selmera.chart.chart2D.breakline;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Common interface for breakline paint strategies
 * @see ChartBreakLine
 */

public interface BreakLineStrategy 
{
	 void draw(AbstractGraphics g, Orientation orientation, PaintMode mode, Rectangle2D bounds, Style style, Point2D pTop, Point2D pBot);
}
