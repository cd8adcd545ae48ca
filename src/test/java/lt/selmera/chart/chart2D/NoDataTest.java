/*
 * Renders views into 300×300 images and classifies pixels in boxes as near-black, near-white or
 * other. One test checks that an EmptyChart draws its message in the middle and leaves a corner
 * white. The other checks that a bar with a null value, when nulls are shown, is drawn as a
 * hatched strip.
 */
package lt.selmera.chart.chart2D;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.util.EmptyChart;
import lt.selmera.math.geom.Point2D;

/** Job 4: the "no data" placeholders. */
public class NoDataTest {

    static BufferedImage render(View view) {
        ChartImageBuilder b = new ChartImageBuilder(view);
        b.setSize(new Dimension(300, 300));
        b.render();
        return (BufferedImage) b.getImage();
    }

    /** Counts pixels that are nearly black and nearly white in a box. */
    static int[] blackWhite(BufferedImage img, int x0, int y0, int x1, int y1) {
        // Slot 0 counts near-black pixels (channel sum < 100), slot 1 near-white ones (sum > 700)
        // and slot 2 the rest. For example (128, 128, 128) sums to 384 and goes to slot 2. The
        // ends x1 and y1 are exclusive.
        int[] n = new int[3];
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                Color c = new Color(img.getRGB(x, y));
                int sum = c.getRed() + c.getGreen() + c.getBlue();
                n[sum < 100 ? 0 : sum > 700 ? 1 : 2]++;
            }
        }
        return n;
    }

    @Test
    void emptyChartShowsItsMessage() {
        EmptyChart chart = new EmptyChart();
        chart.setNoData("Nothing to show here");
        BufferedImage img = render(chart);
        // A 140×20 box around the centre (150, 150). Dark and mid-tone pixels are counted
        // together, so antialiased text edges count too.
        int[] middle = blackWhite(img, 80, 140, 220, 160);
        assertTrue(middle[2] + middle[0] > 30, "message text in the middle");
        // The top-left 40×40 corner must have only near-white pixels.
        int[] corner = blackWhite(img, 0, 0, 40, 40);
        assertTrue(corner[0] + corner[2] == 0);
    }

    @Test
    void barWithoutValueGetsTheNoDataStrip() {
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"a", "b", "c"});
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Chart2D chart = new Chart2D();
        chart.setXAxis(new Axis2DX(xm));
        chart.setYAxis(new Axis2DY(ym));
        BarSeries s = new BarSeries(new ChartDataModel(new Object[][] {{"a", "b", "c"}, {5.0, null, 5.0}}), xm, ym);
        s.setShowNullValues(true);
        chart.addObject(s);
        BufferedImage img = render(chart);
        // the strip of b runs over the whole value axis, hatched black on white (the "noData" style)
        Point2D top = (Point2D) chart.projector().project(new Point2D(xm.map("b"), 0.9));
        Point2D low = (Point2D) chart.projector().project(new Point2D(xm.map("b"), 0.1));
        // A 16×16 box (256 pixels) around each point must hold more than 20 near-black and more
        // than 20 near-white pixels.
        int[] upper = blackWhite(img, (int) top.x - 8, (int) top.y - 8, (int) top.x + 8, (int) top.y + 8);
        assertTrue(upper[0] > 20 && upper[1] > 20, "hatched " + upper[0] + "/" + upper[1]);
        int[] lower = blackWhite(img, (int) low.x - 8, (int) low.y - 8, (int) low.x + 8, (int) low.y + 8);
        assertTrue(lower[0] > 20 && lower[1] > 20);
    }
}
