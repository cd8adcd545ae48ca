/*
 * Renders 3D charts of bars, lines, surfaces and a vector to images and checks pixels where the
 * chart's own projector places points of the unit cube, into which the axis mappers scale data.
 * Each test instance owns one Chart3D plus its key, value and depth mappers. The render method
 * sets the axes, adds the objects and draws through ChartImageBuilder at 400 by 400. Tests that
 * loop over strategies or modes create a new Chart3DTest per pass, so objects and projector
 * settings do not carry from one image to the next. Colour predicates and pixel counters turn each
 * image into numbers the assertions compare.
 */
package lt.selmera.chart.chart3D;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart3D.axis.Axis3DX;
import lt.selmera.chart.chart3D.axis.Axis3DY;
import lt.selmera.chart.chart3D.axis.Axis3DZ;
import lt.selmera.chart.chart3D.engine.Grid3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.chart3D.series.Bar3DSeries;
import lt.selmera.chart.chart3D.series.Bar3DStrategies;
import lt.selmera.chart.chart3D.series.Line3DSeries;
import lt.selmera.chart.chart3D.series.Line3DStrategies;
import lt.selmera.chart.chart3D.series.Surface3DSeries;
import lt.selmera.chart.chart3D.series.Surface3DStrategies;
import lt.selmera.chart.chart3D.series.SurfaceShadingMode;
import lt.selmera.chart.chart3D.series.Vector3DSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.marker.DotMarker3D;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class Chart3DTest {

    /**
     * Both image sides; count and distinct walk every pixel of this square.
     */
    static final int SIZE = 400;

    /**
     * Three labelled keys on x, values 0..4 on y and a single depth label on z; the one-argument
     * render uses keys and depth.
     */
    final AxisMapper keys = new LabelAxisMapper(new Object[] {"a", "b", "c"});
    final AxisMapper values = new MathAxisMapper(0, 4);
    final AxisMapper depth = new LabelAxisMapper(new Object[] {"s"});
    final Chart3D chart = new Chart3D();

    BufferedImage render(ChartObject... objects) {
        return render(keys, depth, objects);
    }

    /**
     * Axes are set before the objects are added, and the chart belongs to the instance, so a
     * second render on the same instance adds to the same chart.
     */
    BufferedImage render(AxisMapper x, AxisMapper z, ChartObject... objects) {
        chart.setAxis(new Axis3DX(x), new Axis3DY(values), new Axis3DZ(z));
        for (ChartObject o : objects) {
            chart.addObject(o);
        }
        ChartImageBuilder builder = new ChartImageBuilder(chart);
        builder.setSize(new Dimension(SIZE, SIZE));
        builder.render();
        return (BufferedImage) builder.getImage();
    }

    /** The pixel at the place the chart's projector maps a point of the unit cube to. */
    Color at(BufferedImage img, double x, double y, double z) {
        // Projected coordinates are relative to the chart's area, so the chart's offset is added
        // and the result rounded to the nearest pixel.
        Point2D p = (Point2D) chart.projector().project(new Point3D(x, y, z));
        return new Color(img.getRGB((int) Math.round(p.x + chart.getX()), (int) Math.round(p.y + chart.getY())));
    }

    static boolean reddish(Color c) {
        // Red must exceed both green and blue by more than 60, which excludes grey, white and the
        // dark axis ink.
        return c.getRed() > c.getGreen() + 60 && c.getRed() > c.getBlue() + 60;
    }

    static int count(BufferedImage img, java.util.function.Predicate<Color> p) {
        int n = 0;
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                if (p.test(new Color(img.getRGB(x, y))))
                    n++;
        return n;
    }

    /** True when a pixel within r of the projected point passes the test. */
    boolean near(BufferedImage img, double x, double y, double z, int r, java.util.function.Predicate<Color> p) {
        // Scans a (2r+1)-square, 7 by 7 for r = 3, and returns on the first match, which tolerates
        // the rounding of thin lines.
        Point2D c = (Point2D) chart.projector().project(new Point3D(x, y, z));
        for (int dy = -r; dy <= r; dy++)
            for (int dx = -r; dx <= r; dx++)
                if (p.test(new Color(img.getRGB((int) Math.round(c.x + chart.getX()) + dx, (int) Math.round(c.y + chart.getY()) + dy))))
                    return true;
        return false;
    }

    static boolean colourful(Color c) {
        // A channel spread over 80 marks a saturated pixel; grey grid lines, white and black all
        // have spreads near zero.
        int max = Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()));
        int min = Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue()));
        return max - min > 80;
    }

    /**
     * Sets rotation 0.5 and elevation 0.3 on the chart's projector, which the casts require to be
     * a Projector3D; only tests that call this see a turned view.
     */
    void turn() {
        ((Projector3D) chart.projector()).setRotationAngle(0.5);
        ((Projector3D) chart.projector()).setElevationAngle(0.3);
    }

    Grid3D[] grids(AxisMapper x, AxisMapper z) {
        // One grid per pair of axes, each built from the two mappers that span its plane.
        return new Grid3D[] {new Grid3D(x, values, Grid3D.GridOrientation.XY), new Grid3D(x, z, Grid3D.GridOrientation.XZ),
            new Grid3D(values, z, Grid3D.GridOrientation.YZ)};
    }

    /**
     * ROW is the key column and S the depth column for three points, shared by several models.
     */
    static final Object[] ROW = {"a", "b", "c"}, S = {"s", "s", "s"};

    BufferedImage bars(AntiAliasing aa) {
        // Values 1, 3 and 2 become heights 0.25, 0.75 and 0.5 on the 0..4 axis.
        Bar3DSeries s = new Bar3DSeries(new ChartDataModel(new Object[][] {ROW, {1.0, 3.0, 2.0}, S}), keys, values, depth);
        s.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, Color.RED);
        s.setStrategy(Bar3DStrategies.BAR_STRATEGY);
        chart.setAntiAliasing(aa);
        turn();
        Grid3D[] g = grids(keys, depth);
        return render(g[0], g[1], g[2], s);
    }

    static int distinct(BufferedImage img) {
        // The number of different RGB values in the image, used as a measure of blending.
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                colours.add(img.getRGB(x, y));
        return colours.size();
    }

    @Test
    public void barsAreRasterizedWhereTheValuesMap() {
        BufferedImage img = bars(AntiAliasing.SuperSampling2x);
        // bar "b" (3 of 0..4) reaches y 0.75 at its key, bar "a" (1) stops at 0.25
        double xa = keys.map("a"), xb = keys.map("b"), z = depth.map("s");
        assertTrue(reddish(at(img, xb, 0.6, z)), "bar b at 0.6: " + at(img, xb, 0.6, z));
        assertTrue(reddish(at(img, xa, 0.1, z)), "bar a at 0.1: " + at(img, xa, 0.1, z));
        assertFalse(reddish(at(img, xa, 0.6, z)), "above bar a: " + at(img, xa, 0.6, z));
        assertFalse(reddish(at(img, xb, 0.85, z)), "above bar b: " + at(img, xb, 0.85, z));
        // the grid lines and the axes with their labels are drawn
        assertTrue(count(img, c -> c.getRed() == c.getGreen() && c.getRed() > 150 && c.getRed() < 230) > 200, "grid lines");
        assertTrue(count(img, c -> c.getRed() + c.getGreen() + c.getBlue() < 150) > 100, "axes and labels");
        // supersampling blends the edges into their neighbours
        int smooth = distinct(img), hard = distinct(new Chart3DTest().bars(AntiAliasing.None));
        assertTrue(smooth > 2 * hard, "anti-aliased colours " + smooth + " vs " + hard);
    }

    @Test
    public void floatingBarsRiseFromTheirBase() {
        // value in VALUE, base in EXTENT, depth key in EXTRA: bar "a" spans 1..2, bar "c" 0.5..2
        Bar3DSeries s = new Bar3DSeries(new ChartDataModel(new Object[][] {ROW, {1.0, 2.0, 1.5}, {1.0, 1.0, 0.5}, S}), keys, values, depth);
        s.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, Color.RED);
        s.setStrategy(Bar3DStrategies.FLOATING_BAR_STRATEGY);
        BufferedImage img = render(s);
        double xa = keys.map("a"), xc = keys.map("c"), z = depth.map("s");
        // Value 0.8 maps to y 0.2, below bar a's base at 1 yet inside bar c, which starts at 0.5;
        // 2.3 lies above c's top at 2.
        assertFalse(reddish(at(img, xa, values.map(0.8), z)), "below bar a");
        assertTrue(reddish(at(img, xa, values.map(1.5), z)), "bar a");
        assertTrue(reddish(at(img, xc, values.map(0.8), z)), "bar c");
        assertFalse(reddish(at(img, xc, values.map(2.3), z)), "above bar c");
    }

    @Test
    public void linesOfEveryStrategyPassThroughTheirPoints() {
        for (Line3DStrategies strategy : Line3DStrategies.values()) {
            Chart3DTest t = new Chart3DTest();
            Line3DSeries s = new Line3DSeries(new ChartDataModel(new Object[][] {ROW, {1.0, 3.0, 2.0}, S}), t.keys, t.values, t.depth);
            s.getPaintStyle().setForeground(Color.RED);
            s.setStrategy(strategy);
            t.turn();
            BufferedImage img = t.render(s);
            double z = t.depth.map("s");
            for (Object key : ROW) {
                // The == tests work because key comes from ROW, the same literal instances
                // compared here.
                double y = t.values.map(key == "a" ? 1.0 : key == "b" ? 3.0 : 2.0);
                assertTrue(t.near(img, t.keys.map(key), y, z, 3, Chart3DTest::reddish), strategy + " at " + key);
            }
            // y 0.9 in the cube is value 3.6, far above bar a's value 1 at y 0.25.
            assertFalse(t.near(img, t.keys.map("a"), 0.9, z, 3, Chart3DTest::reddish), strategy + " far from the line");
        }
    }

    @Test
    public void linesWithKeysInDescendingOrderSkipANullValue() {
        AxisMapper k4 = new LabelAxisMapper(new Object[] {"a", "b", "c", "d"});
        for (Line3DStrategies strategy : Line3DStrategies.values()) {
            Chart3DTest t = new Chart3DTest();
            // the keys run backwards, so the series is drawn inverted; "c" has no value
            Line3DSeries s = new Line3DSeries(new ChartDataModel(new Object[][] {{"d", "c", "b", "a"}, {1.0, null, 3.0, 2.0}, {"s", "s", "s", "s"}}), k4, t.values, t.depth);
            s.getPaintStyle().setForeground(Color.RED);
            s.setStrategy(strategy);
            BufferedImage img = t.render(k4, t.depth, s);
            // Every strategy must draw something, but the point-by-point check is limited to the
            // direct and stepped lines.
            assertTrue(count(img, Chart3DTest::reddish) > 50, strategy + " drawn");
            if (strategy == Line3DStrategies.DIRECT_LINE_STRATEGY || strategy == Line3DStrategies.STEPPED_LINE_STRATEGY) {
                for (Object key : new Object[] {"a", "b", "d"}) {
                    double y = t.values.map(key == "a" ? 2.0 : key == "b" ? 3.0 : 1.0);
                    assertTrue(t.near(img, k4.map(key), y, t.depth.map("s"), 3, Chart3DTest::reddish), strategy + " at " + key);
                }
            }
        }
    }

    @Test
    public void surfacesAreShadedFromThePalette() {
        AxisMapper x = new MathAxisMapper(0, 2), z = new MathAxisMapper(0, 2);
        for (Surface3DStrategies strategy : Surface3DStrategies.values()) {
            // Distinct colour counts per shading mode, indexed by the mode's ordinal.
            int[] colours = new int[2];
            for (SurfaceShadingMode mode : SurfaceShadingMode.values()) {
                Chart3DTest t = new Chart3DTest();
                // heights row + column: a plane from 0 to 4 through y 0.5 at the centre
                Surface3DSeries s = new Surface3DSeries(new ChartDataModel(new Object[][] {{
                    new Object[] {0.0, 1.0, 2.0}, new Object[] {1.0, 2.0, 3.0}, new Object[] {2.0, 3.0, 4.0}}}), x, t.values, z);
                s.setStrategy(strategy);
                s.setShadingMode(mode);
                BufferedImage img = t.render(x, z, s);
                // Taking indices as coordinates on the 0..2 axes, the probe at x = z = 0.4 is data
                // 0.8, 0.8 with height 1.6, which is y 0.4, so it lies on the surface; at x = z =
                // 0.1 the height is 0.4, or y 0.1, well below the probe at 0.9.
                assertTrue(colourful(t.at(img, 0.4, 0.4, 0.4)), strategy + " " + mode + ": " + t.at(img, 0.4, 0.4, 0.4));
                assertFalse(colourful(t.at(img, 0.1, 0.9, 0.1)), strategy + " " + mode + " above the surface");
                colours[mode.ordinal()] = distinct(img);
            }
            // smooth shading interpolates the palette across each triangle
            assertTrue(colours[SurfaceShadingMode.SMOOTH.ordinal()] > 4 * colours[SurfaceShadingMode.DISCRETE.ordinal()],
                    strategy + " colours " + colours[0] + " / " + colours[1]);
        }
    }

    @Test
    public void missingSurfaceValuesLeaveHolesOnlyWithTheHolesStrategy() {
        AxisMapper x = new MathAxisMapper(0, 2), z = new MathAxisMapper(0, 2);
        // Colourful pixel counts per strategy, indexed by ordinal, so the three ways of handling
        // the NaN corner are compared by painted area.
        int[] painted = new int[3];
        for (Surface3DStrategies strategy : Surface3DStrategies.values()) {
            Chart3DTest t = new Chart3DTest();
            Surface3DSeries s = new Surface3DSeries(new ChartDataModel(new Object[][] {{
                new Object[] {Double.NaN, 1.0, 2.0}, new Object[] {1.0, 2.0, 3.0}, new Object[] {2.0, 3.0, 4.0}}}), x, t.values, z);
            s.setStrategy(strategy);
            painted[strategy.ordinal()] = count(t.render(x, z, s), Chart3DTest::colourful);
        }
        int plain = painted[Surface3DStrategies.DEFAULT_SURFACE.ordinal()];
        int holes = painted[Surface3DStrategies.SURFACE_WITH_HOLES.ordinal()];
        int filled = painted[Surface3DStrategies.SURFACE_WITH_FILLED_HOLES.ordinal()];
        // one of the four cells touches the missing corner
        assertTrue(holes < filled * 0.9 && holes > filled * 0.5, holes + " vs " + filled);
        assertTrue(plain > filled * 0.9, plain + " vs " + filled);
    }

    @Test
    public void filledHolesStrategyFillsAMissingLastValue() {
        AxisMapper x = new MathAxisMapper(0, 2), z = new MathAxisMapper(0, 2);
        int[] painted = new int[2];
        for (int i = 0; i < 2; i++) {
            Chart3DTest t = new Chart3DTest();
            // In the first pass the corner holds 8/3 explicitly; in the second it is NaN, for the
            // strategy to fill.
            Surface3DSeries s = new Surface3DSeries(new ChartDataModel(new Object[][] {{
                new Object[] {0.0, 1.0, 2.0}, new Object[] {1.0, 2.0, 3.0}, new Object[] {2.0, 3.0, i == 0 ? 8.0 / 3 : Double.NaN}}}), x, t.values, z);
            s.setStrategy(Surface3DStrategies.SURFACE_WITH_FILLED_HOLES);
            painted[i] = count(t.render(x, z, s), Chart3DTest::colourful);
        }
        // the corner in the last row and column gets the mean of its three neighbours, 8/3
        assertTrue(Math.abs(painted[1] - painted[0]) < painted[0] / 50, painted[1] + " vs " + painted[0]);
    }

    @Test
    public void barMarkersSitOnTheirBars() {
        Bar3DSeries s = new Bar3DSeries(new ChartDataModel(new Object[][] {ROW, {1.0, 3.0, 2.0}, S}), keys, values, depth);
        s.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, Color.RED);
        DotMarker3D marker = new DotMarker3D();
        marker.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, Color.GREEN);
        s.addMarker(marker);
        BufferedImage img = render(s);
        // The green dot must appear within 3 pixels of bar b's top, value 3 at y 0.75; requiring
        // green to beat red by 100 keeps the red bar itself from passing.
        assertTrue(near(img, keys.map("b"), values.map(3.0), depth.map("s"), 3, c -> c.getGreen() > c.getRed() + 100), "marker on bar b");
    }

    @Test
    public void barScalingIsSkippedWithoutLabelsOrForAnotherProjector() {
        // With no labels on x or z and no objects, the projector must still map the cube centre to
        // finite coordinates.
        AxisMapper none = new LabelAxisMapper(new Object[0]);
        render(none, none);
        Point2D centre = (Point2D) chart.projector().project(new Point3D(0.5, 0.5, 0.5));
        assertFalse(Double.isNaN(centre.x) || Double.isNaN(centre.y), "projected " + centre);

        SimpleProjector3D inner = new SimpleProjector3D();
        // The anonymous Projector3D forwards each of its methods to a SimpleProjector3D, so the
        // chart gets a projector that behaves like one but is of another class.
        Chart3D own = new Chart3D(new Projector3D() {
            public void setProjectionArea(Rectangle2D area) { inner.setProjectionArea(area); }
            public Rectangle2D getProjectionArea() { return inner.getProjectionArea(); }
            public GeneralPoint project(GeneralPoint p) { return inner.project(p); }
            public GeneralPoint project(GeneralPoint p, GeneralPoint r) { return inner.project(p, r); }
            public Polygon2D project(Rectangle2D r) { return inner.project(r); }
            public void prepare() { inner.prepare(); }
        });
        own.setAxis(new Axis3DX(keys), new Axis3DY(values), new Axis3DZ(depth));
        Line3DSeries line = new Line3DSeries(new ChartDataModel(new Object[][] {ROW, {1.0, 3.0, 2.0}, S}), keys, values, depth);
        line.getPaintStyle().setForeground(Color.RED);
        own.addObject(line);
        ChartImageBuilder builder = new ChartImageBuilder(own);
        builder.setSize(new Dimension(SIZE, SIZE));
        builder.render();
        // The line must still be drawn, shown by more than 50 red pixels.
        assertTrue(count((BufferedImage) builder.getImage(), Chart3DTest::reddish) > 50, "line drawn");
    }

    @Test
    public void vectorIsDrawnFromItsStartToItsEnd() {
        AxisMapper m = new MathAxisMapper(0, 4);
        // from (0.5, 1, 0.5) to (3.5, 3, 3.5)
        Vector3DSeries s = new Vector3DSeries(new ChartDataModel(new Object[][] {{0.5}, {1.0}, {0.5}, {3.5}, {3.0}, {3.5}}), m, values, m);
        s.getPaintStyle().setForeground(Color.RED);
        BufferedImage img = render(m, m, s);
        for (double f : new double[] {0.2, 0.5, 0.95}) {
            // Linear interpolation between those ends; at f = 0.5 the probe is (0.5, 0.5, 0.5).
            double px = 0.125 + f * 0.75, py = 0.25 + f * 0.5;
            assertTrue(near(img, px, py, px, 2, Chart3DTest::reddish), "vector at " + f);
        }
        // This point has the start's height but swaps the x and z ends, so it lies off the
        // segment.
        assertFalse(near(img, 0.875, 0.25, 0.125, 2, Chart3DTest::reddish), "away from the vector");
    }
}
