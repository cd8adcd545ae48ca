/*
 * Renders charts off-screen into 400×300 images with ChartImageBuilder and reads single pixels at
 * data points, projected through the chart's or an axis's projector. One test places marker lines
 * and filled marker ranges on a 0..10 × 0..10 chart. The other splits the value axis with a break
 * line under every BreakLineStrategies value and checks each half and the gap between them.
 */
package lt.selmera.chart.chart2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.breakline.BreakLineStrategies;
import lt.selmera.chart.chart2D.breakline.ChartBreakLine;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;

/** Jobs 20 (axis break lines) and 21 (threshold lines and bands). */
public class AnnotationsTest {

    static final Color BAR = new Color(20, 60, 200);

    static BufferedImage render(Chart2D chart) {
        ChartImageBuilder b = new ChartImageBuilder(chart);
        b.setSize(new Dimension(400, 300));
        b.render();
        return (BufferedImage) b.getImage();
    }

    /**
     * Maps both values through their mappers, projects the point and rounds to the nearest pixel;
     * a point outside the image makes getRGB throw.
     */
    static Color at(BufferedImage img, Projector p, AxisMapper xm, Object x, AxisMapper ym, Object y) {
        Point2D pt = (Point2D) p.project(new Point2D(xm.map(x), ym.map(y)));
        return new Color(img.getRGB((int) Math.round(pt.x), (int) Math.round(pt.y)));
    }

    /**
     * Example: (220, 40, 40) passes; yellow (255, 255, 0) fails the green test, and grey (200,
     * 200, 200) fails the red-minus-blue test.
     */
    static boolean reddish(Color c) {
        return c.getRed() > 150 && c.getGreen() < 200 && c.getRed() - c.getBlue() > 40;
    }

    @Test
    void markerLinesAndRangesPaintAtTheirValues() {
        MathAxisMapper xm = new MathAxisMapper(0, 10), ym = new MathAxisMapper(0, 10);
        Chart2D chart = new Chart2D();
        Axis2DX x = new Axis2DX(xm);
        Axis2DY y = new Axis2DY(ym);
        chart.setXAxis(x);
        chart.setYAxis(y);
        HorizontalMarkerLine h = new HorizontalMarkerLine(y);
        h.setLevel(6.0);
        VerticalMarkerLine v = new VerticalMarkerLine(x);
        v.setLevel(3.0);
        HorizontalMarkerRange hr = new HorizontalMarkerRange(y);
        hr.setRange(1.0, 2.0);
        VerticalMarkerRange vr = new VerticalMarkerRange(x);
        vr.setRange(7.0, 9.0);
        // a band is bounded by two lines; with a background it is also filled (see-through)
        hr.getPaintStyle().setBackground(Color.yellow);
        vr.getPaintStyle().setBackground(Color.yellow);
        chart.addObject(h);
        chart.addObject(v);
        chart.addObject(hr);
        chart.addObject(vr);
        BufferedImage img = render(chart);
        Projector p = chart.projector();

        // (5, 6) lies only on the horizontal line and (3, 4) only on the vertical one. (5, 4) is
        // off every line and outside both bands (y 1..2, x 7..9), so it stays white.
        assertTrue(reddish(at(img, p, xm, 5.0, ym, 6.0)), "horizontal line at 6");
        assertTrue(reddish(at(img, p, xm, 3.0, ym, 4.0)), "vertical line at 3");
        assertEquals(Color.white, at(img, p, xm, 5.0, ym, 4.0));
        // y = 1 is the lower limit of the horizontal band and x = 9 the right limit of the
        // vertical one.
        assertTrue(reddish(at(img, p, xm, 5.0, ym, 1.0)), "lower limit of the band");
        assertTrue(reddish(at(img, p, xm, 9.0, ym, 5.0)), "right limit of the band");
        // bands are filled see-through between their limits, and only there
        Color band = at(img, p, xm, 5.0, ym, 1.5);
        assertTrue(band.getBlue() < 240 && band.getRed() > 240 && band.getGreen() > 240, band.toString());
        // (8, 5) is inside the vertical band only, so both bands must produce the same colour. The
        // next two points sit just outside each band and must stay white.
        assertEquals(band, at(img, p, xm, 8.0, ym, 5.0));
        assertEquals(Color.white, at(img, p, xm, 5.0, ym, 2.5));
        assertEquals(Color.white, at(img, p, xm, 6.5, ym, 5.0));
    }

    @Test
    void breakLineSplitsTheValueAxisForEachStrategy() throws Exception {
        // A fresh chart is built for each strategy, because setting a break line changes the
        // chart's Y axes; afterwards getYAxes holds two.
        for (BreakLineStrategies strategy : BreakLineStrategies.values()) {
            LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"a", "b"});
            MathAxisMapper ym = new MathAxisMapper(0, 100);
            Chart2D chart = new Chart2D();
            Axis2DY y = new Axis2DY(ym);
            chart.setXAxis(new Axis2DX(xm));
            chart.setYAxis(y);
            chart.addObject(new Grid(xm, ym));
            BarSeries bars = new BarSeries(new ChartDataModel(new Object[][] {{"a", "b"}, {10.0, 95.0}}), xm, ym);
            bars.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, BAR);
            chart.addObject(bars);
            // Breaks the 0..100 axis between 20 and 80, so bar a (10) lies wholly in the lower
            // half and bar b (95) reaches into the upper half.
            ChartBreakLine brk = new ChartBreakLine(y, 20, 80);
            brk.setStrategy(strategy);
            chart.setBreakLine(brk);
            assertEquals(brk, chart.getBreakLine());
            Axis2DY[] axes = {(Axis2DY) chart.getYAxes()[0], (Axis2DY) chart.getYAxes()[1]};
            BufferedImage img = render(chart);

            // lower axis 0..20 holds bar a up to 10, upper axis 80..100 holds bar b up to 95
            Axis2DY lower = ((MathAxisMapper) axes[0].getMapper()).getRange().getMaximum() <= 20 ? axes[0] : axes[1];
            Axis2DY upper = lower == axes[0] ? axes[1] : axes[0];
            Projector pl = lower.getProjector(), pu = upper.getProjector();
            // Bar a at 5 and bar b at 90 and 15 must be bar colour, while a at 12.5 lies above its
            // top of 10 but still below the break, so it must be white.
            assertEquals(BAR, at(img, pl, xm, "a", lower.getMapper(), 5.0), strategy.toString());
            assertEquals(BAR, at(img, pu, xm, "b", upper.getMapper(), 90.0), strategy.toString());
            assertEquals(BAR, at(img, pl, xm, "b", lower.getMapper(), 15.0), strategy.toString());
            assertEquals(Color.white, at(img, pl, xm, "a", lower.getMapper(), 12.5), strategy.toString());
            // the gap between the two halves is painted over across the bar of b
            Point2D top = (Point2D) pl.project(new Point2D(xm.map("b"), lower.getMapper().map(20.0)));
            Point2D bottom = (Point2D) pu.project(new Point2D(xm.map("b"), upper.getMapper().map(80.0)));
            assertTrue(top.y - bottom.y > 5, strategy + " no gap " + top + " " + bottom);
            int mid = (int) ((top.y + bottom.y) / 2);
            assertNotEquals(BAR.getRGB(), img.getRGB((int) top.x, mid), strategy.toString());
        }
    }

}
