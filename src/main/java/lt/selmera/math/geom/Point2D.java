/*
 * A mutable point of doubles, usable wherever an AWT point is expected. Its setters write the
 * inherited x and y fields directly, and set returns this so calls can be chained.
 */
package lt.selmera.math.geom;

//******************************************************************************//
//  Point2D
//
public class Point2D extends java.awt.geom.Point2D.Double implements GeneralPoint {

    public static boolean flag;

    public static boolean debugMode;

    public Point2D() {
        super();
    }

    public Point2D(double x, double y) {
        super(x, y);
    }

    /**
     * Reads through getX and getY, so any AWT point subclass can be copied.
     */
    public Point2D(java.awt.geom.Point2D p) {
        super(p.getX(), p.getY());
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public Point2D set(double x, double y) {
        this.x = x;
        this.y = y;
        return this;
    }
}
