/*
 * Renders stock and radar series into images and checks pixel colours at points computed through
 * the same mappers and projectors the chart uses, so each assertion ties a data value to a place
 * in the picture. The stock test relies on the at, chart and render helpers of LineSeriesTest. The
 * radar test builds its own polar chart from a grid, an axis set and the series. A third test
 * checks PolarProjector and RadarMapper arithmetic directly, without drawing, and the static
 * helpers at the end classify a pixel as series fill (blue) or grid line (grey).
 */
package lt.selmera.chart.chart2D.series;

import static lt.selmera.chart.chart2D.series.LineSeriesTest.at;
import static lt.selmera.chart.chart2D.series.LineSeriesTest.chart;
import static lt.selmera.chart.chart2D.series.LineSeriesTest.render;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.GridCircle;
import lt.selmera.chart.chart2D.GridRegularPolygon;
import lt.selmera.chart.chart2D.axis.RadarAxisSet;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.PolarProjector;
import lt.selmera.chart.engine.AbstractGrid;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.RadarMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;

public class StockRadarSeriesTest {

    /**
     * A pixel counts as drawn when its three channels sum to under 600 of a possible 765, so
     * near-white pixels count as empty; the point is truncated, not rounded, to a pixel.
     */
    static boolean ink(BufferedImage img, Point2D p) {
        Color c = new Color(img.getRGB((int) p.x, (int) p.y));
        return c.getRed() + c.getGreen() + c.getBlue() < 600;
    }

    @Test
    public void eachStockStrategyDrawsHighLowAndTicks() {
        // key, high, low, open, close: up, down, up
        Object[][] data = {{1.0, 2.0, 3.0}, {9.0, 8.0, 7.0}, {5.0, 4.0, 3.0}, {6.0, 7.0, 4.0}, {8.0, 5.0, 6.0}};
        // A new series and chart per strategy keep earlier drawings out of each image.
        for (StockStrategies strategy : StockStrategies.values()) {
            StockSeries series = new StockSeries(new ChartDataModel(data), new MathAxisMapper(0, 4), new MathAxisMapper(0, 10));
            series.setStrategy(strategy);
            BufferedImage img = render(chart(series.getXMapper(), series.getYMapper(), series));
            // Every strategy except the high-low one is expected to draw a close tick, probed 0.15
            // right of the key at the close value.
            boolean ticks = strategy != StockStrategies.QUOTE_HL_STRATEGY;
            for (int i = 0; i < 3; i++) {
                double key = (Double) data[0][i], high = (Double) data[1][i], low = (Double) data[2][i];
                double open = (Double) data[3][i], close = (Double) data[4][i];
                String what = strategy + " quote " + i;
                // Probing 0.2 inside the high and low and 0.5 beyond them checks that the vertical
                // line ends near its data values on the 0..10 axis.
                assertTrue(ink(img, at(series, key, high - 0.2)), what + " high");
                assertTrue(ink(img, at(series, key, low + 0.2)), what + " low");
                assertTrue(!ink(img, at(series, key, high + 0.5)), what + " above high");
                assertTrue(!ink(img, at(series, key, low - 0.5)), what + " below low");
                Point2D right = at(series, key + 0.15, close);
                assertEquals(ticks, ink(img, right), what + " close tick");
                Point2D left = at(series, key - 0.15, open);
                // Only OHLC and candle mark the open, so for the other strategies the point 0.15
                // left of the key at the open value must stay empty.
                boolean openMark = strategy == StockStrategies.QUOTE_OHLC_STRATEGY || strategy == StockStrategies.QUOTE_CANDLE_STRATEGY;
                assertEquals(openMark, ink(img, left), what + " open tick");
            }
            // Key 2 is quote 1, with open 7 and close 5, so the probe at value 6, 0.1 right of the
            // key, lands inside that falling body and must show ink.
            if (strategy == StockStrategies.QUOTE_CANDLE_STRATEGY) {
                // the falling candle is filled, the rising ones are not
                assertTrue(ink(img, at(series, 2.1, 6.0)));
                // Key 1 is quote 0, with open 6 and close 8; value 7 lies inside its rising body,
                // which must show no ink there.
                assertTrue(!ink(img, at(series, 1.1, 7.0)));
            }
        }
    }

    /** Radar: four axes from 0 to 10; the polygon reaches 10 on axes 0 and 2, 5 on axes 1 and 3. */
    @Test
    public void eachRadarStrategyAndGridDraws() {
        for (RadarStrategies strategy : RadarStrategies.values()) {
            for (boolean circle : new boolean[] {true, false}) {
                // Each pairing of strategy and grid shape gets a fresh mapper, chart and grid,
                // each over a 0..10 axis split into four spokes.
                RadarMapper mapper = new RadarMapper(new MathAxisMapper(0, 10));
                mapper.setAxisCount(4);
                Chart2D chart = new Chart2D(new PolarProjector());
                AbstractGrid grid = circle ? new GridCircle(new PlaneMapper2D(), mapper, mapper)
                        : new GridRegularPolygon(new PlaneMapper2D(), mapper, mapper);
                chart.addObject(grid);
                chart.addObject(new RadarAxisSet(mapper));
                // The polar strategy reads explicit angles a quarter turn apart, so its points
                // fall on the same four spokes as the plain data.
                ChartDataModel model = strategy == RadarStrategies.POLAR_RADAR_STRATEGY
                        // angle in radians, value
                        ? new ChartDataModel(new Object[][] {{0.0, Math.PI / 2, Math.PI, 3 * Math.PI / 2}, {10.0, 5.0, 10.0, 5.0}})
                        : new ChartDataModel(new Object[][] {{10.0, 5.0, 10.0, 5.0}});
                RadarSeries series = new RadarSeries(mapper, model);
                if (strategy != RadarStrategies.RADAR_STRATEGY) {
                    series.setStrategy(strategy); // the plain radar is the default
                }
                // A blue fill sets the polygon apart from the grey grid lines, as the blue and
                // grey helpers require.
                series.getPaintStyle().setBackground(new Color(30, 60, 220));
                chart.addObject(series);
                BufferedImage img = render(chart);
                String what = strategy + (circle ? " circle" : " polygon");
                PolarProjector p = (PolarProjector) chart.projector();
                for (int axis = 0; axis < 4; axis++) {
                    // Probing 1.5 below the polygon's reach (8.5 on even axes, 3.5 on odd ones)
                    // must hit the fill; 7.5 on an odd axis lies past its 5 and must not.
                    double max = axis % 2 == 0 ? 10 : 5;
                    assertTrue(blue(img, p.project(mapper.mapAxis(axis, max - 1.5))), what + " inside on axis " + axis);
                    if (axis % 2 == 1) {
                        assertTrue(!blue(img, p.project(mapper.mapAxis(axis, 7.5))), what + " outside on axis " + axis);
                    }
                }
                // the outer ring between axes: on the circle, not on the polygon's straight edge
                GeneralPoint ring = p.project(new PolarPoint(Math.PI / 4 + Math.PI / 2, 0.4));
                // Between two spokes the regular polygon's edge is a chord whose midpoint lies at
                // 0.4 times cos(pi/4), about 0.283, while the circle stays at radius 0.4, the
                // radius the test takes for the outer ring.
                GeneralPoint edge = p.project(new PolarPoint(Math.PI / 4 + Math.PI / 2, 0.4 * Math.cos(Math.PI / 4)));
                // So the ring probe is grey only for the circular grid, and the edge probe is
                // checked only for the polygon.
                assertEquals(circle, grey(img, ring), what + " ring");
                if (!circle) {
                    assertTrue(grey(img, edge), what + " edge");
                }
            }
        }
    }

    /** A rectangle spans radius (x) and angle (y); a reused result point gets the axis position. */
    @Test
    public void polarGeometryProjectsRectanglesAndFillsTheResultPoint() {
        PolarProjector p = new PolarProjector();
        p.setProjectionArea(new lt.selmera.math.geom.Rectangle2D(0, 0, 200, 200));
        // The rectangle's x span is radius 0.1 to 0.4 and its y span is angle 0 to pi/2, so the
        // corner at index 2 is expected at angle pi/2, radius 0.4.
        lt.selmera.math.geom.Polygon2D polygon = p.project(new lt.selmera.math.geom.Rectangle2D(0.1, 0, 0.3, Math.PI / 2));
        GeneralPoint corner = p.project(new PolarPoint(Math.PI / 2, 0.4));
        assertEquals(4, polygon.size());
        assertEquals(corner.getX(), polygon.getPoint(2).x, 1e-9);
        assertEquals(corner.getY(), polygon.getPoint(2).y, 1e-9);

        RadarMapper mapper = new RadarMapper(new MathAxisMapper(0, 10));
        mapper.setAxisCount(4);
        PolarPoint result = new PolarPoint();
        // The three-argument form must return the point it was given, and the test expects 0.5
        // there to land where 5.0 lands with the two-argument form on the 0..10 axis.
        assertTrue(result == mapper.mapAxis(1, 0.5, result));
        assertEquals(mapper.mapAxis(1, 5.0).getAngle(), result.getAngle(), 1e-9);
        assertEquals(mapper.mapAxis(1, 5.0).getRadius(), result.getRadius(), 1e-9);
    }

    static boolean blue(BufferedImage img, GeneralPoint p) {
        Color c = new Color(img.getRGB((int) p.getX(), (int) p.getY()));
        // Blue exceeding red by more than 50 separates the series fill (red 30, blue 220) from
        // grey and white pixels.
        return c.getBlue() - c.getRed() > 50;
    }

    /** A grid line pixel, or one next to it. */
    static boolean grey(BufferedImage img, GeneralPoint p) {
        // Checks the 3x3 block around the point, so a one-pixel line missed by truncation still
        // counts.
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++) {
                Color c = new Color(img.getRGB((int) p.getX() + dx, (int) p.getY() + dy));
                // A pixel below 235 in red whose red and blue differ by less than 20 counts as
                // grey, which rules out the blue fill.
                if (c.getRed() < 235 && Math.abs(c.getRed() - c.getBlue()) < 20) return true;
            }
        return false;
    }
}
