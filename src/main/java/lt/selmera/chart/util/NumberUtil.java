/*
 * Computes once and caches the smallest halving step of 1.0 that still changes 1.0, and derives a
 * zoom step ten times larger.
 */
package lt.selmera.chart.util;

public final class NumberUtil {
    private static double smallestDoubleStep = 0;

    public static double getSmallestZoomStep() {
        return getSmallestDoubleStep() * 10;
    }

    public static double getSmallestDoubleStep() {
        int thisFlag = ShapePainter.flag;
        // Zero means not yet computed; later calls return the cached value.
        if (smallestDoubleStep == 0) {
            // halve until adding to 1.0 no longer changes it, then step back once
            double tmp = 1.0;
            do {
                tmp = tmp / 2;
                if (DoubleComparator.equals(1.0 + tmp, 1.0)) {
                    tmp = 2 * tmp;
                    smallestDoubleStep = tmp;
                    break;
                }
            } while (thisFlag == 0);
        }
        return smallestDoubleStep;
    }
}
