package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lt.selmera.chart.util.DoubleComparator;

/**
 * Logarithmic range of double values.
 */
public class LogMathRange implements Range<Double>, Serializable {

	/**
	 * Default version id.
	 */
	private static final long serialVersionUID = 1511119609826106798L;

	/**
	 * Logarithmic min, max range.
	 */
	protected double min, max;
		
	/**
	 * The first big tick.
	 */
	protected double firstMark; 
	
	/**
	 * Minimum and maximum range values requested by user.
	 */
	protected double requestedMin = 1, requestedMax=100;
	
	/**
	 * Difference between two big ticks (or steps)
	 */
	protected double step;
	
	/**
	 * Number of big ticks.
	 */
	protected int steps;
	
	protected int precisionPlaces = 2;
	protected double precision = 0.01;

	protected double base=10;
	
	private DecimalFormat lastNumberFormat=null;

	public LogMathRange(double min, double max) {
		adjustStep();
		setRange(min, max);
	}

	public LogMathRange(double min, double max, double base) {
		setBase(base);
		setRange(min, max);
	}

	protected double lg(double d) {
		if (d <= 0)
			return Double.NaN;

		if (DoubleComparator.equals(base, 10.0))
			return StrictMath.log10(d);

		return StrictMath.log(d) / StrictMath.log(base);

	}

        /**
         * Sets the range the axis must draw
         * @param min minimal value of the range
         * @param max maximum value of the range
         */
		public void setRange(final double min, final double max) {
                        if(min >= max)
                            throw new IllegalArgumentException("Minimum must be lower than maximum.");
                        
			if (Double.isNaN(max) || Double.isNaN(min) || Double.isInfinite(max) || Double.isInfinite(min))
				throw new IllegalArgumentException("The range values can't be NaN or Infinite.");

			if(min == -Double.MAX_VALUE || max == Double.MAX_VALUE)
                throw new IllegalArgumentException("The range must be between (-Double.MAX_VALUE..Double.MAX_VALUE).");

            if (min <= 0)
				throw new IllegalArgumentException("Negative or zero values cannot be logarithmically portrayed.");

			requestedMin = min;
			requestedMax = max;

			this.min = Math.floor(lg(min));
			this.max = lg(max);
			firstMark = findFirstMark();
			determineStepCount();
		}

	public void setRange(Range<Double> range) {
		setRange(range.getMinimum().doubleValue(), range.getMaximum().doubleValue());
	}

        
        /**
         * Sets the lower bound of the range the axis must draw
         *
         * @param min minimal value of the range
         */
	public void setRangeMinimum(final double min) {
		if (min <= 0)
			throw new IllegalArgumentException("Negative or zero values cannot be logarithmically portrayed.");
		if (Double.isNaN(min) || Double.isInfinite(min))
			throw new IllegalArgumentException("The range values can't be NaN or Infinite.");

		double ratio = requestedMax / requestedMin;
		this.min = Math.floor(lg(min));
		
		requestedMin = min;
		requestedMax = requestedMin * ratio;
		max = lg(requestedMax);
		
		firstMark = findFirstMark();
		determineStepCount();
	}
	
	/**
	 * Gets mininmum value of the axis range.
	 */
	@Override
	public Double getMinimum() {
		return requestedMin;
	}

	/**
	 * Gets maximum value of the axis range.
	 */
	@Override
	public Double getMaximum() {
		return requestedMax;
	}

	/**
	 * Gets number of steps (large ticks).
	 * 
	 * @return Returns number of steps (large ticks).
	 */
	public final int getStepCount() {
		determineStepCount();
		return steps;
	}

	/**
	 * Get step.
	 * 
	 * @return Returns step.
	 */
	public final double getStep() {
		return step;
	}
	
	public final double getRange(){
		return getMaximum() - getMinimum();
	}
	

        /**
            * Gets the first mark location (on non-normalized range). 
            * 
            * @return the first mark location
            */
	public final double getFirstMark() {
		return requestedMin;
	}

	public void updateRange(double value){
		if(value>0)
			setRange(Math.min(requestedMin, value), Math.max(requestedMax, value));
	}

	/**
	 * Maps user range value to normalized range.
	 */
	public double map(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new IllegalArgumentException("NaN or Infinite values can't be mapped.");
		}
		if (value <= 0)
			throw new IllegalArgumentException("Negative or zero values cannot be logarithmically portrayed.");

		if (getRange() == 0) {
			return Double.NaN;
		}

		return (lg(value) - min) / (max - min);
	}

	/**
	 * Maps normalized range value to user range.
	 */
	public double mapBack(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new IllegalArgumentException("NaN or Infinite values can't be mapped back.");
		}
		if(value == Double.MAX_VALUE || value == -Double.MAX_VALUE)
			throw new IllegalStateException("Invalid value. It must be from range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");

		if (getRange() == 0) {
			return Double.NaN;
		}

		value = Math.max(0.0, value);
		return StrictMath.pow(base, (max - min) * value + min);
	}

	/**
	 * Special method that can be used to adjust the axis range at run-time.
	 */
	public void adjustRange() {

		min = lg(requestedMin);
		max = lg(requestedMax);
		
		if(requestedMin == Double.MAX_VALUE || requestedMax == -Double.MAX_VALUE)
			throw new IllegalStateException("Invalid range");

		adjustStep();
		firstMark = findFirstMark();
		determineStepCount();
	}

        /**
         * Tests whether value is in this range.
         * @param value the tested value
         * @return true if value is inside range
         */
	public final boolean inRange(final double value) {
		if (value <= 0)
			throw new IllegalArgumentException("Negative or zero values cannot be logarithmically portrayed.");

		return value >= requestedMin && value <= requestedMax;
	}

	/**
	 * Calculates first mark location (in normalized range).
	 */
	protected double findFirstMark() {
		return Math.floor(min);
	}

	/**
	 * Calculates number of big ticks.
	 */
	protected void determineStepCount() {
            final double max = requestedMax;
            if (base < 1){
                steps = 2;
                if(!AbstractAxisMapper.stopAfterFirst){
                	return;
                }
            }
			steps = (int) Math.ceil((lg(max) - lg(requestedMin)) / step) + 1;
	}

	public double getBase() {
		return base;
	}

	public void setBase(double base) {
		if (base <= 0 || DoubleComparator.equals(base, 1.0))
			throw new IllegalArgumentException("Logarithm base 'b' must satisfy b>0 and b!= 1");
		if (Double.isNaN(base) || Double.isInfinite(base))
			throw new IllegalArgumentException("The base values can't be NaN or Infinite.");

		this.base = base;
		adjustRange();
	}

	public String format(double key) {
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(0);
		String result = String.valueOf(key);
		lastNumberFormat = (DecimalFormat) format ;

		
		if (Double.isNaN(key) || Double.isInfinite(key) || result.indexOf('E') > 0){
			return result;
		}
		
		if (precisionPlaces < 0) {
			key = key / StrictMath.pow(10, Math.abs(precisionPlaces));
			result = format.format(key);
		} else {
			format.setMaximumFractionDigits(precisionPlaces);
			result = format.format(key);
		}

		return result;
	}

	public void setPrecisionPlaces(final int precisionPlaces) {
		boolean stopAfterFirstIteration = AbstractAxisMapper.stopAfterFirst;
		
		this.precisionPlaces = precisionPlaces;
		precision = 1;
		int i = 0;
		while (i < this.precisionPlaces) {
			precision /= 10;
			i++;
			if(stopAfterFirstIteration)
				break;
		}
		while (i < -this.precisionPlaces) {
			precision *= 10;
			i++;
			if(stopAfterFirstIteration)
				break;
		}
	}

	/**
	 * Sets the difference between two big ticks.
	 * 
	 * @param step step of ticks
	 * @exception IllegalArgumentException if step is negative or zero
	 */
	public void setStep(double step) {
		if (Double.isNaN(step) || Double.isInfinite(step))
			throw new IllegalArgumentException("The step value can't be NaN or Infinite.");
		if (step <= 0)
			throw new IllegalArgumentException("The step value must be greater than 0.0");

		this.step = step;
		determineStepCount();
	}

	/**
	 * Resets the big tick step to 1.
	 */
	public void adjustStep() {
		setStep(1);
	}

	public int getPrecisionPlaces() {
		return precisionPlaces;
	}

	public DecimalFormat getLastNumberFormat() {
		return lastNumberFormat;
	}
	
	
}
