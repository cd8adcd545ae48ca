/*
 * Three-dimensional primitives list their vertices as 3D points and give a normal vector.
 */
package lt.selmera.math.geom;

import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public interface Primitive3D extends Primitive {

    List<Point3D> get3DPoints();

    Vector3d getNormal();

    void dispose();
}
