/*
 * Checks ControlChart for each ControlChartType by reading the first point of its CL, UCL, LCL and
 * measurement series and comparing them with limits worked out by hand from Shewhart constants.
 * Other tests render the chart with the SpcChartsTest helpers and probe pixel colours for points,
 * limit lines and spec lines. They also cover the percent axis and the single ToolTipManager
 * plug-in in a JChartPanel, and that toggling exceed lines puts them back. Bad data is expected to
 * appear as "Wrong data" text markers rather than as exceptions.
 */
package lt.selmera.chart.spc;

import static lt.selmera.chart.spc.SpcChartsTest.at;
import static lt.selmera.chart.spc.SpcChartsTest.inkNear;
import static lt.selmera.chart.spc.SpcChartsTest.render;
import static lt.selmera.chart.spc.SpcChartsTest.rows;
import static lt.selmera.chart.spc.SpcChartsTest.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.plugins.ToolTipManager;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.math.geom.Point2D;

public class ControlChartTest {

    /**
     * Reads the VALUE column of point i from a series whose model is a ChartDataModel holding
     * Numbers, as a double.
     */
    static double v(LineSeries s, int i) {
        return ((Number) ((ChartDataModel) s.getDataModel()).getValueAt(DataColumnType.VALUE, i)).doubleValue();
    }

    /** CL, UCL and LCL of the chart's first point. */
    static double[] limits(ControlChart c) {
        return new double[] {v(c.getCenterLine(), 0), v(c.getUclLine(), 0), v(c.getLclLine(), 0)};
    }

    /**
     * Compares all three limits of point 0 within one tolerance, labelling a failure CL, UCL or
     * LCL. Point 0 is enough except where limits vary per point, as for the U chart below.
     */
    static void assertLimits(double cl, double ucl, double lcl, ControlChart c, double tol) {
        double[] l = limits(c);
        assertEquals(cl, l[0], tol, "CL");
        assertEquals(ucl, l[1], tol, "UCL");
        assertEquals(lcl, l[2], tol, "LCL");
    }

    // subgroups of n = 3: means 2, 3, 4 (grand mean 3), ranges 2, 2, 2 (R-bar 2)
    static ChartDataModel subgroups() {
        // Each lower-case string starts a new subgroup in rows(), so this builds three keyed rows
        // of three values.
        return rows("s1", 1, 2, 3, "s2", 2, 3, 4, "s3", 3, 4, 5);
    }

    @Test
    void xBarAndRangeChartsUseShewhartConstants() throws Exception {
        // X-bar: 3 +- A2 * R-bar with A2(3) = 1.023; R: R-bar * D4(3) = 2.574, D3(3) = 0
        ControlChart x = new ControlChart(subgroups(), ControlChartType.X);
        assertLimits(3, 3 + 1.023 * 2, 3 - 1.023 * 2, x, 0.005);
        // The X chart's point 2 is the mean of s3, (3 + 4 + 5) / 3 = 4.
        assertEquals(4.0, v(x.getMeasurementsLine(), 2), 1e-9);
        ControlChart r = new ControlChart(subgroups(), ControlChartType.Range);
        assertLimits(2, 2.574 * 2, 0, r, 0.005);
        // The Range chart's point 1 is the range of s2, 4 - 2 = 2.
        assertEquals(2.0, v(r.getMeasurementsLine(), 1), 1e-9);
    }

    @Test
    void sigmaAndIndividualChartsLimits() throws Exception {
        // s = 1, 2, 3 -> s-bar 2; B4(3) = 2.568, B3(3) = 0
        ControlChart s = new ControlChart(rows("a", 1, 2, 3, "b", 2, 4, 6, "c", 3, 6, 9), ControlChartType.Sigma);
        // Each subgroup's standard deviation equals its step (1, 2 and 3), giving s-bar 2 and UCL
        // 5.136.
        assertLimits(2, 2.568 * 2, 0, s, 0.005);
        // 2, 4, 2, 4: mean 3, moving ranges 2, 2, 2 -> sigma = 2 / d2(2) = 2 / 1.128
        ChartDataModel ind = rows("a", 2, "b", 4, "c", 2, "d", 4);
        // The limits work out to 3 ± 3 * 1.773 = 3 ± 5.319, with a tolerance of 0.001.
        ControlChart i = new ControlChart(ind, ControlChartType.Individuals);
        assertLimits(3, 3 + 3 * 2 / 1.128, 3 - 3 * 2 / 1.128, i, 1e-3);
        // MR chart: MR-bar 2, UCL = D4(2) * 2 = 3.267 * 2, LCL 0; one point fewer than the data
        ControlChart mr = new ControlChart(ind, ControlChartType.MovingRange);
        assertLimits(2, 3.267 * 2, 0, mr, 0.01);
        // Four individual values give three moving ranges, so the MR measurement line has three
        // points.
        assertEquals(3, ((ChartDataModel) mr.getMeasurementsLine().getDataModel()).getPointCount());
    }

    @Test
    void attributeChartsLimits() throws Exception {
        // p: 30 defects of 300 -> p = 0.1, 3 * sqrt(0.1 * 0.9 / 100) = 0.09
        ControlChart p = new ControlChart(rows("a", 100, 5, "b", 100, 10, "c", 100, 15), ControlChartType.P);
        assertLimits(0.1, 0.19, 0.01, p, 1e-9);
        assertEquals(0.15, v(p.getMeasurementsLine(), 2), 1e-9);
        // np with n = 100: np-bar 10, 10 +- 3 * sqrt(10 * 0.9) = 10 +- 9
        ControlChart np = new ControlChart(rows("a", 5, "b", 10, "c", 15), ControlChartType.NP, 100);
        assertLimits(10, 19, 1, np, 1e-9);
        // c: c-bar 9, 9 + 3 * 3, LCL clamped at 0
        ControlChart c = new ControlChart(rows("a", 6, "b", 9, "c", 12), ControlChartType.C);
        assertLimits(9, 18, 0, c, 1e-9);
        // u: 64 defects over 16 units -> u = 4; limits 4 +- 3 * sqrt(4 / n) per point
        ControlChart u = new ControlChart(rows("a", 4, 12, "b", 4, 20, "c", 8, 32), ControlChartType.U);
        assertLimits(4, 7, 1, u, 1e-9);
        assertEquals(4 + 3 * Math.sqrt(0.5), v(u.getUclLine(), 2), 1e-9);
        assertEquals(5.0, v(u.getMeasurementsLine(), 1), 1e-9);
    }

    @Test
    void drawsPointsLimitsAndSpecLines() throws Exception {
        // The two extra arguments are the spec limits: the LSL line is read back as 1.5 below, and
        // the USL line is probed at 4.5.
        ControlChart c = new ControlChart(subgroups(), ControlChartType.X, 1.5, 4.5);
        BufferedImage img = render(c);
        double ucl = limits(c)[1];
        // measurement points (orange markers) at their keys and means
        for (int i = 0; i < 3; i++) {
            // Subgroup means 2, 3 and 4 sit at keys s1 to s3. The predicate accepts orange: red
            // well above blue, and green above blue.
            Point2D p = at(c, c.xMapper, c.yMapper, "s" + (i + 1), 2.0 + i);
            assertTrue(inkNear(img, p, 3, col -> col.getRed() > col.getBlue() + 60 && col.getGreen() > col.getBlue()), "point " + i);
        }
        // red UCL and USL lines and the green center line, between the first two points
        Point2D a = at(c, c.xMapper, c.yMapper, "s1", ucl), b = at(c, c.xMapper, c.yMapper, "s2", ucl);
        // Probing halfway between the first two keys keeps the point markers out of the way, so
        // only the horizontal lines are sampled.
        int mx = (int) ((a.x + b.x) / 2);
        assertTrue(inkNear(img, new Point2D(mx, a.y), 1, ControlChartTest::red), "UCL");
        assertTrue(inkNear(img, new Point2D(mx, at(c, c.xMapper, c.yMapper, "s1", 4.5).y), 1, ControlChartTest::red), "USL");
        assertTrue(inkNear(img, new Point2D(mx, at(c, c.xMapper, c.yMapper, "s1", 3.0).y), 1,
                col -> col.getGreen() > col.getRed() + 60 && col.getGreen() > col.getBlue() + 60), "CL");
        assertTrue(c.lslLine.isVisible());
        assertEquals(1.5, v(c.lslLine, 0), 1e-9);
        // Setting the LSL to null hides its line rather than removing it.
        c.setLsl(null);
        assertFalse(c.lslLine.isVisible());
    }

    /**
     * Strong red with weak green and blue, the colour expected for the UCL and USL lines.
     */
    static boolean red(Color c) {
        return c.getRed() > 180 && c.getGreen() < 90 && c.getBlue() < 90;
    }

    @Test
    void percentAxisAndSingleToolTipPlugin() throws Exception {
        ControlChart p = new ControlChart(rows("a", 100, 5, "b", 100, 10, "c", 100, 15), ControlChartType.P);
        p.setShowPercentAxis(true);
        // With the percent axis on, the centre-line marker shows the p value 0.1 as 10 %.
        assertEquals("CEN = 10 %", SpcChartsTest.text(p.getCenterTextMarker()));
        p.setUsl(0.3);
        // Two setUsl calls must still leave exactly one ToolTipManager among the plug-ins.
        p.setUsl(0.4);
        int n = 0;
        for (ChartPlugin pl : p.getPlugins()) if (pl instanceof ToolTipManager) n++;
        assertEquals(1, n);
        // in a panel the plug-in switches the panel's tooltips on; removing it switches them off
        JChartPanel panel = new JChartPanel(p);
        // Once the chart has the panel as its container, the tooltip plug-in gives the panel a
        // real hot-spot map in place of NullHotSpotMap.
        p.setContainer(panel);
        assertFalse(panel.getHotSpotMap() instanceof lt.selmera.chart.engine.NullHotSpotMap);
        // after painting, the point's hint (its value) is the panel's tooltip there
        panel.setSize(400, 300);
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        panel.paint(g);
        g.dispose();
        Point2D pt = at(p, p.xMapper, p.yMapper, "b", 0.1);
        // A mouse-move at point b's screen position should return its value as text, 10 / 100 =
        // 0.1.
        assertEquals("0.1", panel.getToolTipText(new java.awt.event.MouseEvent(panel, java.awt.event.MouseEvent.MOUSE_MOVED,
                0, 0, (int) pt.x, (int) pt.y, 0, false)));
        p.removePlugins(ToolTipManager.class);
        assertInstanceOf(lt.selmera.chart.engine.NullHotSpotMap.class, panel.getHotSpotMap());
    }

    @Test
    void exceedLinesAndPercentAxisSurviveToggling() throws Exception {
        ControlChart c = new ControlChart(subgroups(), ControlChartType.X);
        // Switching exceed lines off and on again must return both lines to the chart's objects.
        c.setShowCLExceedLines(false);
        c.setShowCLExceedLines(true);
        assertTrue(java.util.Arrays.asList(c.getObjects()).contains(c.getUclExceedLine()));
        assertTrue(java.util.Arrays.asList(c.getObjects()).contains(c.getLclExceedLine()));
        // a P chart whose limits failed (more defects than samples) still switches its axis
        ControlChart p = new ControlChart(rows("a", 10, 15, "b", 10, 2), ControlChartType.P);
        p.setShowPercentAxis(true);
    }

    @Test
    void wrongDataIsShownAsMessage() throws Exception {
        // The empty string is not a key in rows(), so it becomes an empty value inside subgroup a.
        ControlChart c = new ControlChart(rows("a", 1, "", 3, "b", 2, 3, 4), ControlChartType.X);
        assertTrue(messages(c).contains("Wrong data" + System.lineSeparator() + "X Bar chart data should not contain empty values"),
                messages(c).toString());
        render(c);
        // limits need a constant subgroup size: the points are still drawn, the message shown
        ControlChart r = new ControlChart(rows("a", 1, 2, "b", 1, 2, 4), ControlChartType.Range);
        assertTrue(messages(r).get(messages(r).size() - 1).startsWith("Wrong data" + System.lineSeparator() + "average range"));
        assertEquals(3.0, v(r.getMeasurementsLine(), 1), 1e-9);
        render(r);
        // more defects than samples
        ControlChart p = new ControlChart(rows("a", 10, 15, "b", 10, 2), ControlChartType.P);
        // The failure message is expected as the last text marker, and rendering afterwards must
        // not throw.
        assertTrue(messages(p).get(messages(p).size() - 1).startsWith("Wrong data"), messages(p).toString());
        render(p);
    }
}
