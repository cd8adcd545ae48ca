/*
 * Builds a bar as one four-corner polygon over the bounds, which Shape2D later projects and
 * paints.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Point2D;

public class Bar2D extends Shape2D {

    protected void initShape() {
        Polygon polygon = new Polygon();
        // Corners are added in outline order so the polygon never crosses itself.
        polygon.addPoint(new Point2D(bounds.getX(), bounds.getY()));
        polygon.addPoint(new Point2D(bounds.getX(), bounds.getY() + bounds.getHeight()));
        polygon.addPoint(new Point2D(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight()));
        polygon.addPoint(new Point2D(bounds.getX() + bounds.getWidth(), bounds.getY()));
        shapeList.add(polygon);
    }
}
