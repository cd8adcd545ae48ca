/*
 * Polygon of double-precision vertices kept in two parallel coordinate lists, with a float
 * GeneralPath built alongside them that answers every Shape query (contains, intersects, bounds,
 * path iteration). The point-taking constructors and both addPoints forms route through addPoint,
 * which appends to both lists and extends the path, so lists and path stay in step only while
 * points arrive that way. close marks the polygon closed and closes the path, and get2DPoints,
 * tranformTo3D and clone carry that flag over. clear and dispose drop the path, so the next
 * addPoint starts a new one.
 */
package lt.selmera.math.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.util.DoubleComparator;

public class Polygon2D implements lt.selmera.math.geom.Primitive2D {

    /**
     * Null until the first addPoint; the Shape methods reach it through getPath, so they need at
     * least one point added.
     */
    protected GeneralPath path = null;
    protected List<Double> xpoints = new ArrayList<Double>();
    protected List<Double> ypoints = new ArrayList<Double>();

    protected boolean isClosed = false;

    public Polygon2D() {
        this(10);
    }

    /**
     * Both lists are replaced here, so capacity only presizes them; new Polygon2D() presizes for
     * 10 points.
     */
    public Polygon2D(int capacity) {
        xpoints = new ArrayList<Double>(capacity);
        ypoints = new ArrayList<Double>(capacity);
    }

    /**
     * Copies the first len entries, so each array must hold at least len values.
     */
    public Polygon2D(double[] x, double[] y, int len) {
        this(len);
        for (int i = 0; i < len; i++) {
            addPoint(x[i], y[i]);
        }
    }

    public Polygon2D(List<Double> x, List<Double> y, int len) {
        this(len);
        for (int i = 0; i < len; i++) {
            addPoint(x.get(i), y.get(i));
        }
    }

    public Polygon2D(Point2D[] p, int len) {
        this(len);
        for (int i = 0; i < len; i++) {
            addPoint(p[i]);
        }
    }

    public Polygon2D(List<Point2D> p) {
        this(p.size());
        for (Point2D pp : p) {
            addPoint(pp);
        }
    }

    public void addPoint(Double x, Double y) {
        if (path == null) {
            // The first point creates the path with room for the points held so far plus this one
            // and starts it with moveTo; later points add lineTo segments. The path stores float
            // coordinates while the lists keep the full Double values, and the non-zero winding
            // rule decides what contains treats as inside a self-crossing outline.
            path = new GeneralPath(GeneralPath.WIND_NON_ZERO, xpoints.size() + 1);
            path.moveTo(x.floatValue(), y.floatValue());
        } else {
            path.lineTo(x.floatValue(), y.floatValue());
        }
        xpoints.add(x);
        ypoints.add(y);
    }

    public void addPoints(List<Double> xpoints, List<Double> ypoints) {
        // Pairs entries up to the shorter list's length, so extra entries in the longer list are
        // ignored.
        int size = Math.min(xpoints.size(), ypoints.size());
        for (int i = 0; i < size; i++) {
            this.addPoint(xpoints.get(i), ypoints.get(i));
        }
    }

    public void addPoints(Polygon2D polygon) {
        this.addPoints(polygon.xpoints, polygon.ypoints);
    }

    public void addPoint(Point2D p) {
        this.addPoint(p.x, p.y);
    }

    /**
     * Sets the flag read by get2DPoints, tranformTo3D and clone and adds the closing segment, so
     * at least one point must have been added.
     */
    public void close() {
        isClosed = true;
        path.closePath();
    }

    public GeneralPath getPath() {
        return path;
    }

    public Rectangle getBounds() {
        return getPath().getBounds();
    }

    public Rectangle2D getBounds2D() {
        return new Rectangle2D(getPath().getBounds2D());
    }

    /**
     * Returns the live list; edits made through it do not reach the path.
     */
    public List<Double> getXpoints() {
        return xpoints;
    }

    public List<Double> getYpoints() {
        return ypoints;
    }

    public int size() {
        return xpoints.size();
    }

    /**
     * Builds a new Point2D on each call, so changing it does not change the polygon.
     */
    public Point2D getPoint(int index) {
        return new Point2D(xpoints.get(index), ypoints.get(index));
    }

    public static double[] getXPoints(GeneralPath path) {
        return getCoordinates(path, 0);
    }

    public static double[] getYPoints(GeneralPath path) {
        return getCoordinates(path, 1);
    }

    /**
     * Walks the path with an identity transform and takes element coordNum of each segment's
     * coordinate array: 0 is the x and 1 the y of the segment's end point. The array has room for
     * the three point pairs a curve segment can write. SEG_CLOSE segments are skipped so a closed
     * path does not repeat its start. Values come back at float precision, so an added 0.1 returns
     * about 0.10000000149.
     */
    private static double[] getCoordinates(GeneralPath path, int coordNum) {
        ArrayList<Double> coords = new ArrayList<Double>();
        double[] coord = new double[6];
        // Specifying transform to get PathIterator of unscaled shape.
        PathIterator iterator = path.getPathIterator(new AffineTransform(1.0, 0.0, 0.0, 1.0, 0.0, 0.0));
        while (!iterator.isDone()) {
            if (iterator.currentSegment(coord) != PathIterator.SEG_CLOSE)
                coords.add(coord[coordNum]);
            iterator.next();
        }
        double[] result = new double[coords.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = coords.get(i);
        }
        return result;
    }

    public PathIterator getPathIterator(AffineTransform at) {
        return getPath().getPathIterator(at);
    }

    public boolean contains(double x, double y) {
        return getPath().contains(x, y);
    }

    /**
     * Linear scan comparing both axes with DoubleComparator.equals; it returns on the first vertex
     * that matches.
     */
    public boolean isInList(Point2D p) {
        for (int i = 0; i < xpoints.size(); i++) {
            if (DoubleComparator.equals(p.x, xpoints.get(i))
                    && DoubleComparator.equals(p.y, ypoints.get(i)))
                return true;
        }
        return false;
    }

    public boolean contains(double x, double y, double w, double h) {
        return getPath().contains(x, y, w, h);
    }

    public boolean contains(java.awt.geom.Point2D p) {
        return getPath().contains(p);
    }

    public boolean contains(java.awt.geom.Rectangle2D r) {
        return getPath().contains(r);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return getPath().getPathIterator(at, flatness);
    }

    /**
     * A closed polygon gets its first vertex appended again, so a closed triangle yields four
     * points.
     */
    public List<Point2D> get2DPoints() {
        List<Point2D> res = new ArrayList<Point2D>();
        for (int i = 0; i < xpoints.size(); i++) {
            res.add(new Point2D(xpoints.get(i), ypoints.get(i)));
        }
        if (isClosed)
            res.add(new Point2D(xpoints.get(0), ypoints.get(0)));
        return res;
    }

    public boolean intersects(double x, double y, double w, double h) {
        return getPath().intersects(x, y, w, h);
    }

    public boolean intersects(java.awt.geom.Rectangle2D r) {
        return getPath().intersects(r);
    }

    /**
     * Copies each vertex with z = 0 into a Polygon3D and closes that when this polygon is closed.
     */
    public Primitive3D tranformTo3D() {
        Polygon3D polygon3D = new Polygon3D();
        for (int i = 0; i < xpoints.size(); i++) {
            polygon3D.addPoint(new Point3D(xpoints.get(i), ypoints.get(i), 0));
        }
        if (isClosed)
            polygon3D.close();
        return polygon3D;
    }

    /**
     * Unlike clear, leaves isClosed as it was.
     */
    public void dispose() {
        path = null;
        xpoints.clear();
        ypoints.clear();
    }

    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("Polygon{");
        for (int i = 0; i < size(); i++) {
            buf.append(getPoint(i)).append(' ');
        }
        buf.append('}');
        return buf.toString();
    }

    /**
     * Also resets the closed flag, so the next addPoint starts a fresh path with moveTo.
     */
    public void clear() {
        xpoints.clear();
        ypoints.clear();
        isClosed = false;
        path = null;
    }

    @Override
    public Polygon2D clone() {
        // The constructor re-adds every point, giving the copy its own lists and path; that path
        // is then replaced by a clone of this one, so a closing segment carries over.
        Polygon2D p = new Polygon2D(xpoints, ypoints, xpoints.size());
        if (path != null)
            p.path = (GeneralPath) path.clone();
        p.isClosed = isClosed;
        return p;
    }
}
