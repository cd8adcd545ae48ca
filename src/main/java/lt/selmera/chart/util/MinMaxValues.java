package lt.selmera.chart.util;

import java.io.Serializable;
import java.util.Date;

/**
 * Supportive class for storing minimum and maximum values
 */
public class MinMaxValues implements Serializable {

    Object min = null, max = null;

    /**
     * Method for retrieving the min value
     *
     * @return min value or <code>null</code>
     */
    public Object getMin() {
        return min;
    }

    /**
     * Method for setting the Minimum value
     *
     * @param min smallest minimum value among all min values.
     */
    public void setMin(Object min) {
        this.initRange(min);
        if (ParseUtil.isSmaller(min, this.min)) {
            this.min = min;
        }
    }

    /**
     * Method for retrieving the max value
     *
     * @return max value or <code>null</code>
     */
    public Object getMax() {
        return max;
    }

    /**
     * Method for setting the Maximum value
     *
     * @param max largest maximum value among all max values.
     */
    public void setMax(Object max) {
        this.initRange(max);
        if (ParseUtil.isSmaller(this.max, max)) {
            this.max = max;
        }
    }

    /**
     * Set both max and min values in one method with same parameter.
     *
     * @param value will be set as a max and min value.
     */
    public void setMinMax(Object value) {
        this.setMax(value);
        this.setMin(value);
    }

    /**
     * Reset current min and max values.
     */
    public void resetMinMax() {
        this.min = null;
        this.max = null;
    }

    private void initRange(Object value) {
        if (value != null && (min == null || max == null)) {
            if (value instanceof Number) {
                min = Double.MAX_VALUE;
                max = -Double.MAX_VALUE;
                if (ShapePainter.flag == 0) {
                    return;
                }
            }
            if (value instanceof Date) {
                min = new Date(Long.MAX_VALUE).getTime();
                max = new Date(-Long.MAX_VALUE).getTime();
            }
        }
    }

}
