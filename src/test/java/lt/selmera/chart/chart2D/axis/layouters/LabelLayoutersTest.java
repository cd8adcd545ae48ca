/*
 * One test renders a grouped axis with MultiLevelLabelLayouter and checks that month, quarter and
 * year labels are painted in stacked, non-overlapping rows. The other two drive
 * DefaultLinearLabelLayouter directly with hand-made labels and read which array entries it leaves
 * non-null.
 */
package lt.selmera.chart.chart2D.axis.layouters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.mapper.AxisMappersTest;
import lt.selmera.chart.mapper.GroupedLabelsAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.math.geom.Rectangle2D;

/** Job 18 (grouped, multi-level labels) and the label rules the axes rest on. */
public class LabelLayoutersTest {

    /**
     * True when any pixel in the label bounds has a channel sum below 300; for example (100, 100,
     * 99) sums to 299 and counts. Bounds reaching past the image make getRGB throw.
     */
    static boolean ink(BufferedImage img, Rectangle2D r) {
        for (int x = (int) r.x; x < r.x + r.width; x++) {
            for (int y = (int) r.y; y < r.y + r.height; y++) {
                int rgb = img.getRGB(x, y);
                if (((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255) < 300) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void groupedLabelsAreDrawnOneRowPerLevel() throws Exception {
        GroupedLabelsAxisMapper xm = new GroupedLabelsAxisMapper(AxisMappersTest.year());
        Axis2DX x = new Axis2DX(xm);
        x.getLabelSettings().setLabelLayouter(new MultiLevelLabelLayouter());
        Chart2D chart = new Chart2D();
        chart.setXAxis(x);
        chart.setYAxis(new Axis2DY(new MathAxisMapper(0, 10)));
        chart.addObject(new BarSeries(new ChartDataModel(new Object[][] {
                {"Jan", "Feb", "Mar", "Apr", "May"}, {1.0, 2.0, 3.0, 4.0, 5.0}}), xm, chart.getYAxes()[0].getMapper()));
        ChartImageBuilder b = new ChartImageBuilder(chart);
        b.setSize(new Dimension(500, 300));
        b.render();
        BufferedImage img = (BufferedImage) b.getImage();

        Map<String, Rectangle2D> shown = new HashMap<>();
        // Entries can be null and are skipped; the map keeps the bounds of each shown text.
        for (AbstractAxisLabel l : x.getVisibleLabels()) {
            if (l != null) {
                shown.put(l.getText(), l.getBounds());
            }
        }
        for (String s : new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Q1", "Q2", "2024"}) {
            assertNotNull(shown.get(s), s + " missing from " + shown.keySet());
            assertTrue(ink(img, shown.get(s)), s + " not painted");
        }
        // months next to the axis, quarters below them, the year below those; rows do not overlap
        Rectangle2D jan = shown.get("Jan"), q1 = shown.get("Q1"), year = shown.get("2024");
        // Labels of one level share a top edge, within half a pixel.
        assertEquals(jan.y, shown.get("May").y, 0.5);
        assertEquals(q1.y, shown.get("Q2").y, 0.5);
        assertTrue(q1.y >= jan.y + jan.height, jan + " / " + q1);
        assertTrue(year.y >= q1.y + q1.height, q1 + " / " + year);
        // each group label is centred under its group: Q1 under Jan..Mar, Q2 under Apr..May
        assertTrue(q1.getCenterX() > jan.getCenterX() && q1.getCenterX() < shown.get("Mar").getCenterX());
        assertTrue(shown.get("Q2").getCenterX() > shown.get("Apr").getCenterX());
    }

    /**
     * A level-1 label 14 px high at y = 0.
     */
    static AxisLabel label(double x, double w) {
        return label(1, x, 0, w);
    }

    static AxisLabel label(int level, double x, double y, double w) {
        return new AxisLabel(level, new Rectangle2D(x, y, w, 14), new Font("Dialog", Font.PLAIN, 12), "label", null, null,
                Orientation.HORIZONTAL, 0, false);
    }

    @Test
    void horizontalLabelEndsAtItsRightEdge() {
        // a wide label that starts before the visible range but mostly lies in it stays
        AxisLabel partly = label(60, 80);
        assertEquals(140, partly.endPos(), 1e-9);
        AbstractAxisLabel[] labels = {partly, label(500, 40), label(10, 40)};
        DefaultLinearLabelLayouter layouter = new DefaultLinearLabelLayouter();
        layouter.setVisibleRange(100, 400);
        layouter.layout(labels);
        int kept = 0;
        for (AbstractAxisLabel l : labels) {
            if (l != null) {
                kept++;
                assertEquals(60, l.startPos(), 1e-9);
            }
        }
        // Dropped labels are set to null in the array, so counting non-null entries shows what was
        // kept.
        assertEquals(1, kept);
        // the preferred width follows the labels of the latest call
        layouter.prepare(new AbstractAxisLabel[] {label(0, 80)});
        layouter.prepare(new AbstractAxisLabel[] {label(0, 30)});
        assertEquals(30, layouter.getPreferredWidth(), 1e-9);
    }

    @Test
    void levelsWhoseLabelsFitAreKept() {
        // six quarter labels that fit side by side do not push the year level out
        AbstractAxisLabel[] labels = new AbstractAxisLabel[7];
        for (int i = 0; i < 6; i++) {
            labels[i] = label(2, i * 60, 20, 40);
        }
        labels[6] = label(3, 150, 40, 40);
        DefaultLinearLabelLayouter layouter = new DefaultLinearLabelLayouter();
        layouter.setVisibleRange(0, 400);
        layouter.layout(labels);
        for (AbstractAxisLabel l : labels) {
            // None of the seven entries may be nulled.
            assertNotNull(l);
        }
    }
}
