/*
 * Makes a circle by shrinking the bounds to a centred square on the shorter side.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Rectangle2D;

public class Circle extends Shape2D {

    protected void initShape() {
        Rectangle2D bounds = new Rectangle2D(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        // Example: width 10 and height 16 give dh 6, so y moves down 3 and height becomes 10.
        double dh = bounds.height - bounds.width;
        if (dh > 0) {
            bounds.y += dh / 2.0;
            bounds.height = bounds.width;
        }
        if (dh < 0) {
            bounds.x -= dh / 2.0;
            bounds.width = bounds.height;
        }
        shapeList.add(new Elipse(bounds));
    }
}
