/*
 * Draws a series of 3D bars, one box per data point, and records each drawn box as a clickable 2D
 * area. The draw method clears the series' previously mapped chart objects, lets the parent
 * prepare its state, and works out the shared bar width. It then calls drawPrimitive for each
 * point. drawPrimitive asks getTransformation for the box's size and position in unit chart space,
 * lets the shared Bar3D shape produce 3D polygons, and merges their 2D projections into one Area.
 * Bar top, bottom and width come from the axis mappers, with stacked models and per-point width
 * metadata taken into account.
 */
package lt.selmera.chart.chart3D.series;

import java.awt.Color;
import java.awt.Shape;
import java.util.List;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.engine.Bar3D;
import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.chart3D.engine.Transformation3D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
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
import lt.selmera.math.FormulaParser;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Default strategy used for {@link Bar3DSeries}
 * 
 * @param <P>
 *            any kind of projector implementing default interface {@link Projector}
 */

public class Bar3DStrategy<P extends Projector> extends AbstractBar3DStrategy<P> {

	private static final long		serialVersionUID	= -8729340600217114459L;

	/** size */
	protected int				size;

	/**
	 * Redefined method for drawing or calculating shapes for primitive using shape drawer
	 */
	@Override
	public void draw(AbstractGraphics g, P p, PlaneMapper m, HotSpotMap map, boolean highlighted, Style style, int seriesCount, int seriesIndex, Object baseValue, float barSpacing, float seriesSpacing, AbstractBarSeries<P> series, IndexedClipList clipList, ColorMapper colorMapper) {
		// Clears the areas stored under these four tags from the previous paint, so stale hit
		// regions do not survive a redraw.
		ChartObjectsMap cm = series.getChart().container().getChartObjectsMap();
		cm.clearChartObject(series, SeriesPaintTags.DEFAULT);
		cm.clearChartObject(series, SeriesPaintTags.NULL);
		cm.clearChartObject(series, SeriesPaintTags.LABEL);
		cm.clearChartObject(series, SeriesPaintTags.CONNECTOR);
		super.draw(g, p, m, map, highlighted, style, seriesCount, seriesIndex, baseValue, barSpacing, seriesSpacing, series, clipList, colorMapper);

		// getBarWidth also sets the size and zoomMultiplier fields, so it has to run before any
		// primitive is drawn.
		this.barWidth = getBarWidth();
		
		// One Bar3D is created lazily and reused for every point; each primitive only changes its
		// draw transformation.
		if (shape == null) {
			shape = new Bar3D();	
		}

		shape.setBounds(0.0, 0, 0, 1, 1, 1);
		
		// Each point is drawn on its own, and a point whose transformation is null is skipped
		// inside drawPrimitive.
		for (int i = 0; i < model.getPointCount(); i++) {	
			drawPrimitive(g, i, p, map, highlighted, baseValue, series);
		}
	}
	
	@Override
	public void drawPrimitive(AbstractGraphics g, int i, P p, HotSpotMap map, boolean highlighted, Object base, AbstractBarSeries series) {
			
		final ChartObjectsMap cm = series.getChart().container().getChartObjectsMap();
		// A null transformation means the bar lies completely outside the visible projection, so
		// nothing is drawn or mapped for it.
		final Transformation3D tr = getTransformation(orientation, size, i, ((Bar3DSeries)series).getBarWidth(), ((Bar3DSeries)series).getBarDepth(), p);
		if (tr == null) {
			return;
		}
		
		// Anchors the unit box at its horizontal and depth centre and at its base, so the
		// translation in the transformation places the bar's bottom-centre.
		shape.setDrawTransformation(tr, 0.5, 0.0, 0.5);

		Style lstyle = null;

		Object s = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
		// Per-point style metadata overrides the series style.
		lstyle = s != null ? ((AbstractStyles) s).getStyle() : style;

		//How about 3D and color mapping?
		Color oldColor = null;
		List shape3D = null;
		// Colour mapping applies only when the point has no style of its own. The shared style's
		// background is swapped for the mapped colour for this one draw and then put back, so
		// later points still see the original background.
		if (colorMapper != null && s == null) {
			oldColor = lstyle.getBackground();
			lstyle.setBackground(colorMapper.getColor(model.getValueAt(colorMapper.getValueType(), i)));
			shape3D = shape.draw(i, g, p, mapper, SeriesPaintTags.DEFAULT, lstyle, series.getPaintMode());
			lstyle.setBackground(oldColor);
		} else {
			shape3D = shape.draw(i, g, p, mapper, SeriesPaintTags.DEFAULT, lstyle, series.getPaintMode());
		}
		
		if (shape3D == null) {
			return;
		}
		
		// Merges the 2D projection of every polygon of the box into one Area, offset by the chart
		// origin, so the whole bar becomes a single hit region.
		Area a = new Area();
		for (Shape sh : (List<Shape>)shape3D) {
			Polygon3D p3D = (Polygon3D)sh;
			
			a.add(new Area(p3D.transformTo2D(series.getChart().getX(), series.getChart().getY())));
		}
		
		
		
		// An empty area is not registered, so fully degenerate bars add no hot spot.
		if (!a.isEmpty()) {
			cm.mapChartObject(series, SeriesPaintTags.DEFAULT, a);
			map.mapEntity(new IndexedChartElementEntity(series, metaModel, model, i), a);
		}

	}

	/**
	 * Width for one point: by default the shared barWidth. BAR_WIDTH metadata can override it. A
	 * String is evaluated as a formula over the point's values, read by DataColumnType ordinal,
	 * and a value that is not a Number becomes null. A Number is scaled by zoomMultiplier. If the
	 * formula fails, the stack trace is printed and the default width is kept.
	 */
	public double getBarWidth(int i) {
		double adjusted = barWidth;
		Object widthModel = SeriesHelper.getMetaData(metaModel, model, DataColumnType.BAR_WIDTH, i);
		if (widthModel != null) {
			if (widthModel instanceof String) {
				Double[] values = new Double[model.getValuesInPoint()];
				for (int v = 0; v < values.length; v++) {
					try {
						values[v] = ((Number)model.getValueAt(DataColumnType.values()[v], i)).doubleValue();
					} catch (Exception ex) {
						values[v] = null;
					}
				}
				try {
					FormulaParser bp = new FormulaParser(widthModel.toString());
					bp.setDataModel(model);
					adjusted = bp.eval(values);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				adjusted = ((Number)widthModel).doubleValue() * zoomMultiplier;
			}
		}
		return adjusted;
	}

	@Override
	public double getBarTop(int i) {
		// Shifts the mapped value by the mapped base and removes the mapped zero. For example,
		// value mapping to 0.7 and base and zero both mapping to 0.2 gives 0.7 + 0.2 - 0.2 = 0.7.
		return yMapper.map(model.getValueAt(DataColumnType.VALUE, i)) + yMapper.map(baseValue) - getZeroValue(yMapper);
	}

	/**
	 * @param axx
	 * @return mapped zero for math and log mappers, otherwise 0
	 */
	protected double getZeroValue(AxisMapper axx) {
		// Other mapper kinds use 0 as the zero offset.
		double value = 0;
		if (axx instanceof MathAxisMapper || axx instanceof LogAxisMapper) {
			value = axx.map(0d);
		}
		return value;
	}
	@Override
	public double getBarBottom(int i, Object minValue) {
		// Starts from the top of the bar stacked below (or the mapped zero) and applies the same
		// base-minus-zero shift that getBarTop uses.
		return getBottomBarTop(i, DataColumnType.VALUE, yMapper, minValue) + yMapper.map(minValue) - getZeroValue(yMapper);
	}

	/**
	 * @param i
	 * @param dt
	 * @param axx
	 * @return top of bottom bar
	 */
	protected double getBottomBarTop(int i, DataColumnType dt, AxisMapper axx, Object minValue) {
		// Without a stacked bottom model, the bar starts at the mapped zero.
		double val = getZeroValue(axx);
		if (model instanceof StackedDataModel && ((StackedDataModel) model).getBottomModel() != null) {
			val = axx.map(((StackedDataModel) model).getBottomValueAt(dt, i));
		}
		return val;
	}

	/**
	 * Builds the box's size and translation in unit [0,1] chart space, clipping it against the
	 * visible range on x and z.
	 */
	protected Transformation3D getTransformation(Orientation orientation, int size, int valueNumber, double w, double d, P p) {
		SimpleProjector3D projector = (SimpleProjector3D)p;
		double minValue = getBarBottom(valueNumber, baseValue);
		// Bars are not allowed to start below the bottom of the projection.
		if (minValue < 0) {
			minValue = 0;
		}
		// Width and depth are divided by the projector's axis scale so the bar keeps its size when
		// the chart is stretched.
		w = w / projector.getChartScaleX();
		double h = getBarTop(valueNumber) - minValue;

		//Calculate extent
		d = d / projector.getChartScaleZ();

		//Horizontal position
		double x = xMapper.map(model.getValueAt(DataColumnType.KEY, valueNumber));

		//Set when the bar lies outside of the projection
		short outOfProjection = 0;

		//Clip X dimension
		if ((x - w / 2) <= 0) {
			// Left-edge clip. With x = 0.05 and w = 0.2, the visible width is 0.15 and x moves to
			// 0.075, so the bar spans 0 to 0.15.
			double visibleW = x + w / 2;
			if (visibleW < 0) {
				outOfProjection += 1;
			}
			x += (w - visibleW) / 2;
			w = visibleW;
		} else if ((x + w / 2) >= 1) {
			// Right-edge clip. With x = 0.95 and w = 0.2, the visible width is 0.15 and x moves to
			// 0.925, so the bar spans 0.85 to 1.0.
			double visibleW = 0 + w / 2 + 1 - x;
			if (visibleW < 0) {
				outOfProjection += 1;
			}
			x -= (w - visibleW) / 2;
			w = visibleW;
		}

		//Depth position
		double z = zMapper.map(model.getValueAt(DataColumnType.EXTENT, valueNumber));

		//Clip Z dimension
		if ((z - d / 2) <= 0) {
			double visibleD = z + d / 2;
			if (visibleD < 0) {
				outOfProjection += 1;
			}
			z += (d - visibleD) / 2;
			d = visibleD;
		} else if ((z + d / 2) >= 1) {
			double visibleD = 0 + d / 2 + 1 - z;
			if (visibleD < 0) {
				outOfProjection += 1;
			}
			z -= (d - visibleD) / 2;
			d = visibleD;
		}

		//Update values
		minMaxValues.get(DataColumnType.KEY).setMinMax(x + w);
		minMaxValues.get(DataColumnType.KEY).setMinMax(x - w);
		minMaxValues.get(DataColumnType.VALUE).setMinMax(minValue);
		minMaxValues.get(DataColumnType.VALUE).setMinMax(h);
		minMaxValues.get(DataColumnType.EXTENT).setMinMax(z + d);
		minMaxValues.get(DataColumnType.EXTENT).setMinMax(z - d);

		//Do not draw whole bar if it outside of view
		if (outOfProjection > 0) {
			return null;
		}

		// The -0.5 offsets move the unit x and z coordinates to be centred on the chart origin.
		Transformation3D tr = new Transformation3D(w, h, d, x - 0.5, minValue, z - 0.5, 0, 0, 0);

		// Increments the shared sentinel counter only when AbstractChartObject.counterEnabled is
		// non-zero.
		if (AbstractChartObject.counterEnabled != 0) {
			MarkerDecorableSeries3D.sentinel++;
		}
		return tr;
	}

	@Override
	protected double getBarWidth() {
		// The category axis is x for vertical bars and y for any other orientation.
		switch (orientation) {
			case VERTICAL : //vertical
				size = getLabelCount(xMapper);
				zoomMultiplier = getZoomMultiplier(xMapper);
				if(MarkerDecorableSeries3D.sentinel!=0){size = getLabelCount(xMapper);
				zoomMultiplier = getZoomMultiplier(xMapper);}
				break;
			default : //horizontal
				size = getLabelCount(yMapper);
				zoomMultiplier = getZoomMultiplier(yMapper);
		}

		// Space left after bar and series spacing is shared among categories and series. For
		// example, spacing of 0.2 and 0.1, 5 labels, zoom 1 and 2 series give 0.7 / 5 / 2 = 0.07.
		// The max keeps the width from going negative.
		return Math.max(0, (1 - (double) barSpacing - (double) seriesSpacing)) / size * zoomMultiplier / seriesCount;
	}

	protected double getBarDepth() {
		return 0.3;
	}

	/**
	 * Get point count or similar
	 * 
	 * @param axx
	 * @return label count of a countable mapper, otherwise point count
	 */
	protected int getLabelCount(AxisMapper axx) {
		// A countable axis gives its label count; any other axis falls back to the number of
		// points.
		return axx instanceof CountableAxisMapper ? ((CountableAxisMapper) axx).getLabelCount() : model.getPointCount();
	}

	/**
	 * @param axx
	 * @return inverse of the view range length
	 */
	protected double getZoomMultiplier(AxisMapper axx) {
		// A view range of length 0.5 yields 2, which makes bars wider when zoomed in.
		return 1/(axx.getViewRange().getMaximum().doubleValue() - axx.getViewRange().getMinimum().doubleValue());
	}

	@Override
	public void dispose() {
		// Releases model, style and mapper references only once; clearing dirty makes later calls
		// do nothing.
		if (dirty) {

			metaModel = null;
			model = null;
			style = null;

			xMapper = null;
			yMapper = null;
			zMapper = null;

			mapper = null;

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

	@Override
	public double getBarPosition(int i) {
		double val = 0;
		switch (orientation) {
			case VERTICAL : //VERTICAL
				// The vertical position is the mapped key, moved into the centred coordinates used
				// by getTransformation.
				val = xMapper.map(model.getValueAt(DataColumnType.KEY, i)) - 0.5;
				break;
			case HORIZONTAL : //HORIZONTAL
				val = -0.5;
		}
		return val;
	}

	public double getBarZPosition(int i) {
		double val = 0;
		// Depth position is the mapped EXTENT value, centred the same way as the x position.
		val = zMapper.map(model.getValueAt(DataColumnType.EXTENT, i)) - 0.5;
		return val;
	}

	@Override
	protected Rectangle2D getBarBoundaries(int i, Object minValue) {
		// Callers of this strategy get null here instead of a 2D rectangle.
		return null;
	}
	
}
