package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.math.geom.Point2D;

/**
 * Represents the axis tick
 */
public class AxisTick {
    /**
     * The starting point of the tick
     */
    @SuppressWarnings("unused")
    private Point2D start;

    /**
     * The last point of the tick
     */
    @SuppressWarnings("unused")
    private Point2D end;
    
    /**
     * Default constructor
     * 
     * @param start the starting point of the tick
     * @param end the last point of the tick
     */
    public AxisTick(final Point2D start, final Point2D end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Draws the axis tick
     * 
     * @param g the graphics to draw on
     */
    public void draw(final AbstractGraphics g) {
    }
}
