/*
 * Wraps the AWT double-precision ellipse as a 2D primitive; its 3D form is an Ellipse3D with the
 * same frame at zero depth.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

public class Ellipse2D extends java.awt.geom.Ellipse2D.Double implements Primitive2D {

    public Ellipse2D(double X, double Y, double width, double height) {
        super(X, Y, width, height);
    }

    @Override
    public void dispose() {
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    public List<Point2D> get2DPoints() {
        // Returns an empty list; the ellipse exposes no sample points.
        return new ArrayList<Point2D>();
    }

    public Primitive3D tranformTo3D() {
        return new Ellipse3D(x, y, 0, width, height);
    }
}
