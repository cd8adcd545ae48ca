/*
 * Adds screen-to-data back projection to Projector, plus a viewable area that selects which part
 * of data space fills the projection area.
 */
package lt.selmera.chart.chart2D.engine;

import java.awt.Point;

import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public interface Projector2D extends Projector {
    public Point2D projectBack(Point point);
    public Point2D projectBack(Point point, Point2D result);

    public void setViewableArea(Rectangle2D viewableArea);

    public Rectangle2D getViewableArea();
}
