package lt.selmera.chart.chart2D.series;

import static lt.selmera.chart.chart2D.series.LineSeriesTest.at;
import static lt.selmera.chart.chart2D.series.LineSeriesTest.chart;
import static lt.selmera.chart.chart2D.series.LineSeriesTest.near;
import static lt.selmera.chart.chart2D.series.LineSeriesTest.render;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperInverter;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.math.geom.Rectangle2D;

public class BarSeriesTest {

    static final Color FILL = new Color(30, 60, 220);
    static final Color LINE = new Color(200, 20, 20);

    /** A short bar at A, a tall one at B, each with an extent of 1 (error, floating, event, SPC bars). */
    static BarSeries bars(AxisMapper ym) {
        ChartDataModel model = new ChartDataModel(new Object[][] {{"A", "B", "C"}, {2, 8, 4}, {1.0, 1.0, 1.0}});
        return colour(new BarSeries(model, new LabelAxisMapper(new Object[] {"A", "B", "C"}), ym));
    }

    static BarSeries colour(BarSeries series) {
        series.getPaintStyle().setBackground(FILL);
        series.getPaintStyle().setForeground(LINE);
        return series;
    }

    static boolean ours(int rgb) {
        return near(rgb, FILL, 60) || near(rgb, LINE, 60);
    }

    /** Topmost and bottommost row of series-coloured pixels in the column (3 pixels wide) of a key. */
    static int[] span(BufferedImage img, BarSeries series, Object key) {
        int cx = (int) at(series, key, 0).x;
        int top = -1, bottom = -1;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = cx - 1; x <= cx + 1; x++)
                if (ours(img.getRGB(x, y))) {
                    if (top < 0) top = y;
                    bottom = y;
                }
        return new int[] {top, bottom};
    }

    /** Rightmost series-coloured pixel in the row (3 pixels high) of a key on the vertical axis. */
    static int right(BufferedImage img, BarSeries series, Object key) {
        int cy = (int) at(series, 0, key).y;
        int right = -1;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = cy - 1; y <= cy + 1; y++)
                if (ours(img.getRGB(x, y))) right = x;
        return right;
    }

    static void assertTallerAtB(BarSeries series, String what, boolean sameTop) {
        BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
        int[] a = span(img, series, "A"), b = span(img, series, "B");
        assertTrue(a[0] >= 0 && b[0] >= 0, what + " draws in the series colours");
        if (sameTop) {
            assertEquals(a[0], b[0], 2, what);
        } else {
            assertTrue(b[0] < a[0] - 20, what + " tall bar reaches higher: " + b[0] + " vs " + a[0]);
        }
    }

    @Test
    public void eachStrategyDrawsItsBars() {
        for (BarStrategies strategy : BarStrategies.values()) {
            BarSeries series = bars(new MathAxisMapper(0, 20));
            series.setStrategy(strategy);
            // a lone series is 100 % of itself at every key
            assertTallerAtB(series, strategy.toString(), strategy == BarStrategies.PERCENTAGE_AREA_BAR_STRATEGY);
        }
    }

    @Test
    public void percentageBarsTakeAZeroValue() {
        BarSeries series = colour(new BarSeries(new ChartDataModel(new Object[][] {{"A", "B", "C"}, {2, 0, 4}}),
                new LabelAxisMapper(new Object[] {"A", "B", "C"}), new MathAxisMapper(0, 1)));
        series.setStrategy(BarStrategies.PERCENTAGE_AREA_BAR_STRATEGY);
        BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
        // A and C are 100 % of themselves, B stays empty
        int[] a = span(img, series, "A"), b = span(img, series, "B"), c = span(img, series, "C");
        assertTrue(a[0] >= 0 && b[0] < 0, a[0] + " " + b[0]);
        assertEquals(a[0], c[0], 2);
        // stacked layers whose total at B is zero
        lt.selmera.chart.models.StackedDataModel base = new lt.selmera.chart.models.StackedDataModel(
                new ChartDataModel(new Object[][] {{"A", "B", "C"}, {1.0, 0.0, 2.0}}));
        series = colour(new BarSeries(base.setStackedModel(new ChartDataModel(new Object[][] {{"A", "B", "C"}, {1.0, 0.0, 2.0}})),
                series.getXMapper(), series.getYMapper()));
        series.setStrategy(BarStrategies.PERCENTAGE_AREA_BAR_STRATEGY);
        img = render(chart(series.getXMapper(), series.getYMapper(), series));
        a = span(img, series, "A");
        b = span(img, series, "B");
        assertTrue(a[0] >= 0 && b[0] < 0, a[0] + " " + b[0]);
    }

    @Test
    public void eachShapeDrawsTheBars() {
        for (Shapes shape : Shapes.values()) {
            BarSeries series = bars(new MathAxisMapper(0, 10));
            series.setPrimitive(shape);
            // the X shape is one cross at the base of each bar
            assertTallerAtB(series, shape.toString(), shape == Shapes.X_SHAPE);
            // keys on the vertical axis lay the bars down
            series = colour(new BarSeries(new ChartDataModel(new Object[][] {{2, 8, 4}, {"A", "B", "C"}}),
                    new MathAxisMapper(0, 10), new LabelAxisMapper(new Object[] {"A", "B", "C"})));
            series.setPrimitive(shape);
            BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
            int a = right(img, series, "A"), b = right(img, series, "B");
            assertTrue(a >= 0, shape + " horizontal draws");
            if (shape != Shapes.X_SHAPE) {
                if (shape != Shapes.CIRCLE_SHAPE) { // a circle sits in the middle of its bar
                    assertEquals((int) at(series, 8, "B").x, b, 3, shape + " horizontal reaches its value");
                }
                assertTrue(b > a + 20, shape + " horizontal");
            }
        }
    }

    @Test
    public void barsGrowFromZeroOnAnInvertedAxis() {
        BarSeries series = bars(new AxisMapperInverter(new MathAxisMapper(0, 10)));
        BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
        int zero = (int) at(series, "A", 0).y;
        int[] a = span(img, series, "A"), b = span(img, series, "B");
        // value 0 is at the top: both bars hang from it, the taller one reaches lower
        assertEquals(zero, a[0], 2);
        assertEquals(zero, b[0], 2);
        assertEquals((int) at(series, "A", 2).y, a[1], 2);
        assertEquals((int) at(series, "B", 8).y, b[1], 2);
    }

    /** The clip list that BarSeries keeps in step with rows inserted into and deleted from its model. */
    @Test
    public void clipListFollowsInsertedAndDeletedRows() {
        IndexedClipList clips = new IndexedClipList();
        for (int i = 0; i <= 15; i++)
            clips.setClip(i, new Rectangle2D(i, 0, 1, 1));
        clips.insertIndexes(5, 24);
        assertEquals(35, clips.getLastIndex());
        assertEquals(15, clips.getClipBounds(35, 35).x, 0);
        clips.removeIndexes(-10, -5); // before the first bar: every bar moves down by six
        assertEquals(-6, clips.getFirstIndex());
        assertEquals(0, clips.getClipBounds(-6, -6).x, 0);
    }
}
