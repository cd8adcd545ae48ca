/*
 * Tests PieSeries drawn alone on a Chart2D in a 400 by 400 image. Slices are checked at points
 * taken from the strategy's getSliceHalfPoint and projected to the screen. Labels are checked by
 * counting ink outside the pie's filled radius, or by comparing a render with labels switched off.
 * The outside-with-line layouter is run directly on two hand-built label entries over a 100 by 100
 * pixel projector.
 */
package lt.selmera.chart.chart2D.series;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class PieSeriesTest {

    /**
     * A square image puts the pie centre at pixel (200, 200).
     */
    static final int SIZE = 400;
    static final Color FILL = new Color(200, 30, 30);

    /** Slice 0 covers three quarters (0..270 degrees), slice 1 the last quarter. */
    static PieSeries pie() {
        // The values 3 and 1 give slices of 270 and 90 degrees.
        ChartDataModel model = new ChartDataModel(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE},
                new Object[][] {{"big", 3.0}, {"small", 1.0}});
        PieSeries series = new PieSeries(model);
        // The tests expect both slices to show this one colour.
        series.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, FILL);
        return series;
    }

    static BufferedImage render(PieSeries series) {
        Chart2D chart = new Chart2D();
        chart.addObject(series);
        ChartImageBuilder builder = new ChartImageBuilder(chart);
        builder.setSize(new Dimension(SIZE, SIZE));
        builder.render();
        return (BufferedImage) builder.getImage();
    }

    /** Screen point of slice {@code index} at model distance r from the center (before any label margin). */
    static Point2D at(PieSeries series, int index, double r) {
        // Takes the model point on the slice's middle angle at distance r from the centre and
        // projects it to the screen.
        return (Point2D) series.getProjector().project(series.getStrategy().getSliceHalfPoint(index, r));
    }

    static boolean isFill(BufferedImage img, Point2D p) {
        return isFill(img, (int) p.x, (int) p.y);
    }

    static boolean isFill(BufferedImage img, int x, int y) {
        Color c = new Color(img.getRGB(x, y));
        return Math.abs(c.getRed() - FILL.getRed()) < 40 && Math.abs(c.getGreen() - FILL.getGreen()) < 40
                && Math.abs(c.getBlue() - FILL.getBlue()) < 40;
    }

    static boolean isInk(int rgb) {
        Color c = new Color(rgb, true);
        // Visible pixels whose channels sum below 300, which excludes white (765). The fill would
        // pass that test with a sum of 260, so strongly red pixels (red over 150, green under 80)
        // are excluded to leave slice pixels out.
        return c.getAlpha() > 0 && c.getRed() + c.getGreen() + c.getBlue() < 300 && !(c.getRed() > 150 && c.getGreen() < 80);
    }

    /** Dark pixels (text, lines) left and right of the pie, beyond its filled extent on the center row. */
    static int[] inkBesidePie(BufferedImage img) {
        int cy = SIZE / 2, cx = SIZE / 2;
        int left = cx - 5; // clear of the slice edges meeting at the center
        while (left > 0 && isFill(img, left - 1, cy)) left--;
        // The pie's pixel radius plus a 4 pixel margin. For example, if the fill ends at x = 60, r
        // = 200 - 60 + 4 = 144.
        int r = cx - left + 4;
        int[] counts = new int[2];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (Math.hypot(x - cx, y - cy) > r && isInk(img.getRGB(x, y))) {
                    // Index 0 counts ink left of the centre column, index 1 ink right of it.
                    counts[x < cx ? 0 : 1]++;
                }
            }
        }
        return counts;
    }

    @Test
    public void drawsSlicesAndLabelsWithEachLayouterAndAlignment() {
        for (PieLabelsLayouters layouter : PieLabelsLayouters.values()) {
            // Labels off and inside labels accept HORIZONTAL and ROTATED, and the other layouters
            // take CIRCULAR and LEFT_RIGHT. alignmentIsCheckedAgainstTheLayouter tests the same
            // split.
            boolean inside = layouter == PieLabelsLayouters.LABELS_OFF || layouter == PieLabelsLayouters.LABELS_INSIDE;
            PieLabelAlignment[] alignments = inside
                    ? new PieLabelAlignment[] {PieLabelAlignment.HORIZONTAL, PieLabelAlignment.ROTATED}
                    : new PieLabelAlignment[] {PieLabelAlignment.CIRCULAR, PieLabelAlignment.LEFT_RIGHT};
            for (PieLabelAlignment alignment : alignments) {
                PieSeries series = pie();
                series.setLabelLayouter(layouter);
                series.setLabelAlignment(alignment);
                BufferedImage img = render(series);
                String what = layouter + " " + alignment;
                // a point a little off the center of each slice carries the slice colour
                assertTrue(isFill(img, at(series, 0, 0.1)), what + " slice 0");
                assertTrue(isFill(img, at(series, 1, 0.1)), what + " slice 1");
                int[] beside = inkBesidePie(img);
                if (inside) {
                    assertEquals(0, beside[0] + beside[1], what + " draws nothing outside the pie");
                } else {
                    // slice 0 is centred at 135 degrees, slice 1 at 315: one label on each side
                    assertTrue(beside[0] > 20 && beside[1] > 20, what + " labels beside the pie " + beside[0] + "/" + beside[1]);
                }
            }
        }
    }

    @Test
    public void insideLabelsAreDrawnInTheSlices() {
        PieSeries off = pie();
        off.setLabelLayouter(PieLabelsLayouters.LABELS_OFF);
        BufferedImage a = render(off);
        PieSeries in = pie();
        // pie() sets no layouter, so this render uses the default one, which draws its labels
        // inside the slices.
        BufferedImage b = render(in);
        int changed = 0;
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    changed++;
                    // Each pixel the labels change must lie on the pie in the render without
                    // labels, which keeps the labels within the slices.
                    assertTrue(isFill(a, x, y) || isInk(a.getRGB(x, y)), "label pixel outside the pie at " + x + "," + y);
                }
        assertTrue(changed > 50, "inside labels drawn: " + changed);
    }

    @Test
    public void innerRadiusLeavesAHole() {
        PieSeries series = pie();
        // The hole covers a quarter of the model radius, and the slices start at 0.25.
        series.setInnerRadius(0.25);
        series.setLabelLayouter(PieLabelsLayouters.LABELS_OFF);
        BufferedImage img = render(series);
        // A point just off the centre must show the plain white background.
        assertEquals(Color.WHITE.getRGB(), img.getRGB(SIZE / 2 + 5, SIZE / 2 + 5));
        assertTrue(isFill(img, at(series, 0, 0.4)));
        assertTrue(isFill(img, at(series, 1, 0.4)));
    }

    @Test
    public void startAngleTurnsThePie() {
        // a quarter pie: the slice sits where the start angle puts it
        PieSeries series = pie();
        series.setLabelLayouter(PieLabelsLayouters.LABELS_OFF);
        // Only 90 degrees are drawn, so the whole pie fills one quarter.
        series.setOverallAngle(90);
        BufferedImage img = render(series);
        // The pie centre sits at model point (0.5, 0.5). The pixels sampled below are 60 pixels
        // from it along both axes.
        Point2D c = (Point2D) series.getProjector().project(new Point2D(0.5, 0.5));
        int d = 60;
        // the first quarter: x right, y up on the screen (counter-clockwise angles)
        assertTrue(isFill(img, (int) c.x + d, (int) c.y - d));
        assertTrue(!isFill(img, (int) c.x - d, (int) c.y + d));
        series = pie();
        series.setLabelLayouter(PieLabelsLayouters.LABELS_OFF);
        series.setOverallAngle(90);
        // Starting at 180 degrees moves the quarter to the opposite side: left and down.
        series.setStartAngle(180);
        img = render(series);
        assertTrue(!isFill(img, (int) c.x + d, (int) c.y - d));
        assertTrue(isFill(img, (int) c.x - d, (int) c.y + d));
    }

    @Test
    public void alignmentIsCheckedAgainstTheLayouter() {
        PieSeries series = pie();
        assertEquals(PieLabelAlignment.HORIZONTAL, series.getLabelAlignment());
        // The default layouter rejects CIRCULAR but takes ROTATED. LABELS_OUTSIDE rejects ROTATED,
        // and LABELS_OFF has no layouter at all.
        assertThrows(IllegalArgumentException.class, () -> series.setLabelAlignment(PieLabelAlignment.CIRCULAR));
        series.setLabelAlignment(PieLabelAlignment.ROTATED);
        assertEquals(PieLabelAlignment.ROTATED, series.getLabelLayouter().getPieLabelAlignment());
        series.setLabelLayouter(PieLabelsLayouters.LABELS_OUTSIDE);
        assertThrows(IllegalArgumentException.class, () -> series.setLabelAlignment(PieLabelAlignment.ROTATED));
        assertNull(PieLabelsLayouters.LABELS_OFF.getLayouter());
    }

    /** First point of the straight leader of slice 0, as distance from the pie center in pixels. */
    static double leaderStart(double firstSliceAngle) {
        // Font metrics come from a 1 by 1 image's graphics, so the label sizes can be measured
        // without a render.
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics();
        SimpleProjector2D projector = new SimpleProjector2D();
        projector.setProjectionArea(new Rectangle2D(0, 0, 100, 100));
        // The projector is prepared once its area is set, so that projecting the centre below
        // gives the pixel point (50, 50).
        projector.prepare();
        Point2D center = new Point2D(0.5, 0.5);
        List<PieSliceLabelEntry> labels = new ArrayList<>();
        // Both entries share the centre and a radius of 0.4. Their angle arguments split the
        // circle at firstSliceAngle degrees.
        labels.add(new PieSliceLabelEntry("a", 0.4, 0, 0, 0, firstSliceAngle, center, fm, 0.1));
        labels.add(new PieSliceLabelEntry("b", 0.4, 0, 0, firstSliceAngle, 360 - firstSliceAngle, center, fm, 0.1));
        new PieLabelsOutsideWithLineLayouter().layout(labels, projector);
        // The first point of slice 0's leader line, compared with the projected centre, gives the
        // distance returned below in pixels.
        Point2D start = labels.get(0).getLine().getPoint(0);
        Point2D c = (Point2D) projector.project(center);
        return Math.hypot(start.x - c.x, start.y - c.y);
    }

    @Test
    public void leadersStartAtThePerimeterOnlyWhenASliceIsThin() {
        // radius 0.4 of a 100 pixel square is 40 pixels; the leader starts a sixth inside it
        assertEquals(40 - 40 / 6.0, leaderStart(180), 1.0);
        // With a first slice of 355 degrees the leader starts on the perimeter itself, 40 pixels
        // from the centre.
        assertEquals(40, leaderStart(355), 1.0);
    }
}
