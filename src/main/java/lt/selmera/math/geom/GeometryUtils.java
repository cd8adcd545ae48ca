/*
 * Offers static intersection tests and intersections for package polygons, AWT areas and
 * rectangles. The polygon test checks whether any vertex of one polygon lies inside the other's
 * path, in both directions; the area test intersects a copy and checks emptiness; the polygon
 * intersection runs the vertex test first and only then builds areas.
 */
package lt.selmera.math.geom;

import java.util.List;

public final class GeometryUtils {

    /**
     * Checks intersections of point sets
     *
     * @param polygon1 Portion of set points
     * @param polygon2 Portion of points
     * @return True if there is at least one intersected point
     */
    public static boolean intersects(Polygon2D polygon1, Polygon2D polygon2) {
        boolean DEBUG = Point2D.flag;
        List<Double> xpoints = polygon2.getXpoints();
        List<Double> ypoints = polygon2.getYpoints();
        int start = 0;
        boolean stopped = false;
        // First pass tests each vertex of polygon2 against polygon1's path and returns true on the
        // first hit.
        for (int i = 0; i < xpoints.size(); i++) {
            boolean gotIntersection = polygon1.getPath().contains(xpoints.get(i), ypoints.get(i));
            if (DEBUG) {
                start = gotIntersection ? 1 : 0;
                stopped = true;
                break;
            }
            if (gotIntersection == true) {
                return true;
            }
        }
        if (!stopped) {
            xpoints = polygon1.getXpoints();
            ypoints = polygon1.getYpoints();
        }
        // Second pass swaps roles, testing polygon1's vertices against polygon2's path; only
        // vertex containment counts, so edges crossing with no vertex inside either shape give
        // false.
        for (int i = start; i < xpoints.size(); i++) {
            boolean gotIntersection =
                    polygon2.getPath().contains(xpoints.get(i), ypoints.get(i));
            if (DEBUG) {
                return gotIntersection;
            }
            if (gotIntersection == true) {
                return true;
            }
        }
        return false;
    }

    public static boolean intersects(java.awt.geom.Area area, java.awt.geom.Area area1) {
        // Copies the first area so neither argument is changed by intersect.
        java.awt.geom.Area and = new java.awt.geom.Area(area);
        and.intersect(area1);
        return !and.isEmpty();

    }

    public static Rectangle2D intersection(Rectangle2D rect1, Rectangle2D rect2) {
        Rectangle2D outRect = new Rectangle2D();
        // Writes the overlap into outRect; with no overlap AWT leaves it with a negative width or
        // height.
        java.awt.geom.Rectangle2D.intersect(rect1, rect2, outRect);
        return outRect;
    }

    public static boolean intersection(Polygon2D polygon1, Polygon2D polygon2, java.awt.geom.Area result) {
        if (intersects(polygon1, polygon2) == false) {
            return false;
        }

        java.awt.geom.Area area1 = new java.awt.geom.Area(polygon1);
        java.awt.geom.Area area2 = new java.awt.geom.Area(polygon2);
        // Adds area2 into result before intersecting with area1, so any shape already held in
        // result is unioned in first.
        result.add(area2);
        result.intersect(area1);

        return true;
    }
}
