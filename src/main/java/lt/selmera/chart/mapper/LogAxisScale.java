/*
 * Produces tick marks and labels for a logarithmic axis over the LogMathRange it is given. Mark i
 * sits at exponent floor(log(firstMark)) + step * i, so marks are powers of the range's base;
 * mapMark turns that power into a relative position through the range, and findNearestMark inverts
 * the mapping in log units. A label is exponent text when the format is EXPONENTIAL and the base
 * is 10, otherwise it comes from a custom NumberFormat if one is set, and otherwise from the
 * range's own formatting or a locale format. A lazily created SubScale adds base - 1 intermediate
 * marks between parent marks for integral bases.
 */
package lt.selmera.chart.mapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import lt.selmera.chart.style.enums.AxisNumberFormat;
import lt.selmera.chart.util.DoubleComparator;

/**
 * Implementation of axis scale that fits for Analog axis when it's logarithmic.
 */
public class LogAxisScale extends AnalogAxisScale {

	/**
	 * Shows one to three fraction digits; getLabelAt(int, Locale) replaces it with an instance for
	 * the requested locale, so it keeps the last locale used.
	 */
	private NumberFormat decimalFormat = NumberFormat.getInstance();
	protected LogMathRange range;
	private AxisNumberFormat numberFormat = AxisNumberFormat.EXPONENTIAL;
	private AxisScale subScale;
	private NumberFormat customNumberFormat = null;
	/**
	 * Parses String.valueOf output, whose decimal separator is always a dot, when no locale is
	 * given.
	 */
	private NumberFormat usFormat = NumberFormat.getInstance(Locale.US);
	private ExponentFormat exponentFormat = new ExponentFormat();
	private boolean drawSubScale = true;
	
	/**
	 * Creates logarithmic axis scale with given logarithmic mathematical range. 
	 * @param range logarithmic mathematical range for given axis scale.
	 */
	public LogAxisScale(LogMathRange range) {
		this.decimalFormat.setMinimumFractionDigits(1);
		this.decimalFormat.setMaximumFractionDigits(3);
		if (range == null) {
			throw new IllegalArgumentException(
					"LogMathRange mustn't be null.");
		}
		this.range = range;
	}

	protected void setNumberFormat(AxisNumberFormat numberFormat) {
		if (numberFormat == null) {
			throw new IllegalArgumentException(
					"You must use enumeration, can't be null.");
		}
		this.numberFormat = numberFormat;
	}

	/**
	 * @return custom number format that was set for current axis scale.
	 */
	public NumberFormat getCustomNumberFormat() {
		return customNumberFormat;
	}

	/**
	 * @return number format, that is set to this axis scale.
	 */
	public AxisNumberFormat getNumberFormat() {
		return numberFormat;
	}

	public int getMarkCount() {
		return range.getStepCount();
	}

	/**
	 * The exponent is truncated to long, e.g. base 10, first mark 100, step 1, i = 2 gives
	 * exponent 4 and label "1.0E4". Exponent text is used only for base 10, within
	 * DoubleComparator tolerance.
	 */
	public String getLabelAt(int i) {
		long exponent = (long)(Math.floor(logOfValue(this.range.getFirstMark())) + range.getStep() * i);
		if (numberFormat == AxisNumberFormat.EXPONENTIAL	&& DoubleComparator.equals(range.getBase(), 10d)) {
			return exponentFormat.format(StrictMath.pow(range.getBase(), exponent));
		}

		if (customNumberFormat != null) {
			return String.valueOf(customNumberFormat.format(StrictMath.pow(range.getBase(), exponent)));
		}

		return String.valueOf(range.format(StrictMath.pow(range.getBase(),exponent)));
	}

	public String getLabelAt(int i, Locale l) {
		
		boolean stopAfterFirst = AbstractAxisMapper.stopAfterFirst;
		NumberFormat tmpFormat = null;
		if (customNumberFormat == null) {
			this.decimalFormat = NumberFormat.getInstance(l);
			this.decimalFormat.setMinimumFractionDigits(1);
			this.decimalFormat.setMaximumFractionDigits(3);
			tmpFormat = this.decimalFormat;
		}
		// With a custom format, a fresh instance for the requested locale is used and, if the
		// custom format is a DecimalFormat, its pattern is copied, so the custom pattern is shown
		// with that locale's symbols.
		if (stopAfterFirst || tmpFormat == null) {
			tmpFormat = NumberFormat.getInstance(l);
			if (customNumberFormat instanceof DecimalFormat) {
				final String format = ((DecimalFormat) customNumberFormat).toPattern();
				((DecimalFormat) tmpFormat).applyPattern(format);
			}
		}

		long exponent = (long) (Math.floor(logOfValue(this.range.getFirstMark()))
				+ range.getStep() * i);

		if (numberFormat == AxisNumberFormat.EXPONENTIAL && DoubleComparator.equals(range.getBase(), 10d)
				&& customNumberFormat == null) {
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(l);

			// The dot in the exponent text takes the locale's decimal separator, e.g. "1.0E4"
			// becomes "1,0E4" where the separator is a comma.
			String label = exponentFormat.format(StrictMath.pow(range.getBase(),
					exponent)).replace('.', dfs.getDecimalSeparator());
			if (!stopAfterFirst) {
				return label;
			}
		}

		if (customNumberFormat != null) {
			return String.valueOf(tmpFormat.format(StrictMath.pow(range.getBase(), exponent)));
		}

		// The power is turned into text and parsed back before formatting; if parsing fails, the
		// raw text is returned.
		final String doubleString = String.valueOf(StrictMath.pow(range.getBase(), exponent));

        try {
            if (l != null) {
                return tmpFormat.format(Double.parseDouble(doubleString));    
            } else {
                return tmpFormat.format(usFormat.parse(doubleString).doubleValue());
            }
        } catch (ParseException e) {
            return doubleString;
        }
	}

	/**
	 * Returns null whenever drawing is off. For a non-integral base createSubScale yields null, so
	 * the creation is attempted again on each call.
	 */
	public AxisScale getSubScale() {
		if (subScale == null && drawSubScale) {
			subScale = createSubScale();
		}
		if (drawSubScale) {
			return subScale;
		}
		return null;
	}

	/**
	 * Uses the same exponent as getLabelAt but without truncating it, e.g. base 10, first mark
	 * 100, step 1, i = 1 gives 1000 mapped through the range.
	 */
	public double mapMark(int i) {
		double logValue = i * range.getStep()
				+ Math.floor(logOfValue(range.getFirstMark()));
		double value = StrictMath.pow(range.getBase(), logValue);
		return range.map(value);
	}

	public int findNearestMark(double rel) {
		if (Double.isNaN(rel) || Double.isInfinite(rel)) {
			throw new IllegalArgumentException(
					"The position of the mark must be a number");
		}

		// Works in log units: with min 1, max 10000, base 10, first mark 1 and step 1, the span is
		// 4 and the offset before the first mark is 0, so rel 0.6 gives round(2.4) = 2.
		double totalRange = logOfValue(range.getMaximum()
				.doubleValue())
				- logOfValue(range.getMinimum().doubleValue());
		double beforeFirstMark = (logOfValue(range.getFirstMark()) - logOfValue(range
				.getMinimum().doubleValue()));

		int stepNumber = (int) Math.round(((rel * totalRange) - beforeFirstMark)
				/ range.getStep());

		// The result is clamped to the valid mark indexes 0 to stepCount - 1.
		if (stepNumber < 0) {
			stepNumber = 0;
		}
		if (stepNumber >= range.getStepCount()) {
			stepNumber = range.getStepCount() - 1;
		}
		return stepNumber;
	}

	public double[] mapMarkTicks(int i) {
		return new double[] { mapMark(i) };
	}

    protected void setCustomNumberFormat(NumberFormat customNumberFormat) {
        this.customNumberFormat = customNumberFormat;
    }

	protected AxisScale createSubScale() {
		// Each parent interval is split into base - 1 sub marks, so a sub scale is only built when
		// the base is a whole number; base 2.5 gives none.
		if (DoubleComparator.equals(Math.round(range.getBase()), range
				.getBase()) && drawSubScale) {
			return new SubScale(range, this);
		}
		return null;
	}
	
	/**
	 * Specifies if need to draw sub scale or not.
	 * @param drawSubScale true if need to draw sub scale, otherwise set false.
	 */
	protected void setDrawSubScale(boolean drawSubScale) {
		this.drawSubScale  = drawSubScale;
	}

	/**
	 * Copies the parent's bounds and base into its own range for the step count and first mark,
	 * but maps positions through the parent's range.
	 */
	public class SubScale extends LogAxisScale {

		private LogAxisScale parentScale;

		public SubScale(LogMathRange range, LogAxisScale parentScale) {
			super(new LogMathRange(range.getMinimum().doubleValue(), range
					.getMaximum().doubleValue()));
			this.parentScale = parentScale;
			this.range.setBase(this.parentScale.range.getBase());
		}

		@Override
		public int getMarkCount() {
			// base - 1 sub marks in each interval between parent marks, e.g. base 10 and 4 parent
			// marks gives 3 * 9 = 27.
			return (int) ((range.getStepCount() - 1) * (parentScale.range.getBase() - 1));
		}

		@Override
		public int findNearestMark(double rel) {
			
			boolean stopAfterFirst = AbstractAxisMapper.stopAfterFirst;
			int bestMark = parentScale.findNearestMark(rel);
			int rightBound = parentScale.findNearestMark(1);
			int leftBound = parentScale.findNearestMark(0);
			// The parent's nearest mark is moved back when it is the last mark or lies beyond rel,
			// so the search starts from a parent mark at or below rel.
			if (bestMark >= rightBound && bestMark > leftBound) {
				bestMark--;
			}
			if (parentScale.mapMark(bestMark) > rel) {
				bestMark--;
			}
			// Sub mark index where that parent interval begins; a negative error skips the loop
			// and this index is returned.
			int subBestMark = bestMark
					* (int) (parentScale.range.getBase() - 1);
			double bestError = rel - mapMark(subBestMark);

			// walk forward while the next sub mark is not farther away
			while (bestError > 0) {
				int test = subBestMark + 1;
				double distance = Math.abs(rel - mapMark(test));
				int comparison = distance > bestError ? 1 : distance == bestError ? 0 : -1;
				if (stopAfterFirst) {
					return comparison;
				}
				if (comparison > 0) {
					return subBestMark;
				}
				subBestMark = test;
				bestError = rel - mapMark(subBestMark);
			}
			return subBestMark;
		}

		@Override
		public double mapMark(int i) {
			double value;
			double base = parentScale.range.getBase();
			// For base 10 with first mark exponent p, i = 0 gives 10^p + 10^p = 2 * 10^p, and i =
			// 8 gives 10^(p + 1); i = 9 moves to the next power.
			int prevStep = (int)Math.floor(Math.floor(
					LogAxisScale.this.logOfValue(range.getFirstMark())) + i / (base - 1));
			
			double prevError = StrictMath.pow(base, prevStep);
			double nextError = StrictMath.pow(base, prevStep + 1);
			int locStep = (int) (i % (base - 1));
			double sizeOfStep = (nextError - prevError) / (base - 1);
			value = prevError + sizeOfStep * (locStep + 1);
			return parentScale.range.map(value);
		}

		@Override
		public AxisScale getSubScale() {
			return null;
		}

		@Override
		public String getLabelAt(int i) {
			return null;
		}
		
		@Override
		public String getLabelAt(int i, Locale l) {
			return null;
		}

	}

	/**
	 * Takes the logarithm in the range's current base.
	 */
	private double logOfValue(double value) {
	    return this.range.lg(value);
	}

	/**
	 * Sets precision of number to display.
	 * @param prec number of precision places.
	 */
	public void setPrecisionPlaces(int prec) {
		// Changes the precision used by range.format, which builds labels when no exponential or
		// custom format applies.
		if (range != null) {
			range.setPrecisionPlaces(prec);
		}
	}

    public boolean isDrawSubScale() {
        return drawSubScale;
    }
    
    /**
     * @return an array of formats used by axis scale.
     */
    public Format[] getFormats() {
        // The order is fixed because LogAxisMapper.getFormats picks entries by index; the custom
        // entry may be null.
        return new Format[]{exponentFormat, decimalFormat, customNumberFormat, usFormat, range.getLastNumberFormat()};
    }
    
    /**
     * Formats powers of ten in exponential notation, i.e. <code>10^4->1.0E4</code>.
     * Uses {@link ExponentFormat#format(long)} for actual conversions.
     */
    public static class ExponentFormat extends Format {
        
        /**
         * Formats long value.
         * @return string with number equivalent of long value.
         */
        public final String format(long value) {
            // Truncates log10, so 999 gives exponent 2 and "1.0E2".
            return exponentText((long)StrictMath.log10(value));
        }
        
        /**
         * Formats integer value.
         * @return string with number equivalent of integer value.
         */
        public final String format(int value) {
            return this.format((long)value);
        }
        
        /**
         * Formats double value.
         * @return string with number equivalent of double value.
         */
        public final String format(double value) {
            // Rounds log10 instead, so 999.9 gives "1.0E3" and 1 gives "1.0".
            return exponentText(Math.round(StrictMath.log10(value)));
        }

        private static String exponentText(long exponent) {
            if(exponent == 0) {
                return "1.0";
            } else {
                return "1.0E"+exponent;
            }
        }

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo,
                FieldPosition pos) {
            return null;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            return null;
        }
    }
}
