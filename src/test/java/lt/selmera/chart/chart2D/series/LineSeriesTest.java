/*
 * Holds the drawing and pixel helpers that BarSeriesTest and FieldSeriesTest import statically,
 * and tests LineSeries with them. A test builds a series, puts it on a Chart2D with chart, draws
 * it at 400 by 300 with render, then uses at to turn data values into pixel positions and near or
 * colourNear to check the colours found there.
 */
package lt.selmera.chart.chart2D.series;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.math.geom.Point2D;

public class LineSeriesTest {

    static final Color COLOR = new Color(30, 60, 220);

    static BufferedImage render(View view) {
        // The size must be set before render is called. The image is then read back as a
        // BufferedImage.
        ChartImageBuilder builder = new ChartImageBuilder(view);
        builder.setSize(new Dimension(400, 300));
        builder.render();
        return (BufferedImage) builder.getImage();
    }

    /** A chart on the given mappers holding the series. */
    static Chart2D chart(AxisMapper xm, AxisMapper ym, ChartObject series) {
        Chart2D chart = new Chart2D();
        chart.setXAxis(new Axis2DX(xm));
        chart.setYAxis(new Axis2DY(ym));
        chart.addObject(series);
        return chart;
    }

    /** Screen point of the data point (x, y) of a series. */
    static Point2D at(AbstractChartSeries<?, ?> series, Object x, Object y) {
        // Each mapper turns a data value into a model coordinate, and the series' projector turns
        // that coordinate into a screen point.
        return (Point2D) series.getProjector().project(new Point2D(series.getXMapper().map(x), series.getYMapper().map(y)));
    }

    static boolean near(int rgb, Color c, int tol) {
        Color p = new Color(rgb);
        // Every channel must be within tol. Color(int) ignores alpha, so transparency plays no
        // part.
        return Math.abs(p.getRed() - c.getRed()) <= tol && Math.abs(p.getGreen() - c.getGreen()) <= tol
                && Math.abs(p.getBlue() - c.getBlue()) <= tol;
    }

    /** Whether a pixel of colour c lies within r pixels of p. */
    static boolean colourNear(BufferedImage img, Point2D p, Color c, int r) {
        // Pixels outside the image are skipped, so p may lie near an edge. The colour tolerance is
        // fixed at 50 whatever r is, and r = 2 searches a 5 by 5 square.
        for (int y = (int) p.y - r; y <= (int) p.y + r; y++)
            for (int x = (int) p.x - r; x <= (int) p.x + r; x++)
                if (x >= 0 && y >= 0 && x < img.getWidth() && y < img.getHeight() && near(img.getRGB(x, y), c, 50))
                    return true;
        return false;
    }

    @Test
    public void eachStrategyDrawsThroughThePoints() {
        Object[] keys = {1.0, 2.0, 3.0};
        Object[] values = {2.0, 8.0, 4.0};
        for (LineStrategies strategy : LineStrategies.values()) {
            // For this strategy the model also carries a row of nulls and three rows of target
            // levels, at 3, 6 and 9.
            boolean sales = strategy == LineStrategies.SALES_METRIC_BAR_STRATEGY;
            // the sales metric bars also take three target levels, drawn in the strategy's own grey palette
            ChartDataModel model = new ChartDataModel(sales
                    ? new Object[][] {keys, values, {null, null, null}, {3.0, 3.0, 3.0}, {6.0, 6.0, 6.0}, {9.0, 9.0, 9.0}}
                    : new Object[][] {keys, values});
            LineSeries series = new LineSeries(model, new MathAxisMapper(0, 4), new MathAxisMapper(0, 10));
            series.setStrategy(strategy);
            series.getPaintStyle().setForeground(COLOR);
            series.getPaintStyle().setBackground(COLOR);
            BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
            for (int i = 0; i < 3; i++) {
                double y = (Double) values[i];
                if (strategy == LineStrategies.PERCENTAGE_AREA_LINE_STRATEGY) {
                    y = 1.0; // a lone series is 100 % of itself
                }
                if (sales) {
                    // the dark value bar ends at the value, over the lighter target bands
                    Point2D in = at(series, keys[i], y - 0.3), above = at(series, keys[i], y + 0.3);
                    // Just under the value the red channel must be below 120, as the dark bar
                    // covers it. Just above, it must be over 150, where only the target bands or
                    // the background show.
                    assertTrue(new Color(img.getRGB((int) in.x, (int) in.y)).getRed() < 120, strategy + " bar " + i);
                    assertTrue(new Color(img.getRGB((int) above.x, (int) above.y)).getRed() > 150, strategy + " above " + i);
                    continue;
                }
                Point2D p = at(series, keys[i], y);
                // Every other strategy must put the series colour within 2 pixels of each data
                // point.
                assertTrue(colourNear(img, p, COLOR, 2), strategy + " point " + i + " at " + p);
            }
        }
    }

    @Test
    public void percentageAreaTakesAZeroTotal() {
        // two stacked layers, each half of the total at keys 1 and 3; at key 2 both are zero
        lt.selmera.chart.models.StackedDataModel base = new lt.selmera.chart.models.StackedDataModel(
                new ChartDataModel(new Object[][] {{1.0, 2.0, 3.0}, {2.0, 0.0, 4.0}}));
        // Both layers are equal, so each is half of the total. The y axis runs from 0 to 1 as the
        // fraction of the total.
        LineSeries series = new LineSeries(base.setStackedModel(new ChartDataModel(new Object[][] {{1.0, 2.0, 3.0}, {2.0, 0.0, 4.0}})),
                new MathAxisMapper(0, 4), new MathAxisMapper(0, 1));
        series.setStrategy(LineStrategies.PERCENTAGE_AREA_LINE_STRATEGY);
        series.getPaintStyle().setForeground(COLOR);
        series.getPaintStyle().setBackground(COLOR);
        BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
        // the stacked top reaches 100 % at keys 1 and 3 and falls to 0 where the total is zero
        assertTrue(colourNear(img, at(series, 1.0, 1.0), COLOR, 2) && colourNear(img, at(series, 3.0, 1.0), COLOR, 2));
        // At key 2 the total is 0, and the top must lie at 0 instead of failing on the division.
        assertTrue(colourNear(img, at(series, 2.0, 0.0), COLOR, 2));
    }
}
