/*
 * Keeps a window inside the unit interval [0..1] as a minimum and an extent, starting as the whole
 * interval. Every request is clamped into that interval. A change of start alone calls
 * fireRangeShifted, and a change of width calls fireRangeChanged. setRange also refuses widths
 * below the smallest zoom step, keeping the old window and clearing moreZoomAvailable.
 */
package lt.selmera.chart.mapper;

import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.NumberUtil;

public class SimpleAxisMapperRange extends AbstractAxisMapperRange {

    private static final long serialVersionUID = 7488479280452809799L;

    private double minimum;
    private double extent;
    private boolean moreZoomAvailable = true;

    public SimpleAxisMapperRange() {
        this.minimum = 0d;
        this.extent = 1d;
    }

    @Override
    public Double getMinimum() {
        return minimum;
    }

    @Override
    public Double getMaximum() {
        return minimum + extent;
    }

    @Override
    public void setMinimum(double minimum) {
        if (minimum < 0) {
            minimum = 0;
        }
        // Pulls the start back so the window stays inside [0..1]; with extent 0.3, a minimum of
        // 0.9 becomes 0.7.
        if (minimum + extent > 1d) {
            minimum = 1d - extent;
        }
        // Fires only on a real change, using the DoubleComparator tolerance.
        final boolean changed = !DoubleComparator.equals(this.minimum, minimum);
        this.minimum = minimum;

        if (changed) {
            fireRangeShifted();
        }
    }

    @Override
    public void setExtent(double extent) {
        if (extent < NumberUtil.getSmallestDoubleStep()) {
            extent = NumberUtil.getSmallestDoubleStep();
        }
        // Trims the width to what fits after minimum; minimum 0.8 with extent 0.5 gives about 0.2.
        if (minimum + extent > 1d) {
            extent = 1d - minimum;
        }
        final boolean changed = !DoubleComparator.equals(this.extent, extent);
        this.extent = extent;

        if (changed) {
            fireRangeChanged();
        }
    }

    @Override
    public void setRange(double minimum, double maximum) {
        if (Double.isNaN(minimum) || Double.isInfinite(minimum) || Double.isNaN(maximum) || Double.isInfinite(maximum)) {
            throw new IllegalArgumentException("Range values can't be infinite or NaN.");
        }
        if (maximum == Double.MAX_VALUE || minimum == -Double.MAX_VALUE) {
            throw new IllegalStateException(
                    "Invalid range minimum or maximum. " +
                            "Range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
        }
        if (minimum < 0) {
            minimum = 0;
        }
        if (minimum > 1d) {
            minimum = 1d;
        }
        if (maximum > 1d) {
            maximum = 1d;
        }
        if (maximum < minimum) {
            maximum = minimum;
        }
        double ext = maximum - minimum;
        // A zero width is widened by the smallest double step, taken below maximum when there is
        // room, else above minimum; [1, 1] becomes [1 - step, 1] and [0, 0] becomes [0, step].
        if (ext == 0) {
            double smallest = NumberUtil.getSmallestDoubleStep();
            if (maximum - smallest > 0d) {
                minimum = maximum - smallest;
                if (AbstractAxisMapper.stopAfterFirst) {
                    maximum = minimum + smallest;
                }
            }
            else {
                maximum = minimum + smallest;
            }
            ext = maximum - minimum;
        }
        boolean extentChanged = !DoubleComparator.equals(this.extent, ext);
        // A shift is reported only when the extent is unchanged, so a call that moves both fires
        // only fireRangeChanged.
        boolean minimumChanged = !DoubleComparator.equals(this.minimum, minimum) && !extentChanged;

        // Widths under the smallest zoom step leave the stored window untouched and set
        // moreZoomAvailable to false.
        if (ext >= NumberUtil.getSmallestZoomStep()) {
            this.minimum = minimum;
            this.extent = ext;
            
            if (minimumChanged) {
                fireRangeShifted();
            }
            
            if (extentChanged) {
                fireRangeChanged();
            }
            moreZoomAvailable = true;
            if (!AbstractAxisMapper.stopAfterFirst) {
                return;
            }
        }
        moreZoomAvailable = false;
    }

    @Override
    @SuppressWarnings("PMD.ConsecutiveLiteralAppends")
    public String toString() {
        return new StringBuilder(32)
                .append("AxisMapperRange[")
                .append(getMinimum())
                .append(", ")
                .append(getMaximum())
                .append(']')
                .toString();
    }

    /**
     * Reflects only the last setRange call; setMinimum and setExtent never change it.
     */
    @Override
    public boolean isMoreZoomAvailable() {
        return moreZoomAvailable;
    }
}
