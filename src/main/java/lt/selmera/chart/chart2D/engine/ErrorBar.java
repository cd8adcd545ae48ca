/*
 * Draws an error bar as three lines: a top and a bottom whisker across the bounds width, and a
 * vertical stem through the horizontal centre.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.chart.engine.AbstractChartObject;

public class ErrorBar extends Shape2D {

    protected void initShape() {
        shapeList.add(new Line(bounds.x, bounds.y,
                bounds.x + bounds.width, bounds.y));
        shapeList.add(new Line(bounds.x, bounds.y + bounds.height,
                bounds.x + bounds.width, bounds.y + bounds.height));
        // The stem joins the two whiskers at their midpoints.
        shapeList.add(new Line(bounds.x + bounds.width / 2.0, bounds.y,
                bounds.x + bounds.width / 2.0, bounds.y + bounds.height));

        if (guard != 0) {
            AbstractChartObject.guard++;
        }
    }
}
