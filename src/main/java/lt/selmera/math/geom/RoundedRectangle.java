/*
 * Area formed from a rounded rectangle unioned with a plain rectangle that covers the arcs on one
 * side, which leaves square corners there.
 */
package lt.selmera.math.geom;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import lt.selmera.chart.style.enums.Alignment;

public class RoundedRectangle extends Area implements Primitive2D {

    public RoundedRectangle(Rectangle2D rect, int cornerWidth, int cornerHeight, Alignment edges) {
        // The int casts drop any fractional part of the rectangle.
        this((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height, cornerWidth, cornerHeight, edges);
    }

    public RoundedRectangle(int x, int y, int w, int h, int cornerWidth, int cornerHeight, Alignment edges) {
        super();

        // LEFT squares the left corners, RIGHT the right ones, TOP the bottom ones and BOTTOM the
        // top ones. With w = 100 and cornerWidth = 20, LEFT adds x..x+80, which covers the left
        // arcs but not the right. Any other value, null included, leaves all four corners rounded.
        if (edges == Alignment.LEFT) {
            add(new Area(new Rectangle(x, y, w - cornerWidth, h)));
        } else if (edges == Alignment.RIGHT) {
            add(new Area(new Rectangle(x + cornerWidth, y, w - cornerWidth, h)));
        } else if (edges == Alignment.TOP) {
            add(new Area(new Rectangle(x, y + cornerHeight, w, h - cornerHeight)));
        } else if (edges == Alignment.BOTTOM) {
            add(new Area(new Rectangle(x, y, w, h - cornerHeight)));
        }

        add(new Area(new RoundRectangle2D.Double(x, y, w, h, cornerWidth, cornerHeight)));
    }

    @Override
    public List<Point2D> get2DPoints() {
        return null;
    }

    @Override
    public Primitive3D tranformTo3D() {
        return null;
    }

    @Override
    public void dispose() {

    }
}
