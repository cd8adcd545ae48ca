/*
 * Adapts the standard AWT area to this package's 2D primitive contract, reporting its points, its
 * 3D form and its bounds through a package Rectangle2D built from the AWT bounding box.
 */
package lt.selmera.math.geom;

import java.util.List;

public class Area extends java.awt.geom.Area implements Primitive2D {

    public Area() {
        super();
    }

    public Area(Line2D line2d) {
        super(line2d);
    }

    public Area(java.awt.geom.Rectangle2D rectangle2d) {
        super(rectangle2d);
    }

    public Area(Polygon2D polygon) {
        super(polygon.getPath());
    }

    public void dispose() {
    }

    @Override
    public List<Point2D> get2DPoints() {
        // Yields the bounding box's corner points, not the area's own outline.
        return new Rectangle2D(getBounds2D()).get2DPoints();
    }

    @Override
    public Primitive3D tranformTo3D() {
        return new Rectangle2D(getBounds2D()).tranformTo3D();
    }

    public Rectangle2D getBounds2D() {
        return new Rectangle2D(super.getBounds2D());
    }
}
