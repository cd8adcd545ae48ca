/*
 * Orders Vector3d values by x, then y, then z. Two coordinates count as tied whenever
 * DoubleComparator.equals says they are equal, even if they differ slightly.
 */
package lt.selmera.chart.chart3D.engine.core.renderpipeline;

import java.util.Comparator;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.util.DoubleComparator;

class Vector3dComparator implements Comparator<Vector3d>
{
    final TriangleDepthSorter sorter;

    Vector3dComparator(TriangleDepthSorter triangledepthsorter)
    {
        sorter = triangledepthsorter;
    }

    public int compare(Vector3d v1, Vector3d v2)
    {
        // The result stays 0 only when all three coordinates count as equal. For example, (1,2,3)
        // against (1,5,0) ties on x and returns -1 from y.
        int ret = 0;
        if (!DoubleComparator.equals(v1.x, v2.x))
        {
            ret = v1.x > v2.x ? 1 : -1;
        } else if (!DoubleComparator.equals(v1.y, v2.y))
        {
            ret = v1.y > v2.y ? 1 : -1;
        } else if (!DoubleComparator.equals(v1.z, v2.z))
        {
            ret = v1.z > v2.z ? 1 : -1;
        }
        return ret;
    }
}
