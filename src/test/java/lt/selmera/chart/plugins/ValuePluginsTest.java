/*
 * Drives a chart panel with synthetic mouse events to check the plug-ins that read values off a
 * chart: AxisMarker, ValueMarkerPainter, PointLineValue, and MarkerPainter with its tooltips.
 * build() gives each test a fresh line series. show() adds one plug-in and then wraps the chart in
 * a 500 by 400 PanelDriver. at() turns data values into screen points through the axis mappers and
 * the chart projector, so events land on known values. Assertions read the strings drawn on the
 * panel through d.texts(), and close() disposes the driver after each test.
 */
package lt.selmera.chart.plugins;

import static java.awt.event.InputEvent.BUTTON1_MASK;
import static java.awt.event.InputEvent.BUTTON3_MASK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.RepaintManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.SimpleLabelLayouter;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataType;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.AxisLabelPaint;
import lt.selmera.math.geom.Point2D;

/** Job 27: reading values off a chart with the marker plug-ins and tooltips. */
public class ValuePluginsTest {

    /**
     * Stays null if a test fails before show(), which is why close() checks it.
     */
    private PanelDriver d;
    private Chart2D chart;
    private Axis2DX x;
    private Axis2DY y;
    private LineSeries series;

    /** A line through (0,0), (5,8), (10,2) on axes 0..10. */
    @BeforeEach
    void build() {
        chart = new Chart2D();
        x = new Axis2DX(new MathAxisMapper(0, 10));
        y = new Axis2DY(new MathAxisMapper(0, 10));
        chart.setXAxis(x);
        chart.setYAxis(y);
        // The points are x 0, 5, 10 with y 0, 8, 2. Line positions asserted below are interpolated
        // from these.
        series = new LineSeries(new ChartDataModel(new Object[][] {{0.0, 5.0, 10.0}, {0.0, 8.0, 2.0}}),
                x.getMapper(), y.getMapper());
        chart.addObject(series);
    }

    /**
     * Tests finish their axis and data setup before calling this, since the driver is created
     * last.
     */
    private void show(ChartPlugin<?> plugin) throws Exception {
        if (plugin instanceof MarkerPainter) {
            // Gives the series a labelled square marker fed by its metadata model, so that the
            // labels and hints set there get painted.
            series.addMarker(new LabeledMarker(new SquareMarker(), series.getMetaDataModel()));
            ((MarkerPainter) plugin).addMarkerDecorableSeries(series);
        }
        // Passing null adds no plug-in and shows a plain chart.
        if (plugin != null) chart.addPlugin(plugin);
        d = new PanelDriver(chart, 500, 400, true);
    }

    @AfterEach
    void close() throws Exception {
        if (d != null) d.close();
    }

    private Point2D at(double xv, double yv) {
        // Maps each value to a relative position through the axis mapper, then projects that
        // position to panel pixels.
        return (Point2D) chart.projector().project(new Point2D(x.getMapper().map(xv), y.getMapper().map(yv)));
    }

    @Test
    public void axisMarkerShowsTheValuesUnderTheRightButton() throws Exception {
        // Precision 1 makes the labels read 3.3 and 4.3, exactly as the values were sent.
        AxisMarker marker = new AxisMarker(x, y);
        marker.setNumberPrecision(1);
        show(marker);
        // A button-3 press shows the pointer's x and y values as text.
        d.send(MouseEvent.MOUSE_PRESSED, at(3.3, 4.3), BUTTON3_MASK, 1);
        List<String> texts = d.texts();
        assertTrue(texts.contains("3.3") && texts.contains("4.3"), texts.toString());
        // Dragging replaces the old values with the new pointer position.
        d.send(MouseEvent.MOUSE_DRAGGED, at(7.7, 1.6), BUTTON3_MASK, 1);
        texts = d.texts();
        assertTrue(texts.contains("7.7") && texts.contains("1.6") && !texts.contains("3.3"), texts.toString());
        // Releasing the button removes the marker text.
        d.send(MouseEvent.MOUSE_RELEASED, at(7.7, 1.6), BUTTON3_MASK, 1);
        assertFalse(d.texts().contains("7.7"));
        // the left button leaves no marker
        d.send(MouseEvent.MOUSE_PRESSED, at(3.3, 4.3), BUTTON1_MASK, 1);
        assertFalse(d.texts().contains("3.3"));
    }

    @Test
    public void axisMarkerFormatsDatesInItsLocale() throws Exception {
        // GregorianCalendar months start at 0, so this axis spans one January day from 00:00 to
        // 12:00.
        Axis2DY dates = new Axis2DY(new DateAxisMapper(new GregorianCalendar(2020, 0, 20, 0, 0).getTime(),
                new GregorianCalendar(2020, 0, 20, 12, 0).getTime()));
        chart.setYAxis(dates, Alignment.RIGHT);
        AxisMarker marker = new AxisMarker(x, dates, Color.black, Color.blue, 5,
                AxisLabelPaint.HORIZONTAL_TEXT, AxisLabelPaint.HORIZONTAL_TEXT, 1);
        // With Locale.US the short date reads 1/20/20, followed by the time.
        marker.setLocale(Locale.US);
        show(marker);
        // The 5 goes through the 0..10 mapper of y, not the date axis, so the pointer sits at
        // mid-height, about 06:00 on the date axis.
        d.send(MouseEvent.MOUSE_PRESSED, at(3.3, 5), BUTTON3_MASK, 1);
        List<String> texts = d.texts();
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("1/20/20, ")), texts.toString());
    }

    @Test
    public void valueMarkerPainterMarksTheLinePointUnderThePointer() throws Exception {
        show(new ValueMarkerPainter(series, x, y, Color.BLACK, Color.BLACK, null, 1, Locale.US));
        // The pointer is at height 9, above the line. On the segment from (0,0) to (5,8), x 2.5
        // gives y 4.
        d.send(MouseEvent.MOUSE_PRESSED, at(2.5, 9), BUTTON3_MASK, 1);
        // whatever the pointer height, the marker sits on the line: (2.5, 4)
        d.send(MouseEvent.MOUSE_DRAGGED, at(2.5, 9), BUTTON3_MASK, 1);
        assertTrue(d.texts().contains("(2.5, 4)"), d.texts().toString());
        d.send(MouseEvent.MOUSE_RELEASED, at(2.5, 9), BUTTON3_MASK, 1);
        assertFalse(d.texts().contains("(2.5, 4)"));
    }

    @Test
    public void markersShowValuesAboveTwentyOneMillion() throws Exception {
        ((MathAxisMapper) y.getMapper()).setRange(0, 1e8);
        ((ChartDataModel) series.getDataModel()).setValueAt(DataColumnType.VALUE, 1, 8e7);
        // Added directly, before show() adds the ValueMarkerPainter, so both plug-ins react to the
        // same events.
        AxisMarker marker = new AxisMarker(x, y);
        marker.setLocale(Locale.US);
        chart.addPlugin(marker);
        show(new ValueMarkerPainter(series, x, y, Color.BLACK, Color.BLACK, null, 2, Locale.US));
        // Here the line runs from (0,0) to (5, 8e7), so at x 2.5 it stands at 4e7.
        d.send(MouseEvent.MOUSE_PRESSED, at(2.5, 6e7), BUTTON3_MASK, 1);
        d.send(MouseEvent.MOUSE_DRAGGED, at(2.5, 6e7), BUTTON3_MASK, 1);
        List<String> texts = d.texts();
        // the line point near (2.5, 4e7), and the pointer's height near 6e7 on the y axis
        Pattern value = Pattern.compile("(\\(2\\.5\\d*, )?(\\d+(?:,\\d{3})+\\.\\d+)\\)?");
        double[] found = new double[2];
        for (String t : texts) {
            Matcher m = value.matcher(t);
            // found[0] holds the line point and found[1] the pointer height. Commas are stripped
            // so that parseDouble accepts the number.
            if (m.matches()) found[m.group(1) != null ? 0 : 1] = Double.parseDouble(m.group(2).replace(",", ""));
        }
        // The 5e5 tolerance allows for the pointer being rounded to whole pixels.
        assertEquals(4e7, found[0], 5e5, texts.toString());
        assertEquals(6e7, found[1], 5e5, texts.toString());
    }

    @Test
    public void pointLineValueShowsTheClickedLinePoint() throws Exception {
        PointLineValue value = new PointLineValue(x, y, new LineSeries[] {series});
        value.setFaultTolerance(3);
        show(value);
        Point2D p = at(7.5, 5);
        // the click asks for a repaint, which draws the crosshair
        PanelDriver.edt(() -> {
            d.panel.dispatchEvent(new MouseEvent(d.panel, MouseEvent.MOUSE_PRESSED, 0, BUTTON1_MASK,
                    (int) Math.round(p.x), (int) Math.round(p.y), 1, false, MouseEvent.BUTTON1));
            assertFalse(RepaintManager.currentManager(d.panel).getDirtyRegion(d.panel).isEmpty());
        });
        // Matches labels of the form "( x ; y )".
        Pattern label = Pattern.compile("\\( ([-\\d.]+) ; ([-\\d.]+) \\)");
        Matcher m = null;
        // The loop leaves m as the last matcher tried, so the assertion below checks that it
        // actually matched.
        for (String t : d.texts())
            if ((m = label.matcher(t)).matches()) break;
        assertTrue(m != null && m.matches(), d.texts().toString());
        assertEquals(7.5, Double.parseDouble(m.group(1)), 0.1);
        // On the segment from (5,8) to (10,2), x 7.5 gives 8 − 6 × 0.5 = 5.
        assertEquals(5.0, Double.parseDouble(m.group(2)), 0.1);
        // a click away from the line shows nothing
        d.click(at(2, 9), BUTTON1_MASK, 1);
        assertTrue(d.texts().stream().noneMatch(t -> label.matcher(t).matches()));
    }

    @Test
    public void markerPainterDrawsTheLabelsOnceAndTooltipsNameThePoint() throws Exception {
        // Metadata row 1 is the point (5,8).
        series.getMetaDataModel().setData(MetaDataType.LABEL, 1, "peak");
        series.getMetaDataModel().setData(MetaDataType.HINT, 1, "the peak");
        MarkerPainter painter = new MarkerPainter();
        painter.setLabelLayouter(new SimpleLabelLayouter());
        show(painter);
        List<String> texts = d.texts();
        // A frequency of exactly 1 shows that the label is painted once, not repeated.
        assertEquals(1, Collections.frequency(texts, "peak"), texts.toString());
        // the label above the point carries the point's hint as tooltip
        Point2D p = at(5, 8);
        String tip = null;
        // Scans up to 30 pixels above the point, where the label sits, and stops at the first
        // tooltip found.
        for (int dy = 0; dy < 30 && tip == null; dy++)
            tip = d.panel.getToolTipText(new MouseEvent(d.panel, MouseEvent.MOUSE_MOVED, 0, 0,
                    (int) Math.round(p.x), (int) Math.round(p.y) - dy, 0, false));
        assertEquals("the peak", tip);
    }
}
