package lt.selmera.math;

import java.io.Serializable;

import lt.selmera.math.geom.Point2D;

/**
 * Interface to the spline interpolators.
 */
public interface AbstractSpline extends Cloneable, Serializable {
    /**
     * Sets the data locations and lengths of the containment arrays.
     * @param x the x values data array.
     * @param y the y values data array.
     * @param start the index to start the data.
     * @param length the length of the containment arrays.
     */
    void setData(double[] x, double[] y, int start, int length);
    
    /**
     * Calculates the x values of all points where the polyline crosses the y value.
     * @param yValue the value of y.
     * @return the array of all intersections.
     */
    double[] interpolateYAt(double yValue);
    
    /**
     * Returns the containment of the polylines that create the spline.
     * @return the calculated polylines.
     */
    Point2D[] getLines();

    /**
     * Clones the AbstractSpline object.
     * @return the new instance of the spline object.
     * @throws CloneNotSupportedException, if the object cannot be cloned.
     */
    public AbstractSpline clone() throws CloneNotSupportedException;
}
