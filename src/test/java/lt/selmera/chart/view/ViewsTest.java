/*
 * Renders composed views to images and checks where each part landed, using the bounds the views
 * hold after rendering. chart builds two bars, both at 9 on a 0 to 10 scale, in a given colour;
 * render draws any View at a given size. count tallies the pixels in a rectangle that equal a
 * colour or, when the colour is null, are dark enough to be text. The tests cover LabeledChart,
 * DecoratedView with a border, label and colour scale, ViewGrid, ViewGridIndexed, SimpleChart
 * overlays and LabelView alignment.
 */
package lt.selmera.chart.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.legend.ColorScaleLegend;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/** Job 3: composing views around and beside charts. */
public class ViewsTest {

    /**
     * Matched exactly by count, so blended edge pixels of a bar are not counted.
     */
    static final Color RED = new Color(220, 0, 0), BLUE = new Color(0, 0, 220);

    static Chart2D chart(Color color) {
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"a", "b"});
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Chart2D chart = new Chart2D();
        chart.setXAxis(new Axis2DX(xm));
        chart.setYAxis(new Axis2DY(ym));
        // Both values are 9 of 10, so the bars are tall enough for the counts of over 1000 pixels.
        BarSeries s = new BarSeries(new ChartDataModel(new Object[][] {{"a", "b"}, {9.0, 9.0}}), xm, ym);
        s.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, color);
        chart.addObject(s);
        return chart;
    }

    static BufferedImage render(View view, int w, int h) {
        ChartImageBuilder b = new ChartImageBuilder(view);
        b.setSize(new Dimension(w, h));
        b.render();
        return (BufferedImage) b.getImage();
    }

    static int count(BufferedImage img, Rectangle2D r, Color c) {
        int n = 0;
        // The loops stop at the image's right and bottom edges, so rectangles reaching past the
        // image are cut there.
        for (int x = (int) r.x; x < r.x + r.width && x < img.getWidth(); x++) {
            for (int y = (int) r.y; y < r.y + r.height && y < img.getHeight(); y++) {
                Color p = new Color(img.getRGB(x, y));
                // With a null colour, a channel sum under 300 counts as dark: (100,90,100) sums to
                // 290 and counts, while mid grey (128,128,128) sums to 384 and does not.
                if (c == null ? p.getRed() + p.getGreen() + p.getBlue() < 300 : p.equals(c)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void labeledChartPlacesTitleNotesAndLegendAroundTheChart() {
        Chart2D chart = chart(BLUE);
        LabeledChart labeled = new LabeledChart(chart);
        labeled.setTitle("Title");
        labeled.setHeader("Header");
        labeled.setFooter("Footer");
        labeled.setLeftNote("Note");
        Legend legend = new Legend(chart);
        labeled.setRightView(legend);
        BufferedImage img = render(labeled, 500, 400);

        // Bounds are read after rendering, once the views have been laid out.
        Rectangle2D c = chart.getBounds(), t = labeled.getTitleView().getBounds(), l = legend.getBounds();
        assertTrue(t.y + t.height <= c.y && count(img, t, null) > 20, "title above the chart " + t + " " + c);
        assertTrue(l.x >= c.x + c.width && count(img, l, BLUE) > 20, "legend right of the chart " + l + " " + c);
        assertTrue(count(img, c, BLUE) > 1000, "bars");
        // The strips below, left of and above the chart are built from the chart and title bounds;
        // e.g. a chart ending at y 350 leaves a 50 px strip below in the 400 px image.
        Rectangle2D below = new Rectangle2D(c.x, c.y + c.height, c.width, 400 - c.y - c.height);
        Rectangle2D left = new Rectangle2D(0, c.y, c.x, c.height);
        Rectangle2D above = new Rectangle2D(c.x, t.y + t.height, c.width, c.y - t.y - t.height);
        assertTrue(count(img, below, null) > 20, "footer");
        assertTrue(count(img, left, null) > 20, "left note");
        assertTrue(count(img, above, null) > 20, "header");
    }

    @Test
    void decoratedViewWithBorderLabelAndColorScale() {
        Chart2D chart = chart(RED);
        // The border wraps the chart, and the DecoratedView wraps the border, so the label and the
        // scale are placed around the border's bounds.
        LineBorderDecorator border = new LineBorderDecorator(chart);
        border.style.setForeground(Color.green);
        DecoratedView<?> view = new DecoratedView<>(border);
        LabelView<?> label = new LabelView<>("Label on top");
        view.setTopView(label);
        ColorScaleLegend scale = new ColorScaleLegend();
        scale.addEntry("low", new LegendBoxSymbol(Color.yellow));
        scale.addEntry("high", new LegendBoxSymbol(BLUE));
        view.setBottomView(scale);
        BufferedImage img = render(view, 400, 400);

        Rectangle2D b = border.getBounds();
        // The middle of the left edge and the middle of the bottom row must both be the exact
        // green of the line.
        assertEquals(Color.green, new Color(img.getRGB((int) b.x, (int) (b.y + b.height / 2))));
        assertEquals(Color.green, new Color(img.getRGB((int) (b.x + b.width / 2), (int) (b.y + b.height - 1))));
        assertTrue(count(img, label.getBounds(), null) > 20, "label");
        assertTrue(label.getBounds().y + label.getBounds().height <= b.y);
        Rectangle2D s = scale.getBounds();
        assertTrue(s.y >= b.y + b.height, s + " " + b);
        assertTrue(count(img, s, Color.yellow) > 10 && count(img, s, BLUE) > 10, "colour scale " + s);
    }

    @Test
    void emptyColorScaleBelowTheChart() {
        Chart2D chart = chart(RED);
        DecoratedView<?> view = new DecoratedView<>(chart);
        // A colour scale with no entries must still let the chart draw its bars.
        view.setBottomView(new ColorScaleLegend());
        BufferedImage img = render(view, 400, 300);
        assertTrue(count(img, chart.getBounds(), RED) > 1000);
    }

    @Test
    void gridsPlaceChartsInTheirCells() {
        // In a 2 by 1 grid at 600x300, the first view added must show only in the left half and
        // the second only in the right.
        ViewGrid grid = new ViewGrid(2, 1);
        grid.addView(chart(RED));
        grid.addView(chart(BLUE));
        BufferedImage img = render(grid, 600, 300);
        Rectangle2D leftHalf = new Rectangle2D(0, 0, 300, 300), rightHalf = new Rectangle2D(300, 0, 300, 300);
        assertTrue(count(img, leftHalf, RED) > 1000 && count(img, leftHalf, BLUE) == 0);
        assertTrue(count(img, rightHalf, BLUE) > 1000 && count(img, rightHalf, RED) == 0);

        ViewGridIndexed indexed = new ViewGridIndexed(2, 2);
        // One view at cell (1, 1) of 600x600 must show only in the lower right quarter; the two
        // empty rectangles cover the rest of the image.
        indexed.addView(chart(BLUE), 1, 1);
        img = render(indexed, 600, 600);
        assertTrue(count(img, new Rectangle2D(300, 300, 300, 300), BLUE) > 1000);
        assertEquals(0, count(img, new Rectangle2D(0, 0, 600, 300), BLUE) + count(img, new Rectangle2D(0, 300, 300, 300), BLUE));

        Chart2D main = chart(BLUE);
        SimpleChart simple = new SimpleChart(main);
        LabelView<?> overlay = new LabelView<>("Overlay");
        // The overlay label is added over the main chart; it must show dark text and stay narrower
        // than the 400 px image.
        simple.addView(overlay);
        img = render(simple, 400, 300);
        assertTrue(count(img, main.getBounds(), BLUE) > 1000);
        assertTrue(count(img, overlay.getBounds(), null) > 10, "overlay label " + overlay.getBounds());
        assertFalse(overlay.getBounds().width >= 400);
    }

    @Test
    void htmlLabelFollowsItsVerticalAlignment() {
        // Centred by default, the HTML label's text falls in rows 80 to 119 of the 200 px image;
        // after BOTTOM it must fall in the last 40 rows.
        LabelView<?> label = new LabelView<>("<html><b>Title</b></html>");
        BufferedImage img = render(label, 300, 200);
        assertTrue(count(img, new Rectangle2D(0, 80, 300, 40), null) > 10, "centred");
        label.setVerticalAlignment(Alignment.BOTTOM);
        img = render(label, 300, 200);
        assertTrue(count(img, new Rectangle2D(0, 160, 300, 40), null) > 10, "at the bottom");
    }

    @Test
    void gridsResizeAndWeighTheirCells() {
        ViewGrid grid = new ViewGrid(2, 1);
        grid.addView(chart(RED));
        Chart2D blue = chart(BLUE);
        grid.addView(blue);
        // one column would drop the blue chart
        assertThrows(IllegalArgumentException.class, () -> grid.setGridSize(1, 1));
        // a wider first column leaves the last cell ending at the grid's right edge
        grid.setColumnWeight(0, 2);
        render(grid, 600, 300);
        // The 1 px tolerance allows for rounding when 600 px is split by weights 2 and 1 into 400
        // and 200.
        assertEquals(grid.getBounds().getMaxX(), blue.getBounds().getMaxX(), 1);
        ViewGridIndexed indexed = new ViewGridIndexed(2, 1);
        Chart2D indexedBlue = chart(BLUE);
        indexed.addView(indexedBlue, 1, 0);
        indexed.setColumnWeight(0, 2);
        render(indexed, 600, 300);
        assertEquals(indexed.getBounds().getMaxX(), indexedBlue.getBounds().getMaxX(), 1);

        // fewer rows but more columns
        ViewGrid column = new ViewGrid(1, 2);
        column.addView(chart(RED));
        column.setGridSize(1, 2);
        BufferedImage img = render(column, 600, 300);
        assertTrue(count(img, new Rectangle2D(0, 0, 300, 300), RED) > 1000);
    }
}
