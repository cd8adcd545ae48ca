/*
 * Linear projector from data coordinates to a screen rectangle. If a viewable area is set, it is
 * normalised to a unit square. That square is scaled onto the projection area with y flipped, so
 * larger values sit higher, and projectBack undoes the mapping. setProjectionArea must be called
 * before projecting, and the area is copied both when stored and when returned.
 */
package lt.selmera.chart.chart2D.engine;

import java.awt.Point;
import java.io.Serializable;

import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class SimpleProjector2D implements Projector2D, Serializable {

	private static final long serialVersionUID = 2022241995212173958L;
	private Rectangle2D projectionArea;
    private Rectangle2D viewableArea = null;

    public void setProjectionArea(Rectangle2D pa) {
        projectionArea = new Rectangle2D(pa);
    }


    public Rectangle2D getProjectionArea() {
        return projectionArea == null ? null : new Rectangle2D(projectionArea);
    }

    public GeneralPoint project(GeneralPoint gp) {
        return project(gp, new Point2D());
    }

    public GeneralPoint project(GeneralPoint gp, GeneralPoint result) {
        Point2D point = (Point2D) gp;
        double x = point.x;
        double y = point.y;
        // Example: a viewable x range from 0 to 200 turns data x 50 into 0.25.
        if (viewableArea != null) {

            x = (x - viewableArea.x) / viewableArea.width;
            y = (y - viewableArea.y) / viewableArea.height;
        }

        // Width minus one puts unit x 1 on the last pixel column; with area x 10 and width 101, x
        // 0.5 maps to 60 and x 1 maps to 110.
        x = projectionArea.x + (projectionArea.width - 1) * x;
        y = projectionArea.y + (projectionArea.height - 1) * (1.0 - y);
        result.setX(x);
        result.setY(y);

        return result;
    }

    public Point2D projectBack(Point p) {
        return projectBack(p, new Point2D());
    }

    public Point2D projectBack(Point p, Point2D result) {
        result.x = ((double) p.x - projectionArea.x) / projectionArea.width;
        // Screen y is measured up from the area's bottom edge, undoing the flip in project.
        result.y = ((projectionArea.y + projectionArea.height) - p.y) / projectionArea.height;
        if (viewableArea != null) {
            result.x = result.x * viewableArea.width + viewableArea.x;
            result.y = result.y * viewableArea.height + viewableArea.y;
        }
        
        return result;
    }


    public void prepare() {
        // Do nothing
    }

    
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    
    public Polygon2D project(Rectangle2D rectangle) {
        Polygon2D result = new Polygon2D();

        // Only two opposite corners are projected; because the mapping is axis-aligned, the other
        // two corners reuse their coordinates.
        Point2D p1 = new Point2D(rectangle.x, rectangle.y);
        p1 = (Point2D) project(p1, p1);

        Point2D p2 = new Point2D(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
        p2 = (Point2D) project(p2, p2);

        result.addPoint(p1.x, p1.y);
        result.addPoint(p1.x, p2.y);
        result.addPoint(p2.x, p2.y);
        result.addPoint(p2.x, p1.y);
        result.close();

        return result;
    }

    /**
     * The reference is stored without a copy, unlike the projection area; null turns rescaling
     * off.
     */
    public void setViewableArea(Rectangle2D viewableArea) {
        this.viewableArea = viewableArea;
    }

    public Rectangle2D getViewableArea() {
        return viewableArea;
    }
}
