/*
 * Draws waterfall bars, where each point's bar starts where the sum of all earlier non-null points
 * of the top layer ends, so the bars step across the categories. getBarTop and getBarBottom add
 * getStackOffset to BarStrategy's usual bar ends. getStackOffset walks back through earlier points
 * and adds up their mapped lengths. After the regular bars are drawn, draw can add one more bar at
 * the category cumulativeValueTitle. That bar spans from the summed lower layers to the summed
 * current layer, and it is drawn, hotspotted and clipped under the index equal to the point count.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public class WaterfallBarStrategy extends BarStrategy {

	private static final long serialVersionUID = 4198773348317787884L;
	/**
	 * Both this flag and a non-null title are needed before the cumulative bar is drawn.
	 */
	private boolean cumulativeValueVisible = false;
	/**
	 * Category value that the cross-axis mapper turns into the position of the cumulative bar.
	 */
	private Object cumulativeValueTitle;

	@Override
	public double getBarTop(int index) {
		// Vertical bars measure VALUE with yMapper, and horizontal bars measure KEY with xMapper.
		// Example, assuming the zero value maps to 0 and baseValue maps to 0: for values 10, -3
		// and 5, bar 2's top is 5 + (10 - 3) = 12.
		switch (orientation) {
		case VERTICAL:
			// each bar starts where the previous bars end
			double barTop = this.yMapper
					.map(this.model.getValueAt(DataColumnType.VALUE, index))
					+ this.yMapper.map(baseValue)
					- getZeroValue(this.yMapper);
			// The first bar has no predecessors, so it gets no offset.
			if (index != 0) {
				barTop += getStackOffset(model, DataColumnType.VALUE,
						yMapper, index);
			}

			return barTop;
		case HORIZONTAL:
		default:
			// each bar starts where the previous bars end
			double barTop2 = this.xMapper
					.map(this.model.getValueAt(DataColumnType.KEY, index))
					+ this.xMapper.map(baseValue) - getZeroValue(this.xMapper);
			if (index != 0) {
				barTop2 += getStackOffset(model, DataColumnType.KEY, xMapper,
						index);
			}

			return barTop2;
		}
	}

	@Override
	public double getBarBottom(int index, Object baseValue) {
		// Index outside 0..pointCount-1, a null base, and a NaN, infinite or ±Double.MAX_VALUE
		// number are all rejected before any mapping is done.
		if (index < 0 || index >= this.model.getPointCount()) {
			throw new IllegalArgumentException("Index must be positive or zero.");
		} else if (baseValue == null) {
			throw new IllegalArgumentException("Base value can't be null.");
		} else if (baseValue instanceof Number
				&& (Double.isInfinite(((Number) baseValue).doubleValue())
						|| Double.isNaN(((Number) baseValue).doubleValue()) || Math
						.abs(((Number) baseValue).doubleValue()) == Double.MAX_VALUE)) {
			throw new IllegalArgumentException(
					"Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
		} else {
			switch (orientation) {
			case VERTICAL:
				// The bottom gets the same base shift and stack offset as the top, so each bar
				// keeps its own length while moving with the running total.
				double barBottom = getBottomBarTop(index, DataColumnType.VALUE,
						yMapper, baseValue)
						+ this.yMapper.map(baseValue)
						- getZeroValue(this.yMapper);
				if (index != 0) {
					barBottom += getStackOffset(model, DataColumnType.VALUE,
							yMapper, index);
				}
				return barBottom;
			case HORIZONTAL:
			default:
				double barBottom2 = getBottomBarTop(index, DataColumnType.KEY,
						xMapper, baseValue)
						+ this.xMapper.map(baseValue)
						- getZeroValue(this.xMapper);
				if (index != 0) {
					barBottom2 += getStackOffset(model, DataColumnType.KEY,
							xMapper, index);
				}
				return barBottom2;
			}
		}
	}

	private double getStackOffset(final ArrayDataModel model,
			final DataColumnType type, final AxisMapper mapper, int index) {
		index--; // decrementing index so we wouldn't pick up points on this
					// layer

		if (index < 0) {
			return 0;
		}

		// Offsets are always read from the topmost stacked layer, whichever layer is drawing.
		ArrayDataModel m = model;
		if (m instanceof StackedDataModel) {
			while (((StackedDataModel) m).getTopModel() != null) {
				m = ((StackedDataModel) m).getTopModel();
			}
		}

		// Null points are skipped; if every earlier point is null, the offset is 0.
		while (index >= 0 && m.getValueAt(type, index) == null) {
			index--;
		}

		if (index < 0) {
			return 0;
		}

		// The recursion adds the offset of everything before the found point, giving the sum of
		// (mapped value - zero) over all earlier non-null points. The zero always comes from the
		// orientation's own mapper, whatever mapper is passed in.
		switch (orientation) {
		case VERTICAL:
			return mapper.map(m.getValueAt(type, index))
					- getZeroValue(this.yMapper)
					+ getStackOffset(m, type, mapper, index);
		case HORIZONTAL:
		default:
			return mapper.map(m.getValueAt(type, index))
					- getZeroValue(this.xMapper)
					+ getStackOffset(m, type, mapper, index);
		}

	}

	public void setCumulativeValueTitle(Object cumulativeValueTitle) {
		this.cumulativeValueTitle = cumulativeValueTitle;
	}

	public void setCumulativeValueVisible(boolean cumulativeValueVisible) {
		this.cumulativeValueVisible = cumulativeValueVisible;

	}

	public boolean isCumulativeValueVisible() {
		return cumulativeValueVisible;
	}

	@Override
	public void draw(AbstractGraphics graphics, Projector projector,
			PlaneMapper mapper, HotSpotMap hotspotMap,
			boolean paintHotSpots, Style style, int seriesCount,
			int seriesIndex, Object baseValue, float barSpacing, float seriesSpacing,
			AbstractBarSeries series, IndexedClipList clipList,
			ColorMapper colorMapper) {

		super.draw(graphics, projector, mapper, hotspotMap, paintHotSpots,
				style, seriesCount, seriesIndex, baseValue, barSpacing,
				seriesSpacing, series, clipList, colorMapper);

		// Drawn after super.draw, so the cumulative bar is painted after the regular bars.
		if (cumulativeValueVisible && cumulativeValueTitle != null) {
			drawCumulativeValue(graphics, projector, hotspotMap, baseValue,
					series);
		}
	}

	/**
	 * Both bar ends are shifted by the base value that draw passes on.
	 */
	private void drawCumulativeValue(AbstractGraphics graphics,
			Projector projector, HotSpotMap hotspotMap, Object baseValue,
			AbstractBarSeries<?> series) {
		// One past the last point index, so this bar's hotspot, selection flag and clip entry do
		// not collide with any real point.
		int index = this.model.getPointCount();
		double barTop = 0, barBottom = 0;

		// Lowest layer
		ArrayDataModel m = this.model;
		// Starts at this layer but adds only the layers below it, giving the height the lower
		// layers reach.
		while (((m instanceof StackedDataModel) && ((StackedDataModel) m)
				.getBottomModel() != null)) {
			m = ((StackedDataModel) m).getBottomModel();
			barBottom += getModelSum(m);
		}

		// This is the top of the bar
		barTop += getModelSum(model);

		// Finally, a bar
		double barWidth = getBarWidth(index - 1);
		Transformation transform = getBarTransformation(size, barWidth);

		switch (orientation) {
		case VERTICAL:
			barBottom += this.yMapper.map(baseValue)
					- getZeroValue(this.yMapper);
			barTop += this.yMapper.map(baseValue);
			double x = xMapper.map(cumulativeValueTitle);
			shape.setBounds(x - barWidth / 2D, barBottom, barWidth, barTop
					- barBottom);
			shape.transform(transform);
			break;
		case HORIZONTAL:
			barBottom += this.xMapper.map(baseValue)
					- getZeroValue(this.xMapper);
			barTop += this.xMapper.map(baseValue);
			double y = yMapper.map(cumulativeValueTitle);
			shape.setBounds(barBottom, y + barWidth / 2D, barWidth, barTop
					- barBottom);
			shape.transform(transform);
			// After the general transformation, the horizontal bar is turned a further -90
			// degrees.
			Transformation inverseTransformation = new Transformation(
					Math.toRadians(-90));
			shape.transform(inverseTransformation);
			break;
		default:
			break;
		}

		// The bounds are read before drawing and stored as this index's clip after the shape is
		// mapped.
		final Rectangle2D bounds = new Rectangle2D(shape.getShape()
				.getBounds2D());
		this.shape.draw(index, graphics, projector, mapper, style, series.getPaintMode());
		hotspotMap.mapEntity(new IndexedChartElementEntity(series,
				this.metaModel, this.model, index), this.shape.getShape());
		
		ChartObjectsMap shapeMap = series.getChart().container()
				.getChartObjectsMap();
		shapeMap.mapChartObject(series, SeriesPaintTags.DEFAULT, this.shape.getShape());
		if (style.getFlag("" + index, "selection") == 1) {
			shapeMap.mapChartObject(series, SeriesPaintTags.FOCUS, this.shape.getShape());
		}
		
		this.clipList.setClip(index, bounds);
	}

	/**
	 * Sums (mapped value - zero) for points whose key and value are both non-null, using VALUE for
	 * vertical and KEY for horizontal bars. Any other orientation contributes 0.
	 */
	private double getModelSum(ArrayDataModel model) {
		double sum = 0;
		ArrayDataModel m = model;
		for (int i = 0; i < m.getPointCount(); i++) {
			Object keyValue = m.getValueAt(DataColumnType.KEY, i);
			Object valueValue = m.getValueAt(DataColumnType.VALUE, i);
			if (keyValue != null && valueValue != null) {
				switch (orientation) {
				case VERTICAL:
					sum += this.yMapper.map(valueValue)
							- getZeroValue(this.yMapper);
					break;
				case HORIZONTAL:
					sum += this.xMapper.map(keyValue)
							- getZeroValue(this.xMapper);
					break;
				default:
					break;
				}
			}
		}
		return sum;
	}

}
