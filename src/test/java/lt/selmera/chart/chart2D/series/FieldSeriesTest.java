/*
 * Tests bubble, vector, surface, contour and box-whisker series by drawing each one with
 * LineSeriesTest's chart and render helpers and reading pixels at screen points that at projects
 * from data values. count and dark sort pixels by colour. matrix builds the grid model that the
 * surface and contour tests share. inLegend scans the strip right of the plot where a
 * ColorScaleLegend is drawn. Every test that reads pixels calls at after render, so the projected
 * points line up with the drawn image.
 */
package lt.selmera.chart.chart2D.series;

import static lt.selmera.chart.chart2D.series.LineSeriesTest.at;
import static lt.selmera.chart.chart2D.series.LineSeriesTest.chart;
import static lt.selmera.chart.chart2D.series.LineSeriesTest.near;
import static lt.selmera.chart.chart2D.series.LineSeriesTest.render;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.legend.ColorScaleLegend;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.math.geom.Point2D;

public class FieldSeriesTest {

    static final Color RED = new Color(200, 20, 20);

    /** Reddish pixels within r of p. */
    static int count(BufferedImage img, Point2D p, int r) {
        // Scans the (2r + 1) by (2r + 1) square centred on p, so r = 1 checks 9 pixels. A pixel
        // counts as reddish when its red channel exceeds its green by more than 60: RED (200, 20,
        // 20) gives 180, and white or grey gives 0.
        int n = 0;
        for (int y = (int) p.y - r; y <= (int) p.y + r; y++)
            for (int x = (int) p.x - r; x <= (int) p.x + r; x++) {
                Color c = new Color(img.getRGB(x, y));
                if (c.getRed() - c.getGreen() > 60) n++;
            }
        return n;
    }

    static boolean dark(BufferedImage img, Point2D p) {
        // Only the red channel is tested, so a white pixel (red 255) is never dark, while
        // near-black lines are.
        return new Color(img.getRGB((int) p.x, (int) p.y)).getRed() < 100;
    }

    @Test
    public void bubblesGrowWithTheirExtent() {
        // The rows are keys, values and extents: bubbles at (1, 2), (2, 8) and (3, 4) with extents
        // 1, 10 and 5.
        ChartDataModel model = new ChartDataModel(new Object[][] {{1.0, 2.0, 3.0}, {2.0, 8.0, 4.0}, {1.0, 10.0, 5.0}});
        BubbleSeries series = new BubbleSeries(model, new MathAxisMapper(0, 4), new MathAxisMapper(0, 10));
        series.getPaintStyle().setBackground(new Color(30, 60, 220));
        BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
        int[] width = new int[3];
        for (int i = 0; i < 3; i++) {
            Point2D c = at(series, model.getValueAt(DataColumnType.KEY, i),
                    model.getValueAt(DataColumnType.VALUE, i));
            // Walks right from the bubble centre while the pixel is bluer than it is red by more
            // than 50 (the fill (30, 60, 220) gives 190). The count is therefore the bubble's
            // radius in pixels along its centre row.
            for (int x = (int) c.x; new Color(img.getRGB(x, (int) c.y)).getBlue() - new Color(img.getRGB(x, (int) c.y)).getRed() > 50; x++) {
                width[i]++;
            }
        }
        // The radii must follow the extents 1 < 5 < 10, which is bubble 0, then 2, then 1. The
        // width[0] > 2 check makes sure the smallest bubble is drawn at all.
        assertTrue(width[0] > 2 && width[0] < width[2] && width[2] < width[1], width[0] + " " + width[2] + " " + width[1]);
    }

    @Test
    public void bubblesTakeANullOrSingleExtent() {
        // the null extent is skipped, the other bubbles share one extent
        ChartDataModel model = new ChartDataModel(new Object[][] {{1.0, 2.0, 3.0}, {2.0, 8.0, 4.0}, {null, 5.0, 5.0}});
        BubbleSeries series = new BubbleSeries(model, new MathAxisMapper(0, 4), new MathAxisMapper(0, 10));
        series.getPaintStyle().setBackground(RED);
        BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
        // Both bubbles with an extent leave red in the 3 by 3 square at their centres, while the
        // bubble at (1, 2) with a null extent leaves none.
        assertTrue(count(img, at(series, 2.0, 8.0), 1) > 0 && count(img, at(series, 3.0, 4.0), 1) > 0);
        assertEquals(0, count(img, at(series, 1.0, 2.0), 1));
    }

    @Test
    public void vectorsRunFromStartToEndWithAHead() {
        // (1,2) -> (3,8) and (2,8) -> (3,2)
        ChartDataModel model = new ChartDataModel(new Object[][] {{1.0, 2.0}, {2.0, 8.0}, {3.0, 3.0}, {8.0, 2.0}});
        VectorSeries series = new VectorSeries(model, new MathAxisMapper(0, 4), new MathAxisMapper(0, 10));
        series.getPaintStyle().setForeground(RED);
        series.getPaintStyle().setBackground(RED);
        BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
        // These are the midpoints of the two shafts: (2, 5) on the first vector and (2.5, 5) on
        // the second.
        assertTrue(count(img, at(series, 2.0, 5.0), 1) > 0);
        assertTrue(count(img, at(series, 2.5, 5.0), 1) > 0);
        // The arrow head at the end point adds red, so the 13 by 13 square around each end holds
        // more than twice the red pixels of the square around its start.
        assertTrue(count(img, at(series, 3.0, 8.0), 6) > 2 * count(img, at(series, 1.0, 2.0), 6));
        assertTrue(count(img, at(series, 3.0, 2.0), 6) > 2 * count(img, at(series, 2.0, 8.0), 6));
    }

    /** A 5 by 4 matrix with z = base + column + row, base at the bottom left to base + 7 at the top right. */
    static ChartDataModel matrix(double base) {
        // Row j, column i holds base + i + j. matrix(0) therefore runs from 0 to 7, and matrix(10)
        // from 10 to 17.
        Object[] rows = new Object[4];
        for (int j = 0; j < 4; j++) {
            Object[] row = new Object[5];
            for (int i = 0; i < 5; i++) row[i] = base + i + j;
            rows[j] = row;
        }
        // The grid of 4 row arrays goes in as the only element of the outer array handed to the
        // model.
        return new ChartDataModel(new Object[][] {rows});
    }

    /** Whether the legend beside the plot shows the colour (within tol per channel). */
    static boolean inLegend(BufferedImage img, Chart2D chart, Color c, int tol) {
        // Starts 5 pixels right of the projection area's right edge so that plot pixels are not
        // counted. The scan stops at the first pixel that matches.
        int from = (int) (chart.projector().getProjectionArea().getMaxX() + 5);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = from; x < img.getWidth(); x++)
                if (near(img.getRGB(x, y), c, tol)) return true;
        return false;
    }

    @Test
    public void surfaceColoursEachCellByItsValue() {
        SurfaceSeries series = new SurfaceSeries(matrix(0), new PlaneMapper2D());
        Color[] palette = {Color.BLUE, Color.GREEN, Color.RED};
        series.setColorPalette(palette);
        // The axes span 0 to 5 and 0 to 4, one unit per column and row, so the centre of cell (i,
        // j) is at (i + 0.5, j + 0.5).
        series.setAxis(new MathAxisMapper(0, 5), new MathAxisMapper(0, 4));
        Chart2D chart = chart(series.getXMapper(), series.getYMapper(), series);
        LabeledChart view = new LabeledChart(chart);
        view.setRightView(new ColorScaleLegend(chart));
        BufferedImage img = render(view);
        for (int j = 0; j < 4; j++)
            for (int i = 0; i < 5; i++) {
                // palette index (z - 0) / 7 * 2
                Color expected = palette[(int) ((i + j) / 7.0 * 2)];
                Point2D p = at(series, i + 0.5, j + 0.5);
                assertTrue(near(img.getRGB((int) p.x, (int) p.y), expected, 10), "cell " + i + "," + j);
            }
        // The legend must show both ends of the palette.
        assertTrue(inLegend(img, chart, Color.BLUE, 10) && inLegend(img, chart, Color.RED, 10));
    }

    @Test
    public void surfaceInterpolatesNeighbouringNanCells() {
        ChartDataModel model = matrix(0);
        // Row 1, columns 1 and 2 held 1 + 1 = 2 and 2 + 1 = 3.
        model.setValueAt(DataColumnType.KEY, 1, 1, Double.NaN);
        model.setValueAt(DataColumnType.KEY, 1, 2, Double.NaN);
        SurfaceSeries series = new SurfaceSeries(model, new PlaneMapper2D());
        // Interpolation runs when it is switched on. The preemptive 10 second limit makes a fill
        // that never finishes fail the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> series.setInterpolationEnabled(true));
        // both cells are filled from the values around them (2 and 3 before)
        for (int column = 1; column <= 2; column++) {
            double z = ((Number) model.getValueAt(DataColumnType.KEY, 1, column)).doubleValue();
            // A cell still holding NaN fails, because every comparison with NaN is false.
            assertTrue(z > 1 && z < 5, column + ": " + z);
        }
    }

    @Test
    public void surfaceLegendLabelsSpanTheValues() {
        // Values run from 10 to 17, and the two colours split that range into bands.
        SurfaceSeries series = new SurfaceSeries(matrix(10), new PlaneMapper2D());
        series.setColorPalette(new Color[] {Color.BLUE, Color.GREEN});
        series.setAxis(new MathAxisMapper(0, 5), new MathAxisMapper(0, 4));
        // The legend labels are formatted in the US locale set on the chart, so they use a dot as
        // the decimal separator.
        chart(series.getXMapper(), series.getYMapper(), series).setLocale(java.util.Locale.US);
        LegendEntry[] entries = series.createLegendEntries();
        // The first band starts at the minimum of 10 and ends at 13.50, halfway to 17. entries[0]
        // is not checked.
        assertEquals("10.00", entries[1].getLabel());
        assertEquals("13.50", entries[1].getEndLabel());
        assertEquals("17.00", entries[2].getEndLabel());
    }

    @Test
    public void contourBandsFollowTheValues() {
        // The whole grid is spread over the unit square on both axes, so (0.02, 0.02) lies by the
        // lowest value 0 and (0.98, 0.98) by the highest value 7.
        ContourSeries series = new ContourSeries(matrix(0), new MathAxisMapper(0, 1), new MathAxisMapper(0, 1));
        Chart2D chart = chart(series.getXMapper(), series.getYMapper(), series);
        LabeledChart view = new LabeledChart(chart);
        view.setRightView(new ColorScaleLegend(chart));
        BufferedImage img = render(view);
        Color[] palette = series.getColorPalette();
        Color low = palette[0], high = palette[palette.length - 1];
        assertTrue(near(img.getRGB((int) at(series, 0.02, 0.02).x, (int) at(series, 0.02, 0.02).y), low, 10));
        assertTrue(near(img.getRGB((int) at(series, 0.98, 0.98).x, (int) at(series, 0.98, 0.98).y), high, 10));
        // along the falling diagonal the value is about 3.5 everywhere: neither end colour
        Point2D mid = at(series, 0.5, 0.5);
        assertTrue(!near(img.getRGB((int) mid.x, (int) mid.y), low, 10) && !near(img.getRGB((int) mid.x, (int) mid.y), high, 10));
        // the legend spreads the palette over the bands between the levels
        assertTrue(inLegend(img, chart, low, 10) && inLegend(img, chart, high, 15));
    }

    @Test
    public void contourTakesASingleColourPalette() {
        ContourSeries series = new ContourSeries(matrix(0), new MathAxisMapper(0, 1), new MathAxisMapper(0, 1));
        // A palette of one colour must still fill every band.
        series.setColorPalette(new Color[] {RED});
        BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
        // every band, low or high, takes the one colour
        for (double v : new double[] {0.02, 0.98}) {
            Point2D p = at(series, v, v);
            assertTrue(near(img.getRGB((int) p.x, (int) p.y), RED, 10), "at " + v);
        }
    }

    @Test
    public void contourLevelsInValuesMatchNormalisedLevels() {
        ContourSeries byValue = new ContourSeries(matrix(10), new MathAxisMapper(0, 1), new MathAxisMapper(0, 1));
        // Normalised level n stands for 10 + 7n on the range 10 to 17: 0.25, 0.5 and 0.75 give
        // 11.75, 13.5 and 15.25. The two renders must therefore match pixel for pixel.
        byValue.setContourLevels(new double[] {11.75, 13.5, 15.25});
        ContourSeries byNorm = new ContourSeries(matrix(10), new MathAxisMapper(0, 1), new MathAxisMapper(0, 1));
        byNorm.setNormContourLevels(new double[] {0.25, 0.5, 0.75});
        BufferedImage a = render(chart(byValue.getXMapper(), byValue.getYMapper(), byValue));
        BufferedImage b = render(chart(byNorm.getXMapper(), byNorm.getYMapper(), byNorm));
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                assertEquals(b.getRGB(x, y), a.getRGB(x, y), x + "," + y);
    }

    @Test
    public void boxWhiskersSpanTheirValueToExtent() {
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"A", "B"});
        // top whiskers from the box top (VALUE) to the maximum (EXTENT), bottom ones from the box bottom to the minimum
        ChartDataModel top = new ChartDataModel(new Object[][] {{"A", "B"}, {6.0, 7.0}, {9.0, 8.0}});
        ChartDataModel bottom = new ChartDataModel(new Object[][] {{"A", "B"}, {4.0, 3.0}, {1.0, 2.0}});
        // Both boxes have a value of 5.
        ChartDataModel data = new ChartDataModel(new Object[][] {{"A", "B"}, {5.0, 5.0}});
        BoxWhiskerSeries series = new BoxWhiskerSeries(data, top, bottom, xm, new MathAxisMapper(0, 10));
        BufferedImage img = render(chart(xm, series.getYMapper(), series));
        // For A the top whisker runs from 6 to 9 and the bottom one from 4 to 1, so 7.5 and 2.5
        // lie on the whiskers. 5.0 lies between them, and 9.7 and 0.3 lie beyond their ends.
        assertTrue(dark(img, at(series, "A", 7.5)) && dark(img, at(series, "A", 2.5)));
        assertTrue(!dark(img, at(series, "A", 5.0)) && !dark(img, at(series, "A", 9.7)) && !dark(img, at(series, "A", 0.3)));
        // For B the whiskers run from 7 to 8 and from 3 to 2, so 8.7 and 1.3 lie just past their
        // ends.
        assertTrue(dark(img, at(series, "B", 7.5)) && dark(img, at(series, "B", 2.5)));
        assertTrue(!dark(img, at(series, "B", 5.0)) && !dark(img, at(series, "B", 8.7)) && !dark(img, at(series, "B", 1.3)));
    }
}
