/*
 * Draws a flat 2D pictogram of a box inside the inherited bounds rectangle: a front rectangle plus
 * a copy shifted toward larger x and smaller y. The outline polygon and the edge lines are
 * appended to the inherited shapeList.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.math.geom.Point2D;

public class Bar3DSymbol extends Shape2D {

    @Override
    protected void initShape() {
        int guard = Projector3D.guardFlag;

        // Every point is x or y plus a fixed fraction of width or height, so the pictogram scales
        // with bounds. With x=0, y=0, width=100 and height=100, pt[0] is (4.2, 25.4) and pt[4] is
        // (18.4, 0.4), a shift of 14.2 in x and -25 in y.
        double x = bounds.getX();
        double y = bounds.getY();
        double width = bounds.getWidth();
        double height = bounds.getHeight();

        // pt[0]..pt[3] go round the front rectangle, starting at its smallest x and y.
        // pt[4]..pt[6] are the shifted copies of pt[0], pt[1] and pt[2].
        Point2D pt[] = new Point2D[7];

        pt[0] = new Point2D(x + width * 0.042, y + height * 0.254);
        pt[1] = new Point2D(x + width * 0.814, y + height * 0.254);
        pt[2] = new Point2D(x + width * 0.814, y + height * 0.998);
        pt[3] = new Point2D(x + width * 0.042, y + height * 0.998);

        pt[4] = new Point2D(x + width * 0.184, y + height * 0.004);
        pt[5] = new Point2D(x + width * 0.957, y + height * 0.004);
        pt[6] = new Point2D(x + width * 0.957, y + height * 0.748);

        // Silhouette outline: from pt[0] to the shifted rectangle, along its edges, back to the
        // front bottom edge, and it repeats pt[0] to end where it began.
        Shape2D.Polygon p = new Shape2D.Polygon();
        p.addPoint(pt[0]);
        p.addPoint(pt[4]);
        p.addPoint(pt[5]);
        p.addPoint(pt[6]);
        p.addPoint(pt[2]);
        p.addPoint(pt[3]);
        p.addPoint(pt[0]);
        shapeList.add(p);

        shapeList.add(new Shape2D.Line(pt[0].x, pt[0].y, pt[1].x, pt[1].y));
        shapeList.add(new Shape2D.Line(pt[1].x, pt[1].y, pt[2].x, pt[2].y));
        shapeList.add(new Shape2D.Line(pt[2].x, pt[2].y, pt[3].x, pt[3].y));
        shapeList.add(new Shape2D.Line(pt[3].x, pt[3].y, pt[0].x, pt[0].y));

        // Three edges of the shifted rectangle plus the connectors from pt[0], pt[1] and pt[2] to
        // their shifted copies.
        shapeList.add(new Shape2D.Line(pt[0].x, pt[0].y, pt[4].x, pt[4].y));
        shapeList.add(new Shape2D.Line(pt[4].x, pt[4].y, pt[5].x, pt[5].y));
        shapeList.add(new Shape2D.Line(pt[5].x, pt[5].y, pt[6].x, pt[6].y));
        shapeList.add(new Shape2D.Line(pt[1].x, pt[1].y, pt[5].x, pt[5].y));
        shapeList.add(new Shape2D.Line(pt[2].x, pt[2].y, pt[6].x, pt[6].y));

        if (AbstractChartObject.counter != 0) {
            guard++;
            Projector3D.guardFlag = guard;
        }
    }
}
