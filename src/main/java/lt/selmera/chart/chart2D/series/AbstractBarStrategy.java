/*
 * Holds the shared drawing state for bar-series strategies. Each draw call copies the series'
 * mappers, array model, spacing, clip list and style settings into fields, resets the key and
 * value ranges, and runs the series' model validator. No painting happens in this class. The
 * per-bar geometry and painting are left to subclasses through the abstract methods, which read
 * the fields draw has stored, so draw must run before them.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Rectangle2D;

public abstract class AbstractBarStrategy implements AbstractStrategy, Serializable
{
	private static final long serialVersionUID = 7180742382558396543L;

	protected AxisMapper xMapper;
	protected AxisMapper yMapper;
	protected PlaneMapper mapper;
	protected ArrayDataModel model;
	protected MetaDataModel metaModel;
	protected Style style;
	/**
	 * The defaults of one series at index zero stay in place until the first draw overwrites them.
	 */
	protected int seriesCount = 1;
	protected int seriesIndex = 0;
	protected float seriesSpacing = 0;
	protected float barSpacing = 0;
	protected double barWidth = 0.01;
	protected Orientation orientation = Orientation.VERTICAL;
	protected double zoomMultiplier = 1.0d;
	protected IndexedClipList clipList;
	protected Shape2D shape;
	protected Object baseValue;
	protected ColorMapper colorMapper;
	/**
	 * Keyed by column type. Only KEY and VALUE entries are ever put here, and draw replaces both
	 * of them on each call.
	 */
	protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<DataColumnType, MinMaxValues>(
			DataColumnType.class);

	protected boolean dirty = true;

	private void initMinMaxValues()
	{
		minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
		minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
	}

	/**
	 * Every argument is stored on each call, so state from an earlier draw never survives into the
	 * next. The mapper, style and baseValue parameters shadow the fields of the same name.
	 */
	public void draw(AbstractGraphics g, Projector projector, PlaneMapper mapper, HotSpotMap hotSpotMap, boolean paintHotSpots,
			Style style, int seriesCount, int seriesIndex, Object baseValue, float barSpacing, float seriesSpacing,
			AbstractBarSeries series, IndexedClipList clips, ColorMapper colorMapper)
	{
		this.metaModel = series.getMetaDataModel();
		this.xMapper = series.getXMapper();
		this.yMapper = series.getYMapper();
		this.style = style;
		this.mapper = mapper;
		this.model = series.getDataModel().castToArray();
		this.seriesCount = seriesCount;
		this.seriesIndex = seriesIndex;
		this.seriesSpacing = seriesSpacing;
		this.barSpacing = barSpacing;
		this.clipList = clips;

		// Both casts throw if the style holds an object of another type under "orientation" or
		// "primitive".
		this.orientation = (Orientation) style.getProperty("orientation");
		this.shape = (Shape2D) style.getObject("primitive");

		this.baseValue = baseValue;

		this.colorMapper = colorMapper;

		initMinMaxValues();

		// Validation runs after all fields are set, so if the validator throws, the new state
		// stays in place.
		if(series.getModelValidator() != null)
		{
			series.getModelValidator().validate(series.getKeyType());
		}
	}

	public abstract void drawPrimitive(AbstractGraphics g2d, int idx, Projector projector,
			HotSpotMap hotSpotMap, boolean paintHotSpots, Object baseValue, AbstractBarSeries series);

	public abstract void dispose();

	public abstract Shape2D getDefaultShape();

	public abstract double getBarBottom(int barIndex, Object baseValue);

	public abstract double getBarTop(int barIndex);

	public abstract double getBarPosition(int index);

	protected abstract Rectangle2D getBarBoundaries(int barIndex, Object baseValue);

	protected abstract double getBarWidth();

	/**
	 * @return the minMaxValues
	 */
	protected Map<DataColumnType, MinMaxValues> getMinMaxValues()
	{
		// Returns the live map, so any update a caller makes changes the ranges this strategy
		// holds until the next draw resets them.
		return minMaxValues;
	}

	/**
	 * @return the model
	 */
	public ArrayDataModel getModel()
	{
		return model;
	}
}
