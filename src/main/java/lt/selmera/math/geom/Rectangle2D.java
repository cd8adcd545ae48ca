/*
 * Rectangle with double-precision fields from java.awt.geom.Rectangle2D.Double, extended with
 * in-place resize and move helpers. It converts to corner points, a closed Polygon2D or a flat
 * Rectangle3D. Equality allows a tolerance of EPSILON on each of x, y, width and height.
 */
package lt.selmera.math.geom;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class Rectangle2D extends java.awt.geom.Rectangle2D.Double
    implements lt.selmera.math.geom.Primitive2D {

    /**
     * Largest difference per field at which equals still reports two rectangles equal.
     */
    private static final double EPSILON = 1e-5;

    public Rectangle2D() {
    }

    public Rectangle2D(java.awt.geom.Rectangle2D rect) {
        super(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    public Rectangle2D(Rectangle2D rect) {
        super(rect.x, rect.y, rect.width, rect.height);
    }

    public Rectangle2D(Rectangle rect) {
        super(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Width and height stay 0.
     */
    public Rectangle2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Rectangle2D(double x, double y, double width, double height) {
        super(x, y, width, height);
    }

    public void setSize(double w, double h) {
        this.height = h;
        this.width = w;
    }

    /**
     * Expands by dx on the left and right and by dy on the top and bottom; x = 10, width = 20 with
     * dx = 5 gives x = 5, width = 30. Negative values shrink the rectangle.
     */
    public void grow(double dx, double dy) {
        this.x -= dx;
        this.y -= dy;
        this.width += 2 * dx;
        this.height += 2 * dy;
    }

    public void translate(double dx, double dy) {
        this.x += dx;
        this.y += dy;
    }

    public void setLocation(double newX, double newY) {
        this.x = newX;
        this.y = newY;
    }

    public void setLocation(Point2D newLoc) {
        setLocation(newLoc.x, newLoc.y);
    }

    /**
     * Corners in order (x,y), (x+w,y), (x+w,y+h), (x,y+h), without repeating the first.
     */
    public List<Point2D> get2DPoints() {
        List<Point2D> res = new ArrayList<Point2D>();
        res.add(new Point2D(x, y));
        res.add(new Point2D(x + width, y));
        res.add(new Point2D(x + width, y + height));
        res.add(new Point2D(x, y + height));

        return res;
    }

    public Primitive3D tranformTo3D() {
        // Passes the far corner as (x2, y2) with both z at 0, so Rectangle3D recomputes the same
        // width and height.
        return new Rectangle3D(x, y, 0, x + width, y + height, 0);
    }

    public void dispose() {
    }

    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Walks the corners in the opposite direction from get2DPoints and closes the polygon.
     */
    public Polygon2D getPolygon() {
        Polygon2D polygon2D = new Polygon2D();
        polygon2D.addPoint(x, y);
        polygon2D.addPoint(x, y + height);
        polygon2D.addPoint(x + width, y + height);
        polygon2D.addPoint(x + width, y);
        polygon2D.close();
        return polygon2D;
    }

    public boolean equals(final Object object) {
        if (object == this)
            return true;
        // Any instance of this class, Rectangle3D included, is compared by x, y, width and height
        // alone, so Rectangle3D's z values do not take part.
        if (object instanceof Rectangle2D) {
            final Rectangle2D other = (Rectangle2D) object;
            return Math.abs(this.getX() - other.getX()) <= EPSILON &&
                Math.abs(this.getY() - other.getY()) <= EPSILON &&
                Math.abs(this.getWidth() - other.getWidth()) <= EPSILON &&
                Math.abs(this.getHeight() - other.getHeight()) <= EPSILON;
        }

        return false;
    }

    public int hashCode() {
        // equals compares with a tolerance, so equal rectangles may differ in their bits
        return Rectangle2D.class.hashCode();
    }
}
