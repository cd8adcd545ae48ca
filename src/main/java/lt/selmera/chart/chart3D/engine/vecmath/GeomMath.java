/*
 * Static geometry helpers for the renderer. They cover signed plane and orientation tests, 2D
 * triangle and segment tests with a tiny absolute tolerance, integer clamping, and splitting of
 * faces and lines by a Plane. The 2D tests read only x and y. The split methods treat distances
 * within epsilon of the plane as zero and append their results to lists supplied by the caller.
 */
package lt.selmera.chart.chart3D.engine.vecmath;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.core.primitives.FaceEx;
import lt.selmera.chart.chart3D.engine.core.primitives.LineEx;
import lt.selmera.chart.chart3D.engine.core.primitives.Vertex;

// GeomMath is a static library of assorted methods not found in Java Math
public class GeomMath
{

    /**
     * 2 / 2^53 = 2^-52, the gap between 1.0 and the next double. Used as an absolute tolerance, it
     * acts as exact equality for large magnitudes.
     */
    private static double toller = 2.0 / StrictMath.pow(2.0, 53.0);

    public static double planeEquation(Vector3d p0, Vector3d plane, Vector3d p)
    {
        // d puts the plane through p0, so the result is the dot product of plane and p − p0. It is
        // zero on the plane, its sign gives the side, and it is a true distance only for a unit
        // normal.
        double d = -plane.x * p0.x - plane.y * p0.y - plane.z * p0.z;
        return plane.x * p.x + plane.y * p.y + plane.z * p.z + d;
    }

    public static boolean pointInTriangle2D(final Vector3d point, Vector3d va, Vector3d vb, Vector3d vc)
    {
        // Depending on the orientation of point, vb, va, the two vertices are swapped; the three
        // tests below must then each be strictly positive.
        if (lineEquation2D(point, vb, va) > 0)
        {

            Vector3d t2 = va;
            va = vb;
            vb = t2;
        }
        return lineEquation2D(point, va, vc) > 0 &&
                lineEquation2D(va, vb, vc) > 0 &&
                lineEquation2D(vb, point, vc) > 0;
    }

    public static boolean doLinesIntersect2D(Vector3d a0, Vector3d a1, Vector3d b0, Vector3d b1)
    {
        // Only proper crossings count. Parallel segments, or any endpoint within toller of the
        // other segment's line, give false.
        if (linesAreParallel2D(a0, a1, b0, b1))
        {
            return false;
        } else
        {
            double d;
            boolean a0Negative;
            boolean a1Negative;
            d = lineEquation2D(b0, b1, a0);
            if (aboutEqual(d, 0))
            {
                return false;
            }
            a0Negative = d < 0;
            d = lineEquation2D(b0, b1, a1);
            if (aboutEqual(d, 0))
            {
                return false;
            }
            a1Negative = d < 0;
            d = lineEquation2D(a0, a1, b0);
            if (aboutEqual(d, 0))
            {
                return false;
            }
            boolean b0Negative = d < 0;
            d = lineEquation2D(a0, a1, b1);
            if (aboutEqual(d, 0))
            {
                return false;
            }
            boolean b1Negative = d < 0;
            // Each segment's endpoints must lie on opposite sides of the other segment's line.
            return (a0Negative && !a1Negative || !a0Negative && a1Negative) && (b0Negative && !b1Negative || !b0Negative && b1Negative);
        }
    }

    public static boolean linesAreParallel2D(Vector3d a0, Vector3d a1, Vector3d b0, Vector3d b1)
    {
        // Slopes are compared as dy/dx, so a vertical segment yields an infinite slope.
        double d1 = (a1.y - a0.y) / (a1.x - a0.x);
        double d2 = (b1.y - b0.y) / (b1.x - b0.x);
        return aboutEqual(d1, d2);
    }

    public static double lineEquation2D(Vector3d a, Vector3d b, Vector3d c)
    {
        // The z of the 2D cross product of b − a and c − a, positive when c is left of a→b. For
        // example, a(0,0), b(1,0), c(0,1) gives 1.
        return ((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x));
    }

    public static boolean inRangeIncluded(double a, double b, double x)
    {
        // The bounds may come in either order, and both are included.
        return (a <= x && x <= b) || (b <= x && x <= a);
    }

    public static boolean aboutEqual(double a, double b)
    {
        return inRangeIncluded(a - toller, a + toller, b);
    }

    /**
     * Plane distances smaller than this are treated as zero by splitFace and splitLine.
     */
    public static double epsilon = 0.001;

    public static final int crop(int v, int b, int u)
    {
        return v < b ? b : (v > u ? u : v);
    }

    public static void splitFace(FaceEx f, Plane p, List<Vertex> inFace, List<Vertex> backFace)
    {
        final int vc = f.v.length;
        int iface_cntr = 0;
        int bface_cntr = 0;
        double pec, pecPrev;

        List<Vertex> ifList = new ArrayList<Vertex>();
        List<Vertex> bfList = new ArrayList<Vertex>();

        // Starting from the last vertex makes the first iteration examine the closing edge.
        Vertex pvtx = f.v[vc - 1];
        pecPrev = p.findDistance(pvtx.vec);

        for (int i = -1; ++i < vc; ) // traversing vertices of the face...
        {
            Vertex cvtx = f.getVertex(i);
            pec = p.findDistance(cvtx.vec);

            if (Math.abs(pecPrev) < epsilon)
                pecPrev = 0.0;
            if (Math.abs(pec) < epsilon)
                pec = 0.0;

            // A crossing adds one intersection vertex to both lists, and on-plane vertices go to
            // both. For example, a triangle A+, B+, C− gives front I1, A, B, I2 and back I1, I2,
            // C.
            if (pec > 0) // current vertex is in front of p...
            {
                if (pecPrev < 0) // previous vertex is in backface...
                {
                    final Vertex v = p.intersection(cvtx.vec, pvtx.vec);
                    ifList.add(v);
                    iface_cntr++;
                    bfList.add(v);
                    bface_cntr++;
                }
                ifList.add(cvtx);
                iface_cntr++;
            }
            else if (pec < 0) // current vertex is in backface...
            {
                if (pecPrev > 0) // previous vertex is in infront...
                {
                    final Vertex v = p.intersection(cvtx.vec, pvtx.vec);
                    ifList.add(v);
                    iface_cntr++;
                    bfList.add(v);
                    bface_cntr++;
                }
                bfList.add(cvtx);
                bface_cntr++;
            }
            else // vertex is in p...
            {
                ifList.add(cvtx);
                iface_cntr++;
                bfList.add(cvtx);
                bface_cntr++;
            }
            pvtx = cvtx;
            pecPrev = pec;
        }
        inFace.addAll(ifList);
        backFace.addAll(bfList);
    }

    public static void splitLine(LineEx line, Plane p, List<Vertex> backList)
    {
        // The intersection is computed before the side test, and the side is decided by vertex 0
        // alone.
        Vertex v = p.intersection(line.getVertex(0).vec, line.getVertex(1).vec);
        double dist = p.findDistance(line.getVertex(0).vec);
        if (Math.abs(dist) < epsilon)
            dist = 0.0;
        // If vertex 0 is on the positive side, the list gets vertex 0 then the intersection.
        // Otherwise, including on the plane, it gets the intersection then vertex 1; two vertices
        // are appended either way.
        if (dist > 0)
        {
            backList.add(line.getVertex(0));
            backList.add(v);
        } else
        {
            backList.add(v);
            backList.add(line.getVertex(1));
        }
    }
}
