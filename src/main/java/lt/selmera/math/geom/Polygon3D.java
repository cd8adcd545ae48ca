/*
 * Polygon with a z value per vertex, stored in a third list parallel to the inherited x and y
 * lists. Points added through the 3D form or the overridden 2D form land in all three lists and
 * discard the cached path. getPath rebuilds that path on demand, so inherited Shape queries see
 * the outline in buildPath's order rather than in insertion order. That order walks even-indexed
 * vertices forward and then odd-indexed vertices back. transformTo2D emits the same order shifted
 * by a projection offset, while transformTo2DTriangles splits the vertices into overlapping
 * triangles.
 */
package lt.selmera.math.geom;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public class Polygon3D extends Polygon2D implements Primitive3D {

    protected List<Double> zpoints = new ArrayList<Double>();

    public int[] colors;

    public Polygon3D() {
    }

    /**
     * super() sets up empty lists, and each array must hold at least len values.
     */
    public Polygon3D(double[] x, double[] y, double[] z, int len) {
        super();

        for (int i = 0; i < len; i++) {
            addPoint(x[i], y[i], z[i]);
        }
    }

    /**
     * Keeps the given lists themselves rather than copies, so additions through either reference
     * are shared.
     */
    public Polygon3D(List<Double> xpoints, List<Double> ypoints, List<Double> zpoints, int len) {
        this.xpoints = xpoints;
        this.ypoints = ypoints;
        this.zpoints = zpoints;
    }

    /**
     * With 5 vertices the outline visits 0, 2, 4, then 3, 1; with 6 it visits 0, 2, 4, then 5, 3,
     * 1. Dropping an odd size by one makes the backward pass start at the last odd index. The
     * outline is closed whatever isClosed says, and at least one vertex must exist.
     */
    private void buildPath() {
        path = new GeneralPath();
        int size = xpoints.size();
        path.moveTo(xpoints.get(0).floatValue(), ypoints.get(0).floatValue());
        for (int i = 2; i < size; i += 2) {
            path.lineTo(xpoints.get(i).floatValue(), ypoints.get(i).floatValue());
        }
        if (size % 2 == 1)
            size--;

        for (int i = size - 1; i > 0; i -= 2) {
            path.lineTo(xpoints.get(i).floatValue(), ypoints.get(i).floatValue());
        }
        path.closePath();
    }

    public GeneralPath getPath() {
        if (path == null)
            buildPath();
        return path;
    }

    /**
     * Overrides the 2D form so the inherited constructors and addPoints store vertices with z = 0
     * through the 3D path.
     */
    public void addPoint(Double x, Double y) {
        addPoint(x, y, 0d);
    }

    public void addPoint(double x, double y, double z) {
        xpoints.add(x);
        ypoints.add(y);
        zpoints.add(z);
        // Drops the cached outline; getPath rebuilds it on the next Shape query.
        path = null;
    }

    public void addPoint(Point3D p) {
        addPoint(p.x, p.y, p.z);
    }

    public void addPoints(List<Double> xpoints, List<Double> ypoints, List<Double> zpoints) {
        // The count is limited by the x and y lists only, so zpoints must hold at least that many
        // entries.
        int size = Math.min(xpoints.size(), ypoints.size());
        for (int i = 0; i < size; i++) {
            addPoint(xpoints.get(i), ypoints.get(i), zpoints.get(i));
        }
    }

    public void addPoints(Polygon3D polygon3D) {
        this.addPoints(polygon3D.xpoints, polygon3D.ypoints, polygon3D.zpoints);
    }

    /**
     * Only sets the flag, because buildPath closes the outline regardless.
     */
    public void close() {
        isClosed = true;
    }

    /**
     * Unlike the inherited get2DPoints, does not repeat the first vertex for a closed polygon.
     */
    public List<Point3D> get3DPoints() {
        List<Point3D> res = new ArrayList<Point3D>();
        for (int i = 0; i < xpoints.size(); i++) {
            res.add(new Point3D(xpoints.get(i), ypoints.get(i), zpoints.get(i)));
        }
        return res;
    }

    /**
     * The copy adds points in stored order, so its outline follows insertion order rather than
     * buildPath's order; it is left open and drops z.
     */
    public Polygon2D get2Dcopy() {
        return new Polygon2D(xpoints, ypoints, xpoints.size());
    }

    /**
     * Same vertex order as buildPath, with each point shifted by (projX, projY); 4 vertices give
     * 0, 2, 3, 1. The result is always closed.
     */
    public Polygon2D transformTo2D(double projX, double projY) {
        Polygon2D polygon = new Polygon2D();
        for (int i = 0; i < xpoints.size(); i += 2) {
            polygon.addPoint(
                    xpoints.get(i) + projX,
                    ypoints.get(i) + projY);
        }
        int count = xpoints.size() % 2 == 0 ? xpoints.size() : xpoints.size() - 1;

        for (int i = count - 1; i > 0; i -= 2) {
            polygon.addPoint(xpoints.get(i) + projX,
                    ypoints.get(i) + projY);
        }

        polygon.close();
        return polygon;
    }

    /**
     * Up to three vertices form one closed polygon. Otherwise each vertex i starts a triangle with
     * the next two, wrapping to index 0: 4 vertices give (0,1,2), (1,2,3), (2,3,0) and (3,0,1),
     * one triangle per vertex, so neighbouring triangles overlap.
     */
    public List<Polygon2D> transformTo2DTriangles(double projX, double projY) {
        List<Polygon2D> res = new ArrayList<Polygon2D>();

        if (xpoints.size() <= 3) {
            Polygon2D polygon = new Polygon2D();
            for (int i = 0; i < xpoints.size(); i++) {
                polygon.addPoint(
                        xpoints.get(i) + projX,
                        ypoints.get(i) + projY);
            }
            polygon.close();
            res.add(polygon);
            return res;
        }

        for (int i = 0; i < xpoints.size(); i++) {
            Polygon2D polygon = new Polygon2D();
            polygon.addPoint(
                    xpoints.get(i) + projX,
                    ypoints.get(i) + projY);

            if (i + 2 < xpoints.size()) {
                polygon.addPoint(
                        xpoints.get(i + 1) + projX,
                        ypoints.get(i + 1) + projY);
                polygon.addPoint(
                        xpoints.get(i + 2) + projX,
                        ypoints.get(i + 2) + projY);
            } else if (i + 1 < xpoints.size()) {
                polygon.addPoint(
                        xpoints.get(i + 1) + projX,
                        ypoints.get(i + 1) + projY);
                polygon.addPoint(
                        xpoints.get(0) + projX,
                        ypoints.get(0) + projY);
            } else {
                polygon.addPoint(
                        xpoints.get(0) + projX,
                        ypoints.get(0) + projY);
                polygon.addPoint(
                        xpoints.get(1) + projX,
                        ypoints.get(1) + projY);
            }

            polygon.close();

            res.add(polygon);
        }
        return res;
    }

    /**
     * Clears z first, then the inherited dispose drops the path and clears x and y.
     */
    public void dispose() {
        zpoints.clear();
        super.dispose();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("Polygon{");
        for (int i = 0; i < size(); i++) {
            buf.append('(').append(xpoints.get(i)).append(", ").append(ypoints.get(i)).append(", ").append(zpoints.get(i)).append(") ");
        }
        buf.append('}');
        return buf.toString();
    }

    public List<Double> getZpoints() {
        return zpoints;
    }

    private ArrayList<Double> createList(List<Double> list) {
        return new ArrayList<Double>();
    }

    public Vector3d getNormal() {
        // TODO: Not implemented
        return null;
    }

    /**
     * Returns a Point3D that carries the stored z.
     */
    public Point3D getPoint(int index) {
        return new Point3D(xpoints.get(index), ypoints.get(index), zpoints.get(index));
    }

    @Override
    public void clear() {
        super.clear();
        zpoints.clear();
    }

    /**
     * Copies the three lists into new ArrayLists so the clone shares no vertex storage, and clones
     * the path only if it has been built.
     */
    @Override
    public Polygon2D clone() {
        Polygon3D p = new Polygon3D(new ArrayList<Double>(xpoints), new ArrayList<Double>(ypoints),
                new ArrayList<Double>(zpoints), xpoints.size());
        if (path != null)
            p.path = (GeneralPath) path.clone();
        p.isClosed = isClosed;
        return p;
    }
}
