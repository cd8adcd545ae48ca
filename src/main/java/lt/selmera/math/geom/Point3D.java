/*
 * Adds a public z coordinate to Point2D, with copy constructors and set methods that return this
 * for chaining.
 */
package lt.selmera.math.geom;

//******************************************************************************//
//  Point3D
//
public class Point3D extends Point2D {

    public double z;

    public Point3D() {
        super();
    }

    public Point3D(double x, double y, double z) {
        super(x, y);
        this.z = z;
    }

    public Point3D(Point3D p) {
        this(p.x, p.y, p.z);
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    /**
     * An overload rather than an override, so the inherited two-argument set still changes x and y
     * and leaves z as it was.
     */
    public Point3D set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Point3D set(Point3D p) {
        return set(p.x, p.y, p.z);
    }
}
