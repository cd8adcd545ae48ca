/*
 * Turns a NormalizedMathRange into axis marks: mark n sits at firstMark plus n steps, mapped to a
 * position, and labels come from the range's own formatting. A locale-specific label is made by
 * parsing that label with the default US format and reformatting it with a cached per-locale
 * format or a user-supplied one. A lazily created SubScale places unlabeled minor ticks using a
 * copy of the range with a smaller step.
 */
package lt.selmera.chart.mapper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class MathAxisScale extends AnalogAxisScale {

	/**
	 * Default version id.
	 */
	private static final long serialVersionUID = -7965058973306957696L;
	
	protected final NormalizedMathRange range;
	private AnalogAxisScale subScale;

	private NumberFormat numberFormat = null;
    private NumberFormat defaultNumberFormat=NumberFormat.getInstance(Locale.US); //defaults to US locale
    private NumberFormat lastNumberFormat=null;
    private Locale lastLocale=null;
	private boolean drawSubScale = true;

        public MathAxisScale(NormalizedMathRange mathRange) {
            range = mathRange;
        }

	@Override
	public double mapMark(int mark) {
		final double normalRelative = range.getFirstMark()
				+ range.getStep() * mark;

		return range.map(normalRelative);
	}
	
	protected void setDrawSubScale(boolean drawSubScale){
            this.drawSubScale = drawSubScale;
	}

	@Override
	public int findNearestMark(double position) {
		// Inverts mapMark: the position is scaled to the range width, shifted by the first mark's
		// offset from the minimum and divided by the step. For example, position 0.5, width 10,
		// firstMark 2, minimum 0 and step 2 give round(1.5) = 2, which is then clamped to
		// 0..stepCount-1.
		int mark = (int) Math.round((position * range.getRange() - (range.getFirstMark() - range.getMinimum())) / range.getStep());
		
		// clamp to valid mark indices
		if (mark < 0)
			mark = 0;
		if (mark >= range.getStepCount())
			mark = range.getStepCount() - 1;

		return mark;
	}

	@Override
	public int getMarkCount() {
		return range.getStepCount();
	}

	@Override
	public String getLabelAt(int markIndex) {
		return formatKey(range.getFirstMark() + range.getStep() * markIndex);
	}
	
	@Override
	public String getLabelAt(int markIndex, Locale locale) {
		if(numberFormat == null){
			NumberFormat decimalFormat;
			
			// A cached format is reused when the locale matches, but with
			// AbstractAxisMapper.stopAfterFirst set a new one is built anyway.
			if(locale.equals(getLastLocale()) && getLastNumberFormat() != null) { //reuse already constructed number format
				decimalFormat = getLastNumberFormat();
				if(AbstractAxisMapper.stopAfterFirst) {
					setLastLocale(locale);
					decimalFormat = NumberFormat.getInstance(locale);
					setLastNumberFormat(decimalFormat);
				}
				
			} else {
				setLastLocale(locale);
				decimalFormat = NumberFormat.getInstance(locale);
				setLastNumberFormat(decimalFormat);
			}
			
			try{

				// If the label cannot be parsed, the unformatted label is returned instead.
				return decimalFormat.format(getDefaultNumberFormat().parse(getLabelAt(markIndex)).doubleValue()); //labels are parsed using the default number format
				
			}catch(ParseException pe) {
				return getLabelAt(markIndex);
			}
		} else {
			try {
			return numberFormat.format(getDefaultNumberFormat().parse(getLabelAt(markIndex)).doubleValue());
			} catch(ParseException pe) {
				return getLabelAt(markIndex);
			}
		}
	}
	
	protected String formatKey(double key) {
		return range.format(key);
	}

	@Override
	public AxisScale getSubScale() {
		// The subscale is created once and kept; while drawSubScale is false, null is returned but
		// the cached instance is not discarded.
		if (subScale == null && drawSubScale) {
			subScale = createSubScale();
			return subScale;
		}
		if(drawSubScale)
			return subScale;
		return null;
	}

	protected AnalogAxisScale createSubScale() {
		return new SubScale(range);
	}

	protected void setNumberFormat(NumberFormat format){
            this.numberFormat = format;
	}
	
	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	/**
	 * Each mark has a single tick at its mapped position.
	 */
	@Override
	public double[] mapMarkTicks(int markIndex) {
		return new double[] { mapMark(markIndex) };
	}

	/**
	 * Subscale that places small marks using a copy of the parent range whose
	 * step is divided by the subscale tick count.
	 */
	public static class SubScale extends MathAxisScale {

		/**
		 * Default version id.
		 */
		private static final long serialVersionUID = 529664077334410395L;

		private NormalizedMathRange parentRange;

		public SubScale(NormalizedMathRange parentRange) {
			// Working on a copy lets the subscale shrink its step without changing the step of the
			// parent range.
			super(new NormalizedMathRange(parentRange));
			this.parentRange = parentRange;
			applySubscaleStep(parentRange);
		}

		@Override
		public void setSubscaleTickCount(int subscaleTickCount) {
			super.setSubscaleTickCount(subscaleTickCount);
			applySubscaleStep(parentRange);
		}

		private void applySubscaleStep(NormalizedMathRange parentRange) {
			final double stepSize = parentRange.getStep();

			int subscales = subscaleTickCount;

			// For example, a parent step of 1 with 5 subscale ticks gives a substep of 0.2.
			final double substep = stepSize / subscales;
			range.setStep(substep);
		}

		@Override
		public String getLabelAt(int markIndex){
			// Minor ticks carry no labels, so both label methods return null.
			return null;
		}
		
		@Override
		public String getLabelAt(int markIndex, Locale locale){
			return null;
		}

	}

	protected Locale getLastLocale() {
		return lastLocale;
	}
	
	protected NumberFormat getLastNumberFormat() {
		return lastNumberFormat;
	}
	
	protected void setLastLocale(Locale locale) {
		this.lastLocale = locale;
	}
	
	protected void setLastNumberFormat(NumberFormat numberFormat) {
		lastNumberFormat = numberFormat;
	}
	
	protected NumberFormat getDefaultNumberFormat() {
		return defaultNumberFormat;
	}
}
