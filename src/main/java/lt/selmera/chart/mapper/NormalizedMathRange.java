package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.NumberUtil;

/**
 * Describes a normalized range of numbers and it's features, mainly used as a coordinate axis.
 *
 * @see AbstractAxisMapper
 */
public class NormalizedMathRange implements Range<Double>, Serializable {

    private static final long serialVersionUID = -7313776099036728025L;
    
    protected static final double log10 = StrictMath.log(10);

    protected double requestedMin = 0, requestedMax = 100;
    protected double min;
    protected double max;
    protected double firstMark;

    protected double step = 1;

    protected int minSteps = 3;
    protected int steps;

    protected int precisionPlaces;
    protected double precision = 1;

    protected int neededPrecision = 0;

    /**
     * Constructs a range of numbers and specifies range interval.
     *
     * @param minimum the minimum value.
     * @param maximum the maximum value.
     * @throws IllegalArgumentException if the minimum value is bigger than the maximum value
     */
    public NormalizedMathRange(double minimum, double maximum) {
        setRange(minimum, maximum);
    }

    public NormalizedMathRange(final Range<Double> source) {
        setRange(source);
    }

    @SuppressWarnings("boxing")
    public void setRange(final Range<Double> source) {
        setRange(source.getMinimum(), source.getMaximum());
    }

    /**
     * Sets the range interval.
     *
     * @param minimum the minimum value
     * @param maximum the maximum value
     * @throws IllegalArgumentException if the minimum value is bigger than the maximum value
     */
    public void setRange(double minimum, double maximum) {
        if (Double.isNaN(minimum) || Double.isInfinite(minimum) || Double.isNaN(maximum) || Double.isInfinite(maximum)) {
            throw new IllegalArgumentException("Range values can't be infinite or NaN.");
        }
        if (DoubleComparator.equals(minimum, maximum) || maximum - minimum <= 0) {
            throw new IllegalArgumentException("Range min value must be lower than max value.");
        }
        if (maximum == Double.MAX_VALUE || minimum == -Double.MAX_VALUE) {
            throw new IllegalStateException(
                    "Invalid range minimum or maximum. " +
                            "Range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
        }
        this.min = this.requestedMin = minimum;
        this.max = this.requestedMax = maximum;
        firstMark = minimum;
    }

    /**
     * Changes the range minimum.
     *
     * @param minimum the value of minimum
     */
    public void setRangeMinimum(double minimum) {
        if (Double.isNaN(minimum) || Double.isInfinite(minimum)) {
            throw new IllegalArgumentException("Range values can't be infinite or NaN.");
        }

        final double range = this.max - this.min;
        this.min = minimum;
        this.max = this.min + range;

        final double requestedRange = this.requestedMax - this.requestedMin;
        this.requestedMin = minimum;
        this.requestedMax = this.requestedMin + requestedRange;

        if (DoubleComparator.equals(this.min, this.max) || max - this.min <= 0) {
            throw new IllegalArgumentException("Range min value must be lower than max value.");
        }
        if (minimum == Double.MAX_VALUE || minimum == -Double.MAX_VALUE) {
            throw new IllegalStateException(
                    "Invalid range minimum or maximum. " +
                            "Range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
        }
        firstMark = Math.ceil(this.min / this.step) * this.step;
        determineStepCount();
    }

    /**
     * Extends the requested range such that passed value would fit into it
     * and applies it as the current range.
     *
     * @param value to be used for the range update
     */
    public void updateRange(double value) {
        setRange(Math.min(requestedMin, value), Math.max(requestedMax, value));
    }

    /**
     * Returns the numeric distance from the minimum value to the maximum value.
     *
     * @return the range (>= 0.0)
     */
    public final double getRange() {
        return this.max - this.min;
    }

    /**
     * Returns the first mark at which the first tick should be drawn.
     * This may be the minimum or some fitting multiple of step value.
     *
     * @return the position of a first mark
     */
    public final double getFirstMark() {
        return this.firstMark;
    }

    /**
     * Returns the minimum value of this {@link Range}.
     *
     * @return the minimum value
     */
    @SuppressWarnings("boxing")
    public final Double getMinimum() {
        return min;
    }

    /**
     * Returns the maximum value of this {@link Range}.
     *
     * @return the maximum value
     */
    @SuppressWarnings("boxing")
    public final Double getMaximum() {
        return max;
    }

    /**
     * Returns step size for this range (distance between each mark on coordinate axis).
     *
     * @return step size
     */
    public final double getStep() {
        return step;
    }

    /**
     * Returns a number of steps in this {@code NormalizedMathRange}.
     *
     * @return step count
     */
    public final int getStepCount() {
        return steps;
    }

    /**
     * Returns true if passed value fits in this range (min <= value <= max).
     *
     * @param value to be tested
     * @return true if range contains value, false otherwise
     */
    public final boolean inRange(double value) {
        return (value >= min) && (value <= max);
    }

    /**
     * Sets the step value.
     *
     * @param step a positive number
     */
    public void setStep(double step) {
        if (Double.isNaN(step) || Double.isInfinite(step)) {
            throw new IllegalArgumentException("The step value can't be NaN or Infinite.");
        }
        if (step <= 0.) {
            throw new IllegalArgumentException("The step value must be greater than 0.0");
        }
        this.step = step;

        double logStep = StrictMath.log(step) / log10;
        int precisionPlace = -(int) (logStep > 0 ? Math.ceil(logStep) : Math.floor(logStep));
        setPrecisionPlaces(precisionPlace);

        firstMark = Math.ceil((min - precision / 100d) / this.step) * this.step;
        determineStepCount();
    }

    /**
     * Sets the number of precision places to be used.
     */
    public void setPrecisionPlaces(int placesCount) {
        this.precisionPlaces = placesCount;
        precision = 1d;
        for (int i = 0; i < this.precisionPlaces; i++) {
            precision /= 10;
            if (AbstractAxisMapper.stopAfterFirst) {
                break;
            }
        }
        for (int i = 0; i < -this.precisionPlaces; i++) {
            precision *= 10;
            if (AbstractAxisMapper.stopAfterFirst) {
                break;
            }
        }

        double p = precision / 100d;
        min = Math.round(requestedMin / p) * p;
        max = Math.round(requestedMax / p) * p;
    }

    /**
     * Sets the desired step count number.
     *
     * @param minSteps a positive number
     */
    public void setMinimumSteps(int minSteps) {
        if (Double.isNaN(minSteps) || Double.isInfinite(minSteps)) {
            throw new IllegalArgumentException("The step value can't be NaN or Infinite.");
        }
        if (minSteps <= 0.) {
            throw new IllegalArgumentException("The step value must be greater than 0.0");
        }
        this.minSteps = minSteps;
    }

    /**
     * Automatically adjusts number of steps and their values.
     */
    public void adjustSteps() {
        double r = max - min;
        double tensPower = StrictMath.log(r) / log10;
        tensPower = Math.floor(tensPower + (tensPower * 1e-15));
        if (Double.isNaN(tensPower)) {
            return;
        }
        double stepSize = StrictMath.pow(10, tensPower);
        while (!((r / stepSize) + 0.1 >= minSteps)) {
            stepSize /= 2;
            if ((r / stepSize) + 0.1 >= minSteps) {
                break;
            }
            stepSize /= 5;
            if (AbstractAxisMapper.stopAfterFirst) {
                break;
            }
        }
        setStep(stepSize);
        neededPrecision = findNeededPrecision();
    }

    /**
     * Tries to adjust the range bounds depending on the current step.
     */
    public void adjustRange() {
        min = requestedMin;
        max = requestedMax;
        min = Math.floor(min / step) * step;
        max = Math.ceil(max / step) * step;
        firstMark = min;
        determineStepCount();
    }

    protected void determineStepCount() {
        int floatingPointTen = 1;
        for (int i = 1; i <= precisionPlaces; i++) {
            floatingPointTen *= 10;
            if (AbstractAxisMapper.stopAfterFirst) {
                break;
            }
        }
        steps = 1 + (int) Math.ceil((((Math.floor(((max + precision / 100d) / step)) * (step * floatingPointTen)) / floatingPointTen) - firstMark) / step);
    }

    /**
     * Returns an adjusted number formatted for use at the coordinate axis mark.
     *
     * @param number to be formatted and returned
     * @return a formatted string
     */
    public String format(double number) {
        DecimalFormat dfEExponent = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        dfEExponent.applyPattern("0E0");

        NumberFormat dfRegular = NumberFormat.getInstance(Locale.US);
        dfRegular.setMinimumFractionDigits(0);
        dfRegular.setMaximumFractionDigits(0);

        String result = String.valueOf(number);
        if (Double.isInfinite(number) || Double.isNaN(number)) {
            return result;
        }

        if (step < 1) {
            int ePos = result.indexOf('E');
            if (ePos > 0) {
                return dfEExponent.format(number);
            }

            if (precisionPlaces >= 0) {
                dfRegular.setMaximumFractionDigits(precisionPlaces);
                return dfRegular.format(number);
            } else if (precisionPlaces < 0) {
                String dp = String.valueOf(StrictMath.pow(10, Math.abs(precisionPlaces)));
                return dfRegular.format(number / Double.parseDouble(dp));
            }
        }


        int ePos = result.indexOf('E');
        if (ePos > 0 && precisionPlaces < 0) {

            StringBuilder pattern = new StringBuilder();
            pattern.append("0.");
            for (int i = 0; i < Math.abs(precisionPlaces); i++) {
                pattern.append('0');
                if (AbstractAxisMapper.stopAfterFirst) {
                    break;
                }
            }
            pattern.append("E0");

            DecimalFormat df2 = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            df2.applyPattern(pattern.toString());
            return df2.format(number);
        } else if (ePos > 0) {
            return dfEExponent.format(number);
        }
        result = String.valueOf(Math.round(number));
        return result;
    }

    /**
     * Returns an adjusted number formatted for use at the coordinate axis mark with very fine graduations.
     *
     * @param d to be formatted and returned
     * @return a formatted string
     */
    public String formatPrecise(double d) {
        if (step < 10) {
            double p = precision / 10000;
            if (Double.isInfinite(d) || Double.isNaN(d)) {
                throw new IllegalArgumentException("Value must be a finite number.");
            }
            if (Double.isInfinite(d / p)) {
                throw new IllegalArgumentException("Value is too large and multiplication results to infinity.");
            }
            d = Math.round(d / p) * p;
            String s = String.valueOf(d);

            int ePos = s.indexOf('E');
            if (ePos > 0) {
                return s;
            }

            int cutPlace = precisionPlaces + 3 + Integer.toString(Math.abs((int) d)).length();
            if (d < 0) {
                cutPlace++;
            }
            return s.length() > cutPlace ? s.substring(0, cutPlace) : s;
        } else {
            return String.valueOf((int) Math.round(d));
        }
    }

    /**
     * Transforms given value of any range to a {@link NormalizedMathRange} range.
     * Given value is transformed to the range [0..1].
     *
     * @param value to be transformed.
     * @return transformed value or Double.NaN if this range is of 0 size.
     * @throws IllegalArgumentException if the value is equal to Double.NaN, Double.NEGATIVE_INFINITY or Double.POSITIVE_INFINITY.
     * @throws IllegalStateException    if the value is Double.MAX_VALUE or -Double.MAX_VALUE
     */
    public double map(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException("The value must be a finite number.");
        }
        if (value == Double.MAX_VALUE || value == -Double.MAX_VALUE) {
            throw new IllegalStateException(
                    "Invalid value. It must be from range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
        }
        double range = getRange();
        if (range == 0) {
            return Double.NaN;
        }
        return (value - min) / range;
    }

    /**
     * Converts a position on an {@code AxisRange} into a point on this range.
     *
     * @param relativePosition relative position on an {@code AxisRange} to be converted into a value of this range
     * @return value from {@code NormalizedMathRange} at given coordinate position
     * @throws IllegalArgumentException if relativePosition is NaN or infinite
     * @throws IllegalStateException    if relativePosition is Double.MAX_VALUE or -Double.MAX_VALUE
     */
    public double mapBack(double relativePosition) {
        if (Double.isNaN(relativePosition) || Double.isInfinite(relativePosition)) {
            throw new IllegalArgumentException("Position on the coordinate axis should be a number between [0..1]. Was " + relativePosition);
        }
        if (relativePosition == Double.MAX_VALUE || relativePosition == -Double.MAX_VALUE) {
            throw new IllegalStateException(
                    "Invalid value. It must be from range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
        }
        if (getRange() == 0) {
            return Double.NaN;
        }
        return (relativePosition * getRange() + min);
    }

    @Override
    @SuppressWarnings({"PMD.ConsecutiveLiteralAppends", "AccessingNonPublicFieldOfAnotherObject"})
    public String toString() {
        return new StringBuilder(32)
                .append("NormalizedMathRange[")
                .append(getMinimum())
                .append(", ")
                .append(getMaximum())
                .append(']')
                .toString();
    }

    /**
     * Counts how many extra precision places are needed while formatted labels
     * of adjacent marks coincide (at most 13).
     */
    protected int findNeededPrecision() {
        int count = 0;
        int precisionCount = 0;
        String[] intervalStrings = new String[steps];

        int prec = neededPrecision;
        neededPrecision = precisionCount;
        while (count == 0) {
            if (precisionCount >= 13) {
                break;
            }
            count = 1;
            for (int i = 0, ii = steps - 1; i < ii; i++) {
                double position = (firstMark + i * step);
                double difference = position - firstMark;
                difference = difference < 0 ? -difference : difference;
                if (difference < NumberUtil.getSmallestDoubleStep() && i != 0) {
                    break;
                }
                intervalStrings[i] = format(position);
                intervalStrings[i + 1] = format(firstMark + (i + 1) * step);
                while (intervalStrings[i].compareTo(intervalStrings[i + 1]) == 0) {
                    if (precisionCount >= 13) {
                        break;
                    }
                    precisionCount++;
                    neededPrecision = precisionCount;
                    if (AbstractAxisMapper.stopAfterFirst) {
                        break;
                    }
                }
            }
        }

        neededPrecision = prec;
        return precisionCount;
    }

    public int getPrecisionPlaces() {
        return precisionPlaces;
    }
}
