/*
 * Maps double data values to axis positions through three linked ranges: totalRange covers all
 * data, mapperRange holds the shown window as relative positions, and visibleRange holds that
 * window converted back into data values. Changes to mapperRange reach the inner RangeListener,
 * which rebuilds visibleRange, drops the cached scale and fires a mapping change. The scale is
 * built lazily by ensureScale, so any path that sets scale to null makes the next map, mapBack,
 * formatKey or getScale call recompute steps and create a fresh MathAxisScale.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.Format;
import java.text.NumberFormat;

public class MathAxisMapper extends AnalogAxisMapper<Range<Double>> {

	/**
	 * Default version id.
	 */
	private static final long serialVersionUID = 1650583330786329548L;
	
	private final AxisMapperRangeListener rangeListener = new RangeListener();
	protected final NormalizedMathRange totalRange;
	protected final AxisMapperRange mapperRange;
	protected final NormalizedMathRange visibleRange;
	private AnalogAxisScale scale;
	
	private NumberFormat numberFormat = null;
	private boolean drawSubScale = true;
	private boolean adjusting = false;
	
	public MathAxisMapper() {
		this(0.0, 1.0);
	}
	
	public MathAxisMapper(double minimum, double maximum) {
		this(minimum, maximum, new SimpleAxisMapperRange());
	}
	
	public MathAxisMapper(double minimum, double maximum, AxisMapperRange axisMapperRange) {
		this(new NormalizedMathRange(minimum, maximum), axisMapperRange);
	}
	
	/**
	 * The listener is registered before visibleRange is derived. The current minimum and maximum
	 * of mapperRange are treated as positions in totalRange and mapped back to data values to seed
	 * visibleRange.
	 */
	MathAxisMapper(NormalizedMathRange range, AxisMapperRange axisMapperRange) {
		totalRange = range;
                mapperRange = axisMapperRange;
                mapperRange.addListener(rangeListener);
		
		final double min = range.mapBack(mapperRange.getMinimum());
		final double max = range.mapBack(mapperRange.getMaximum());
		visibleRange = new NormalizedMathRange(min , max);
		visibleRange.adjustSteps();
	}

        public void setMinimumSteps(int minimumSteps){
            if(minimumSteps < 0)
                    throw new IllegalArgumentException("Minimum step must be positive nunmber");
            visibleRange.setMinimumSteps(minimumSteps);
            visibleRange.adjustSteps();
        }

	protected AnalogAxisScale createScale() {
		MathAxisScale scale = new MathAxisScale(visibleRange);
		scale.setNumberFormat(numberFormat);
		scale.setDrawSubScale(drawSubScale);
		return scale;
	}
	
        /**
         * getScale runs first so that a scale exists; the flag is then stored so that later
         * rebuilt scales get it too.
         */
        public void setDrawSubScale(boolean drawSubScale){
            ((MathAxisScale)getScale()).setDrawSubScale(drawSubScale);
            this.drawSubScale = drawSubScale;
        }

        /**
         * With no scale yet, the format is only stored; createScale hands it over when the scale
         * is built.
         */
        public void setNumberFormat(NumberFormat format){
            this.numberFormat = format;
            if(scale != null)
                ((MathAxisScale)scale).setNumberFormat(numberFormat);                        
        }

	/**
	 * The visible window is reset to the whole total range, and rangeChanged is called directly,
	 * so visibleRange and the scale update even if mapperRange sends no event of its own.
	 */
	public void setRange(double minimum, double maximum) {
		totalRange.setRange(minimum, maximum);
		setVisibleRange(totalRange.getMinimum(), totalRange.getMaximum());
		rangeListener.rangeChanged(mapperRange);
	}

	@Override
	public Range<Double> getRange() {
		ensureScale();
		return totalRange;
	}

	public void setVisibleRange(double minimum, double maximum) {
		// Positions outside the total range are clamped into 0..1; for example, a map result of
		// 1.3 for a value past the total maximum becomes 1.0.
		double minimumRelative = Math.max(0.0, totalRange.map(minimum));
		double maximumRelative = Math.min(1.0, totalRange.map(maximum));

		mapperRange.setRange(minimumRelative, maximumRelative);
	}

	@Override
	public Range<Double> getVisibleRange() {
		return visibleRange;
	}

	public AxisMapperRange getViewRange() {
		return mapperRange;
	}

	@Override
	public AxisScale getScale() {
		ensureScale();
		return scale;
	}

	/**
	 * Re-adjust mapper range to same scale.
	 */
	protected void adjustRange(NormalizedMathRange range) {
		// Steps are always recalculated, but the range itself is readjusted only while the
		// adjusting flag is set.
		range.adjustSteps();
		if(adjusting)
			range.adjustRange();
	}

	public double map(double data) {
		ensureScale();
                
		return visibleRange.map(data);
	}

	@Override
	public double map(Object key) {
		return map(((Number)key).doubleValue());
	}

	@Override
	public Object mapBack(double position) {
		ensureScale();
		return visibleRange.mapBack(position);
	}
	
	@Override
	public String formatKey(Object key){
		ensureScale();
		return visibleRange.formatPrecise(((Number)key).doubleValue());
	}
	
	public NumberFormat getNumberFormat(){
		return numberFormat;
	}
	
	private void ensureScale() {
		if (scale == null) {
			adjustRange(visibleRange);
			scale = createScale();
		}
	}
	
	/**
	 * Only a value outside the visible window widens both ranges, so repeated in-range values
	 * cause no rebuild or event.
	 */
	public void updateRange(double value){
		if(!visibleRange.inRange(value))
		{
			visibleRange.updateRange(value);
			totalRange.updateRange(value);
			
			scale = null;
			fireMappingChanged();
		}
	}
	
	public boolean isAdjusting() {
		return adjusting;
	}
	
	public void setIsAdjusting(boolean state) {
		adjusting = state;
	}
	
	class RangeListener implements AxisMapperRangeListener, Serializable {

		private static final long serialVersionUID = 582479617713721659L;

		@Override
		public void rangeAdjusting(AxisMapperRange range) {
			scale = null;
			fireMappingChanged();
		}

		/**
		 * A shift keeps the window size: only the new minimum is mapped back and handed to
		 * visibleRange, and listeners are notified once the mapper range stops adjusting.
		 */
		@Override
		public void rangeShifted(AxisMapperRange range) {
			double minimum = totalRange.mapBack(range.getMinimum());
			visibleRange.setRangeMinimum(minimum);
			scale = null;
			if (!range.isAdjusting()) {
				fireMappingChanged();
			}
		}

		@Override
		public void rangeChanged(AxisMapperRange range) {
			double minimum = totalRange.mapBack(range.getMinimum());
			double maximum = totalRange.mapBack(range.getMaximum());
			visibleRange.setRange(minimum, maximum);
			adjustRange(visibleRange);
			scale = null;
			if (!range.isAdjusting()) {
				fireMappingChanged();
			}
		}

	}
	@Override
	protected Format[] getFormats() {
		// Picks the first available format in this order: the mapper's own format, the scale's
		// format, the scale's last locale format, then the scale's default format; otherwise it
		// returns an array holding a single null.
		MathAxisScale sc = (MathAxisScale)getScale();
		if(numberFormat != null)
			return new Format[]{numberFormat};
		else {
			if(sc.getNumberFormat() != null)
				return new Format[]{sc.getNumberFormat()};
			else {
				if(sc.getLastNumberFormat() != null)
					return new Format[]{sc.getLastNumberFormat()};
				else
					if(sc.getDefaultNumberFormat() != null)
						return new Format[]{sc.getDefaultNumberFormat()};
					else
						return new Format[]{null};
			}
		}
		
	}

}
