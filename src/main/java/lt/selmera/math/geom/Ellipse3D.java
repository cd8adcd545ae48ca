/*
 * Presents a 2D ellipse as a 3D primitive, reporting an empty point list and a null normal.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public class Ellipse3D extends Ellipse2D implements Primitive3D {

    public Ellipse3D(double x, double y, double z, double w, double h) {
        super(x, y, w, h);
    }

    public List<Point3D> get3DPoints() {
        return new ArrayList<Point3D>();
    }

    public Vector3d getNormal() {
        return null;
    }
}
