/*
 * Base for stock quote strategies. The first draw captures the series' model, metadata, mappers,
 * style and plane mapper. Every draw refreshes the projector, paint mode and base value, validates
 * the model and resets the key and value ranges. Later draws keep the first model, style and
 * mapper even if different ones are passed in. Subclasses turn data pairs into screen points with
 * projectPoint and implement dispose, which also runs on finalization.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;

public abstract class AbstractQuoteStrategy<ChartProjector extends Projector> implements Serializable 
{

	protected AxisMapper xMapper;
	protected AxisMapper yMapper;

	protected ArrayDataModel model = null;
	protected MetaDataModel metaModel = null;
	protected PlaneMapper mapper = null;
	protected Style style = null;
	protected double zoomMultiplier = 1.0;
	protected GeneralPoint tempPoint = new Point2D(0, 0);
	protected Point2D planePoint = new Point2D(0, 0);
	protected Object baseValue;
	protected Projector projector;
	protected PaintMode paintMode;
	protected boolean dirty = true;
	protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<DataColumnType, MinMaxValues>(
	        DataColumnType.class);

	private void initMinMaxValues()
	{
		minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
		minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
	}

	public void draw(AbstractGraphics g2d, ChartProjector projector, PlaneMapper mapper, HotSpotMap hotSpotMap, Style style,
			Object baseValue, StockSeries series)
	{
		// A null model doubles as the first-draw flag, so the style and mapper arguments of later
		// calls are ignored.
		if(model == null)// Set things up only on the first draw
		{
			this.model = series.getDataModel().castToArray();
			this.metaModel = series.getMetaDataModel();
			this.xMapper = series.getXMapper();
			this.yMapper = series.getYMapper();
			this.style = style;
			this.mapper = mapper;
		}

		// The projector and paint mode can differ between draws, so they are taken on every call.
		this.projector = projector;
		this.paintMode = series.getPaintMode();

		this.baseValue = baseValue;

		if(series.getModelValidator() != null)
		{
			series.getModelValidator().validate(series.getKeyType());
		}

		initMinMaxValues();
	}

	public abstract void dispose();

	/**
	 * On finalization, dispose runs before the superclass finalizer. The annotation silences the
	 * deprecation warning for finalize.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable
	{
		dispose();
		super.finalize();
	}

	/**
	 * Mapping uses the mapper captured on the first draw, while projection uses the projector
	 * passed in here. The cast requires the projector to return a Point2D.
	 */
	protected Point2D projectPoint(Projector projector, GeneralPoint source, Point2D dest, double srcX, double srcY)
	{
		return (Point2D) projector.project(mapper.map(srcX, srcY, source), dest);
	}

	/**
	 * @return the minMaxValues
	 */
	protected Map<DataColumnType, MinMaxValues> getMinMaxValues()
	{
		return minMaxValues;
	}
}
