/*
 * Checks the Statistics helpers against values worked out by hand. The list forms parse numeric
 * strings and skip empty strings and nulls. The column forms read the VALUE column of an
 * ArrayDataModel. The distribution helpers and the Shapiro-Wilk test are checked too. The helper
 * list supplies list input and column supplies model input.
 */
package lt.selmera.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class StatisticsTest {

    /**
     * Copies the values into a resizable ArrayList instead of handing on the fixed-size
     * Arrays.asList view.
     */
    static List<Object> list(Object... v) {
        return new ArrayList<>(Arrays.asList(v));
    }

    /**
     * Adds one row per value, with the KEY set to the row index and the VALUE to v[i], then
     * converts the model to the array form that the column statistics take.
     */
    static ArrayDataModel column(double... v) {
        ChartDataModel m = new ChartDataModel();
        for (int i = 0; i < v.length; i++)
            m.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {i, v[i]});
        return m.castToArray();
    }

    @Test
    void listStatistics() throws Exception {
        // Only 1.0, the string "4" and 2.5 count, so the mean is 7.5 / 3 = 2.5; the empty string
        // and the null add nothing.
        assertEquals(2.5, Statistics.average(list(1.0, "", "4", 2.5, null)), 1e-12);
        // When no cell holds a usable value, there is nothing to average and a DataFormatException
        // is expected.
        assertThrows(DataFormatException.class, () -> Statistics.average(list("", null)));
        // The string "-1" and the Integer 2 are compared as numbers alongside 3.0.
        assertEquals(-1.0, Statistics.min(list(3.0, "-1", 2)), 0);
        assertEquals(3.0, Statistics.max(list(3.0, "-1", 2)), 0);
        // An odd count takes the middle of the sorted 1, 3, 5. An even count averages the two
        // middle values of 1, 2, 3, 4: (2 + 3) / 2 = 2.5.
        assertEquals(3.0, Statistics.median(list(5.0, 1.0, 3.0)), 0);
        assertEquals(2.5, Statistics.median(list(4.0, 1.0, 3.0, 2.0)), 0);
    }

    @Test
    void modelStatistics() {
        // 2, 4, 4, 4, 5, 5, 7, 9: mean 5, sample variance 32 / 7
        ArrayDataModel m = column(2, 4, 4, 4, 5, 5, 7, 9);
        // The mean is 40 / 8 = 5. The squared deviations 9+1+1+1+0+0+4+16 = 32 are divided by n -
        // 1 = 7.
        assertEquals(5.0, Statistics.mean(m, DataColumnType.VALUE), 1e-12);
        assertEquals(32 / 7.0, Statistics.variance(m, DataColumnType.VALUE), 1e-12);
        assertEquals(Math.sqrt(32 / 7.0), Statistics.stdev(m, DataColumnType.VALUE), 1e-12);
        // stat returns the mean, variance and standard deviation together, and they must match the
        // single-value calls.
        StatResults r = Statistics.stat(m, DataColumnType.VALUE);
        assertArrayEquals(new double[] {5.0, 32 / 7.0, Math.sqrt(32 / 7.0)}, new double[] {r.getMean(), r.getVariance(), r.getStdev()}, 1e-12);
        // The sorted middle pair is 4 and 5, so the median is 4.5.
        assertEquals(4.5, Statistics.median(m, DataColumnType.VALUE), 1e-12);
        // A column of one value is expected to be rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Statistics.mean(column(1), DataColumnType.VALUE));
    }

    @Test
    void emptyCellsBadValuesAndTwoValueMedians() {
        // 2, empty, 4: the empty cell counts for no value
        ChartDataModel m = new ChartDataModel();
        Object[] values = {2.0, null, 4.0};
        for (int i = 0; i < values.length; i++)
            m.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {i, values[i]});
        ArrayDataModel a = m.castToArray();
        // Only 2 and 4 count: the mean is 3 and the variance is (1 + 1) / (2 - 1) = 2.
        assertEquals(3.0, Statistics.mean(a, DataColumnType.VALUE), 1e-12);
        assertEquals(2.0, Statistics.variance(a, DataColumnType.VALUE), 1e-12);
        assertEquals(Math.sqrt(2.0), Statistics.stdev(a, DataColumnType.VALUE), 1e-12);
        assertEquals(3.0, Statistics.stat(a, DataColumnType.VALUE).getMean(), 1e-12);
        assertEquals(3.0, Statistics.median(a, DataColumnType.VALUE), 1e-12);
        // With two values, the median is their average: (1 + 2) / 2.
        assertEquals(1.5, Statistics.median(column(1, 2), DataColumnType.VALUE), 1e-12);
        // A non-numeric string is an error, unlike an empty string, which is skipped.
        assertThrows(DataFormatException.class, () -> Statistics.max(list(1.0, "x", 2.0)));
    }

    @Test
    void distributions() {
        // Gamma(5) = 4! = 24.
        assertEquals(24.0, Statistics.Gamma(5), 1e-9);
        assertEquals(0.9400, Statistics.c4(5), 1e-4);
        assertEquals(0.8862, Statistics.c4(3), 1e-4);
        assertEquals(1 / Math.sqrt(2 * Math.PI), Statistics.normal(0), 1e-12);
        // The three-argument form standardises and rescales: (7 - 5) / 2 = 1, and the density is
        // divided by the sd of 2.
        assertEquals(Statistics.normal(1) / 2, Statistics.normal(7, 5, 2), 1e-12);
        // standard normal cdf: 0.975 at 1.96, 0.15866 at -1 (10 + 2 * -1), 9.8659e-10 at -6
        assertEquals(0.9750021, Statistics.cumulative(1.96, 0, 1), 1e-6);
        // (8 - 10) / 2 = -1, the same point as normp(-1) below.
        assertEquals(0.1586553, Statistics.cumulative(8, 10, 2), 1e-6);
        assertEquals(9.8659e-10, Statistics.cumulative(-6, 0, 1), 1e-13);
        assertEquals(0.9750021, Statistics.normp(1.96), 1e-6);
        assertEquals(0.1586553, Statistics.normp(-1), 1e-6);
    }

    @Test
    void shapiroWilk() {
        // W and p of this sample by the AS R94 algorithm: 0.78881, 0.0067
        List<Double> d = new ArrayList<>(Arrays.asList(236.0, 148.0, 154.0, 158.0, 160.0, 161.0, 162.0, 166.0, 170.0, 182.0, 195.0));
        // r[0] holds W and r[1] holds the p-value.
        double[] r = Statistics.swilk(d);
        assertEquals(0.78881, r[0], 1e-4);
        assertEquals(0.0067, r[1], 5e-4);
        // Two values are too few for the test, and null is expected instead of an array.
        assertEquals(null, Statistics.swilk(new ArrayList<>(Arrays.asList(1.0, 2.0))));
    }
}
