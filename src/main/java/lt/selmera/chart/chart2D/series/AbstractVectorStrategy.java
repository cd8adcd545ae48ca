/*
 * Base for vector-series strategies, using the same first-draw capture as the quote strategy. The
 * first draw stores the series' model, metadata, mappers, style and plane mapper. Every draw
 * updates the projector and base value, validates the model and replaces the key and value ranges.
 * Subclasses implement dispose, which is called during finalization, and use projectPoint with the
 * stored fields to turn data pairs into screen points.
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
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;

public abstract class AbstractVectorStrategy<ChartProjector extends Projector> implements AbstractStrategy, Serializable
{
	// Mappers
	protected AxisMapper xMapper;
	protected AxisMapper yMapper;
	protected PlaneMapper mapper;

	protected ArrayDataModel model;
	protected MetaDataModel metaModel;
	protected Style style;

	protected double zoomMultiplier = 1.0d;
	protected Object baseValue;
	protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<DataColumnType, MinMaxValues>(
			DataColumnType.class);
	protected boolean dirty = true;
	protected Projector projector;

	private void initMinMaxValues()
	{
		minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
		minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
	}

	public void draw(AbstractGraphics g2d, ChartProjector projector, PlaneMapper mapper, HotSpotMap hotSpotMap, Style style,
			Object baseValue, VectorSeries series)
	{
		// Once model is set here, later draws skip this branch and keep the first style and mapper
		// even when new ones are passed.
		if(model == null)// Set things up only on the first draw
		{
			this.model = series.getDataModel().castToArray();
			this.metaModel = series.getMetaDataModel();
			this.xMapper = series.getXMapper();
			this.yMapper = series.getYMapper();
			this.style = style;
			this.mapper = mapper;
		}

		this.projector = projector;
		this.baseValue = baseValue;

		// Validation happens on every draw, not only the first, using the series' current key
		// type.
		if(series.getModelValidator() != null)
		{
			series.getModelValidator().validate(series.getKeyType());
		}

		initMinMaxValues();
	}

	public abstract void dispose();

	/**
	 * dispose runs before the superclass finalizer. The annotation silences the deprecation
	 * warning for finalize.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable
	{
		dispose();
		super.finalize();
	}

	/**
	 * @return the minMaxValues
	 */
	protected Map<DataColumnType, MinMaxValues> getMinMaxValues()
	{
		return minMaxValues;
	}

	/**
	 * @return the model
	 */
	public ArrayDataModel getModel()
	{
		return model;
	}

	/**
	 * Mapping goes through the mapper captured on the first draw, but projection uses the
	 * projector argument, which need not be the stored field. The cast requires a Point2D result.
	 */
	protected Point2D projectPoint(Projector projector, GeneralPoint source, Point2D dest, double srcX, double srcY)
	{
		return (Point2D) projector.project(mapper.map(srcX, srcY, source), dest);
	}
}
