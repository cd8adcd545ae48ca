/*
 * Drives the SPC value calculators directly on small ChartDataModels and compares their results
 * with figures worked out from Shewhart constants and the given data. Covered are the control
 * limits (including historical limits and pooled sigma for unequal subgroups), histogram bins, the
 * capability indices Cp, Cpu and Cpk together with defect rates, and the Pareto, scatter,
 * box-and-whisker and line-plot models. Also covered are number parsing and the normality test.
 * Bad input is expected as a DataFormatException with a specific message.
 */
package lt.selmera.chart.spc.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

public class ValuesCalculatorsTest {

    /** One row per array: key "r<i>", value the list of its numbers. */
    static ChartDataModel rows(double[]... rows) {
        ChartDataModel m = new ChartDataModel();
        for (int i = 0; i < rows.length; i++) {
            List<Object> l = new ArrayList<>();
            // Each double is boxed into the list, so the calculators receive Double values.
            for (double d : rows[i]) l.add(d);
            m.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {"r" + i, l});
        }
        return m;
    }

    static double first(ChartDataModel m) {
        // Reads the VALUE column of point 0, where constant limits and first results are checked.
        return ((Number) m.getValueAt(DataColumnType.VALUE, 0)).doubleValue();
    }

    static String message(Exception e) {
        return e.getMessage();
    }

    @Test
    void controlCalculatorsRulesAndHistoricalLimits() throws Exception {
        // Two subgroups of three, each with a range of 2.
        ChartDataModel g = rows(new double[] {1, 2, 3}, new double[] {2, 3, 4});
        // historical limits 4 and 10 replace the computed ones; their width is six sigma -> R-bar = d2(3)
        RangeValuesCalculator r = new RangeValuesCalculator(4.0, 10.0);
        assertEquals(4.0, first(r.getLCL(g)), 0);
        assertEquals(10.0, first(r.getUCL(g)), 0);
        // The historical limits 4 and 10 are 6 apart, one sigma per unit, so the centre is d2(3) *
        // 1 = 1.693.
        assertEquals(1.693, first(r.getCenter(g)), 1e-9);
        // X-bar sigma from R-bar / d2: 2 / 1.693
        assertEquals(2 / 1.693, new XBarValuesCalculator().sigmaX(g), 1e-9);
        assertEquals("There can not be more defects than samples",
                message(assertThrows(DataFormatException.class, () -> new PValuesCalculator().getCenter(rows(new double[] {5, 6})))));
        assertEquals("Samples size has to be positive greater than zero number",
                message(assertThrows(DataFormatException.class, () -> new NPValuesCalculator(0))));
        assertEquals("u-chart data model should no more than 2 columns(s)",
                message(assertThrows(DataFormatException.class, () -> new UValuesCalculator().getCenter(rows(new double[] {5, 6, 7})))));
        // unequal subgroups {1, 3}, {2, 4, 6}: sigma pooled from R / d2 weighted by f = (d2 / d3)^2,
        // i.e. (e2 * 2 + e3 * 4) / (f2 + f3); from s / c4 weighted by h: (g2 * sqrt 2 + g3 * 2) / (h2 + h3)
        ChartDataModel uneq = rows(new double[] {1, 3}, new double[] {2, 4, 6});
        assertEquals((1.553 * 2 + 2.145 * 4) / (1.752 + 3.630), new XBarValuesCalculator().sigmaX(uneq), 1e-9);
        double sigma = (2.196 * Math.sqrt(2) + 4.130 * 2) / (1.752 + 3.660);
        assertEquals(sigma, new SigmaValuesCalculator().sigmaX(uneq), 1e-9);
        // The average sigma is expected to be c4(2) times the pooled sigma above.
        assertEquals(Statistics.c4(2) * sigma, new SigmaValuesCalculator().averageSigma(uneq), 1e-9);
        // computed limits need a constant subgroup size
        assertThrows(DataFormatException.class, () -> new RangeValuesCalculator().getUCL(rows(new double[] {1, 2}, new double[] {1, 2, 3})));
    }

    @Test
    void histogramAndCapability() throws Exception {
        // 1..5 in subgroups of 3 and 2 values: bins [1, 2), [2, 3), [3, 4), [4, 5]
        ChartDataModel d = rows(new double[] {1, 2, 2, 3, 3}, new double[] {3, 3, 4, 4, 5});
        HistogramValuesCalculator h = new HistogramValuesCalculator();
        ChartDataModel bars = new ChartDataModel();
        List<BinCenter> bins = new ArrayList<>();
        h.getDataModel(d, bins, 4, bars);
        int[] counts = new int[4];
        // The bar counts come back as Integer and are compared as text in order.
        for (int i = 0; i < 4; i++) counts[i] = (Integer) bars.getValueAt(DataColumnType.VALUE, i);
        assertEquals(Arrays.toString(new int[] {1, 2, 4, 3}), Arrays.toString(counts));
        // The first bin's centre is the midpoint of [1, 2).
        assertEquals(1.5, bins.get(0).getCenter(), 1e-6);
        assertEquals(3.0, h.getMean(d), 1e-12);
        // The squared deviations from 3 sum to 4+1+1+0+0+0+0+1+1+4 = 12. Dividing by n - 1 = 9
        // gives the sample standard deviation sqrt(12 / 9) ≈ 1.1547.
        assertEquals(Math.sqrt(12 / 9.0), h.getStdDev(d), 1e-12);

        CpkValuesCalculator c = new CpkValuesCalculator();
        // n = 5 -> sigma = s-bar / c4(5) = sqrt(0.7) / 0.94; Cpu = (6 - 3) / 3 sigma
        double sigma = Math.sqrt(0.7) / 0.94;
        assertEquals(1 / sigma, c.getCPU(d, 6.0), 1e-9);
        assertEquals(1 / sigma, c.getCP(d, 0.0, 6.0), 1e-9);
        // n = 3 -> sigma = R-bar / d2(3) = 2 / 1.693
        ChartDataModel small = rows(new double[] {1, 2, 3}, new double[] {3, 4, 5});
        // Both ranges are 2 and the mean is 3, so Cpk = min(9 - 3, 3 - 0) / 3σ = 1 / σ.
        assertEquals(1 / (2 / 1.693), c.getCPK(small, 0.0, 9.0), 1e-9);
        // one value of ten above 4.5 -> 100000 DPM, 10 %
        assertEquals(100000.0, c.getActualDPM(d, null, 4.5), 1e-6);
        assertEquals(10.0, c.getDefectsPercent(d, null, 4.5), 1e-9);
        // The ten sorted values are 1, 2, 2, 3, 3, 3, 3, 4, 4, 5. The median averages the two
        // middle threes, and the mode is 3, which occurs four times.
        assertEquals(3.0, c.getMedian(d), 0);
        assertEquals(3.0, c.getMode(d), 0);
    }

    @Test
    void evenMedianAndNarrowHistogramBins() throws Exception {
        // an even count averages the two middle values
        assertEquals(2.5, new CpkValuesCalculator().getMedian(rows(new double[] {1, 2}, new double[] {3, 4})), 0);
        // values a thousandth apart still fall into their own bins: [0.001, 0.0025), [0.0025, 0.004]
        ChartDataModel bars = new ChartDataModel();
        // The range 0.001 to 0.004 split into two bins gives a width of 0.0015.
        new HistogramValuesCalculator().getDataModel(rows(new double[] {0.001, 0.002, 0.003, 0.004}), new ArrayList<>(), 2, bars);
        assertEquals(2, bars.getValueAt(DataColumnType.VALUE, 0));
        assertEquals(2, bars.getValueAt(DataColumnType.VALUE, 1));
    }

    @Test
    void paretoScatterBoxAndLinePlot() throws Exception {
        // counts A 10, B 5, C 2, D 1: A, then the three smaller ones (8 < 10) merge into "Other"
        ChartDataModel d = new ChartDataModel();
        List<Object> l = new ArrayList<>();
        for (String s : new String[] {"A", "B", "C", "D"})
            for (int i = 0; i < (s.equals("A") ? 10 : s.equals("B") ? 5 : s.equals("C") ? 2 : 1); i++) l.add(s);
        d.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {"x", l});
        List<String> labels = new ArrayList<>();
        ChartDataModel lines = new ChartDataModel(), bars = new ChartDataModel();
        // The calculator returns the total count, 18. The bars hold A and Other, and the line
        // holds cumulative shares.
        assertEquals(18, new ParetoValuesCalculator().getModels(labels, lines, bars, d));
        assertEquals(Arrays.asList("A", "Other"), labels);
        assertEquals(8, bars.getValueAt(DataColumnType.VALUE, 1));
        assertEquals(10 / 18f, ((Number) lines.getValueAt(DataColumnType.VALUE, 0)).floatValue(), 1e-6);

        // x 1..4, y 2, 1, 4, 3: r = 3 / sqrt(5 * 5) = 0.6, y = 0.6x + 1
        ChartDataModel xy = rows(new double[] {1, 2, 3, 4}, new double[] {2, 1, 4, 3});
        ScatterValuesCalculator s = new ScatterValuesCalculator();
        assertEquals(0.6, s.getR(xy), 1e-12);
        assertEquals("y = 0.6x + 1", s.getTrendEquation(xy));
        ChartDataModel trend = new ChartDataModel();
        s.getTrendLine(xy, trend);
        // The second trend point is the fitted value at the largest x, 0.6 * 4 + 1 = 3.4.
        assertEquals(3.4, ((Number) trend.getValueAt(DataColumnType.VALUE, 1)).doubleValue(), 1e-12);

        // quartiles at (n + 1) p: 3 values -> 1st and 3rd value; 7 values -> 2nd and 6th
        BoxWhiskerValuesCalculator b = new BoxWhiskerValuesCalculator();
        ChartDataModel boxes = new ChartDataModel(), med = new ChartDataModel(), lo = new ChartDataModel(), hi = new ChartDataModel();
        // The first row sorts to 1, 5, 9: Q1 sits at position 4 * 0.25 = 1 and Q3 at 3, giving 1
        // and 9. The second row sorts to 1..7: positions 2 and 6 give 2 and 6. The whisker top of
        // row 0 is its maximum, 9, and the median of row 1 is 4.
        b.getModels(new ArrayList<>(), boxes, med, lo, hi, rows(new double[] {9, 1, 5}, new double[] {7, 1, 2, 3, 4, 5, 6}));
        assertEquals("[1.0, 9.0, 2.0, 6.0]", Arrays.toString(new double[] {first(boxes),
                ((Number) boxes.getValueAt(DataColumnType.EXTENT, 0)).doubleValue(),
                ((Number) boxes.getValueAt(DataColumnType.VALUE, 1)).doubleValue(),
                ((Number) boxes.getValueAt(DataColumnType.EXTENT, 1)).doubleValue()}));
        assertEquals(9.0, ((Number) hi.getValueAt(DataColumnType.EXTENT, 0)).doubleValue(), 0);
        assertEquals(4.0, ((Number) med.getValueAt(DataColumnType.VALUE, 1)).doubleValue(), 0);

        // line plot: one group per distinct value with its count
        LinkedList<ChartDataInfo> groups = new LinkedList<>();
        ChartDataModel lp = new ChartDataModel();
        // The returned 4 is the number of values. The groups come out in ascending value order,
        // each with its count.
        assertEquals(4, new LinePlotValuesCalculator().getModels(lp, rows(new double[] {2, 1, 2}, new double[] {5}), groups));
        assertEquals("1.0:1 2.0:2 5.0:1 ", groups.stream().map(g -> g.getArea() + ":" + g.getDataCount() + " ").reduce("", String::concat));
    }

    @Test
    void textValuesTakeAPointOrACommaAsTheDecimalSeparator() throws Exception {
        assertEquals(2.5, ValuesCalculator.getDouble("2.5"));
        // A list holding one text is read as well, and a comma is taken as the decimal point.
        assertEquals(1.5, ValuesCalculator.getDouble(Arrays.asList("1,5")));
        assertThrows(DataFormatException.class, () -> ValuesCalculator.getDouble("x"));
    }

    @Test
    void normalityTest() throws Exception {
        // Shapiro-Wilk p of the first sample is 0.98, of the second 0.0067
        assertTrue(NormalityTest.isNormal(new ArrayList<>(Arrays.asList(2.1, 3.4, 1.9, 2.8, 3.0, 2.5, 2.2, 3.1, 2.7, 2.6))));
        assertFalse(NormalityTest.isNormal(new ArrayList<>(Arrays.asList(148.0, 154.0, 158.0, 160.0, 161.0, 162.0, 166.0, 170.0, 182.0, 195.0, 236.0))));
        // Two values are too few for the normality test, which throws instead of answering.
        assertThrows(DataFormatException.class, () -> NormalityTest.isNormal(new ArrayList<>(Arrays.asList(1.0, 2.0))));
    }
}
