/*
 * Reduces a bar to a two-point polygon along the vertical centre line of the bounds, from the top
 * edge to the bottom edge.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Point2D;

public class LineBar2D extends Shape2D {

    protected void initShape() {
        Polygon polygon = new Polygon();
        polygon.addPoint(new Point2D(bounds.getX() + bounds.getWidth() / 2, bounds.getY()));
        polygon.addPoint(new Point2D(bounds.getX() + bounds.getWidth() / 2, bounds.getY() + bounds.getHeight()));
        shapeList.add(polygon);
    }
}
