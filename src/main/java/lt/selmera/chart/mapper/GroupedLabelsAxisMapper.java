/*
 * Maps the labels of a label group onto a [0..1] axis coordinate, where the view range picks the
 * part of the full axis that is stretched over [0..1]. map and mapBack give each label in the
 * group an equal slot. The inner scale places one mark per group at its own level, each as wide as
 * labelsGroup.size(level, i) slots of width total / labelsGroup.size(1), and leaves out marks
 * whose centres lie outside the view. The range listener turns view range changes into
 * mapping-changed events, and the scale is rebuilt after deserialization.
 */
package lt.selmera.chart.mapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

public class GroupedLabelsAxisMapper extends CountableAxisMapper {

	private final AxisMapperRange viewRange;
	private LabelsGroup labelsGroup;
	private final AxisMapperRangeListener rangeListener = new RangeListener();
	private AxisScale scale;
	private static final long serialVersionUID = -8533976299424481321L;

	public GroupedLabelsAxisMapper(LabelsGroup labelsGroup) {
		this(labelsGroup, new SimpleAxisMapperRange());
	}
	
	public GroupedLabelsAxisMapper(LabelsGroup labelsGroup, AxisMapperRange viewRange) {
		this.viewRange = viewRange;
		// The scale level comes from the group, or is 1 when the group is null; the scale is set
		// before registerKeys fires its first mapping-changed event.
		scale = new AxisScaleImpl(labelsGroup == null ? 1 : labelsGroup.getLevel());
		viewRange.addListener(rangeListener);
		registerKeys(labelsGroup);
	}
	
	public AxisMapperRange getViewRange() {
		return viewRange;
	}

	public double map(Object key) {
		// total is the zoom factor of the view: for view [0.25, 0.75] total is 2, so with 4 labels
		// oneWidth is 0.5 and index 1 maps to 0.5 + 0.25 - 0.25 * 2 = 0.25.
		double total = 1 / (viewRange.getMaximum().doubleValue() - viewRange.getMinimum().doubleValue());
		double oneWidth = total / (labelsGroup.size());
		int index = labelsGroup.indexOf((String)key);
		if (index < 0)
			throw new IllegalArgumentException("The label " + key
					+ " is not registered in LabelAxisMapper.");
		return oneWidth * index + oneWidth / 2 - viewRange.getMinimum().doubleValue() * total;
	}

	@Override
	public Object mapBack(double value) {
		if (value < 0 || value > 1 || Double.isNaN(value))
			throw new IllegalArgumentException("The value to map back must be in range [0..1]");
		double total = 1 / (viewRange.getMaximum().doubleValue() - viewRange.getMinimum().doubleValue());
		double oneWidth = total / (labelsGroup.size());
		// Reverses map by rounding to the nearest slot centre; with the example view, 0.25 gives
		// (0.25 + 0.5 - 0.25) / 0.5 = 1. Math.min pulls values past the last centre back to the
		// last label, and a negative rounded index falls through to null.
		int index = (int)Math.min(Math.round((value + viewRange.getMinimum().doubleValue() * total - oneWidth / 2) / oneWidth), labelsGroup.size() - 1);
		if (index < 0 || index >= labelsGroup.size())
			return null;
		return labelsGroup.get(index);
	}

	public AxisScale getScale() {
		return scale;
	}

	public void unregisterAll() {
		labelsGroup.clear();
		fireMappingChanged();
	}

	public void registerKeys(LabelsGroup labelGroup) {
		labelsGroup = labelGroup;
		fireMappingChanged();
	}

	public String formatKey(Object key) {
		return key.toString();
	}

	@Override
	public Object[] getRegisteredKeys() {
		List<String> result = labelsGroup.dumpLabels();
		return result.toArray(new String[result.size()]);
	}
	
	@Override
	public int getLabelCount() {
		return labelsGroup.size();
	}

	class RangeListener implements AxisMapperRangeListener, Serializable {

		private static final long serialVersionUID = -8157171460181925242L;

		/**
		 * Adjusting events always fire, while shifted and changed events fire only when the range
		 * is no longer adjusting.
		 */
		public void rangeAdjusting(AxisMapperRange range) {
			GroupedLabelsAxisMapper.this.fireMappingChanged();
		}

		public void rangeShifted(AxisMapperRange range) {
			if (!range.isAdjusting())
				GroupedLabelsAxisMapper.this.fireMappingChanged();
		}

		public void rangeChanged(AxisMapperRange range) {
			if (!range.isAdjusting())
				GroupedLabelsAxisMapper.this.fireMappingChanged();
		}
		
	}
	
	class AxisScaleImpl implements AxisScale, Serializable {
		
		private static final long serialVersionUID = 3382507960966791645L;
		
		private int level = 0;
		
		AxisScaleImpl(int level) {
			this.level = level;
		}

		public double mapMark(int markIndex) {
			// Mark indices count from the first visible mark, so the hidden marks are added back
			// before the position is summed from the widths of the groups before it.
			markIndex = markIndex + countHiddenBeforeStart();
			double total = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
			double one1Width = total / (labelsGroup.size(1));
			double x = 0;
			for (int i = 0; i < markIndex; i++)
				x += one1Width * labelsGroup.size(level, i);
			// Half of this group's own width moves the position to its centre.
			x += one1Width * labelsGroup.size(level, markIndex) / 2;
			return x - viewRange.getMinimum() * total;
		}

		/**
		 * Scans every group at this level for the centre closest to xMapped; the result is
		 * relative to the first visible mark, so it can be negative.
		 */
		public int findNearestMark(double xMapped) {
			double total = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
			double one1Width = total / (labelsGroup.size(1));
			double x = -viewRange.getMinimum() * total;
			int nearest = 0;
			double best = Double.MAX_VALUE;
			for (int i = 0; i < labelsGroup.size(level); i++) {
				double width = one1Width * labelsGroup.size(level, i);
				double d = Math.abs(x + width / 2 - xMapped);
				if (d < best) {
					best = d;
					nearest = i;
				}
				x += width;
			}
			return nearest - countHiddenBeforeStart();
		}

		public int getMarkCount() {
			// Only marks whose centres lie inside the view are counted.
			return labelsGroup.size(level) - countHiddenBeforeStart() - countHiddenAfterEnd();
		}

		public String getLabelAt(int markIndex) {
			return getLabelAt(markIndex, null);
		}

		/**
		 * @param locale Can be ignored.
		 */
		public String getLabelAt(int markIndex, Locale locale) {
			markIndex = markIndex + countHiddenBeforeStart();
			String result = labelsGroup.get(markIndex, level);
			// A missing label becomes an empty string, so callers always get a non-null value.
			if (result == null)
				result = "";
			return result.toString();
		}
		
		public AxisScale getSubScale() {
			// Each sub scale is one level lower, and level 1 has none.
			if (level > 1)
				return new AxisScaleImpl(level - 1);
			return null;
		}
		
		// a group counts as hidden while its centre lies before the visible start
		private int countHiddenBeforeStart() {
			double total = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
			double oneWidth = total / (labelsGroup.size(1));
			int count = 0;
			int hiddenCount = 0;
			double offset;
			for (int i = 0; i < labelsGroup.size(level); i++) {
				count += labelsGroup.size(level, i);
				// offset is the view start minus the centre of group i; it stays non-negative
				// while that centre is at or before the start, and the loop stops at the first
				// group that is visible.
				offset = viewRange.getMinimum() * total - oneWidth * count + oneWidth * labelsGroup.size(level, i) / 2;
				if (offset < 0)
					break;
				else
					hiddenCount++;
			}
			return hiddenCount;
		}
		
		// a group counts as hidden while its centre lies after the visible end
		private int countHiddenAfterEnd() {
			double total = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
			double oneWidth = total / (labelsGroup.size(1));
			int count = 0;
			int hiddenCount = 0;
			double offset;
			for (int i = labelsGroup.size(level) - 1; i >= 0; i--) {
				count += labelsGroup.size(level, i);
				// Same check as countHiddenBeforeStart, walking from the last group, with 1 -
				// maximum as the hidden width at the end.
				offset = (1 - viewRange.getMaximum()) * total - oneWidth * count + oneWidth * labelsGroup.size(level, i) / 2;
				if (offset < 0)
					break;
				else
					hiddenCount++;
			}
			return hiddenCount;
		}
		
		public double[] mapMarkTicks(int markIndex) {
			markIndex = markIndex + countHiddenBeforeStart();
			double total = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
			double one1Width = total / (labelsGroup.size(1));
			double x = 0;
			for (int i = 0; i < markIndex; i++)
				x += one1Width * labelsGroup.size(level, i);
			// Gives the start and end of the group's span rather than its centre.
			double xFrom = x - viewRange.getMinimum() * total;
			double xTo = x + one1Width * (labelsGroup.size(level, markIndex)) - viewRange.getMinimum() * total;
			return new double[] {xFrom, xTo};
		}
		
	}

	@Override
	public double getPreferredHeight(AbstractGraphics g,
			AbstractTextPainter p) {
		double result = 0;
		for (Object key: getRegisteredKeys()) {
			// Takes the tallest label; when the shared stopAfterFirst flag is set, only the first
			// key is measured.
			result = Math.max(getTextHeigh(g, p, key, null), result);
			if (AbstractAxisMapper.stopAfterFirst) return result;
		}
		return result;
	}

	@Override
	public double getPreferredWidth(AbstractGraphics g, AbstractTextPainter p) {
		double result = 0;
		for (Object key: getRegisteredKeys()) {
			// Same as getPreferredHeight but for width.
			result = Math.max(getTextWidth(g, p, key, null), result);
			if (AbstractAxisMapper.stopAfterFirst) return result;
		}
		return result;
	}

	private void readObject(ObjectInputStream in) throws IOException {
		try {
			in.defaultReadObject();
			// The scale is rebuilt from the restored group in the same way as in the constructor.
			scale = new AxisScaleImpl(labelsGroup == null ? 1 : labelsGroup.getLevel());
		} catch (ClassNotFoundException e) {
			// readObject here declares only IOException, so a missing class is wrapped in one.
			throw new IOException(e);
		}
	}
}
