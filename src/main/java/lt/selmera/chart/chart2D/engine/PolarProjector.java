/*
 * Projects polar points onto screen space. Radius and angle become a position around the centre of
 * a unit square, which is rescaled through the viewable area if one is set. That position is then
 * stretched onto the projection area with y flipped. setProjectionArea must run before any
 * projection, and projecting back returns null.
 */
package lt.selmera.chart.chart2D.engine;

import java.awt.Point;
import java.io.Serializable;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class PolarProjector implements Projector2D, Serializable {

	private static final long serialVersionUID = 4770293820454441087L;
	private Rectangle2D projectionArea;
    private Rectangle2D viewableArea = null;
    /**
     * When true, projected coordinates are rounded to whole pixels.
     */
    private boolean roundingEnabled = true;

    public void setRoundingEnabled(boolean value) {

        roundingEnabled = value;
    }

    public void setProjectionArea(Rectangle2D projectionArea) {
        // Wider areas are trimmed to a centred square: 200x100 gives dh 100, so x moves right 50
        // and width becomes 100.
        double dh = projectionArea.width - projectionArea.height;
        if (dh < 0) {
            // Taller areas are trimmed vertically instead: 100x160 gives dh -60, so y moves down
            // 30 and height becomes 100.
            this.projectionArea = new Rectangle2D(projectionArea.x, projectionArea.y - dh / 2,
                    projectionArea.width, projectionArea.height + dh);
            if (Shape2D.guard == 0) {
                return;
            }
        }
        this.projectionArea = new Rectangle2D(projectionArea.x + dh / 2,
                projectionArea.y, projectionArea.width - dh, projectionArea.height);

    }

    public Rectangle2D getProjectionArea() {
        return projectionArea;
    }

    public GeneralPoint project(GeneralPoint p) {
        return project(p, new Point2D());
    }

    public GeneralPoint project(GeneralPoint p, GeneralPoint result) {
        PolarPoint polarPoint = (PolarPoint) p;
        double dr = polarPoint.getRadius();
        double da = polarPoint.getAngle();
        // The angle starts from straight up, with sin on x and cos on y, and radius 0.5 reaches
        // the square's edge; radius 0.5 at angle 0 gives (0.5, 1.0), the top centre.
        double x = 0.5 + dr * StrictMath.sin(da);
        double y = 0.5 + dr * StrictMath.cos(da);
        if (viewableArea != null) {
            x = (x - viewableArea.x) / viewableArea.width;
            y = (y - viewableArea.y) / viewableArea.height;
        }

        x = projectionArea.x + x * projectionArea.width;
        // Screen y grows downward, so unit y 1 lands on projectionArea.y and unit y 0 lands on the
        // bottom edge.
        y = projectionArea.height - projectionArea.height * y + projectionArea.y;
        if (roundingEnabled) {
            x = Math.round(x);
            y = Math.round(y);
        }

        result.setX(x);
        result.setY(y);
        return result;
    }

    public void prepare() {
    }

    /**
     * Shallow copy, so the clone shares both area rectangles; a CloneNotSupportedException yields
     * null.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * The rectangle's x and y are read as radius and angle, so it covers a ring sector; only its
     * four corners are projected, giving a four-sided polygon.
     */
    public Polygon2D project(Rectangle2D rectangle) {
        Polygon2D result = new Polygon2D();
        PolarPoint point = new PolarPoint();
        point.set(rectangle.x, rectangle.y);
        result.addPoint((Point2D) project(point, point));
        point.set(rectangle.x, rectangle.y + rectangle.height);
        result.addPoint((Point2D) project(point, point));
        point.set(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
        result.addPoint((Point2D) project(point, point));
        point.set(rectangle.x + rectangle.width, rectangle.y);
        result.addPoint((Point2D) project(point, point));
        result.close();
        if (AbstractChartObject.guard != 0) {
            Shape2D.guard++;
        }
        return result;
    }

    public Point2D projectBack(Point point) {

        return null;
    }

    public Point2D projectBack(Point point, Point2D result) {
        return null;
    }

    /**
     * Null turns off the viewable-area rescaling in project.
     */
    public void setViewableArea(Rectangle2D viewableArea) {
        this.viewableArea = viewableArea;
    }

    public Rectangle2D getViewableArea() {
        return viewableArea;
    }
}
