/*
 * Two-dimensional primitives list their vertices and convert into a three-dimensional counterpart.
 */
package lt.selmera.math.geom;

import java.util.List;

public interface Primitive2D extends Primitive {

    List<Point2D> get2DPoints();

    Primitive3D tranformTo3D();

    void dispose();
}
