/*
 * Lays out and paints the bars of one bar series: each data point becomes a rectangle whose center
 * sits on the mapped key, whose length runs from a bottom to a top on the value axis, and which is
 * shifted sideways so that several series share one category slot. draw first computes the shared
 * width, which also sets size and zoomMultiplier, and then calls drawPrimitive for each point.
 * drawPrimitive asks getBarBoundaries to position the shared shape, paints it, and records hot
 * spots, chart-object areas and clips. Points that lack a key or a value go to drawNoData instead.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.Color;
import java.awt.geom.Area;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.NoDataPainter;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperInverter;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.NumberUtil;
import lt.selmera.math.FormulaParser;
import lt.selmera.math.geom.GeometryUtils;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Provides bar painting functionality
 */
public class BarStrategy extends AbstractBarStrategy {

	private static final long serialVersionUID = -8729340600217114459L;
	
	/**
	 * Number of category slots on the key axis, taken from getLabelCount in getBarWidth(). Every
	 * offset and visibility formula divides by it, so it must be set, and above zero, before any
	 * bar is positioned.
	 */
	protected int size;

	@Override
	public void draw(AbstractGraphics ag, Projector projector, PlaneMapper xyMapper, HotSpotMap hotSpotMap, boolean drawND,
			Style style, int seriesCount, int seriesIndex, Object bottom, float barSpacing, float seriesSpacing, AbstractBarSeries series,
			IndexedClipList clipList, ColorMapper colorMapper) {
		// Removes the areas this series recorded on an earlier pass, so the DEFAULT and FOCUS
		// areas mapped below reflect only the bars drawn now.
		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.DEFAULT);
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.FOCUS);

		super.draw(ag, projector, xyMapper, hotSpotMap, drawND, style, seriesCount, seriesIndex, bottom, barSpacing, seriesSpacing, series,
				clipList, colorMapper);

		// This call must come before the loop: it also sets size and zoomMultiplier, which
		// getBarBoundaries and getBarTransformation read for every point.
		barWidth = getBarWidth();

		for (int index = 0; index < model.getPointCount(); index++) {
			drawPrimitive(ag, index, projector, hotSpotMap, drawND, bottom, series);
		}
	}

	@Override
	public void drawPrimitive(AbstractGraphics ag, int index, Projector projector, HotSpotMap hotSpotMap, boolean drawND,
			Object bottom, AbstractBarSeries series) {

		Object key = model.getValueAt(DataColumnType.KEY, index);
		Object value = model.getValueAt(DataColumnType.VALUE, index);
		if (key != null && value != null) {
			Rectangle2D bounds = getBarBoundaries(index, bottom);
			if (bounds == null) {
				return;
			}
			// A bar with no length along the value axis is neither painted nor given a hot spot or
			// clip.
			if (orientation == Orientation.VERTICAL && bounds.height == 0) {
				return;
			} else if (orientation != Orientation.VERTICAL && bounds.width == 0) {
				return;
			}

			Style s = null;
			Object styleMD = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, index);
			if (styleMD != null) {
				s = ((AbstractStyles) styleMD).getStyle();
			} else {
				s = this.style;
			}
			Object oldBackground = null;
			// The color mapper applies only to points without their own style. The shared style's
			// background is swapped just for this one draw and then put back, so later points do
			// not inherit the mapped color.
			if (colorMapper != null && styleMD == null) {
				oldBackground = s.getBackground();
				s.setBackground(colorMapper.getColor(model.getValueAt(colorMapper.getValueType(), index)));
				shape.draw(index, ag, projector, mapper, s, series.getPaintMode());
				s.setBackground((Color) oldBackground);
			} else {
				shape.draw(index, ag, projector, mapper, s,
						styleMD != null ? ((AbstractStyles) styleMD).getPaintStyle().getPaintMode() : series.getPaintMode());
			}

			// Bar shapes that are not polygons are reduced to their bounding rectangle, so that
			// the intersection below always gets a polygon.
			Polygon2D boundPolygon = null;
			if (shape.getShape() instanceof Polygon2D) {
				boundPolygon = (Polygon2D) shape.getShape();
			} else {
				boundPolygon = new Rectangle2D(shape.getShape().getBounds2D()).getPolygon();
			}
			Area area = new Area();
			// The hot spot covers only the part of the bar inside the projection area. If they do
			// not overlap, the point gets no hot spot, but the still-empty area is mapped as a
			// chart object anyway.
			if (GeometryUtils.intersection(boundPolygon, series.getProjector().getProjectionArea().getPolygon(), area))
				hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), area);
			ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
			chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, area);
			// Points whose style flags "selection" as 1 are also recorded under the FOCUS tag.
			if (s.getFlag(index + "", "selection") == 1)
				chartObjectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, area);

			clipList.setClip(index, bounds);
		} else {
			// handle missing key or value
			drawNoData(ag, index, projector, drawND, key, value, hotSpotMap);
		}
	}

	@Override
	protected Rectangle2D getBarBoundaries(int index, Object bottomValue) {
		Object x = model.getValueAt(DataColumnType.KEY, index);
		Object y = model.getValueAt(DataColumnType.VALUE, index);
		double barWidth = getBarWidth(index);
		Transformation t = getBarTransformation(size, barWidth);
		Rectangle2D boundaries = null;

		switch (orientation) {
		case VERTICAL:
			double valueX = xMapper.map(x);
			double bottom = getBarBottom(index, bottomValue);
			double top = getBarTop(index);
			// Example: valueX 0.5 and barWidth 0.035 give a rectangle from x 0.4825 to 0.5175. The
			// bar transformation then slides it sideways by its series offset.
			shape.setBounds(valueX - barWidth / 2d, bottom, barWidth, top - bottom);
			shape.transform(t);
			boundaries = new Rectangle2D(shape.getShape().getBounds2D());
			minMaxValues.get(DataColumnType.KEY).setMinMax(boundaries.x);
			minMaxValues.get(DataColumnType.KEY).setMinMax(boundaries.x + boundaries.width);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(boundaries.y);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(boundaries.y + boundaries.height);
			if (isBarInvisible(size, valueX)) {
				boundaries = null;
			}
			break;
		case HORIZONTAL:
			double valueY = yMapper.map(y);
			bottom = getBarBottom(index, bottomValue);
			top = getBarTop(index);
			// The bar is laid out with the value extent as its height, then rotated by -90 degrees
			// after the series offset, so that this extent lies along x.
			shape.setBounds(bottom, valueY + barWidth / 2d, barWidth, top - bottom);
			shape.transform(t);

			t = new Transformation(Math.toRadians(-90));
			shape.transform(t);

			boundaries = new Rectangle2D(shape.getShape().getBounds2D());
			minMaxValues.get(DataColumnType.KEY).setMinMax(boundaries.x);
			minMaxValues.get(DataColumnType.KEY).setMinMax(boundaries.x + boundaries.width);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(boundaries.y);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(boundaries.y + boundaries.height);
			if (isBarInvisible(size, valueY)) {
				boundaries = null;
			}
			break;
		}
		return boundaries;
	}

	/**
	 * Per-point width: the series width by default. A numeric BAR_WIDTH metadata value is scaled
	 * by zoomMultiplier. A String value is evaluated as a formula over the point's values, where
	 * entries that are not numbers become null. If parsing or evaluation throws, the trace is
	 * printed and the default width is kept.
	 */
	public double getBarWidth(int barIndex) {
		if (barIndex >= 0 && barIndex < model.getPointCount()) {
			double width = barWidth;
			Object value = SeriesHelper.getMetaData(metaModel, model, DataColumnType.BAR_WIDTH, barIndex);
			if (value != null) {
				if (value instanceof String) {
					Double[] values = new Double[model.getValuesInPoint()];
					for (int i = 0; i < values.length; i++) {
						try {
							values[i] = ((Number) model.getValueAt(DataColumnType.values()[i], barIndex)).doubleValue();
						} catch (Exception e) {
							values[i] = null;
						}
					}
					FormulaParser fParser;
					try {
						fParser = new FormulaParser(value.toString());
						fParser.setDataModel(model);
						width = fParser.eval(values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					width = ((Number) value).doubleValue() * zoomMultiplier;
				}
			}
			return width;
		} else {
			throw new IllegalArgumentException("Bar index must be positive number. Was " + barIndex + " of "
					+ model.getPointCount());
		}
	}

	@Override
	public double getBarPosition(int index) {
		double position = 0;
		double barWidth = getBarWidth(index);
		Transformation t = getTransformation(orientation, barWidth);
		switch (orientation) {
		case VERTICAL:
			// Vertical
			double pos = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
			position = t.transform(new Point2D(pos, 0), new Point2D(pos, 0)).x;
			break;
		default:
			// Horizontal
			pos = yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
			position = t.transform(new Point2D(0, pos), new Point2D(0, pos)).y;
		}
		return position;
	}

	@Override
	public double getBarTop(int index) {
		if (index >= 0 && index < model.getPointCount()) {
			switch (orientation) {
			case VERTICAL:
				double _y = yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
				return _y + yMapper.map(baseValue) - getZeroValue(yMapper);
			default:
				double _x = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
				return _x + xMapper.map(baseValue) - getZeroValue(xMapper);
			}
		} else {
			throw new IllegalArgumentException("Index must be positive or zero.");
		}
	}
	
	/**
	 * Position of zero on math or log axes, and 0 on other axes such as category axes. Top and
	 * bottom subtract it, so that a base value moves the bar by its own distance from zero.
	 */
	protected double getZeroValue(AxisMapper mapper) {
		AxisMapper inner = mapper;
		while (inner instanceof AxisMapperInverter) inner = ((AxisMapperInverter) inner).getMapper();
		if((inner instanceof MathAxisMapper) || (inner instanceof LogAxisMapper)) {
			return mapper.map(0d);
		}
		return 0;
	}

	@Override
	public double getBarBottom(int index, Object bottomValue) {
		if (index >= 0 && index < model.getPointCount()) {
			if (bottomValue == null) {
				throw new IllegalArgumentException("Base value can't be null.");
			}
			if (bottomValue instanceof Number && (
					Double.isInfinite(((Number) bottomValue).doubleValue()) || 
					Double.isNaN(((Number) bottomValue).doubleValue()) ||
					Math.abs(((Number) bottomValue).doubleValue()) == Double.MAX_VALUE)) {
				throw new IllegalArgumentException("Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
			}

			switch (orientation) {
			case VERTICAL:
				double bY = getBottomBarTop(index, DataColumnType.VALUE, yMapper, bottomValue);
				return bY + yMapper.map(bottomValue) - getZeroValue(yMapper);
			default:
				double bX = getBottomBarTop(index, DataColumnType.KEY, xMapper, bottomValue);
				return bX + xMapper.map(bottomValue) - getZeroValue(xMapper);
			}
		} else {
			throw new IllegalArgumentException("Index must be positive or zero.");
		}
	}

	/**
	 * Placeholder for a point with only one of key and value. It spans a unit strip across the
	 * axis that is missing, with the point's width on the axis that is present. It is drawn only
	 * when drawND is set. A point missing both, or lying out of view, draws nothing. The offset
	 * here uses the series-wide barWidth, not the per-point width.
	 */
	protected void drawNoData(AbstractGraphics ag, int index, Projector projector, boolean drawND, Object x, Object y, HotSpotMap hotSpotMap) {
		double barWidth = getBarWidth(index);

		Rectangle2D boundaries;
		if (drawND) {
			NoDataPainter painter = new NoDataPainter(orientation, hotSpotMap);
			Object styleMD = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, index);
			if (styleMD != null) {
				painter.setStyle(((AbstractStyles) styleMD).getStyle());
			}
			Object hintMD = SeriesHelper.getMetaData(metaModel, model, DataColumnType.HINT, index);
			if (hintMD != null) {
				painter.setDescription((String) hintMD);
			}
			Object labelMD = SeriesHelper.getMetaData(metaModel, model, DataColumnType.LABEL, index);
			if (labelMD != null) {
				painter.setText((String) labelMD);
			}
			if (x == null && y != null) {
				double valueY = yMapper.map(y);
				if (isBarInvisible(size, valueY)) {
					return;
				}

				boundaries = new Rectangle2D(0, (valueY - barWidth / 2d), 1, barWidth);
			} else if (x != null && y == null) {
				double valueX = xMapper.map(x);
				if (isBarInvisible(size, valueX)) {
					return;
				}

				boundaries = new Rectangle2D((valueX - barWidth / 2d), 0, barWidth, 1);
			} else {
				return;
			}
			Transformation t = getTransformation(orientation, this.barWidth);
			painter.draw(ag, t.transform(boundaries), projector);
		}
	}

	/**
	 * With a stacked model that has a bottom model, returns the mapped value of the layer below.
	 * Otherwise it returns the zero position, so the bar starts from the base.
	 */
	protected double getBottomBarTop(int index, DataColumnType number, AxisMapper mapper, Object bottomValue) {
		if (model instanceof StackedDataModel && ((StackedDataModel) model).getBottomModel() != null) {
			Object value = ((StackedDataModel) model).getBottomValueAt(number, index);
			return mapper.map(value);
		} else {
			return getZeroValue(mapper);
		}
	}

	/**
	 * A bar counts as invisible when its center plus or minus zoomMultiplier / size lies entirely
	 * below 0 or entirely above 1. Example: size 10 and zoom 1 give an allowance of 0.1, so a
	 * center at -0.2 gives -0.1 and -0.3, both below 0, and the bar is invisible.
	 */
	protected boolean isBarInvisible(int size, double counterPointValue) {
		if (Double.isNaN(size) || Double.isInfinite(size) || size<=0) {
			throw new IllegalArgumentException("Size value should be  > 0");
		}
		if (Double.isNaN(counterPointValue) || Double.isInfinite(counterPointValue)) {
			throw new IllegalArgumentException("val argument should be number");
		}
		return counterPointValue + 1 * zoomMultiplier / size < 0 && counterPointValue - 1 * zoomMultiplier / size < 0
				|| counterPointValue + 1 * zoomMultiplier / size > 1 && counterPointValue - 1 * zoomMultiplier / size > 1;
	}
	
	/**
	 * Builds the sideways translation that places this series within its category slot. Widths
	 * below the smallest zoom step are raised to it first, so that zero-width bars still get a
	 * spread. Example with no series spacing: seriesCount 2 and barWidth 0.035 give dx -0.0175 for
	 * series 0 and +0.0175 for series 1, which centers the pair on the key.
	 */
	protected Transformation getBarTransformation(int size, double barWidth) {
		if (size <= 0) {
			throw new IllegalArgumentException("Bar count can't be negative or zero.");
		}
		if (Double.isNaN(barWidth) || Double.isInfinite(barWidth) || barWidth < 0 || barWidth == Double.MAX_VALUE) {
			throw new IllegalArgumentException("Bar width must be positive, finite number. Was " + barWidth);
		}
		barWidth = Math.max(NumberUtil.getSmallestZoomStep(), barWidth);
		double dx = (-seriesCount + 1)*barWidth / 2 + seriesIndex * barWidth
				+ seriesSpacing * zoomMultiplier / seriesCount / size * (seriesIndex - (double) seriesCount / 2)
				+ seriesSpacing * zoomMultiplier / seriesCount / size / 2;
		return new Transformation(1, 0, 0, 1, dx, 0);

	}

	/**
	 * Uses the same offset as getBarTransformation, but with no minimum width. It applies the
	 * offset to x for vertical bars and to -y otherwise.
	 */
	protected Transformation getTransformation(Orientation orientation, double barWidth) {
		if (size <= 0) {
			throw new IllegalArgumentException("Bar count can't be negative or zero.");
		}
		if (Double.isNaN(barWidth) || Double.isInfinite(barWidth) || barWidth < 0 || barWidth == Double.MAX_VALUE) {
			throw new IllegalArgumentException("Bar width must be positive, finite number. Was " + barWidth);
		}

		double dx = (-seriesCount + 1) * barWidth / 2 + seriesIndex * barWidth
				+ seriesSpacing * zoomMultiplier / seriesCount / size * (seriesIndex - (double) seriesCount / 2)
				+ seriesSpacing * zoomMultiplier / seriesCount / size / 2;
		if (orientation == Orientation.VERTICAL) {
			return new Transformation(1, 0, 0, 1, dx, 0);
		} else {
			return new Transformation(1, 0, 0, 1, 0, -dx);
		}
	}

	@Override
	protected double getBarWidth() {
		double result;
		switch (orientation) {
		case VERTICAL:
			size = getLabelCount(xMapper);
			zoomMultiplier = getZoomMultiplier(xMapper);
			break;
		default:
			size = getLabelCount(yMapper);
			zoomMultiplier = getZoomMultiplier(yMapper);
			break;
		}

		result = Math.max(0, 1 - barSpacing - seriesSpacing) / size;
		result = result * zoomMultiplier / seriesCount;
		return result;
	}

	/**
	 * Countable axes supply their own label count. Any other axis falls back to one slot per data
	 * point.
	 */
	protected int getLabelCount(AxisMapper mapper) {
		int result = 0;
		if (mapper instanceof CountableAxisMapper) {
			result = ((CountableAxisMapper) mapper).getLabelCount();
		} else {
			result = model.getPointCount();
		}
		return result;
	}

	/**
	 * Scales unit widths to the visible range. A view spanning 0.25 of the axis gives 4, so bars
	 * widen as the view zooms in.
	 */
	protected double getZoomMultiplier(AxisMapper mapper) {
		double result = 1d / (mapper.getViewRange().getMaximum().doubleValue() - mapper.getViewRange().getMinimum().doubleValue());
		return result;
	}

	@Override
	public void dispose() {
		// References are cleared only once, and only while dirty is set. A repeated call,
		// including the one made from finalize, does nothing.
		if (dirty) {
			metaModel = null;
			model = null;
			style = null;
			xMapper = null;
			yMapper = null;
			dirty = false;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	@Override
	public Shape2D getDefaultShape() {
		return Shapes.BAR_SHAPE.getShape();
	}
}
