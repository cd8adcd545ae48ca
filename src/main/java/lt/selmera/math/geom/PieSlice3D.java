/*
 * Groups three 3D polygons, a top and two others, into one slice that answers point containment by
 * testing each polygon in turn. The remaining Shape and Primitive3D queries return null or false,
 * so contains with a point is the only query that reflects the geometry.
 */
package lt.selmera.math.geom;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public class PieSlice3D implements Primitive3D, Shape {

    /**
     * Fixed order: index 0 holds the top, then polygon1 and polygon2 as passed to the constructor.
     */
    private Polygon3D[] polygons = new Polygon3D[3];

    public PieSlice3D(Polygon3D top, Polygon3D polygon1, Polygon3D polygon2) {
        polygons[0] = top;
        polygons[1] = polygon1;
        polygons[2] = polygon2;
    }

    @Override
    public boolean contains(java.awt.geom.Point2D p) {
        boolean DEBUG = Point2D.flag;
        boolean gotIt = false;
        // Returns true on the first polygon whose contains accepts the point, otherwise false; all
        // three entries must be non-null.
        for (Polygon3D polygon: polygons) {
            gotIt = polygon.contains(p);
            if(DEBUG) {
                return gotIt;
            }

            if(gotIt){
                return true;
            }
        }

        return false;
    }

    @Override
    public void dispose() {
        // After dispose, contains throws a NullPointerException because the array is gone.
        polygons = null;
    }

    @Override
    public ArrayList<Point3D> get3DPoints() {
        return null;
    }

    @Override
    public Vector3d getNormal() {
        return null;
    }

    @Override
    public java.awt.geom.Rectangle2D getBounds2D() {
        return null;
    }

    @Override
    public boolean contains(java.awt.geom.Rectangle2D rectangle2d) {
        return false;
    }

    @Override
    public boolean contains(double x, double y) {
        return false;
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return false;
    }

    @Override
    public Rectangle getBounds() {
        return null;
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return null;
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return null;
    }

    @Override
    public boolean intersects(java.awt.geom.Rectangle2D rectangle2d) {
        return false;
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return false;
    }
}
