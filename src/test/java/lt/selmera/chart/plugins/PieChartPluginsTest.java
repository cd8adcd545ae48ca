/*
 * Each test builds a two-slice pie with values 3 and 1, labels off and radius 0.4, in a 400 by 400
 * window, with a single pie plug-in installed. It then sends synthetic mouse drags or a wheel
 * event to the panel and checks both the series state and the action commands the plug-in fired.
 * Target points are computed in model space from the series' strategy and center, then projected
 * to screen pixels, so they follow the pie wherever it is drawn. All Swing work goes through
 * invokeAndWait, and the window is disposed after each test.
 */
package lt.selmera.chart.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.series.PieLabelsLayouters;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.math.geom.Point2D;

/** Drives the pie plug-ins with mouse events sent to a chart panel in a window (needs a display). */
public class PieChartPluginsTest {

    /**
     * show assigns these fields on the event thread, and the tests read them afterwards.
     */
    private JFrame frame;
    private JChartPanel panel;
    private PieSeries series;
    /**
     * The action commands fired by the plug-in under test, in order.
     */
    private final List<String> commands = new ArrayList<>();

    /**
     * The plug-in is added after the panel exists, and one immediate paint follows the showing of
     * the frame, so that slice points are projected against a painted chart.
     */
    private void show(AbstractChartPlugin<?> plugin) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Chart2D chart = new Chart2D();
            series = new PieSeries(new ChartDataModel(new Object[][] {{"big", "small"}, {3.0, 1.0}}));
            series.setLabelLayouter(PieLabelsLayouters.LABELS_OFF);
            // A radius of 0.4 leaves room for the zoom test to grow the pie past 0.45.
            series.setRadius(0.4);
            chart.addObject(series);
            panel = new JChartPanel(chart);
            panel.enableToolTips();
            ((Chart2D) chart).addPlugin(plugin);
            frame = new JFrame();
            frame.getContentPane().add(panel);
            frame.setSize(400, 400);
            frame.setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight()));
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /** Screen point of slice {@code index} at model distance r from the pie center. */
    private Point2D slice(int index, double r) {
        // The projector returns a general point type, so the result is cast to Point2D.
        return (Point2D) series.getProjector().project(series.getStrategy().getSliceHalfPoint(index, r));
    }

    private void send(int id, Point2D p, int modifiers) throws Exception {
        // Coordinates are truncated by the int cast, not rounded; any event without BUTTON3_MASK
        // is sent as button 1.
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
                modifiers, (int) p.x, (int) p.y, 1, false,
                (modifiers & InputEvent.BUTTON3_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
    }

    private void drag(Point2D from, Point2D to, int modifiers) throws Exception {
        send(MouseEvent.MOUSE_PRESSED, from, modifiers);
        send(MouseEvent.MOUSE_DRAGGED, to, modifiers);
        send(MouseEvent.MOUSE_RELEASED, to, modifiers);
    }

    @Test
    public void exploderPullsTheDraggedSliceOut() throws Exception {
        PieChartExploder exploder = new PieChartExploder();
        exploder.addActionListener(e -> commands.add(e.getActionCommand()));
        show(exploder);
        // drag slice 1 outward along its bisector with ctrl + button 1
        drag(slice(1, 0.2), slice(1, 0.35), InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
        // The explode amount is read back as metadata stored for slice 1.
        Object explode = SeriesHelper.getMetaData(series.getMetaDataModel(), series.getDataModel(),
                DataColumnType.PIE_EXPLODE, 1);
        assertEquals(List.of("EXPLODE"), commands);
        // The drag covers 0.15 in model units outward, and any value above 0.05 and up to 0.4 is
        // accepted.
        assertTrue(explode instanceof Double && (Double) explode > 0.05 && (Double) explode <= 0.4, "explode " + explode);
        // Slice 0 must stay unexploded, so the metadata for it is still null.
        assertEquals(null, SeriesHelper.getMetaData(series.getMetaDataModel(), series.getDataModel(),
                DataColumnType.PIE_EXPLODE, 0));
    }

    @Test
    public void rotatorTurnsTheStartAngle() throws Exception {
        PieChartRotator rotator = new PieChartRotator();
        rotator.addActionListener(e -> commands.add(e.getActionCommand()));
        show(rotator);
        assertEquals(0.0, series.getStartAngle());
        // shift + button 3 drag from slice 0's bisector (135 degrees) to 170 degrees turns the pie by 35
        Point2D from = slice(0, 0.2);
        Point2D c = series.getCenterPoint();
        // The target is placed by hand on the 170 degree ray at model distance 0.2 from the
        // center, then projected.
        Point2D to = (Point2D) series.getProjector().project(new Point2D(
                c.x + 0.2 * Math.cos(Math.toRadians(170)), c.y + 0.2 * Math.sin(Math.toRadians(170))));
        drag(from, to, InputEvent.BUTTON3_MASK | InputEvent.SHIFT_MASK);
        assertEquals(List.of("ROTATE"), commands);
        // The tolerance of 2 degrees absorbs the truncation of points to whole pixels.
        assertEquals(35.0, series.getStartAngle(), 2.0);
        // back by 80 degrees, past 0: 35 - 80 + 360
        Point2D back = (Point2D) series.getProjector().project(new Point2D(
                c.x + 0.2 * Math.cos(Math.toRadians(90)), c.y + 0.2 * Math.sin(Math.toRadians(90))));
        // After the first turn, slice 0's bisector lies at 170 degrees, so this drag to 90 degrees
        // turns the pie by -80.
        drag(slice(0, 0.2), back, InputEvent.BUTTON3_MASK | InputEvent.SHIFT_MASK);
        assertEquals(315.0, series.getStartAngle(), 2.0);
    }

    @Test
    public void zoomerChangesTheRadius() throws Exception {
        PieChartZoomer zoomer = new PieChartZoomer();
        zoomer.addActionListener(e -> commands.add(e.getActionCommand()));
        show(zoomer);
        // drag outward from the center with shift + button 1 grows the pie
        drag(slice(0, 0.1), slice(0, 0.3), InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
        // Dragging from model distance 0.1 to 0.3 must take the radius from 0.4 past 0.45.
        assertTrue(series.getRadius() > 0.45, "radius " + series.getRadius());
        // the wheel shrinks it by 0.05 per notch
        double r = series.getRadius();
        Point2D p = slice(1, 0.1);
        // Repaints so the panel reflects the grown radius before the wheel event arrives.
        SwingUtilities.invokeAndWait(() -> panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight()));
        // One unit-scroll notch with a wheel rotation of -1; the test expects it to shrink the
        // pie.
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, (int) p.x, (int) p.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
        assertEquals(r - 0.05, series.getRadius(), 1e-9);
        // One ZOOM for the drag and one for the wheel.
        assertEquals(List.of("ZOOM", "ZOOM"), commands);
    }
}
