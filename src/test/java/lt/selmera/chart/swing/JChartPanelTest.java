/*
 * Builds a chart of three bars over labels a, b and c on a 0 to 10 value axis, with a grid and
 * blue bars whose hint is "value $x1$", and shows it in a 400x300 JFrame. It then captures the
 * panel from the screen and checks bar, background and grid colours at points projected from chart
 * coordinates. It also asks the panel for tooltips through synthetic mouse events. The frame is
 * disposed on the event thread in a finally block.
 */
package lt.selmera.chart.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.MetaDataType;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;

/** Job 1: a 2D chart in a Swing window, with tooltips (runs under a display, e.g. xvfb-run). */
public class JChartPanelTest {

    /**
     * Compared exactly, through equals and getRGB, against captured screen pixels.
     */
    static final Color BLUE = new Color(0, 0, 220);

    @Test
    void chartPaintsInAWindowAndAnswersTooltips() throws Exception {
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"a", "b", "c"});
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Chart2D chart = new Chart2D();
        chart.setXAxis(new Axis2DX(xm));
        chart.setYAxis(new Axis2DY(ym));
        chart.addObject(new Grid(xm, ym));
        MetaDataModel meta = new MetaDataModel();
        meta.setData(MetaDataType.HINT, "value $x1$");
        BarSeries bars = new BarSeries(new ChartDataModel(new Object[][] {{"a", "b", "c"}, {2.0, 8.0, 5.0}}), meta, xm, ym);
        bars.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, BLUE);
        chart.addObject(bars);

        JChartPanel panel = new JChartPanel(chart);
        panel.enableToolTips();
        JFrame frame = new JFrame("chart");
        try {
            // Frame set-up runs on the event dispatch thread, and invokeAndWait blocks until it is
            // done; the Robot waits give the first paint time to happen.
            SwingUtilities.invokeAndWait(() -> {
                frame.getContentPane().add(panel);
                frame.setSize(400, 300);
                frame.setVisible(true);
            });
            Robot robot = new Robot();
            robot.waitForIdle();
            robot.delay(300);
            robot.waitForIdle();

            // b at 6 lies inside bar b, whose value is 8; a+0.05 at 6.5 lies above bar a, whose
            // value is 2, so only the white background should show there.
            Point2D bar = (Point2D) chart.projector().project(new Point2D(xm.map("b"), ym.map(6.0)));
            Point2D above = (Point2D) chart.projector().project(new Point2D(xm.map("a") + 0.05, ym.map(6.5)));
            Point origin = panel.getLocationOnScreen();
            // The capture starts at the panel's screen origin, so capture pixels line up with
            // projected panel coordinates.
            java.awt.Rectangle area = new java.awt.Rectangle(origin.x, origin.y, panel.getWidth(), panel.getHeight());
            BufferedImage shot = robot.createScreenCapture(area);
            // a slow display may need a little longer to show the first paint
            for (int i = 0; i < 30 && shot.getRGB((int) bar.x, (int) bar.y) != BLUE.getRGB(); i++) {
                robot.delay(100);
                shot = robot.createScreenCapture(area);
            }
            assertEquals(BLUE, new Color(shot.getRGB((int) bar.x, (int) bar.y)));
            assertEquals(Color.white, new Color(shot.getRGB((int) above.x, (int) above.y)));
            // the grid draws a horizontal line at each value mark
            Point2D mark = (Point2D) chart.projector().project(new Point2D(xm.map("a") + 0.05, ym.map(4.0)));
            assertEquals(Color.lightGray, new Color(shot.getRGB((int) mark.x, (int) mark.y)));

            // Bar b's hint fills in its value 8.0 as "8.00"; over the empty area the panel gives
            // no tooltip.
            assertEquals("value 8.00", tip(panel, bar));
            assertNull(tip(panel, above));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Builds a MOUSE_MOVED event at the point, with coordinates truncated to int, and asks the
     * panel for its tooltip without moving the real mouse.
     */
    static String tip(JChartPanel panel, Point2D p) {
        return panel.getToolTipText(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, (int) p.x, (int) p.y, 0, false));
    }
}
