/*
 * Draws a 3D line series by handing all geometry to a strategy object kept in the series style
 * under the key "strategy", which the constructor sets to a fresh direct-line strategy and
 * setStrategy can replace. draw clears this series' hot spots and then passes the projector, the
 * plane mapper, the hot spot map, the null-value flag, the style and the base value to that
 * strategy. Line and series spacings live in two static tables keyed by axis mapper and shared by
 * every instance. The min and max values come from ranges held by the current strategy, mapped
 * back through the axis mappers.
 */
package lt.selmera.chart.chart3D.series;

import java.util.Hashtable;

import lt.selmera.chart.chart2D.engine.Bar2D;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.symbols.LegendBarSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;

/**
 * 3D line chart series, drawn by a selectable line strategy.
 */
public class Line3DSeries extends
		MarkerDecorableSeries3D<SeriesPaintTags, Projector3D> {

	/**
	 * Shared by every Line3DSeries in the process; Hashtable accepts no null key, so passing a
	 * null AxisMapper to the spacing setters or getters throws NullPointerException.
	 */
	protected static final Hashtable<AxisMapper, Float> lineSpacings = new Hashtable<AxisMapper, Float>();
	protected static final Hashtable<AxisMapper, Float> seriesSpacings = new Hashtable<AxisMapper, Float>();

	/**
	 * Plane mapper handed to the strategy on each draw; the constructors that take no plane mapper
	 * create a new PlaneMapper3D.
	 */
	protected PlaneMapper3D mapper;

	public Line3DSeries(ArrayDataModel model, MetaDataModel metaDataModel,
			PlaneMapper3D mapper, AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		super(model, metaDataModel, xMapper, yMapper, zMapper);
		this.style.setTag("line3D");
		style.setObject("strategy", Line3DStrategies.DIRECT_LINE_STRATEGY
				.getStrategy());
		this.mapper = mapper;
		// Fills in the series colour only when no foreground was styled, so an explicitly styled
		// foreground is kept.
		if (getPaintStyle().getForeground() == null) {
			getPaintStyle().setForeground(getSeriesColor());
		}
		// Called from the constructor, so a subclass override runs before that subclass's own
		// field initialisers.
		initLegendSymbol();
	}

	public Line3DSeries(ArrayDataModel model, PlaneMapper3D mapper,
			AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
		this(model, null, mapper, xMapper, yMapper, zMapper);
	}

	public Line3DSeries(ArrayDataModel model, AxisMapper xMapper,
			AxisMapper yMapper, AxisMapper zMapper) {
		this(model, null, new PlaneMapper3D(), xMapper, yMapper, zMapper);
	}

	public Line3DSeries(ArrayDataModel model, MetaDataModel metaDataModel,
			AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
		this(model, metaDataModel, new PlaneMapper3D(), xMapper, yMapper,
				zMapper);
	}

	/**
	 * Draws this series.
	 * 
	 * @param gr
	 *            graphics object
	 */
	public void draw(AbstractGraphics gr) {
		super.draw(gr);
		AbstractLine3DStrategy strategy = (AbstractLine3DStrategy) style
				.getObject("strategy");
		HotSpotMap hotSpotMap = this.getChart().container().getHotSpotMap();
		// Removes hot spots left by an earlier draw of this series before the strategy paints
		// again.
		hotSpotMap.clearEntity(this);
		getChart().isDraftMode();
		strategy.draw(gr, getProjector(), mapper, hotSpotMap, showNullValues,
				style, baseValue, this);
	}

	protected void initLegendSymbol() {
		this.symbol = new LegendBarSymbol(new Bar2D(), style);
	}

	/**
	 * Sets value of line spacing for the specified AxisMapper.
	 * Once set, it is valid for all Line3DSeries which use the specified
	 * AxisMapper. The value is clamped to the range from 0 to 1.
	 * 
	 * @param am
	 *            the AxisMapper instance
	 * @param spacing
	 *            spacing value
	 */
	public static void setLineSpacing(AxisMapper am, float spacing) {
		// Clamping example: 1.5 is stored as 1, -0.2 as 0, and 0.4 is stored unchanged.
		if (spacing > 1) {
			spacing = 1;
		}
		if (spacing < 0) {
			spacing = 0;
		}
		lineSpacings.put(am, spacing);
	}

	public static float getLineSpacing(AxisMapper am) {
		// Without a stored value for this mapper the default 0.3 is returned; removeLineSpacing
		// brings that default back.
		Float res = lineSpacings.get(am);
		if (res != null) {
			return res.floatValue();
		} else {
			return 0.3f;
		}
	}

	public static float getSeriesSpacing(AxisMapper am) {
		// Falls back to 0.2 when no spacing was set for this mapper or after removeSeriesSpacing.
		Float res = seriesSpacings.get(am);
		if (res == null) {
			return 0.2f;
		} else {
			return res;
		}
	}

	/**
	 * Sets value of series spacing for the specified AxisMapper.
	 * Once set, it is valid for all Line3DSeries which use the specified
	 * AxisMapper. The value is clamped to the range from 0 to 1.
	 * 
	 * @param am
	 *            the AxisMapper instance
	 * @param spacing
	 *            spacing value
	 */
	public static void setSeriesSpacing(AxisMapper am, float spacing) {
		if (spacing > 1) {
			spacing = 1;
		}
		if (spacing < 0) {
			spacing = 0;
		}
		seriesSpacings.put(am, spacing);
	}

	public static void removeLineSpacing(AxisMapper am) {
		lineSpacings.remove(am);
	}

	public static void removeSeriesSpacing(AxisMapper am) {
		seriesSpacings.remove(am);
	}

	/**
	 * Line 3D series have no marker constraints.
	 */
	public MarkerConstraints[] getMarkerConstraints() {
		return null;
	}

	public void setStrategy(Line3DStrategies strategy) {
		// Each enum call builds a new strategy instance, so the previous one and any ranges it
		// held are dropped.
		style.setObject("strategy", strategy.getStrategy());
	}

	public AbstractLine3DStrategy getStrategy() {
		return (AbstractLine3DStrategy) style.getObject("strategy");
	}

	@SuppressWarnings("unchecked")
    public Object getMaxValue(DataColumnType type) {
		Object res = null;
		// The strategy keeps ranges per column type; a missing range or a null max yields null
		// rather than an exception.
		MinMaxValues range = getStrategy().getMinMaxValues().get(type);
		if (range != null) {
			Object value = range.getMax();
			if (value != null) {
				// The stored max is converted through mapBack of the axis mapper matching the
				// type, e.g. a VALUE max of 120.0 becomes yMapper.mapBack(120.0).
				double v = ((Number) value).doubleValue();
				switch (type) {
				case KEY:
					res = xMapper.mapBack(v);
					break;
				case VALUE:
					res = yMapper.mapBack(v);
					break;
				case EXTENT:
					res = zMapper.mapBack(v);
					break;
				// Reached only when the strategy holds a range with a non-null max for some column
				// type other than KEY, VALUE or EXTENT.
				default:
					throw new IllegalArgumentException("The value type "
							+ "must be KEY, VALUE or EXTENT.");
				}
			}
		}
		return res;
	}

	@SuppressWarnings("unchecked")
    public Object getMinValue(DataColumnType type) {
		Object res = null;
		// Mirrors getMaxValue using the range minimum: no range or a null minimum gives null, and
		// KEY, VALUE and EXTENT go back through xMapper, yMapper and zMapper.
		MinMaxValues range = getStrategy().getMinMaxValues().get(type);
		if (range != null) {
			Object value = range.getMin();
			if (value != null) {
				double v = ((Number) value).doubleValue();
				switch (type) {
				case KEY:
					res = xMapper.mapBack(v);
					break;
				case VALUE:
					res = yMapper.mapBack(v);
					break;
				case EXTENT:
					res = zMapper.mapBack(v);
					break;
				default:
					throw new IllegalArgumentException("The value type "
							+ "must be KEY, VALUE or EXTENT.");
				}
			}
		}
		return res;
	}

}
