/*
 * Shared helpers for the SPC chart tests, followed by render-and-probe tests for the histogram,
 * Cpk, Pareto, scatter, box-and-whisker, dot-plot and line-plot charts. rows() builds keyed data
 * models, render() draws a chart to a fixed-size image, at() turns a model point into a screen
 * point, and inkNear() searches the pixels around it with a colour predicate. text() and
 * messages() read marker texts through reflection, so tests can check both computed figures and
 * "Wrong data" messages. The pixel probes depend on render() having laid the chart out before at()
 * projects.
 */
package lt.selmera.chart.spc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;

public class SpcChartsTest {

    /** Model of rows: a lower-case key followed by its values, e.g. rows("a", 1, 2, "b", 3); other strings are values. */
    static ChartDataModel rows(Object... keysAndValues) {
        // The first argument must be a key, or the values list is still null when the first value
        // arrives. Each key creates a fresh list, which is filled as the following values are
        // read.
        ChartDataModel m = new ChartDataModel();
        List<Object> values = null;
        for (Object o : keysAndValues) {
            if (o instanceof String && !((String) o).isEmpty() && Character.isLowerCase(((String) o).charAt(0))) {
                values = new ArrayList<>();
                m.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {o, values});
            } else {
                // Integers become Doubles so that the calculators see numbers of one type. Doubles
                // and other strings are kept as they are, including upper-case and empty strings.
                values.add(o instanceof Integer ? Double.valueOf((Integer) o) : o);
            }
        }
        return m;
    }

    static BufferedImage render(Chart2D chart) {
        ChartImageBuilder b = new ChartImageBuilder(chart);
        // A fixed size of 500 by 400 keeps the pixel positions found by at() and inkNear()
        // consistent across tests.
        b.setSize(new Dimension(500, 400));
        b.render();
        return (BufferedImage) b.getImage();
    }

    /** Screen point of the model point (key, value) after a render. */
    static Point2D at(Chart2D chart, AxisMapper x, AxisMapper y, Object key, Object value) {
        // The key and value pass through their axis mappers to normalised coordinates. The chart's
        // projector then turns those into pixel coordinates.
        return (Point2D) chart.projector().project(new Point2D(x.map(key), y.map(value)));
    }

    /**
     * Checks the (2r + 1)² square around the rounded point, skipping pixels outside the image, and
     * returns true at the first pixel the predicate accepts. For example, r = 1 tests up to 9
     * pixels.
     */
    static boolean inkNear(BufferedImage img, Point2D p, int r, Predicate<Color> want) {
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++) {
                int x = (int) Math.round(p.x) + dx, y = (int) Math.round(p.y) + dy;
                if (x >= 0 && y >= 0 && x < img.getWidth() && y < img.getHeight() && want.test(new Color(img.getRGB(x, y))))
                    return true;
            }
        return false;
    }

    /** The SPC bar colour (60, 120, 181) and its gradient. */
    static boolean blue(Color c) {
        // (60, 120, 181) passes: blue 181 exceeds 120, exceeds red by 121, and green 120 exceeds
        // red 60.
        return c.getBlue() > 120 && c.getBlue() > c.getRed() + 60 && c.getGreen() > c.getRed();
    }

    static boolean dark(Color c) {
        // Its threshold is lower than the servlet test's dark(), so only clearly dark ink passes a
        // channel sum below 400.
        return c.getRed() + c.getGreen() + c.getBlue() < 400;
    }

    static String text(TextMarker m) throws Exception {
        // Reads TextMarker's private textPainter field through reflection and returns the
        // painter's text.
        Field f = TextMarker.class.getDeclaredField("textPainter");
        f.setAccessible(true);
        return ((TextPainter) f.get(m)).getText();
    }

    /** Texts of all text markers on the chart. */
    static List<String> messages(Chart2D c) throws Exception {
        List<String> l = new ArrayList<>();
        // Collects only TextMarker objects, in the chart's object order, which the message tests
        // rely on when they read the last entry.
        for (ChartObject o : c.getObjects())
            if (o instanceof TextMarker) l.add(text((TextMarker) o));
        return l;
    }

    static ChartDataModel sample() {
        // 10 values in 1..5, mean 3
        return rows("a", 1, 2, 2, 3, 3, "b", 3, 3, 4, 4, 5);
    }

    @Test
    void histogramDrawsBarsCurveAndLimits() throws Exception {
        // Asks for 4 bins. The USL line is expected at 5.5 below.
        HistogramChart h = new HistogramChart(sample(), 4, 0.5, 5.5);
        BufferedImage img = render(h);
        // bins of width 1 from 1 to 5 (counts 1, 2, 4, 3); the tallest bar is drawn at its center
        ChartDataModel bars = h.barsDataModel;
        // Finds the tallest bar (count 4, bin [3, 4)) and its key, then probes at half its height,
        // inside the bar.
        double tallest = 0, key = 0;
        for (int i = 0; i < bars.getPointCount(); i++) {
            double n = ((Number) bars.getValueAt(DataColumnType.VALUE, i)).doubleValue();
            if (n > tallest) { tallest = n; key = ((Number) bars.getValueAt(DataColumnType.KEY, i)).doubleValue(); }
        }
        assertTrue(inkNear(img, at(h, h.xMapper, h.yMapperLeft, key, tallest / 2), 1, SpcChartsTest::blue), "bar");
        assertEquals(3.0, ((Number) h.getMeanMarkerLine().getLevel()).doubleValue(), 1e-9);
        // The USL line is sampled at x = 5.5, a third of the way up the tallest bar, where a red,
        // low-green pixel is expected.
        assertTrue(inkNear(img, at(h, h.xMapper, h.yMapperLeft, 5.5, tallest / 3), 1, c -> c.getRed() > 180 && c.getGreen() < 90), "USL");
        // the normal curve covers the bars' area, N * bin width: peak 10 * 1 / (s * sqrt(2 pi)), s = sqrt(4 / 3)
        double peak = 0;
        ChartDataModel curve = (ChartDataModel) h.getDistributionCurveSeries().getDataModel();
        for (int i = 0; i < curve.getPointCount(); i++) peak = Math.max(peak, ((Number) curve.getValueAt(DataColumnType.VALUE, i)).doubleValue());
        assertEquals(10 / (Math.sqrt(4 / 3.0) * Math.sqrt(2 * Math.PI)), peak, 0.01);
        // The info marker's lines are joined with \n, and the expected StdDev is sqrt(4 / 3).
        assertTrue(text(h.getInfoMarker()).startsWith("Mean = 3\nStdDev = 1.1547"), text(h.getInfoMarker()));
    }

    @Test
    void cpkChartListsIndices() throws Exception {
        // subgroups of 5 -> sigma = s-bar / c4(5); s of both = sqrt(0.7) = 0.83666, c4 = 0.94
        CpkChart c = new CpkChart(sample(), 4, 0.0, 6.0, 3.0);
        render(c);
        String t = text(c.getInfoMarker());
        double sigma = Math.sqrt(0.7) / 0.94;
        assertTrue(t.contains("Cp = " + new java.text.DecimalFormat("#.####").format(6 / 6.0 / sigma) + "\n"), t);
        // Pp uses the overall standard deviation sqrt(4 / 3) instead of σ: 6 / (6 * 1.1547) ≈
        // 0.866. The "#.####" format drops trailing zeros, matching the marker's text.
        assertTrue(t.contains("Pp = " + new java.text.DecimalFormat("#.####").format(1 / Math.sqrt(4.0 / 3)) + "\n"), t);
        assertTrue(t.endsWith("N = 10"), t);
    }

    @Test
    void paretoSortsAndAccumulates() throws Exception {
        // A single row whose values are upper-case strings, counted as categories: A 3, B 2, C 1
        // out of 6.
        ParetoChart p = new ParetoChart(rows("x", "A", "B", "A", "C", "A", "B"));
        BufferedImage img = render(p);
        assertEquals("A", p.barsModel.getValueAt(DataColumnType.KEY, 0));
        assertEquals(3, p.barsModel.getValueAt(DataColumnType.VALUE, 0));
        // The cumulative share after the second bar, B, is (3 + 2) / 6.
        assertEquals(5 / 6f, ((Number) p.lineModel.getValueAt(DataColumnType.VALUE, 1)).floatValue(), 1e-6);
        // Bar A is probed at half its height on the left axis, and the cumulative point is probed
        // on the second axis.
        assertTrue(inkNear(img, at(p, p.xMapper, p.yMapper1, "A", 1.5), 1, SpcChartsTest::blue), "bar A");
        assertTrue(inkNear(img, at(p, p.xMapper, p.yMapper2, "B", 5 / 6.0), 2, SpcChartsTest::dark), "cumulative point");
    }

    @Test
    void scatterDrawsTrendLineAndEquation() throws Exception {
        // Two rows, x and y, on the line y = 2x + 1, so the fit is exact and r is 1.
        ChartDataModel m = rows("x", 1, 2, 3, 4, "y", 3, 5, 7, 9);
        ScatterChart s = new ScatterChart(m);
        BufferedImage img = render(s);
        assertEquals("y = 2x + 1", text(s.getTrendEquationMarker()));
        assertEquals("r(x,y) = 1", text(s.getCorrelationCoefficientMarker()));
        // (2.5, 6) lies on the fitted line halfway between data points, so only the line can put
        // ink there.
        assertTrue(inkNear(img, at(s, s.xMapper, s.yMapper, 2.5, 6.0), 1, c -> dark(c) && c.getBlue() > c.getRed()), "trend line");
        assertTrue(inkNear(img, at(s, s.xMapper, s.yMapper, 4.0, 9.0), 2, c -> c.getRed() > c.getBlue() + 60), "point");
    }

    @Test
    void boxWhiskerDrawsBoxesBetweenQuartiles() throws Exception {
        // Row a is unsorted (5, 1, 3). Row b has n = 5, so Q1 falls at position 6 * 0.25 = 1.5,
        // between 2 and 4, giving 3, and Q3 at position 4.5 gives 9.
        BoxWhiskerChart b = new BoxWhiskerChart(rows("a", 5, 1, 3, "b", 2, 4, 6, 8, 10), Orientation.VERTICAL);
        BufferedImage img = render(b);
        // a: 1, 3, 5 -> Q1 1, median 3, Q3 5; b: (n + 1) p positions -> Q1 3, Q3 9
        assertEquals(1.0, ((Number) b.boxData.getValueAt(DataColumnType.VALUE, 0)).doubleValue(), 1e-9);
        assertEquals(5.0, ((Number) b.boxData.getValueAt(DataColumnType.EXTENT, 0)).doubleValue(), 1e-9);
        assertEquals(9.0, ((Number) b.boxData.getValueAt(DataColumnType.EXTENT, 1)).doubleValue(), 1e-9);
        // The box for b spans 3 to 9, so 5 lies inside it and must be bar blue.
        assertTrue(inkNear(img, at(b, b.xMapper, b.yMapper, "b", 5.0), 1, SpcChartsTest::blue), "box b");
        assertTrue(inkNear(img, at(b, b.xMapper, b.yMapper, "a", 3.0), 2, c -> c.getRed() > 180 && c.getGreen() < 90), "median");
    }

    @Test
    void boxWhiskerAxisCoversDataWithinOneOfZero() throws Exception {
        // Every value lies within 1 of zero. The y mapper must still map the smallest and largest
        // values into 0..1, for positive and negative data alike.
        BoxWhiskerChart b = new BoxWhiskerChart(rows("a", 0.2, 0.4, 0.6, "b", 0.3, 0.5, 0.7), Orientation.VERTICAL);
        assertTrue(b.yMapper.map(0.2) >= 0 && b.yMapper.map(0.7) <= 1);
        BoxWhiskerChart n = new BoxWhiskerChart(rows("a", -0.2, -0.4, -0.6, "b", -0.3, -0.5, -0.7), Orientation.VERTICAL);
        assertTrue(n.yMapper.map(-0.7) >= 0 && n.yMapper.map(-0.2) <= 1);
    }

    @Test
    void dotAndLinePlotsDraw() throws Exception {
        // Value 2 belongs only to row a, so no dot may appear at (b, 2). Value 4 must appear under
        // key b.
        DotPlotChart d = new DotPlotChart(rows("a", 1, 2, "b", 4));
        BufferedImage img = render(d);
        Predicate<Color> black = c -> c.getRed() + c.getGreen() + c.getBlue() < 150;
        assertTrue(inkNear(img, at(d, d.xMapper, d.yMapper, "b", 4.0), 5, black), "dot");
        assertFalse(inkNear(img, at(d, d.xMapper, d.yMapper, "b", 2.0), 5, black), "no dot");
        // The values are 1, 2, 2 and 3, so the distinct values 1, 2 and 3 have counts 1, 2 and 1.
        LinePlotChart l = new LinePlotChart(rows("a", 1, 2, 2, "b", 3), 1.0);
        img = render(l);
        // one bar per distinct value, as high as its count
        assertEquals(2, l.barsModel.getValueAt(DataColumnType.VALUE, 1));
        // a mark per value: twice the ink above 2 as above 1, none at 1.5
        int[] ink = new int[3];
        for (int k = 0; k < 3; k++) {
            Point2D p = at(l, l.xMapper, l.yMapper, 1.0 + k * 0.5, 0.0);
            for (int x = (int) p.x - 12; x <= p.x + 12; x++)
                for (int y = 0; y < p.y - 4; y++)
                    if (blue(new Color(img.getRGB(x, y))) || new Color(img.getRGB(x, y)).getBlue() > new Color(img.getRGB(x, y)).getRed() + 30) ink[k]++;
        }
        assertEquals(0, ink[1]);
        assertTrue(ink[0] > 10 && ink[2] > 1.5 * ink[0], Arrays.toString(ink));
    }

    @Test
    void wrongDataIsShownAsMessage() throws Exception {
        // A single value is too few for a histogram, so the chart is built with only a bin count
        // and shows the error as a marker.
        HistogramChart h = new HistogramChart(rows("a", 1), 4);
        assertTrue(messages(h).contains("Wrong data" + System.lineSeparator() + "Histogram data should contain at least 2 data values"),
                messages(h).toString());
        // With one value, no info marker is expected at all.
        CpkChart c = new CpkChart(rows("a", 1), 4, 0.0, 2.0, null);
        assertNull(c.getInfoMarker());
        // The y row has one value fewer than the x row, which is what the scatter message reports.
        ScatterChart s = new ScatterChart(rows("x", 1, 2, "y", 1));
        assertTrue(messages(s).contains("Wrong data" + System.lineSeparator() + "Scatter chart data row should containt 2 columns"),
                messages(s).toString());
        // "X" is upper-case, so rows() keeps it as a non-numeric value of row a.
        LinePlotChart l = new LinePlotChart(rows("a", 1, "X"), 1.0);
        assertTrue(messages(l).get(0).startsWith("Wrong data"), messages(l).toString());
        // Each chart holding bad data must still render without throwing.
        for (Chart2D chart : new Chart2D[] {h, c, s, l}) render(chart);
    }
}
