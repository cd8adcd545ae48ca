/*
 * Maps numbers to relative positions on a logarithmic axis and back, using two LogMathRange
 * objects: the total range of the data and a visible range cut out of it by an AxisMapperRange
 * holding relative bounds. The constructor registers an inner listener on that AxisMapperRange;
 * when its bounds change, the listener maps them back through the total range into the visible
 * range, drops the cached scale and fires a mapping change. map and mapBack use the visible range.
 * The scale is built lazily from the visible range, and the format settings held here are copied
 * into it.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.Format;
import java.text.NumberFormat;

import lt.selmera.chart.style.enums.AxisNumberFormat;
import lt.selmera.chart.util.DoubleComparator;

/**
 * This class maps values using log.
 */
public class LogAxisMapper extends AnalogAxisMapper<LogMathRange> {

    private static final long serialVersionUID = 47925861475303114L;
    // change listener when we affect the mapper range
    private final AxisMapperRangeListener rangeListener = new RangeListener();

    // mathematical range of this mapper
    protected final LogMathRange totalRange;
    /**
     * Relative window over totalRange; setVisibleRange keeps its bounds inside [0, 1].
     */
    protected final AxisMapperRange mapperRange;
    // mathematical range that is visible by axis scale
    protected final LogMathRange range;

    // axis scale
    private AxisScale scale = null;

    /**
     * When set, getFormats returns it alone and every scale built later receives it.
     */
    private NumberFormat customNumberFormat = null;

    private boolean drawSubScale = true;

    private AxisNumberFormat numberFormat = AxisNumberFormat.EXPONENTIAL;

    /**
     * Construct a new LogAxisMapper. The range [1, 100] is used.
     */
    public LogAxisMapper() {
        this(1d, 100d, new SimpleAxisMapperRange());
    }

    /**
     * Construct a new LogAxisMapper using given range.
     * 
     * @param min
     *            the minimum value of the range of values this mapper maps.
     * @param max
     *            the maximum value of the range of values this mapper maps.
     */
    public LogAxisMapper(double min, double max) {
        this(min, max, new SimpleAxisMapperRange());
    }
    
    public LogAxisMapper(double min, double max, AxisMapperRange axisMapperRange) {
        this(new LogMathRange(min, max), axisMapperRange);
    }
    
    /**
     * Construct a new LogAxisMapper using given mathematical range.
     * 
     * @param range mathematical range of this mapper
     * @param mapperRange visible part of the range
     */
    protected LogAxisMapper(LogMathRange range, AxisMapperRange mapperRange) {
        // The visible range starts as the part of the total range selected by the relative bounds
        // of mapperRange, then LogMathRange adjusts its step and bounds.
        this.totalRange = range;
        this.mapperRange = mapperRange;
        this.mapperRange.addListener(rangeListener);
        this.range = createRange(range.mapBack(mapperRange.getMinimum().doubleValue()), 
                range.mapBack(mapperRange.getMaximum().doubleValue()));
        this.range.adjustStep();
        this.range.adjustRange();
    }

    /**
     * Called from the constructor, so an override runs before any subclass fields are initialized.
     */
    protected LogMathRange createRange(double min, double max) {
        return new LogMathRange(min, max);
    }

    /**
     * An existing scale is updated at once; a scale built later gets the format in createScale.
     */
    public void setCustomNumberFormat(NumberFormat format) {
        this.customNumberFormat = format;
        if (this.scale != null) {
            ((LogAxisScale) scale).setCustomNumberFormat(customNumberFormat);
        }
    }

    public void setNumberFormat(AxisNumberFormat numberFormat) {
        if (numberFormat == null) {
            throw new IllegalArgumentException("You must use enumeration, can't be null.");
        }
        this.numberFormat = numberFormat;
        if (this.scale != null) {
            ((LogAxisScale) scale).setNumberFormat(numberFormat);
        }
    }

    /**
     * The new total range becomes fully visible; calling the listener then recomputes the visible
     * range from the new relative bounds and drops the cached scale.
     */
    public void setRange(double min, double max) {
        totalRange.setRange(min, max);
        setVisibleRange(totalRange.getMinimum(), totalRange.getMaximum());
        rangeListener.rangeChanged(mapperRange);
    }

    @Override
    public LogMathRange getRange() {
        return totalRange;
    }

    /**
     * Built on first use and set back to null by every range, base or adjustment change, so the
     * next call rebuilds it from the current visible range.
     */
    public AxisScale getScale() {
        if (this.scale == null) {
            this.scale = createScale();
        }
        return this.scale;
    }

    /**
     * getScale forces a scale to exist before the flag is stored, and the stored flag is applied
     * to scales built later.
     */
    public void setDrawSubScale(boolean drawSubScale) {
        ((LogAxisScale) getScale()).setDrawSubScale(drawSubScale);
        this.drawSubScale = drawSubScale;
    }

    public double map(double val) {
        if (Double.isNaN(val) || Double.isInfinite(val)) {
            throw new IllegalArgumentException("NaN or Infinite values can't be mapped.");
        }
        // The logarithm of zero is undefined, so zero goes straight to position 0; other values go
        // through the visible range, not the total range.
        if (val == 0) {
            return 0d;
        }
        return range.map(val);
    }

    @Override
    public Object mapBack(double relativeValue) {
        if (Double.isNaN(relativeValue)
                || Double.isInfinite(relativeValue)) {
            throw new IllegalArgumentException("NaN or Infinite values can't be mapped back.");
        }
        return range.mapBack(relativeValue);
    }

    public double map(Object val) {
        return map(((Number) val).doubleValue());
    }

    /**
     * Only widens the total range for a value outside it; the relative window and the visible
     * range are left as they are.
     */
    public void updateRange(double values) {
        if (totalRange.inRange(values)) {
            return;
        }
        totalRange.updateRange(values);
        this.scale = null;
        this.fireMappingChanged();
    }

    public String formatKey(Object o) {
        return o.toString();
    }

    protected AxisScale createScale() {

        final LogAxisScale scale = new LogAxisScale(range);
        scale.setDrawSubScale(drawSubScale);
        scale.setNumberFormat(numberFormat);
        if (customNumberFormat != null) {
            scale.setCustomNumberFormat(customNumberFormat);
            if (!AbstractAxisMapper.stopAfterFirst) {
                return scale;
            }
        }

        return scale;
    }

    public int getElementCount() {
        return 0;
    }

    /**
     * Base equal to 1 is compared with DoubleComparator tolerance. After both ranges take the new
     * base, the visible bounds are turned back into relative positions under that base and the
     * listener rebuilds the visible range from them.
     */
    public void setBase(double base) {
        if (Double.isNaN(base)
                || Double.isInfinite(base)) {
            throw new IllegalArgumentException("Logarithm base must be a number.");
        }
        if (base <= 0 || DoubleComparator.equals(base, 1d)) {
            throw new IllegalArgumentException(
                    "Logarithm base 'b' must satisfy b>0 and b!= 1");
        }
        totalRange.setBase(base);
        range.setBase(base);
        setVisibleRange(range.getMinimum(), range.getMaximum());
        rangeListener.rangeChanged(mapperRange);
        this.scale = null;
    }

    public AxisMapperRange getViewRange() {
        return mapperRange;
    }
    
    public void setVisibleRange(double lowValue, double highValue) {
        // Values outside the total range are clamped, e.g. a low value that maps to -0.2 becomes
        // position 0.
        double lowPosition = Math.max(0d, totalRange.map(lowValue));
        double highPosition = Math.min(1d, totalRange.map(highValue));
        mapperRange.setRange(lowPosition, highPosition);
    }

    @Override
    public LogMathRange getVisibleRange() {
        return range;
    }

    public AxisNumberFormat getNumberFormat() {
        return this.numberFormat;
    }

    public NumberFormat getCustomNumberFormat() {
        return this.customNumberFormat;
    }

    class RangeListener implements AxisMapperRangeListener, Serializable {

        private static final long serialVersionUID = -5407057991554834221L;

		/**
		 * Only invalidates the scale and notifies; the visible range is not recomputed here.
		 */
		public void rangeAdjusting(AxisMapperRange range) {
            scale = null;
            fireMappingChanged();
        }

        /**
         * Only the lower bound is mapped back and applied; notification waits until the source
         * stops adjusting.
         */
        public void rangeShifted(AxisMapperRange source) {
            double lowPosition = totalRange.mapBack(source.getMinimum().doubleValue());
            range.setRangeMinimum(lowPosition);
            scale = null;
            if (!source.isAdjusting()) {
                fireMappingChanged();
            }
        }

        /**
         * Both relative bounds are mapped back through the total range before the visible range is
         * adjusted and the scale dropped.
         */
        public void rangeChanged(AxisMapperRange source) {
            double lowPosition = totalRange.mapBack(source.getMinimum().doubleValue());
            double highPosition = totalRange.mapBack(source.getMaximum().doubleValue());
            range.setRange(lowPosition, highPosition);
            range.adjustRange();
            scale = null;
            if (!source.isAdjusting()) {
                fireMappingChanged();
            }
        }
    }

    /**
     * Picks entries from the scale's fixed array: index 0 (exponent text) for EXPONENTIAL,
     * otherwise indexes 1 to 4, which are the decimal, custom, US and range-provided formats.
     */
    @Override
    protected Format[] getFormats() {
        if (customNumberFormat != null) {
            return new Format[]{customNumberFormat};    
        }
        LogAxisScale logScale = ((LogAxisScale) getScale());
        Format[] formats = logScale.getFormats();
        if(numberFormat == AxisNumberFormat.EXPONENTIAL) {
            return new Format[] {formats[0]};
        } 
        return new Format[] {formats[1], formats[2], formats[3], formats[4]};
    }
}
