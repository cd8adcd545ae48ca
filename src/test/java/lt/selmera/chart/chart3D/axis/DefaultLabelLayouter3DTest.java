/*
 * Lays out labels and a title on a horizontal and a vertical axis with DefaultLabelLayouter3D,
 * then checks the 2D bounds of each text. The Text3D points have z 0, and sizes come from a
 * one-pixel image's graphics, so the bounds are in the same pixel units as the axis ends.
 */
package lt.selmera.chart.chart3D.axis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.style.enums.TextOrientation;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.Text3D;

/** The 3D axes place their labels and title past the ticks, on the outer side of the axis. */
public class DefaultLabelLayouter3DTest {

    /**
     * Used only to measure fonts when text polygons are computed.
     */
    final Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

    Text3D text(String s, double x, double y) {
        Text3D t = new Text3D(s, new Point3D(x, y, 0));
        t.setFont(new Font("Dialog", Font.PLAIN, 12));
        return t;
    }

    Rectangle2D box(Text3D t) {
        // Bounds of the text as drawn at offset 0, 0.
        return new Rectangle2D(t.compute2DPolygon(g, 0, 0).getBounds2D());
    }

    @Test
    void labelsGoBelowAHorizontalAxisAndBesideAVerticalOne() {
        AxisLine3D x = new AxisLine3D(new Point3D(100, 200, 0), new Point3D(300, 200, 0));
        Text3D a = text("alpha", 150, 200), b = text("b", 250, 200);
        x.getLabels().add(a);
        x.getLabels().add(b);
        x.setTitle(text("Keys", 200, 200));
        // Direction (0, 1) points down the image, away from the axis, and 4 is the gap the checks
        // expect: the label top must fall from 204, which is 200 + 4, to just before 212.
        new DefaultLabelLayouter3D().layout(x, 4, new Point2D(0, 1), TextOrientation.HORIZONTAL,
                TextOrientation.PARALLEL, TitlePosition.BELOW, null);
        Rectangle2D ba = box(a), bb = box(b), title = box(x.getTitle());
        assertEquals(150, ba.getCenterX(), 1.5);
        assertEquals(250, bb.getCenterX(), 1.5);
        assertTrue(ba.y >= 204 && ba.y < 212, ba.toString());
        assertTrue(title.y >= ba.y + ba.height && Math.abs(title.getCenterX() - 200) < 1.5, title.toString());

        // a vertical axis with labels to its left; a parallel title reads upwards
        AxisLine3D y = new AxisLine3D(new Point3D(100, 300, 0), new Point3D(100, 100, 0));
        Text3D v = text("1000", 100, 200);
        y.getLabels().add(v);
        y.setTitle(text("Values", 100, 200));
        new DefaultLabelLayouter3D().layout(y, 4, new Point2D(-1, 0), TextOrientation.HORIZONTAL,
                TextOrientation.PARALLEL, TitlePosition.BELOW, null);
        Rectangle2D bv = box(v), ty = box(y.getTitle());
        // With direction (-1, 0) the label's right edge must end at or left of 96, which is 4
        // short of the axis at x 100.
        assertTrue(bv.x + bv.width <= 96 && bv.x + bv.width > 90, bv.toString());
        assertEquals(200, bv.getCenterY(), 1.5);
        // The parallel title is rotated by -pi/2, so its box is taller than it is wide and sits
        // left of the label.
        assertEquals(-Math.PI / 2, y.getTitle().getRotation(), 1e-9);
        assertTrue(ty.x + ty.width <= bv.x && ty.height > ty.width, ty.toString());
    }
}
