/*
 * Builds a two-category bar chart (a = 3, b = 9 on a 0..10 axis) with blue bars and shows it
 * through ChartCanvas in a real 400×300 Frame. It then captures the canvas from the screen and
 * checks one pixel inside bar b and one at the same height above bar a.
 */
package lt.selmera.chart.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;

/** Job 2: a chart in an AWT window (runs under a display, e.g. xvfb-run). */
public class ChartCanvasTest {

    static final Color BLUE = new Color(0, 0, 220);

    @Test
    void chartPaintsInAnAwtWindow() throws Exception {
        // The same mapper objects are later used to turn data values into coordinates for the
        // projector.
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"a", "b"});
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Chart2D chart = new Chart2D();
        chart.setXAxis(new Axis2DX(xm));
        chart.setYAxis(new Axis2DY(ym));
        BarSeries bars = new BarSeries(new ChartDataModel(new Object[][] {{"a", "b"}, {3.0, 9.0}}), xm, ym);
        bars.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, BLUE);
        chart.addObject(bars);

        ChartCanvas canvas = new ChartCanvas(chart);
        Frame frame = new Frame("chart");
        try {
            EventQueue.invokeAndWait(() -> {
                frame.add(canvas);
                frame.setSize(400, 300);
                frame.setVisible(true);
            });
            // Robot waits for the event queue to drain and then pauses, so the first paint has a
            // chance to reach the screen before any capture.
            Robot robot = new Robot();
            robot.waitForIdle();
            robot.delay(300);
            robot.waitForIdle();

            // the chart sits inside the canvas insets; its projector works in canvas coordinates
            Point2D bar = (Point2D) chart.projector().project(new Point2D(xm.map("b"), ym.map(7.0)));
            Point2D empty = (Point2D) chart.projector().project(new Point2D(xm.map("a"), ym.map(7.0)));
            // The capture covers exactly the canvas, so canvas coordinates from the projector
            // index the screenshot directly.
            Point origin = canvas.getLocationOnScreen();
            java.awt.Rectangle area = new java.awt.Rectangle(origin.x, origin.y, canvas.getWidth(), canvas.getHeight());
            BufferedImage shot = robot.createScreenCapture(area);
            // a slow display may need a little longer to show the first paint
            for (int i = 0; i < 30 && shot.getRGB((int) bar.x, (int) bar.y) != BLUE.getRGB(); i++) {
                robot.delay(100);
                shot = robot.createScreenCapture(area);
            }
            assertEquals(BLUE, new Color(shot.getRGB((int) bar.x, (int) bar.y)));
            assertEquals(Color.white, new Color(shot.getRGB((int) empty.x, (int) empty.y)));
        } finally {
            // Disposing in finally closes the window even when an assertion fails.
            EventQueue.invokeAndWait(frame::dispose);
        }
    }
}
