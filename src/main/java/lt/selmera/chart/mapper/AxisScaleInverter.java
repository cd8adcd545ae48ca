/*
 * Mirrors an AxisScale around 0.5 by returning 1 minus each mark and tick position and by
 * mirroring the query position in findNearestMark. Mark count and labels keep their indices. A
 * sub-scale is wrapped the same way, and a null sub-scale stays null.
 */
package lt.selmera.chart.mapper;

import java.util.Locale;

/**
 * Used by {@link AxisMapperInverter} to create the inverted AxisScale.
 *
 *
 */
class AxisScaleInverter implements AxisScale {

	private AxisScale scale;

	public AxisScaleInverter(AxisScale scale) {

		this.scale = scale;
	}

	@Override
	public double mapMark(int idx) {
		return 1 - scale.mapMark(idx);
	}

	@Override
	public int findNearestMark(double position) {
		return scale.findNearestMark(1 - position);
	}

	@Override
	public int getMarkCount() {
		return scale.getMarkCount();
	}

	@Override
	public String getLabelAt(int idx) {
		return scale.getLabelAt(idx);
	}

	@Override
	public String getLabelAt(int idx, Locale locale) {
		return scale.getLabelAt(idx, locale);
	}

	@Override
	public AxisScale getSubScale() {
		AxisScale subScale = scale.getSubScale();
		if (subScale != null) {
			subScale = new AxisScaleInverter(subScale);
		}
		return subScale;
	}

	@Override
	public double[] mapMarkTicks(int idx) {
		double[] ticks = scale.mapMarkTicks(idx);
		// A new array is filled, so the wrapped scale's array is left unchanged; ticks {0.2, 0.5}
		// become {0.8, 0.5}.
		double[] inverted = new double[ticks.length];
		for (int i = 0; i < ticks.length; i++) {
			inverted[i] = 1 - ticks[i];
		}
		return inverted;
	}

}
