package lt.selmera.chart.plugins;

import static java.awt.event.InputEvent.BUTTON1_MASK;
import static java.awt.event.InputEvent.BUTTON3_MASK;
import static java.awt.event.InputEvent.SHIFT_MASK;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JScrollBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.HorizontalMarkerLine;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.mapper.AbstractAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.Range;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.swing.BoundedRangeModelAdapter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/** Jobs 24 and 25: zooming and panning 2D charts, rotating and zooming 3D charts, driven with the mouse. */
public class ZoomPluginsTest {

    private PanelDriver d;
    private Chart2D chart;
    private Axis2DX x;
    private Axis2DY y;
    private MathAxisMapper xm, ym;
    private LineSeries series;

    /** A line through (0,0), (5,80), (10,20) on axes 0..10 and 0..100. */
    @BeforeEach
    void build() {
        chart = new Chart2D();
        xm = new MathAxisMapper(0, 10);
        ym = new MathAxisMapper(0, 100);
        x = new Axis2DX(xm);
        chart.setXAxis(x);
        y = new Axis2DY(ym);
        chart.setYAxis(y);
        series = new LineSeries(new ChartDataModel(new Object[][] {{0.0, 5.0, 10.0}, {0.0, 80.0, 20.0}}), xm, ym);
        chart.addObject(series);
    }

    private void show(ChartPlugin<?> plugin) throws Exception {
        if (plugin != null) chart.addPlugin(plugin);
        d = new PanelDriver(chart, 500, 400, false);
    }

    @AfterEach
    void close() throws Exception {
        if (d != null) d.close();
    }

    /** Screen point of relative position (rx, ry) in the plot. */
    private Point2D rel(double rx, double ry) {
        return (Point2D) chart.projector().project(new Point2D(rx, ry));
    }

    private Point2D at(double xv, double yv) {
        return rel(xm.map(xv), ym.map(yv));
    }

    private static void assertRange(double min, double max, Range<Double> range, double tolerance) {
        assertEquals(min, range.getMinimum(), tolerance, "minimum");
        assertEquals(max, range.getMaximum(), tolerance, "maximum");
    }

    @Test
    public void boxZoomerZoomsToTheDraggedBoxAndAClickZoomsOut() throws Exception {
        show(new BoxZoomer(x, y));
        d.drag(at(2, 20), at(6, 70), SHIFT_MASK | BUTTON1_MASK);
        assertRange(2, 6, xm.getVisibleRange(), 1e-6);
        assertRange(20, 70, ym.getVisibleRange(), 1e-6);
        // a plain button-1 drag is not a zoom
        d.drag(at(3, 30), at(5, 60), BUTTON1_MASK);
        assertRange(2, 6, xm.getVisibleRange(), 1e-6);
        // shift-click widens each range by its extent on both sides, kept within the data
        d.click(at(4, 40), SHIFT_MASK | BUTTON1_MASK, 1);
        assertRange(0, 10, xm.getVisibleRange(), 1e-6);
        assertRange(0, 100, ym.getVisibleRange(), 1e-6);
    }

    @Test
    public void boxZoomerKeepsEveryYAxisOnTheBoxInProportionalMode() throws Exception {
        MathAxisMapper ym2 = new MathAxisMapper(0, 50);
        BoxZoomer zoomer = new BoxZoomer(xm, new AbstractAxisMapper[] {ym, ym2});
        zoomer.setBoxProportionable(true);
        show(zoomer);
        d.drag(at(2, 20), at(6, 70), SHIFT_MASK | BUTTON1_MASK);
        // the box is kept in the plot's proportions, so only its bottom is the dragged one
        assertEquals(0.2, ym.getViewRange().getMinimum(), 0.01);
        assertRange(0.2, ym.getViewRange().getMaximum(), ym2.getViewRange(), 0.01);
    }

    @Test
    public void chartProjectorZoomerZoomsOutWithinTheData() throws Exception {
        show(new ChartProjectorZoomer());
        d.drag(rel(0.6, 0.6), rel(0.9, 0.9), SHIFT_MASK | BUTTON1_MASK);
        Rectangle2D area = chart.projector().getProjectionArea();
        d.click(new Point2D(area.x + area.width / 2, area.y + area.height / 2), SHIFT_MASK | BUTTON1_MASK, 1);
        // the view widens by its extent on both sides, cut at the data's end
        Rectangle2D va = chart.projector().getViewableArea();
        assertEquals(0.3, va.x, 0.01);
        assertEquals(0.7, va.width, 0.01);
        assertEquals(0.3, va.y, 0.01);
        assertEquals(0.7, va.height, 0.01);
    }

    @Test
    public void chartProjectorZoomerZoomsAndPansTheViewableArea() throws Exception {
        show(new ChartProjectorZoomer());
        Projector2D projector = chart.projector();
        d.drag(rel(0.25, 0.25), rel(0.75, 0.75), SHIFT_MASK | BUTTON1_MASK);
        Rectangle2D va = projector.getViewableArea();
        assertEquals(0.25, va.x, 0.01);
        assertEquals(0.25, va.y, 0.01);
        assertEquals(0.5, va.width, 0.01);
        assertEquals(0.5, va.height, 0.01);
        // the zoomed quarter now fills the plot
        Rectangle2D area = projector.getProjectionArea();
        assertEquals(area.x, ((Point2D) projector.project(new Point2D(va.x, va.y))).x, 1e-6);
        // a button-1 drag to the left by a fifth of the plot pans right by a fifth of the view
        Point2D from = new Point2D(area.x + area.width / 2, area.y + area.height / 2);
        d.drag(from, new Point2D(from.x - area.width / 5, from.y), BUTTON1_MASK);
        assertEquals(0.35, projector.getViewableArea().x, 0.01);
        assertEquals(0.25, projector.getViewableArea().y, 0.01);
    }

    @Test
    public void axisRangeAdjusterHandlesShrinkShiftAndResetTheRange() throws Exception {
        AxisRangeAdjuster adjuster = new AxisRangeAdjuster(x);
        chart.addPlugin(new AxisRangeAdjuster(y));
        show(adjuster);
        double top = x.getBounds().y - adjuster.getHeight() / 2 - 2;
        double span = rel(1, 0).x - rel(0, 0).x;
        // drag the max handle 100 pixels left
        Point2D maxHandle = new Point2D(rel(1, 0).x - 5, top);
        d.drag(maxHandle, new Point2D(maxHandle.x - 100, top), BUTTON1_MASK);
        assertRange(0, 1 - 100 / span, xm.getViewRange(), 1e-3);
        d.paint();
        // drag the shift bar 50 pixels right
        Point2D bar = new Point2D(rel(0.5, 0).x, top);
        d.drag(bar, new Point2D(bar.x + 50, top), BUTTON1_MASK);
        assertRange(50 / span, 1 - 50 / span, xm.getViewRange(), 1e-3);
        assertRange(10 * 50 / span, 10 - 10 * 50 / span, xm.getVisibleRange(), 1e-2);
        d.paint();
        // double-click on the shift bar shows the whole range again
        d.click(new Point2D(rel(0.5, 0).x, top), BUTTON1_MASK, 2);
        assertRange(0, 1, xm.getViewRange(), 1e-9);
        // the y axis handles stand right of the axis: its min handle dragged 60 pixels up
        double height = rel(0, 0).y - rel(0, 1).y;
        Point2D minHandle = new Point2D(y.getBounds().x + y.getBounds().width + 2, rel(0, 0).y - 12);
        d.drag(minHandle, new Point2D(minHandle.x, minHandle.y - 60), BUTTON1_MASK);
        assertRange(60 / height, 1, ym.getViewRange(), 1e-3);
    }

    @Test
    public void autoAxisAdjusterFitsTheAxesToTheDataWithAMargin() throws Exception {
        show(new AutoAxisAdjuster(xm, ym));
        // data 0..10 and 0..80, widened by the default margin of a tenth of the span on each side
        assertRange(-1, 11, xm.getRange(), 1e-6);
        assertRange(-8, 88, ym.getRange(), 1e-6);
        // new data adjusts the axes again
        PanelDriver.edt(() -> ((ChartDataModel) series.getDataModel()).setValueAt(DataColumnType.VALUE, 1, 180.0));
        d.paint();
        assertRange(-18, 198, ym.getRange(), 1e-6);
    }

    @Test
    public void autoAxisAdjusterKeepsAFixedMinimumAndMarkerLinesInView() throws Exception {
        AutoAxisAdjuster adjuster = new AutoAxisAdjuster(xm, ym);
        adjuster.setMinValue(DataColumnType.VALUE, 0.0);
        HorizontalMarkerLine line = new HorizontalMarkerLine(y);
        line.setLevel(150.0);
        chart.addObject(line);
        show(adjuster);
        // a fixed end takes no margin; the line at 150 counts as data
        assertEquals(0, ym.getRange().getMinimum(), 1e-6);
        assertEquals(165, ym.getRange().getMaximum(), 0.5);
    }

    @Test
    public void scrollBarModelMovesTheAxisRange() throws Exception {
        show(null);
        xm.getViewRange().setRange(0.0, 0.5);
        JScrollBar bar = new JScrollBar(JScrollBar.HORIZONTAL);
        PanelDriver.edt(() -> bar.setModel(new BoundedRangeModelAdapter(xm.getViewRange())));
        assertEquals(0, bar.getValue());
        assertEquals(500, bar.getVisibleAmount());
        PanelDriver.edt(() -> bar.setValue(250));
        assertRange(2.5, 7.5, xm.getVisibleRange(), 1e-6);
        // and the axis range moves the bar
        xm.getViewRange().setRange(0.5, 1.0);
        assertEquals(500, bar.getValue());
    }

    @Test
    public void scrollBarModelTakesNewBounds() throws Exception {
        JScrollBar bar = new JScrollBar(JScrollBar.HORIZONTAL);
        PanelDriver.edt(() -> {
            bar.setModel(new BoundedRangeModelAdapter(xm.getViewRange()));
            bar.setValues(500, 1000, 0, 2000);
        });
        assertRange(2.5, 7.5, xm.getVisibleRange(), 1e-6);
        assertEquals(500, bar.getValue());
        PanelDriver.edt(() -> {
            bar.setMinimum(100);
            bar.setMaximum(1100);
        });
        assertEquals(1100, bar.getMaximum());
    }

    @Test
    public void axisZoomsAndScrollsWithItsOwnModifiers() throws Exception {
        show(null);
        PanelDriver.edt(() -> x.setScrollable(true));
        // shift + button 1 along the x axis zooms it
        d.drag(at(2, 50), at(6, 50), SHIFT_MASK | BUTTON1_MASK);
        assertRange(2, 6, xm.getVisibleRange(), 1e-6);
        d.paint();
        // button 1 drags the range: moving the pointer from 4 to 3 shows 3..7
        d.drag(at(4, 50), at(3, 50), BUTTON1_MASK);
        assertRange(3, 7, xm.getVisibleRange(), 0.05);
        d.paint();
        // shift-click widens the range by its extent on both sides
        d.click(at(5, 50), SHIFT_MASK | BUTTON1_MASK, 1);
        assertRange(0, 10, xm.getVisibleRange(), 1e-6);
        d.paint();
        d.drag(at(3, 50), at(7, 50), SHIFT_MASK | BUTTON1_MASK);
        assertRange(3, 7, xm.getVisibleRange(), 1e-6);
        // with zooming off the shift drag does nothing
        x.setZoomingEnabled(false);
        d.drag(at(4, 50), at(5, 50), SHIFT_MASK | BUTTON1_MASK);
        assertRange(3, 7, xm.getVisibleRange(), 1e-6);
    }

    private SimpleProjector3D show3D(ChartPlugin<?> plugin, Pie3DSeries pie) throws Exception {
        Chart3D chart3D = new Chart3D();
        chart3D.addObject(pie);
        chart3D.addPlugin(plugin);
        d = new PanelDriver(chart3D, 400, 400, false);
        return (SimpleProjector3D) chart3D.projector();
    }

    private static Pie3DSeries pie() {
        return new Pie3DSeries(new ChartDataModel(new Object[][] {{"a", "b"}, {3.0, 1.0}}));
    }

    @Test
    public void chartRotatorTurnsAndTiltsThe3DProjector() throws Exception {
        SimpleProjector3D p = show3D(new ChartRotator(), pie());
        double rotation = p.getRotationAngle(), elevation = p.getElevationAngle();
        d.drag(new Point2D(200, 200), new Point2D(250, 225), BUTTON1_MASK);
        // 250 pixels make one radian
        assertEquals(rotation + 0.2, p.getRotationAngle(), 1e-9);
        assertEquals(elevation + 0.1, p.getElevationAngle(), 1e-9);
    }

    @Test
    public void chartRotatorTurnsAPieByItsStartAngle() throws Exception {
        Pie3DSeries pie = pie();
        SimpleProjector3D p = show3D(new ChartRotator(pie), pie);
        double angle = pie.getStartAngle(), rotation = p.getRotationAngle();
        d.drag(new Point2D(200, 200), new Point2D(250, 200), BUTTON1_MASK);
        assertEquals(angle + Math.toDegrees(0.2), pie.getStartAngle(), 1e-9);
        assertEquals(rotation, p.getRotationAngle(), 1e-9);
    }

    @Test
    public void chartZoomerScalesAndMovesThe3DView() throws Exception {
        SimpleProjector3D p = show3D(new ChartZoomer(), pie());
        double scale = p.getViewScaleX();
        Point2D t = new Point2D(p.get2DTranslation());
        // button 3 drag moves the view
        d.drag(new Point2D(200, 200), new Point2D(230, 180), BUTTON3_MASK);
        assertEquals(t.x + 30, p.get2DTranslation().x, 1e-9);
        assertEquals(t.y - 20, p.get2DTranslation().y, 1e-9);
        // shift + button 3 drag down by 40 pixels zooms in by a fifth
        d.drag(new Point2D(200, 200), new Point2D(200, 240), SHIFT_MASK | BUTTON3_MASK);
        assertEquals(scale * 1.2, p.getViewScaleX(), 1e-9);
        // one wheel notch towards the user zooms out by a tenth
        PanelDriver.edt(() -> d.panel.dispatchEvent(new MouseWheelEvent(d.panel, MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 200, 200, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
        assertEquals(scale * 1.1, p.getViewScaleY(), 1e-9);
    }
}
