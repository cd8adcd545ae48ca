/*
 * Draws a column of xCount crosses down the bounds; each cross is two two-point polygons, one for
 * each diagonal.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Point2D;

public class X2D extends Shape2D {

    public int xCount = 1;
    public double xScale = 1.0;

    protected void initShape() {
        // Each cell is height divided by xCount, but no wider than the bounds, times xScale; for
        // 20x60 with xCount 3, cells are 20 and the arms span 10.
        double size = xScale * Math.min(bounds.getHeight() / xCount, bounds.getWidth());
        double quarterSize = size / 4.0;
        double halfSize = size / 2.0;

        double ox, oy;

        for (int i = 0; i < xCount; i ++) {
            ox = bounds.getX() + bounds.getWidth() / 2.0;
            // Cell centres are spaced size apart from the top, so with an xScale below 1 the
            // column ends before the bottom of the bounds.
            oy = bounds.getY() + size * i + halfSize;

            double x1 = ox - quarterSize;
            double y1 = oy - quarterSize;
            double x2 = ox + quarterSize;
            double y2 = oy + quarterSize;

            Polygon polygon = new Polygon();
            polygon.addPoint(new Point2D(x1, y1));
            polygon.addPoint(new Point2D(x2, y2));
            shapeList.add(polygon);

            polygon = new Polygon();
            polygon.addPoint(new Point2D(x2, y1));
            polygon.addPoint(new Point2D(x1, y2));
            shapeList.add(polygon);

            if (guard != 0) {
                break;
            }
        }
    }
}
