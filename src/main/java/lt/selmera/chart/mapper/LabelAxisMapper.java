package lt.selmera.chart.mapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

/**
 * LabelAxisMapper is a special case of CountableAxisMapper. LabelAxisMapper is used
 * to display pre-defined keys in preregistered order.
 * ViewRange defines the part of axis that is actually mapped, full coordinate system is
 * divided into [0..1] ranges, those ranges are the actual coordinate system used in the
 * <code>map()</code> and <code>mapBack()</code> methods.
 */
public class LabelAxisMapper extends CountableAxisMapper {

	private final AxisMapperRange viewRange;
	private ArrayList<Object> labels = new ArrayList<Object>();
	private final AxisMapperRangeListener rangeListener = new RangeListener();
	private AxisScale scale = new AxisScaleImpl();
	private static final long serialVersionUID = -8533976299424481321L;

	/**
	 * Constructs the LabelAxisMapper with no keys registered in it.
	 */
	public LabelAxisMapper() {
		this.viewRange = new SimpleAxisMapperRange();
		viewRange.addListener(rangeListener);
	}

	/**
	 * Creates an instance of LabelAxisMapper and registers the given keys 
	 * in it.
	 * @param keys The keys to register in the mapper(label strings).
	 * @throws IllegalArgumentException If the key is null or a empty string.
	 * @see #registerKeys(Object[])
	 */
	public LabelAxisMapper(Object[] keys) {
		this(keys, new SimpleAxisMapperRange());
	}

	public LabelAxisMapper(Object[] keys, AxisMapperRange viewRange) {
		this.viewRange = viewRange;
		viewRange.addListener(rangeListener);
		registerKeys(keys);
	}

	public AxisMapperRange getViewRange() {
		return viewRange;
	}

	/**
	 * Returns the abscissa mapped from the registered key.
	 * 
	 * @throws IllegalArgumentException If the key is not registered in the mapper.
	 */
	public double map(Object key) {
		double total = 1.0 / (viewRange.getMaximum().doubleValue() - viewRange.getMinimum().doubleValue());
		double oneWidth = total / (labels.size());
		int index = labels.indexOf(key);
		if (labels.indexOf(key) < 0)
			throw new IllegalArgumentException("The label " + key
					+ " is not registered in LabelAxisMapper.");
		return oneWidth * index + oneWidth / 2 - viewRange.getMinimum().doubleValue() * total;
	}

	/**
	 * Returns the label from the abscissa.
	 * 
	 * @return A label is returned if the abscissa falls in one of the intervals
	 * around preregistered labels, otherwise returns null.
	 */
	@Override
	public Object mapBack(double value) {
		if (value < 0 || value > 1 || Double.isNaN(value))
			throw new IllegalArgumentException("The value to map back must be in range [0..1]");
		double total = 1 / (viewRange.getMaximum().doubleValue() - viewRange.getMinimum().doubleValue());
		double oneWidth = total / (labels.size());
		int index = (int)Math.min(Math.round((value + viewRange.getMinimum().doubleValue() * total - oneWidth / 2) / oneWidth), labels.size() - 1);
		if (index < 0 || index >= labels.size())
			return null;
		return labels.get(index);
	}

	public AxisScale getScale() {
		return scale;
	}

	public void registerKey(Object key) {
		if (key == null || key.equals(""))
			throw new IllegalArgumentException("The key cannot be null or an empty string.");
		if (labels.contains(key))
			throw new IllegalArgumentException("The key already exists in the mapper.");
		labels.add(key);
		fireMappingChanged();
	}

	/**
	 * Unregisters the single key.
	 * @param key The key to unregister.
	 * @throws IllegalArgumentException If the key is null, a empty string or the key is
	 * not registered in the mapper.
	 */
	public void unregisterKey(Object key) {
		removeKey(key);
		fireMappingChanged();
	}

	private void removeKey(Object key) {
		if (key == null || key.equals(""))
			throw new IllegalArgumentException("The key cannot be null or an empty string.");
		if (labels.contains(key))
			labels.remove(key);
		else
			throw new IllegalArgumentException("The key doesn't exist in the mapper.");
	}

	public void unregisterKeys(Object[] keys) {
		int oldSize = labels.size();
		try {
			for (Object key : keys)
				removeKey(key);
		} finally {
			if (labels.size() != oldSize)
				fireMappingChanged();
		}
	}
	
	public void unregisterAll() {
		labels.clear();
		fireMappingChanged();
	}

	public void registerKeys(Object[] keys) {
		int oldSize = labels.size();
		try {
			for (Object key : keys) {
				if (key == null || key.equals(""))
					throw new IllegalArgumentException("The key cannot be null or an empty string.");
				if (!labels.contains(key))
					labels.add(key);
			}
		} finally {
			if (labels.size() != oldSize)
				fireMappingChanged();
		}
	}

	public String formatKey(Object key) {
		return key.toString();
	}

	@Override
	public Object[] getRegisteredKeys() {
		return labels.toArray();
	}

	@Override
	public int getLabelCount() {
		return labels.size();
	}
	
	class RangeListener implements AxisMapperRangeListener, Serializable {

		private static final long serialVersionUID = -8157171460181925242L;

		public void rangeAdjusting(AxisMapperRange range) {
			LabelAxisMapper.this.fireMappingChanged();
		}

		public void rangeShifted(AxisMapperRange range) {
			if (!range.isAdjusting())
				LabelAxisMapper.this.fireMappingChanged();
		}

		public void rangeChanged(AxisMapperRange range) {
			if (!range.isAdjusting())
				LabelAxisMapper.this.fireMappingChanged();
		}
		
	}
	
	class AxisScaleImpl implements AxisScale, Serializable {
		
		private static final long serialVersionUID = 3382507960966791645L;

		public double mapMark(int markIndex) {
			markIndex = markIndex + countHiddenBeforeStart();
			double total = 1.0 / (viewRange.getMaximum() - viewRange.getMinimum());
			double oneWidth = total / (labels.size());
			return oneWidth * markIndex + oneWidth / 2 - viewRange.getMinimum() * total;
		}

		public int findNearestMark(double xMapped) {
			double total = 1.0 / (viewRange.getMaximum() - viewRange.getMinimum());
			double oneWidth = total / (labels.size());
			return (int)(Math.round((xMapped + viewRange.getMinimum() * total - oneWidth / 2) / oneWidth) 
					- countHiddenBeforeStart());
		}

		public int getMarkCount() {
			return labels.size() - countHiddenBeforeStart() - countHiddenAfterEnd();
		}

		public String getLabelAt(int markIndex) {
			markIndex = markIndex + countHiddenBeforeStart();
			return labels.get(markIndex).toString();
		}

		/**
		 * @param locale Can be ignored.
		 */
		public String getLabelAt(int markIndex, Locale locale) {
			markIndex = markIndex + countHiddenBeforeStart();
			return labels.get(markIndex).toString();
		}
		
		public AxisScale getSubScale() {
			return null;
		}

		private int countHiddenBeforeStart() {
			double total = 1.0 / (viewRange.getMaximum() - viewRange.getMinimum());
			double oneWidth = total / (labels.size());
			if (viewRange.getMinimum() * total - oneWidth / 2 < 0)
				return 0;
			return 1 + (int)((viewRange.getMinimum() * total - oneWidth / 2) / oneWidth);
		}
		
		private int countHiddenAfterEnd() {
			double total = 1.0 / (viewRange.getMaximum() - viewRange.getMinimum());
			double oneWidth = total / (labels.size());
			if ((1 - viewRange.getMaximum()) * total - oneWidth / 2 < 0)
				return 0;
			return 1 + (int)(((1 - viewRange.getMaximum()) * total - oneWidth / 2) / oneWidth);
		}

		public double[] mapMarkTicks(int markIndex) {
			return new double[] { mapMark(markIndex) };
		}
		
	}

	@Override
	public double getPreferredHeight(AbstractGraphics g,
			AbstractTextPainter p) {
		double result = 0;
		for (Object key: getRegisteredKeys()) {
			result = Math.max(getTextHeigh(g, p, key, null), result);
			if (AbstractAxisMapper.stopAfterFirst) return result;
		}
		return result;
	}

	@Override
	public double getPreferredWidth(AbstractGraphics g, AbstractTextPainter p) {
		double result = 0;
		for (Object key: getRegisteredKeys()) {
			result = Math.max(getTextWidth(g, p, key, null), result);
			if (AbstractAxisMapper.stopAfterFirst) return result;
		}
		return result;
	}

	private void readObject(ObjectInputStream in) throws IOException {
		try {
			in.defaultReadObject();
			scale = new AxisScaleImpl();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
