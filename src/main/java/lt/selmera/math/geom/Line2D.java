package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.util.DoubleComparator;

//******************************************************************************//
//  Line2D
//
public class Line2D extends java.awt.geom.Line2D.Double implements Primitive2D {

    /**
     * Constructs a new <code>Line2D</code>, initialized to location (0, 0) and
     * (0, 0).
     */
    public Line2D() {
        super();
    }

    /**
     * Constructs and initializes a <code>Line2D</code> from the specified
     * <code>Point2D</code> objects.
     *
     * @param p1 the start <code>Point2D</code> of this
     * <code>Line2D</code>
     * @param p2 the end <code>Point2D</code> of this
     * <code>Line2D</code>
     */
    public Line2D(Point2D p1, Point2D p2) {
        super(p1, p2);
    }

    /**
     * Constructs and initializes a <code>Line2D</code> from the specified
     * coordinates.
     *
     * @param x1 the x coordinate of the start point of the
     * specified line
     * @param y1 the y coordinate of the start point of the
     * specified line
     * @param x2 the x coordinate of the end point of the
     * specified line
     * @param y2 the y coordinate of the end point of the
     * specified line
     */
    public Line2D(double x1, double y1, double x2, double y2) {
        super(x1, y1, x2, y2);
    }

    public List<Point2D> get2DPoints() {
        List<Point2D> points = new ArrayList<Point2D>();
        points.add(new Point2D(x1, y1));
        points.add(new Point2D(x2, y2));
        return points;
    }

    public Primitive3D tranformTo3D() {
        return new Line3D(x1, y1, 0, x2, y2, 0);
    }

    public void dispose() {
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * If lines intersects finds theirs point
     *
     * @param line1 First line
     * @param line2 Second line
     * @param point Point of intersection
     * @return True if point find, false otherwise
     */
    public static boolean getIntersection(java.awt.geom.Line2D.Double line1,
            java.awt.geom.Line2D.Double line2,
            java.awt.geom.Point2D.Double point) {
        // check intersect first
        if (line1.intersectsLine(line2) == false) {
            return false;
        }

        double x1, y1, x2, y2, x3, y3, x4, y4;

        x1 = line1.getX1(); // Line1 begin point X
        y1 = line1.getY1(); // Line1 begin point Y
        x2 = line1.getX2(); // Line1 end point X
        y2 = line1.getY2(); // Line1 end point Y

        x3 = line2.getX1(); // Line2 begin point X
        y3 = line2.getY1(); // Line2 begin point Y
        x4 = line2.getX2(); // Line2 end point X
        y4 = line2.getY2(); // Line2 end point Y

        double x = determinant(
                determinant(x1, y1, x2, y2), (x1 - x2),
                determinant(x3, y3, x4, y4), (x3 - x4))
                / determinant((x1 - x2), (y1 - y2),
                (x3 - x4), (y3 - y4));

        double y = determinant(
                determinant(x1, y1, x2, y2), (y1 - y2),
                determinant(x3, y3, x4, y4), (y3 - y4))
                / determinant((x1 - x2), (y1 - y2),
                (x3 - x4), (y3 - y4));

        point.x = x;
        point.y = y;

        return true;
    }

    /**
     * Calculates determinant of 2D matrix representation (a,b) (c,d)
     *
     * @param a First element of first row
     * @param b Second element of first row
     * @param c First element of second row
     * @param d Second element of second row
     * @return Determinant
     */
    private static double determinant(double a, double b, double c, double d) {
        return a * d - b * c;
    }

    @Override
    public boolean contains(java.awt.geom.Point2D point) {
        boolean gotIntersection = false;

        // check if the line is vertical
        if (DoubleComparator.equals(x1 - x2, 0) == true) {
            if (DoubleComparator.equals(point.getX(), x1) == true && ((point.getY() >= y2 && point.getY() <= y1) || (point.getY() >= y1 && point.getY() <= y2))) {
                gotIntersection = true;
            }
        } else if ((point.getX() >= x1 && point.getX() <= x2) || (point.getX() >= x2 && point.getX() <= x1)) {
            //make sure the Point is within the x range of the line segment
            //y = mx + b
            // find intercept values and check it so that to find is point on the line or not
            double m = (y1 - y2) / (x1 - x2); // slope (m)
            double b = y1 - (m * x1); // slope intercept (b)

            if (DoubleComparator.equals((m * point.getX()) + b, point.getY()) == true) {
                gotIntersection = true;
            }
        }
        return gotIntersection;
    }
}
