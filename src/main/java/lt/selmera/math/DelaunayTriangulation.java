/*
 * Builds a Delaunay triangulation of 2D points when constructed, then uses it to interpolate a z
 * value at any (x, y). It does this by finding the triangle that contains the point and evaluating
 * the plane through that triangle's three vertices. The constructor rejects duplicate points,
 * sorts the points by x and calls triangulate. Triangulate inserts the points from left to right
 * into a mesh that starts from an enclosing super triangle, and it retires triangles whose
 * circumcircles the sweep has already passed.
 */
package lt.selmera.math;

import java.util.Arrays;
import java.util.Comparator;

import lt.selmera.chart.util.DoubleComparator;

/**
 * Delaunay triangulation
 */
public class DelaunayTriangulation implements Interpolator2D {

    /**
     * sourcePoints is the caller's own array, sorted in place by the constructor. points refers to
     * the same array except during triangulate, when it holds a copy with the three super-triangle
     * vertices appended.
     */
    public Point[] sourcePoints;
    public Point[] points;
    /**
     * Holds the finished triangles. It is empty when there are fewer than three points, and after
     * triangulate no entry has a super-triangle vertex.
     */
    public Triangle[] triangles;

    public DelaunayTriangulation(final Point[] points) {
        // Checks every pair, so the cost is quadratic in the number of points, and uses
        // DoubleComparator.equals on both coordinates.
        for (int i = 0; i < points.length; i++) {
            for (int j = i + 1; j < points.length; j++) {
                boolean sameX = DoubleComparator.equals(points[i].x, points[j].x);
                if (sameX && DoubleComparator.equals(points[i].y, points[j].y)) {
                    throw new IllegalArgumentException("Duplicate points");
                }
            }
        }
        // Sorting changes the array passed in. The ascending x order is what lets triangulate
        // retire triangles once the sweep has passed their circumcircle.
        Arrays.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                if (o1 == o2) {
                    return 0;
                } else {
                    return Double.compare(o1.x, o2.x);
                }
            }
        });
        this.sourcePoints = points;
        this.points = sourcePoints;
        triangulate();
    }

    /**
     * Builds the triangulation of the points into {@link #triangles}. The points
     * are inserted one at a time into a mesh that starts from a super triangle
     * enclosing all of them; triangles touching the super triangle are removed
     * at the end.
     */
    public void triangulate() {
        // ncomplete counts the filled entries of the field triangles, which holds retired
        // triangles. The local array declared below shadows that field and holds the working
        // triangles that can still change.
        int ncomplete = 0;
        triangles = new Triangle[0];
        int nv = points.length;
        if (nv < 3) {
            // We need at least 3 points
            return;
        }

        // The three slots after nv receive the super-triangle vertices, while the input points
        // stay at indices 0 to nv-1.
        points = realloc(points, nv + 3);

        double xmin = points[0].x;
        double xmax = xmin;
        double ymin = points[0].y;
        double ymax = ymin;
        for (int i = 0; i < nv; i++) {
            if (points[i].x < xmin) {
                xmin = points[i].x;
            }
            if (points[i].x > xmax) {
                xmax = points[i].x;
            }
            if (points[i].y < ymin) {
                ymin = points[i].y;
            }
            if (points[i].y > ymax) {
                ymax = points[i].y;
            }
        }

        double dx = xmax - xmin;
        double dy = ymax - ymin;
        // The super triangle is sized from the larger side of the bounding box. Example: x in
        // 0..10 and y in 0..4 give dmax 10 and vertices (-10, 34), (-10, -10) and (40, -10), which
        // enclose the box with margin. Their z is 0.
        double dmax = dx > dy ? dx : dy;
        double x1 = xmin - dmax;
        double y1 = ymax + 3 * dmax;
        double z1 = 0.0;
        double x2 = xmin - dmax;
        double y2 = ymin - dmax;
        double z2 = 0.0;
        double x3 = xmax + 3 * dmax;
        double y3 = ymin - dmax;
        double z3 = 0.0;

        // These three objects are later recognised by reference, not by coordinates, when the
        // triangles touching them are dropped.
        Point super1 = new Point(x1, y1, z1);
        Point super2 = new Point(x2, y2, z2);
        Point super3 = new Point(x3, y3, z3);

        // A super triangle
        points[nv + 0] = super1;
        points[nv + 1] = super2;
        points[nv + 2] = super3;

        // Allocate some memory for the triangle list
        int trimax = 50;
        Triangle triangles[] = new Triangle[trimax];
        int ntri = 0;

        // Include the super triangle in the list of triangles
        triangles[ntri++] = new Triangle(super1, super2, super3);

        // Allocate some memory to hold the bad triangle edges
        int nedge_size = 50;
        Edge edges[] = new Edge[nedge_size];

        // Include each point one at a time into the existing mesh
        for (int i = 0; i < nv; i++) {
            // nedge restarts at zero for each point. The edges array is reused across points, and
            // stale entries past nedge are ignored.
            int nedge = 0;

            // Set up the edge buffer.
            // If the point (xp,yp) lies inside the circumcircle then the three edges of that triangle are added to the edge buffer.
            for (int j = 0; j < ntri; j++) {
                Triangle triangle = triangles[j];
                double a = points[i].x - triangle.cX;
                // Points are sorted by x, so a triangle whose circumcircle lies entirely to the left
                // of the point can no longer change and is moved to the completed list.
                if (a * a > triangle.cR2) {
                    // The completed list grows in steps of 50 whenever it is full.
                    if (this.triangles.length == ncomplete) {
                        this.triangles = growTriangles(this.triangles, ncomplete + 50);
                    }
                    this.triangles[ncomplete++] = triangle;
                    // Swap-remove: the last working triangle moves into slot j, and j is
                    // decremented so that the moved triangle is examined on the next pass.
                    ntri--;
                    triangles[j--] = triangles[ntri];
                    continue;
                }

                // The circumcircle test includes the boundary, so a point exactly on the circle
                // also removes the triangle.
                if (triangle.isInCircumcircle(points[i])) {
                    // Grows to exactly nedge + 3, which leaves room for the three edges about to
                    // be added.
                    if (edges.length < nedge + 3) {
                        edges = growEdges(edges, nedge + 3);
                    }
                    edges[nedge++] = new Edge(triangle.p1, triangle.p2);
                    edges[nedge++] = new Edge(triangle.p2, triangle.p3);
                    edges[nedge++] = new Edge(triangle.p3, triangle.p1);
                    ntri--;
                    triangles[j--] = triangles[ntri];
                }
            }

            // Tag multiple edges
            // Note: if all triangles are specified anticlockwise then all interior edges are opposite pointing in direction.
            for (int j = 0; j < nedge - 1; j++) {
                if (edges[j] == null) {
                    continue;
                }
                for (int k = j + 1; k < nedge; k++) {
                    if (edges[k] == null) {
                        continue;
                    }
                    // An edge shared by two removed triangles appears twice, in either direction,
                    // and both copies are nulled. What remains is the boundary of the hole left by
                    // the removed triangles. Edges are compared by Point reference.
                    if (((edges[j].start == edges[k].end) && (edges[j].end == edges[k].start))
                            || (edges[j].start == edges[k].start) && (edges[j].end == edges[k].end)) {
                        edges[j] = null;
                        edges[k] = null;
                        break;
                    }
                }
            }

            // Form new triangles for the current point
            // Skipping over any tagged edges.
            for (int j = 0; j < nedge; j++) {
                if (edges[j] == null) {
                    continue;
                }
                // Joins each surviving boundary edge to the new point, which fills the hole with
                // new triangles. The Triangle constructor throws if the three points have equal
                // bisector slopes.
                Triangle triangle = new Triangle(edges[j].start, edges[j].end, points[i]);
                if (triangles.length == ntri) {
                    triangles = growTriangles(triangles, ntri + 50);
                }
                triangles[ntri++] = triangle;
            }
        }
        // Append the remaining working triangles to the completed ones
        this.triangles = growTriangles(this.triangles, ncomplete + ntri);
        System.arraycopy(triangles, 0, this.triangles, ncomplete, ntri);
        ncomplete = ncomplete + ntri;

        // Remove triangles with super triangle vertices
        for (int i = 0; i < ncomplete; i++) {
            Triangle triangle = this.triangles[i];
            if (triangle.p1 == super1 || triangle.p1 == super2 || triangle.p1 == super3 ||
                    triangle.p2 == super1 || triangle.p2 == super2 || triangle.p2 == super3 ||
                    triangle.p3 == super1 || triangle.p3 == super2 || triangle.p3 == super3) {
                // Swap-remove again: the last triangle fills slot i, and i is decremented so that
                // triangle is tested too. Shrinking ncomplete keeps the loop from revisiting the
                // tail.
                this.triangles[i--] = this.triangles[--ncomplete];
            }
        }
        // Points goes back to the caller's array without the super vertices, and the final resize
        // trims unused capacity.
        points = this.sourcePoints;
        this.triangles = growTriangles(this.triangles, ncomplete);
    }

    /**
     * Static helper methods for realloc
     */
    private static Edge[] growEdges(Edge[] original, int newCapacity) {
        // Copies min(newCapacity, original.length) entries, so these helpers can also shrink an
        // array; any extra slots stay null.
        Edge[] t = new Edge[newCapacity];
        System.arraycopy(original, 0, t, 0, Math.min(newCapacity, original.length));
        return t;
    }

    private static Triangle[] growTriangles(Triangle[] original, int newCapacity) {
        Triangle[] t = new Triangle[newCapacity];
        System.arraycopy(original, 0, t, 0, Math.min(newCapacity, original.length));
        return t;
    }

    protected static Point[] realloc(Point[] arr, int newLength) {
        Point[] t = new Point[newLength];
        System.arraycopy(arr, 0, t, 0, Math.min(newLength, arr.length));
        return t;
    }

    /**
     * Searches all triangles in order, and the first one containing (x, y) supplies the value. A
     * point on a shared edge gets the same value either way, because both planes pass through that
     * edge's endpoints. The result is 0 outside every triangle or when there are fewer than three
     * points.
     */
    public double interpolateAt(double x, double y) {
        for (Triangle t : triangles) {
            if (t.contains(x, y)) {
                return t.interpolatePlaneAt(x, y);
            }
        }
        return 0;
    }

    /**
     * Stores the circumcircle centre (cX, cY) and the squared radius cR2, computed once in the
     * constructor for the insertion and containment tests.
     */
    public static class Triangle {
        public final Point p1;
        public final Point p2;
        public final Point p3;
        public final double cX;
        public final double cY;
        public final double cR2;

        Triangle(Point p1, Point p2, Point p3) {
            this.p1 = p1;
            this.p2 = p2;
            this.p3 = p3;

            double dx21 = p2.x - p1.x;
            double dy21 = p2.y - p1.y;
            double dx32 = p3.x - p2.x;
            double dy32 = p3.y - p2.y;

            // m21 and m32 are the slopes of the perpendicular bisectors of sides p1p2 and p2p3. A
            // horizontal side gives an infinite slope, meaning a vertical bisector. Equal slopes
            // are rejected because the bisectors would not meet.
            double m21 = -dx21 / dy21;
            double m32 = -dx32 / dy32;

            if ((Double.isInfinite(m21) && Double.isInfinite(m32)) || DoubleComparator.equals(m21, m32)) {
                throw new IllegalArgumentException("Invalid triangle");
            }
            double x, y;
            // Example: p1(0,0), p2(2,0), p3(0,2) give an infinite m21 and m32 = 1. So cX = 1, the
            // bisector of p2p3 through (1,1) gives cY = 1, and cR2 = 1 + 1 = 2.
            if (Double.isInfinite(m21)) {
                x = (p2.x + p3.x) / 2.0;
                y = (p2.y + p3.y) / 2.0;
                cX = (p2.x + p1.x) * 0.5;
                cY = m32 * (cX - x) + y;
                cR2 = (p3.x - cX) * (p3.x - cX) + (p3.y - cY) * (p3.y - cY);
            } else if (Double.isInfinite(m32)) {
                x = (p1.x + p2.x) / 2.0;
                y = (p1.y + p2.y) / 2.0;
                cX = (p3.x + p2.x) * 0.5;
                cY = m21 * (cX - x) + y;
                cR2 = (p3.x - cX) * (p3.x - cX) + (p3.y - cY) * (p3.y - cY);
            } else {
                x = (p1.x + p2.x) / 2.0;
                y = (p1.y + p2.y) / 2.0;
                double x2 = (p2.x + p3.x) / 2.0;
                double y2 = (p2.y + p3.y) / 2.0;
                // Intersects the bisector lines y = m21(x - x) + y and y = m32(x - x2) + y2 and
                // solves for x. The check above ensures m21 - m32 is not treated as zero.
                cX = (m21 * x - m32 * x2 + y2 - y) / (m21 - m32);
                cY = m21 * (cX - x) + y;
                // The squared radius is the squared distance to p3, which lies on the circle like
                // the other two vertices.
                cR2 = (p3.x - cX) * (p3.x - cX) + (p3.y - cY) * (p3.y - cY);
            }
        }

        /*
         * Return true if the point lies inside the triangle or on its border
         */
        protected boolean contains(double x, double y) {
            // A point outside the circumcircle cannot be inside the triangle
            double dist = (x - cX) * (x - cX) + (y - cY) * (y - cY);
            if (dist > cR2) {
                return false;
            }

            // Each value gives the side of one edge, taken in the same rotational order, on which
            // the point lies; 0 means the point is collinear with that edge.
            int o1 = orientation(x, y, p1.x, p1.y, p2.x, p2.y);
            int o2 = orientation(x, y, p2.x, p2.y, p3.x, p3.y);
            int o3 = orientation(x, y, p3.x, p3.y, p1.x, p1.y);

            // The point is inside when all three values agree, on an edge when one is 0 and the
            // other two agree, and on a vertex when two are 0.
            if (o1 == o2 && o2 == o3) {
                return true;
            } else if (o1 == 0 && o2 == o3) {
                return true;
            } else if (o2 == 0 && o1 == o3) {
                return true;
            } else if (o3 == 0 && o1 == o2) {
                return true;
            } else if (o1 == 0 && o2 == 0) {
                return true;
            } else if (o1 == 0 && o3 == 0) {
                return true;
            } else if (o2 == 0 && o3 == 0) {
                return true;
            }
            return false;
        }

        /*
         * Return the sign of the orientation of the triple (p,a,b).
         */
        private static int orientation(double px, double py, double ax, double ay, double bx, double by) {
            // This is the z component of the cross product (b - a) x (p - a). A positive value
            // returns -1 and a negative one returns 1, and only consistency across the three calls
            // matters.
            double orientation = (py - ay) * (bx - ax) - (by - ay) * (px - ax);
            if (orientation > 0) {
                return -1;
            } else if (orientation < 0) {
                return 1;
            }
            return 0;
        }

        double interpolatePlaneAt(double x, double y) {
            // a1 to a4 are the coefficients of the plane a1 x + a2 y + a3 z + a4 = 0 through the
            // vertices, and the return solves that plane for z. a3 is twice the signed xy area.
            // Example: vertices (0,0,0), (1,0,1), (0,1,2) give a1 = -1, a2 = -2, a3 = 1, a4 = 0,
            // so z = x + 2y.
            double a1 = p1.y * (p2.z - p3.z) + p2.y * (p3.z - p1.z) + p3.y * (p1.z - p2.z);
            double a2 = p1.z * (p2.x - p3.x) + p2.z * (p3.x - p1.x) + p3.z * (p1.x - p2.x);
            double a3 = p1.x * (p2.y - p3.y) + p2.x * (p3.y - p1.y) + p3.x * (p1.y - p2.y);
            double a4 = - (p1.x * (p2.y * p3.z - p3.y * p2.z)
                    + p2.x * (p3.y * p1.z - p1.y * p3.z) + p3.x * (p1.y * p2.z - p2.y * p1.z));
            return - (a1 * x + a2 * y + a4) / a3;
        }

        /*
       * Return true if a point p is inside the circumcircle of the triangle
       * p1,p2,p3
       */
        boolean isInCircumcircle(Point p) {
            // Points on the circle count as inside because the comparison includes equality.
            double dd = (p.x - cX) * (p.x - cX) + (p.y - cY) * (p.y - cY);
            return dd <= cR2;
        }

        /**
         * Returns true when the two triangles share at least two vertices by reference, in any
         * order.
         */
        public boolean hasCommonEdge(Triangle triangle) {
            if (this.p1 == triangle.p1) {
                return this.p2 == triangle.p2 || this.p2 == triangle.p3 || this.p3 == triangle.p3 || this.p3 == triangle.p2;
            } else if (this.p1 == triangle.p2) {
                return this.p2 == triangle.p1 || this.p2 == triangle.p3 || this.p3 == triangle.p3 || this.p3 == triangle.p1;
            } else if (this.p1 == triangle.p3) {
                return this.p2 == triangle.p1 || this.p2 == triangle.p2 || this.p3 == triangle.p2 || this.p3 == triangle.p1;
            } else {
                return (this.p2 == triangle.p1 && this.p3 == triangle.p2) ||
                        (this.p2 == triangle.p2 && this.p3 == triangle.p3) ||
                        (this.p2 == triangle.p3 && this.p3 == triangle.p1) ||
                        (this.p2 == triangle.p2 && this.p3 == triangle.p1) ||
                        (this.p2 == triangle.p3 && this.p3 == triangle.p2) ||
                        (this.p2 == triangle.p1 && this.p3 == triangle.p3);
            }
        }

        @Override
        public String toString() {
            return "<" + p1 + ", " + p2 + ", " + p3 + '>';
        }
    }

    /**
     * A directed pair of vertices collected during insertion; the duplicate-edge check matches it
     * in either direction.
     */
    private static class Edge {
        Point start;
        Point end;

        Edge(Point p1, Point p2) {
            this.start = p1;
            this.end = p2;
        }
    }
}
