/*
 * Identity mapper for the plane: the two coordinates become a Point2D's x and y unchanged.
 */
package lt.selmera.chart.chart2D.engine;

import java.io.Serializable;

import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;

public final class PlaneMapper2D implements PlaneMapper, Serializable {

	private static final long serialVersionUID = -267358630642457282L;

	public GeneralPoint map(double u, double v) {
        return new Point2D(u, v);
    }

    /**
     * The given result is reused, so it must be a Point2D or the cast throws ClassCastException.
     */
    public GeneralPoint map(double s1, double s2, GeneralPoint result) {
        Point2D p2d = (Point2D) result;
        p2d.x = s1;
        p2d.y = s2;
        return p2d;
    }

}
