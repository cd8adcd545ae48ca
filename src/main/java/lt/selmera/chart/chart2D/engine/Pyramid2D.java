/*
 * Builds a triangle whose base lies on the bounds' y edge and whose apex is the centre of the
 * opposite edge at y plus height.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Point2D;

public class Pyramid2D extends Shape2D {

    protected void initShape() {
        Polygon polygon = new Polygon();
        polygon.addPoint(new Point2D(bounds.x, bounds.y));
        polygon.addPoint(new Point2D(bounds.x + bounds.width / 2.0, bounds.y + bounds.height));
        polygon.addPoint(new Point2D(bounds.x + bounds.width, bounds.y));
        shapeList.add(polygon);
    }
}
