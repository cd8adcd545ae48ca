/*
 * Declares read and write access to a point's X and Y coordinates.
 */
package lt.selmera.math.geom;

public interface GeneralPoint {

    public double getX();

    public void setX(double x);

    public double getY();

    public void setY(double y);
}
