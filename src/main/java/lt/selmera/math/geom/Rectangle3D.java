/*
 * Rectangle in 3D space given by two opposite corners, with the inherited x, y, width and height
 * holding its projection onto the xy plane.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.util.DoubleComparator;

public class Rectangle3D extends Rectangle2D
    implements lt.selmera.math.geom.Primitive3D {
    /**
     * Far corner plus both z values; width and height are derived from x2 and y2 only in the
     * constructors, so later writes to these fields do not update them.
     */
    public double z, z2, y2, x2;

    public Rectangle3D(double x, double y, double z, double x2, double y2, double z2) {
        super(x, y, x2 - x, y2 - y);
        this.z = z;
        this.z2 = z2;
        this.x2 = x2;
        this.y2 = y2;
    }

    public Rectangle3D(Point3D p1, Point3D p2) {
        super(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
        this.z = p1.z;
        this.z2 = p2.z;
        this.x2 = p2.x;
        this.y2 = p2.y;

    }

    /**
     * Builds a five-point loop around the rectangle, picking the two side corners by the first of
     * z, y, x whose pair of values is equal. For example, (0,0,0) to (2,3,0) gives (0,0,0),
     * (2,0,0), (2,3,0), (0,3,0), (0,0,0). If no pair is equal, only the start, the far corner and
     * the start are returned.
     */
    public List<Point3D> get3DPoints() {
        List<Point3D> points = new ArrayList<Point3D>();
        points.add(new Point3D(x, y, z));
        if (DoubleComparator.equals(z, z2)) {
            points.add(new Point3D(x2, y, z));
        } else if (DoubleComparator.equals(y, y2)) {
            points.add(new Point3D(x2, y, z));
        } else if (DoubleComparator.equals(x, x2)) {
            points.add(new Point3D(x, y, z2));
        }
        points.add(new Point3D(x2, y2, z2));
        if (DoubleComparator.equals(z, z2)) {
            points.add(new Point3D(x, y2, z2));
        } else if (DoubleComparator.equals(y, y2)) {
            points.add(new Point3D(x, y2, z2));
        } else if (DoubleComparator.equals(x, x2)) {
            points.add(new Point3D(x, y2, z));
        }
        points.add(new Point3D(x, y, z));
        return points;
    }


    public Vector3d getNormal() {
        // TODO: Not implemented
        return null;
    }

}
