package lt.selmera.math.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

//******************************************************************************//
//  class Line3D
//
public class Line3D extends Line2D implements Primitive3D {

    public double z1;
    public double z2;
    public Color color = null;

    public Line3D() {
        super();
    }

    /**
     * Constructs and initializes a <code>Line3D</code> from the specified
     * <code>Point3D</code> objects.
     *
     * @param p1 the start <code>Point3D</code> of this
     * <code>Line3D</code>
     * @param p2 the end <code>Point3D</code> of this
     * <code>Line3D</code>
     */
    public Line3D(Point3D p1, Point3D p2) {
        super(p1, p2);
        z1 = p1.z;
        z2 = p2.z;
    }

    /**
     * Constructs and initializes a <code>Line3D</code> from the specified
     * coordinates.
     *
     * @param x1 the x coordinate of the start point of the
     * specified line
     * @param y1 the y coordinate of the start point of the
     * specified line
     * @param z1 the z coordinate of the start point of the
     * specified line
     * @param x2 the x coordinate of the end point of the
     * specified line
     * @param y2 the y coordinate of the end point of the
     * specified line
     * @param z2 the z coordinate of the end point of the
     * specified line
     */
    public Line3D(double x1, double y1, double z1, double x2, double y2, double z2) {
        super(x1, y1, x2, y2);
        this.z1 = z1;
        this.z2 = z2;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setLine(Point3D p1, Point3D p2) {
        super.setLine(p1, p2);
        this.z1 = p1.z;
        this.z2 = p2.z;
    }

    public List<Point3D> get3DPoints() {
        ArrayList<Point3D> points = new ArrayList<Point3D>();

        Point3D p1, p2;
        p1 = new Point3D(x1, y1, z1);
        p2 = new Point3D(x2, y2, z2);

        points.add(p1);
        points.add(p2);

        return points;
    }

    public Vector3d getNormal() {
        return null;
    }
}
