/*
 * Orders the faces of a 3D scene by depth and appends them to a caller-supplied list, optionally
 * merging duplicate faces and splitting faces that interleave. mergeDepthSort is the entry point:
 * it either sorts by each face's maximum z through zSort, or hands the list to mergeAndSplit.
 * mergeAndSplit walks the sorted list and tests each face against every later one with the
 * z-range, screen-overlap (facesOverlap) and plane-side (crossesPlanes, onSide) checks. Depending
 * on the outcome it merges the pair, swaps them, or cuts the later face with splitByPlane,
 * buildFaces and createFace. The input list is reordered in place, and the faces' ID, marked and
 * moved fields serve as shared working state during a pass.
 */
package lt.selmera.chart.chart3D.engine.core.renderpipeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.selmera.chart.chart3D.engine.core.primitives.Face;
import lt.selmera.chart.chart3D.engine.core.primitives.FaceEx;
import lt.selmera.chart.chart3D.engine.core.primitives.Vertex;
import lt.selmera.chart.chart3D.engine.vecmath.GeomMath;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.util.DoubleComparator;

public class TriangleDepthSorter {

    public static int unusedFlag;

  // if true, faces are only sorted by their maximum z; if false, overlapping faces
  // are additionally reordered and split by each other's planes.
  public boolean useFastSort = true;

  /**
   * Returns returnSet itself after appending the faces. Every non-empty path also sorts instances
   * in place. With useApproxFaceInOutSort the faces come out in ascending maxZ; with useFastSort
   * they come out in descending maxZ. Otherwise mergeAndSplit may drop merged duplicates and
   * replace faces with split pieces, so the output count can differ from the input count. An empty
   * instances leaves returnSet untouched.
   */
  public List<FaceEx> mergeDepthSort(final List<FaceEx> instances, final List<FaceEx> returnSet, boolean useApproxFaceInOutSort) {
    if (instances.isEmpty()) {
      return returnSet;
    }

    if (useApproxFaceInOutSort) {
      zSort(instances, true);
      returnSet.addAll(instances);
      return returnSet;
    }

    if (!useApproxFaceInOutSort && useFastSort) {
      zSort(instances, false);
      returnSet.addAll(instances);
      return returnSet;
    }

    return mergeAndSplit(instances, returnSet);
  }

  /**
   * Works on instances in place: slot i holds the face currently being placed, and the inner loop
   * compares it with every later face. When the loop finishes, slot i is either emitted and
   * passed, or refilled by a swap or split and examined again. Faces before slot i are final and
   * have already been appended to returnSet in that order.
   */
  @SuppressWarnings("ConstantConditions")
  private List<FaceEx> mergeAndSplit(List<FaceEx> instances, List<FaceEx> returnSet) {
    int id = 0;
    int mergedCount = 1;

    for (FaceEx f : instances) {
      // IDs are numbered from zero for this call, and split pieces continue from the same counter
      // so every face in the pass keeps a distinct ID. moved and marked are reset because they
      // stay on the face objects from earlier calls.
      f.ID = id++;
      f.marked = false;
      f.moved = false;
    }

    // Reused buffers that computeZRange fills for each pair, so the inner loop allocates nothing
    // for the z test.
    double[] zR1 = new double[2];
    double[] zR2 = new double[2];

    // Descending maxZ is the starting order; the loop only corrects pairs that the later checks
    // find to be wrongly placed.
    zSort(instances, false);

    int i = 0;
    outer_loop:
    while (i < instances.size() - 1) {
      final FaceEx f = instances.get(i);
      // append decides whether the face at slot i is emitted after the inner loop, and advance
      // whether i moves on. A swap or split clears both flags, so the new occupant of slot i is
      // checked again from j = i + 1.
      boolean append = true;

      boolean advance = true;

      for (int j = i + 1; j < instances.size(); j++) {
        final FaceEx m2 = instances.get(j);


        // check for merging
        if (merged(f, m2)) {
          // merged has folded f into m2, so f is dropped rather than appended. m2 stays later in
          // the list and is emitted in its own turn.
          append = false;
          advance = true;
          break;
        }

        // get z ranges
        computeZRange(f, zR1);
        computeZRange(m2, zR2);

        // only continue in loop if faces are moved, or
        // ranges are overlapping
        if (!(f.moved || m2.moved || rangesOverlap(zR1, zR2))) {
          continue;
        }

        // check if there is an actual overlap of the faces
        if (facesOverlap(f, m2)) {
          continue;
        }
        // A marked m2 is the face that was just pushed behind slot i by a swap. Skipping it stops
        // the two faces from swapping back and forth forever; marks last only until i advances.
        if (true == m2.marked) {
          continue;
        }


        // try replacing position of two faces
        if (crossesPlanes(f, m2)) {
          // Places m2 in front of f, then re-examines slot i with m2 there. f is marked so the
          // next passes over slot i skip it.
          instances.set(i, m2);
          instances.set(j, f);
          f.moved = true;
          m2.moved = true;
          f.marked = true;
          append = false;
          advance = false;
          break;
        }


        // Falls through to cutting m2 with f's plane. Each piece is inserted at j, which pushes
        // the earlier ones back, so the pieces end up in the reverse of splitByPlane's order, all
        // after slot i. If splitByPlane returns no pieces, m2 disappears from the list.
        instances.remove(m2);

        for (FaceEx face : splitByPlane(f, m2)) {
          face.ID = id++;
          instances.add(j, face);
        }

        append = false;
        advance = false;
        break;
      }

      if (append) {
        returnSet.add(instances.get(i));
      }
      if (advance) {
        // Clears every mark when slot i is settled, so marks only guard swaps made while working
        // on one slot.
        for (FaceEx faceEx : instances) {
          faceEx.marked = false;
        }
        i++;
      }
    }

    // The last slot has no later partner to compare against, so its face is appended without
    // checks.
    returnSet.add(instances.get(i));
    return returnSet;
  }

  /**
   * Clips m2 against f's plane, walking m2's edges as (previous, current) pairs. A vertex with
   * positive distance goes to the above list and one with negative distance to the below list. A
   * vertex within DoubleComparator's tolerance of zero goes to both, and a strict sign change
   * first adds the edge's crossing point to both lists. Example with distances v0 = +1, v1 = -1,
   * v2 = -1: above becomes [c20, v0, c01] (a triangle) and below becomes [c20, c01, v1, v2] (a
   * quad).
   */
  private List<FaceEx> splitByPlane(FaceEx f, FaceEx m2) {
    List<FaceEx> newM1 = new ArrayList<FaceEx>(3);
    int aboveCount = 0, belowCount = 0;
    Vector3d cp = null;
    Vector3d cutBelow[] = new Vector3d[6];
    Vector3d cutAbove[] = new Vector3d[6];

    // Starting from the last vertex makes the first iteration handle the closing edge from the
    // last vertex to vertex 0.
    Vector3d lastPoint = m2.v[m2.v.length - 1].vec;
    double lastDistance = f.getDistanceToPoint(lastPoint);

    for (int i = 0; i < m2.v.length; i++) {
      cp = m2.getVertex(i).vec();

      double currentDistance = f.getDistanceToPoint(cp);

      if (DoubleComparator.greaterThan(currentDistance, 0)) {
        if (DoubleComparator.lessThan(lastDistance, 0)) {
          Vector3d cut = intersectPlane(cp, lastPoint, f);
          cutBelow[belowCount++] = cut;
          cutAbove[aboveCount++] = cut;
        }

        cutAbove[aboveCount++] = cp;

      } else if (DoubleComparator.lessThan(currentDistance, 0)) {
        if (DoubleComparator.greaterThan(lastDistance, 0)) {
          Vector3d cut = intersectPlane(cp, lastPoint, f);
          cutBelow[belowCount++] = cut;
          cutAbove[aboveCount++] = cut;
        }

        cutBelow[belowCount++] = cp;

      } else {
        cutBelow[belowCount++] = cp;
        cutAbove[aboveCount++] = cp;
      }

      lastDistance = currentDistance;
      lastPoint = cp;
    }

    // generate faces from cutAbove and cutBelow

    newM1.addAll(buildFaces(m2, cutAbove, aboveCount, true));
    // The above-side pieces come first in the returned list. A side whose point count buildFaces
    // does not handle contributes nothing.
    newM1.addAll(buildFaces(m2, cutBelow, belowCount, false));
    return newM1;
  }

  /**
   * Turns a clipped point list into faces that carry f2's material. Three points make a triangle
   * and four make a quad. Five points fall through the cases, giving triangle (p4, p0, p3) plus
   * quad (p0, p1, p2, p3), which together cover the pentagon. Any other count returns an empty
   * list. frontSide false keeps the first point and reverses the rest, flipping the winding.
   */
  @SuppressWarnings("ConstantConditions")
  private List<FaceEx> buildFaces(FaceEx f2, Vector3d points[], int count, boolean frontSide) {
    List<FaceEx> faces = new ArrayList<FaceEx>(2);
    FaceEx f = null;

    switch (count) {
      case 3:
        if (frontSide) {
          f = createFace(f2, points[0], points[1], points[2]);
        } else {
          f = createFace(f2, points[0], points[2], points[1]);
        }
        if (f != null) {
          faces.add(f);
        }

        break;
      case 5:
        if (frontSide) {
          f = createFace(f2, points[4], points[0], points[3]);
        } else {
          f = createFace(f2, points[4], points[3], points[0]);
        }
        if (f != null) {
          faces.add(f);
        }
      // fall to next

      case 4:
        if (frontSide) {
          f = createFace(f2, points[0], points[1], points[2], points[3]);
        } else {
          f = createFace(f2, points[0], points[3], points[2], points[1]);
        }
        if (f != null) {
          faces.add(f);
        }
    }

    return faces;
  }

  // expects three or four points
  private FaceEx createFace(FaceEx source, Vector3d... points) {
    // Each face gets its own copy of the source material and fresh Vertex objects at the given
    // points. When setVertices returns false, the method returns null and buildFaces leaves that
    // face out.
    FaceEx f = new FaceEx(points.length);
    f.setMaterial(source.material.getCopy());
    Vertex[] vs = new Vertex[points.length];

    for (int i = 0; i < points.length; i++) {
      Vertex v = new Vertex();
      v.setPosition(points[i]);
      vs[i] = v;
    }

    if (points.length == 3) {
      if (f.setVertices(vs[0], vs[1], vs[2])) {
        return f;
      }
    } else if (f.setVertices(vs[0], vs[1], vs[2], vs[3])) {
      return f;
    }

    return null;
  }


  /**
   * Finds where the segment from point1 to point0 meets f's plane, moving from point0 along r =
   * point0 - point1.
   */
  private Vector3d intersectPlane(Vector3d point0, Vector3d point1, Face f) {
    Vector3d intersection = new Vector3d();
    double distance0 = f.getDistanceToPoint(point0);
    Vector3d r = Vector3d.sub(point0, point1);
    Vector3d n = f.normal;
    double distance = f.distance;
    // The numerator reduces to -distance0, so s = -distance0 / (r·n). If the distance is n·p +
    // distance, then distance0 = 2 and distance1 = -2 give r·n = 4 and s = -0.5, which is the
    // midpoint of the segment.
    double s = (-(distance + (distance0 - distance)) / Vector3d.dot(r, n));

    intersection.x = (r.x * s) + point0.x;
    intersection.y = (r.y * s) + point0.y;
    intersection.z = (r.z * s) + point0.z;

    return intersection;
  }

  /**
   * reverse true sorts by ascending maxZ and reverse false by descending maxZ, in place through
   * Collections.sort.
   */
  @SuppressWarnings("ConstantConditions")
  public void zSort(final List<FaceEx> faces, boolean reverse) {
    try {
      Collections.sort(faces, reverse ? new Comparator<FaceEx>() {
        public int compare(FaceEx o1, FaceEx o2) {
          // Treats a face as equal to itself without calling maxZ.
          if (o1 == o2) {
            return 0;
          }
          return Double.compare(o1.maxZ(), o2.maxZ());
        }
      } : new Comparator<FaceEx>() {
        public int compare(FaceEx o1, FaceEx o2) {
          if (o1 == o2) {
            return 0;
          }
          return Double.compare(o2.maxZ(), o1.maxZ());
        }
      });
    } catch (Exception e) {
      // Any exception is printed and swallowed, leaving faces in whatever order the sort had
      // reached, and callers carry on.
      e.printStackTrace();
    }

  }

  /**
   * Returns true when the two faces are found not to overlap.
   */
  @SuppressWarnings("ConstantConditions")
  private <GenFace extends Face> boolean facesOverlap(GenFace m1, GenFace m2) {

    // test 1)
    // do x ranges overlap?
    // if not, they do not overlap
    double[] xR1 = xRange(m1);
    double[] xR2 = xRange(m2);
    if (!rangesOverlap(xR1, xR2)) {
      return true;
    }

    // test 2)
    // do y ranges overlap?
    // if not, they do not overlap
    double[] yR1 = yRange(m1);
    double[] yR2 = yRange(m2);
    if (!rangesOverlap(yR1, yR2)) {
      return true;
    }

    // tests 3-6)
    // is either face fully on one side of the other's plane?
    // if yes, they do not overlap
    if (onSide(m2, m1, false)) {
      return true;
    }
    if (onSide(m1, m2, true)) {
      return true;
    }

    // test 7)
    // does an edge of M2 intersect an edge of M1?
    // if yes, they overlap
    if (edgesIntersect(m1, m2)) {
    } else
      // test 8)
      // is a vertex of either face inside the other?
      // if yes, they overlap
      if (pointInside(m1, m2)) {
        // test 9)
        // do M1 and M2 have identical x ranges?
      } else if (DoubleComparator.equals(xR1[0], xR2[0]) && DoubleComparator.equals(xR1[1], xR2[1])) {
        // test 10)
        // do M1 and M2 have identical y ranges?
        // if yes, they overlap
      } else if (DoubleComparator.equals(yR1[0], yR2[0]) && DoubleComparator.equals(yR1[1], yR2[1])) {
        // otherwise they do not overlap.
      } else {
        // Reached only when no edges cross, no vertex lies inside the other face, and neither the
        // x ranges nor the y ranges match exactly.
        return true;
      }

    // Every branch of the chain other than the final else ends here, so these outcomes report an
    // overlap.
    return false;
  }

  /**
   * True when all of m2's vertices lie on or below m's plane, or all of m's vertices lie on or
   * above m2's plane. The 1e-5 slack in onSide lets vertices on a plane count for either side.
   */
  private <GenFace extends Face> boolean crossesPlanes(GenFace m, GenFace m2) {
    if (onSide(m, m2, false)) {
      return true;
    }
    if (onSide(m2, m, true)) {
      return true;
    }
    return false;
  }

  /**
   * Only vertices 0 to 2 are read, plus vertex 3 for a quad. yRange and computeZRange follow the
   * same pattern for y and z.
   */
  private <GenFace extends Face> double[] xRange(GenFace m) {
    double minV = (m.v[0].vec.x < m.v[1].vec.x) ? m.v[0].vec.x : m.v[1].vec.x;
    minV = (minV < m.v[2].vec.x) ? minV : m.v[2].vec.x;
    double maxV = (m.v[0].vec.x > m.v[1].vec.x) ? m.v[0].vec.x : m.v[1].vec.x;
    maxV = (maxV > m.v[2].vec.x) ? maxV : m.v[2].vec.x;

    if (m.v.length == 4) {
      maxV = (maxV > m.v[3].vec.x) ? maxV : m.v[3].vec.x;
      minV = (minV < m.v[3].vec.x) ? minV : m.v[3].vec.x;
    }

    return new double[]{minV, maxV};
  }

  private <GenFace extends Face> double[] yRange(GenFace m) {
    double minV = (m.v[0].vec.y < m.v[1].vec.y) ? m.v[0].vec.y : m.v[1].vec.y;
    minV = (minV < m.v[2].vec.y) ? minV : m.v[2].vec.y;
    double maxV = (m.v[0].vec.y > m.v[1].vec.y) ? m.v[0].vec.y : m.v[1].vec.y;
    maxV = (maxV > m.v[2].vec.y) ? maxV : m.v[2].vec.y;

    if (m.v.length == 4) {
      maxV = (maxV > m.v[3].vec.y) ? maxV : m.v[3].vec.y;
      minV = (minV < m.v[3].vec.y) ? minV : m.v[3].vec.y;
    }

    return new double[]{minV, maxV};
  }

  /**
   * Writes the result into s instead of returning a new array, so the caller's buffers can be
   * reused.
   */
  private <GenFace extends Face> void computeZRange(GenFace m, double[] s) {
    double minV = (m.v[0].vec.z < m.v[1].vec.z) ? m.v[0].vec.z : m.v[1].vec.z;
    minV = (minV < m.v[2].vec.z) ? minV : m.v[2].vec.z;
    double maxV = (m.v[0].vec.z > m.v[1].vec.z) ? m.v[0].vec.z : m.v[1].vec.z;
    maxV = (maxV > m.v[2].vec.z) ? maxV : m.v[2].vec.z;

    if (m.v.length == 4) {
      maxV = (maxV > m.v[3].vec.z) ? maxV : m.v[3].vec.z;
      minV = (minV < m.v[3].vec.z) ? minV : m.v[3].vec.z;
    }

    s[0] = minV;
    s[1] = maxV;
  }


  /**
   * Checks whether either end of one range lies inside the other, with 1e-5 slack. For example,
   * [0, 1] and [1.000005, 2] count as overlapping, while [0, 1] and [1.1, 2] do not.
   */
  private boolean rangesOverlap(double r1[], double r2[]) {
    double a = r1[0], b = r1[1];
    double c = r2[0], d = r2[1];

    if (a < c + 0.00001 && c < b + 0.00001) {
      return true;
    }
    if (a < d + 0.00001 && d < b + 0.00001) {
      return true;
    }
    if (c < a + 0.00001 && a < d + 0.00001) {
      return true;
    }
    if (c < b + 0.00001 && b < d + 0.00001) {
      return true;
    }
    return false;
  }


  /**
   * Evaluates c's plane, normal·p + distance, at each vertex of m and returns false at the first
   * vertex on the wrong side. With positive true every value must be at least -1e-5; with positive
   * false every value must be at most 1e-5. A value of 0.000005 passes both.
   */
  protected <GenFace extends Face> boolean onSide(GenFace c, GenFace m, boolean positive) {
    Vertex[] vs2 = m.v;
    for (int i = 0, l = vs2.length; i < l; i++) {
      Vertex l2 = vs2[i];
      double d1 = (c.normal.x * l2.vec.x + c.normal.y * l2.vec.y + c.normal.z * l2.vec.z) + c.distance;

      if (positive) {
        if (d1 < -0.00001) {
          return false;
        }
      } else {
        if (d1 > 0.00001) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Tests every edge of m1 against every edge of m2 with GeomMath's 2D segment test, with the
   * edges closing back to vertex 0. That gives 16 pairs for two quads, 9 for two triangles and 12
   * for a mixed pair, and the method returns true at the first hit.
   */
  private <GenFace extends Face> boolean edgesIntersect(GenFace m1, GenFace m2) {
    boolean quad1 = m1.v.length == 4;
    boolean quad2 = m2.v.length == 4;

    if (quad1 == true && quad2 == true) {

      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[2].vec, m2.v[3].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[3].vec, m2.v[0].vec)) {
        return true;
      }

      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[2].vec, m2.v[3].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[3].vec, m2.v[0].vec)) {
        return true;
      }

      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[3].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[3].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[3].vec, m2.v[2].vec, m2.v[3].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[3].vec, m2.v[3].vec, m2.v[0].vec)) {
        return true;
      }

      if (GeomMath.doLinesIntersect2D(m1.v[3].vec, m1.v[0].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[3].vec, m1.v[0].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[3].vec, m1.v[0].vec, m2.v[2].vec, m2.v[3].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[3].vec, m1.v[0].vec, m2.v[3].vec, m2.v[0].vec)) {
        return true;
      }

    } else if (quad1 == false && quad2 == false) {
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[2].vec, m2.v[0].vec)) {
        return true;
      }

      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[2].vec, m2.v[0].vec)) {
        return true;
      }

      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[0].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[0].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[0].vec, m2.v[2].vec, m2.v[0].vec)) {
        return true;
      }

    } else if (quad1 == false && quad2 == true) {
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[2].vec, m2.v[3].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[3].vec, m2.v[0].vec)) {
        return true;
      }

      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[2].vec, m2.v[3].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[3].vec, m2.v[0].vec)) {
        return true;
      }

      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[0].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[0].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[0].vec, m2.v[2].vec, m2.v[3].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[0].vec, m2.v[3].vec, m2.v[0].vec)) {
        return true;
      }

    } else if (quad1 == true && quad2 == false) {
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[0].vec, m1.v[1].vec, m2.v[2].vec, m2.v[0].vec)) {
        return true;
      }

      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[1].vec, m1.v[2].vec, m2.v[2].vec, m2.v[0].vec)) {
        return true;
      }

      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[3].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[3].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[2].vec, m1.v[3].vec, m2.v[2].vec, m2.v[0].vec)) {
        return true;
      }

      if (GeomMath.doLinesIntersect2D(m1.v[3].vec, m1.v[0].vec, m2.v[0].vec, m2.v[1].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[3].vec, m1.v[0].vec, m2.v[1].vec, m2.v[2].vec)) {
        return true;
      }
      if (GeomMath.doLinesIntersect2D(m1.v[3].vec, m1.v[0].vec, m2.v[2].vec, m2.v[0].vec)) {
        return true;
      }
    }

    return false;
  }


  @SuppressWarnings("ConstantConditions")
  private <GenFace extends Face> boolean pointInside(final GenFace m1, final GenFace m2) {
    // Quads are tested as the triangles (0, 1, 2) and (0, 2, 3). Each vertex of one face is
    // checked against the other face's triangles in both directions, returning at the first hit.
    boolean quad1 = m1.v.length == 4;
    boolean quad2 = m2.v.length == 4;

      if (GeomMath.pointInTriangle2D(m1.v[0].vec, m1.v[1].vec, m1.v[2].vec, m2.v[0].vec)) {
          return true;
      }
      if (GeomMath.pointInTriangle2D(m1.v[0].vec, m1.v[1].vec, m1.v[2].vec, m2.v[1].vec)) {
          return true;
      }
      if (GeomMath.pointInTriangle2D(m1.v[0].vec, m1.v[1].vec, m1.v[2].vec, m2.v[2].vec)) {
          return true;
      }
      if (quad2 && (GeomMath.pointInTriangle2D(m1.v[0].vec, m1.v[1].vec, m1.v[2].vec, m2.v[3].vec))) {
          return true;
      }

      if (quad1) {
          if (GeomMath.pointInTriangle2D(m1.v[0].vec, m1.v[2].vec, m1.v[3].vec, m2.v[0].vec)) {
              return true;
          }
          if (GeomMath.pointInTriangle2D(m1.v[0].vec, m1.v[2].vec, m1.v[3].vec, m2.v[1].vec)) {
              return true;
          }
          if (GeomMath.pointInTriangle2D(m1.v[0].vec, m1.v[2].vec, m1.v[3].vec, m2.v[2].vec)) {
              return true;
          }
          if (quad2 && (GeomMath.pointInTriangle2D(m1.v[0].vec, m1.v[2].vec, m1.v[3].vec, m2.v[3].vec))) {
              return true;
          }
      }

      if (GeomMath.pointInTriangle2D(m2.v[0].vec, m2.v[1].vec, m2.v[2].vec, m1.v[0].vec)) {
          return true;
      }
      if (GeomMath.pointInTriangle2D(m2.v[0].vec, m2.v[1].vec, m2.v[2].vec, m1.v[1].vec)) {
          return true;
      }
      if (GeomMath.pointInTriangle2D(m2.v[0].vec, m2.v[1].vec, m2.v[2].vec, m1.v[2].vec)) {
          return true;
      }
      if (quad1 && (GeomMath.pointInTriangle2D(m2.v[0].vec, m2.v[1].vec, m2.v[2].vec, m1.v[3].vec))) {
          return true;
      }

      if (quad2) {
          if (GeomMath.pointInTriangle2D(m2.v[0].vec, m2.v[2].vec, m2.v[3].vec, m1.v[0].vec)) {
              return true;
          }
          if (GeomMath.pointInTriangle2D(m2.v[0].vec, m2.v[2].vec, m2.v[3].vec, m1.v[1].vec)) {
              return true;
          }
          if (GeomMath.pointInTriangle2D(m2.v[0].vec, m2.v[2].vec, m2.v[3].vec, m1.v[2].vec)) {
              return true;
          }
          if (quad1 && (GeomMath.pointInTriangle2D(m2.v[0].vec, m2.v[2].vec, m2.v[3].vec, m1.v[3].vec))) {
              return true;
          }
      }


      return false;
  }

  /**
   * Merges the first face into the second one when both describe the same geometry.
   */
  public <GenFace extends Face> boolean merged(GenFace m2, GenFace c) {
    // cheap test first - per axis sums of vertex coordinates nearly equal,
    // then the full test - identical vertex sets
    if (hasMatchingSums(m2, c) && sameVertices(m2, c)) {
      // c.merge receives the first argument, so in mergeAndSplit, which passes f first, f is
      // merged into the later face m2 and f is dropped.
      c.merge(m2);
      return true;
    }

    return false;
  }

  /**
   * compares the per axis sums of the vertex coordinates, within an allowance of 1
   */
  @SuppressWarnings("ConstantConditions")
  private <GenFace extends Face> boolean hasMatchingSums(GenFace f1, GenFace f2) {
    if (f1.v.length != f2.v.length) {
      return false;
    }

    // The allowance is absolute per axis. For example, x sums of 3.0 and 3.8 pass, while 3.0 and
    // 4.2 fail. The test only filters candidates cheaply; sameVertices makes the final decision.
    double allowance = 1;

    if (f1.v.length == 3) {

      if (Math.abs((f1.v[0].vec.x + f1.v[1].vec.x + f1.v[2].vec.x) - (f2.v[0].vec.x + f2.v[1].vec.x + f2.v[2].vec.x)) > allowance) {
        return false;
      }

      if (Math.abs((f1.v[0].vec.y + f1.v[1].vec.y + f1.v[2].vec.y) - (f2.v[0].vec.y + f2.v[1].vec.y + f2.v[2].vec.y)) > allowance) {
        return false;
      }

      if (Math.abs((f1.v[0].vec.z + f1.v[1].vec.z + f1.v[2].vec.z) - (f2.v[0].vec.z + f2.v[1].vec.z + f2.v[2].vec.z)) > allowance) {
        return false;
      }

    } else if (f1.v.length == 4) {
      if (Math.abs((f1.v[0].vec.x + f1.v[1].vec.x + f1.v[2].vec.x + f1.v[3].vec.x) - (f2.v[0].vec.x + f2.v[1].vec.x + f2.v[2].vec.x + f2.v[3].vec.x)) > allowance) {
        return false;
      }

      if (Math.abs((f1.v[0].vec.y + f1.v[1].vec.y + f1.v[2].vec.y + f1.v[3].vec.y) - (f2.v[0].vec.y + f2.v[1].vec.y + f2.v[2].vec.y + f2.v[3].vec.y)) > allowance) {
        return false;
      }

      if (Math.abs((f1.v[0].vec.z + f1.v[1].vec.z + f1.v[2].vec.z + f1.v[3].vec.z) - (f2.v[0].vec.z + f2.v[1].vec.z + f2.v[2].vec.z + f2.v[3].vec.z)) > allowance) {
        return false;
      }

    } else {

      // Faces with any vertex count other than three or four never match.
      return false;
    }
    return true;
  }

  /**
   * full match of the vertex positions, independent of their order
   */
  private <GenFace extends Face> boolean sameVertices(GenFace f1, GenFace f2) {
    if (f1.v.length != f2.v.length) {
      return false;
    }

    // The positions are copied into new arrays so that sorting does not reorder the faces' own
    // vertices.
    Vector3d[] a = new Vector3d[f1.v.length];
    Vector3d[] b = new Vector3d[f1.v.length];
    for (int i = 0; i < f1.v.length; i++) {
      a[i] = f1.v[i].vec;
      b[i] = f2.v[i].vec;
    }

    Vector3dComparator comparator = new Vector3dComparator(this);
    // After both arrays are sorted with the same comparator, matching vertex sets line up index by
    // index regardless of their original order. For example, (A, B, C) and (C, A, B) compare
    // equal.
    Arrays.sort(a, comparator);
    Arrays.sort(b, comparator);
    for (int i = 0; i < f1.v.length; i++) {
      if (!a[i].equals(b[i])) {
        return false;
      }
    }

    return true;
  }
}
