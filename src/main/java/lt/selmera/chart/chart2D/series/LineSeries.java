/*
 * A two-dimensional line series that keeps its data model and plane mapper and hands drawing to a
 * line strategy. The strategy is stored in the style under "strategy" and is the direct-line
 * strategy by default. Construction sets the style tag and colours, creates a legend line symbol
 * and computes baseValue from the y-axis mapper. draw clears this series' hot spots and passes the
 * projector, mapper, hot-spot map, style and base value to the strategy. getMarkerConstraints
 * places a constraint at each data point that lies in range, and the min and max getters merge the
 * strategy's extremes with the series' own.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.symbols.LegendLineSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperInverter;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.marker.BaloonLabelMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.LabeledMarkerConstraints;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.util.MinMaxValues;

public class LineSeries
extends AbstractLineSeries<Projector2D> 
{
	private static final long serialVersionUID = -3465963519814183986L;
	protected PlaneMapper mapper;
	protected ArrayDataModel model;
	private boolean cachingEnabled = false;
	
	public LineSeries(
		ArrayDataModel model,
		PlaneMapper mapper,
		AxisMapper xAxis,
		AxisMapper yAxis)
	{
		this(model, null, mapper, xAxis, yAxis);
	}
	
	public LineSeries(
		ArrayDataModel model,
		AxisMapper xAxis,
		AxisMapper yAxis)
	{
		this(model, null, new PlaneMapper2D(), xAxis, yAxis);
	}
	
	public LineSeries(
		ArrayDataModel model,
		MetaDataModel meta,
		AxisMapper xAxis,
		AxisMapper yAxis)
	{
		this(model, meta, new PlaneMapper2D(), xAxis, yAxis);
	}

	public LineSeries(
		ArrayDataModel model,
		MetaDataModel meta,
		PlaneMapper mapper,
		AxisMapper xAxis,
		AxisMapper yAxis)
	{
		super(model, meta, xAxis, yAxis);
		// The strategy lives in the style, so setStrategy replaces it there and draw and
		// getStrategy read it back from the same entry.
		style.setTag("line2D");
		style.setObject("strategy", LineStrategies.DIRECT_LINE_STRATEGY.getStrategy());
		this.model = model;
		this.mapper = mapper;
		// Labels get no foreground of their own, and the series foreground falls back to
		// getSeriesColor only when none is set yet.
		style.setForeground("label", null);
		if(style.getForeground() == null)
			style.setForeground(getSeriesColor());
	
		// initLegendSymbol is protected, so a subclass can supply a different symbol here.
		initLegendSymbol();
		updateBaseValue();
	}
	
	protected void initLegendSymbol()
	{
		symbol = new LegendLineSymbol(style);
	}
	

	/**
	 * Unwraps any chain of AxisMapperInverter to reach the inner mapper. A MathAxisMapper gets a
	 * base value of 0.0; any other mapper gets the data value that maps back from position 0.0.
	 */
	private void updateBaseValue()
	{
		AxisMapper mapper = yMapper;
		while(mapper instanceof AxisMapperInverter)
			mapper = ((AxisMapperInverter) mapper).getMapper();
		
		if(mapper instanceof MathAxisMapper)
			baseValue = 0.0;
		else
			baseValue = mapper.mapBack(0.0);
	}
	
	@Override
	public void draw(AbstractGraphics g)
	{
		super.draw(g);
		AbstractLineStrategy<Projector2D> strategy =
			(AbstractLineStrategy<Projector2D>) style.getObject("strategy");
		// The legend symbol follows the current strategy's isConnected flag, so it matches whether
		// points are joined.
		if (symbol instanceof LegendLineSymbol)
			((LegendLineSymbol) symbol).setConnected(strategy.isConnected);			 
		HotSpotMap hsm = getChart().container().getHotSpotMap();
		// This series' earlier hot spots are cleared before the strategy adds new ones, so entries
		// from a previous draw do not pile up.
		hsm.clearEntity(this);
		getChart().isDraftMode();
		strategy.draw(
			g,
			getProjector(),
			mapper,
			hsm,
			showNullValues,
			style,
			baseValue,
			this);
	}
	
	/**
	 * Returns null when the style has no marker. Otherwise it builds one constraint per drawable
	 * row by mapping key and value through the axis mappers and then through the plane mapper.
	 */
	@Override
	public MarkerConstraints[] getMarkerConstraints()
	{
		List<MarkerConstraints> mCons = new ArrayList<MarkerConstraints>();
		boolean oldSV = false;
		// If this model or any model below it is stacked by value, this model is switched to
		// stacked-by-value while the rows are read. Its old flag is restored on both return paths.
		if(model instanceof StackedDataModel)
		{
			oldSV = ((StackedDataModel)model).isStackedByValue();
			ArrayDataModel aModel = model;
			while (aModel != null)
			{
				if(aModel instanceof StackedDataModel && ((StackedDataModel)aModel).isStackedByValue())
				{
					((StackedDataModel)model).setStackedByValue(true);
					break;
				}
				aModel = ((StackedDataModel)aModel).getBottomModel();
			}
		}
		
		Marker marker = (Marker) style.getObject("marker");
		if(marker == null)
		{
			if (model instanceof StackedDataModel)
				((StackedDataModel)model).setStackedByValue(oldSV);
			return null;
		}
		
		boolean showNullValues = getShowNullValues();
		int count = model.getPointCount();
		for(int row = 0; row < count; row++)
		{
			// When null values are shown, a row with exactly one of key or value null is kept only
			// if calculateNullValue yields a value, and a row with both null is skipped. When they
			// are not shown, any null skips the row.
			if(showNullValues)
			{
				if ((model.getValueAt(DataColumnType.KEY, row) != null
					&& model.getValueAt(DataColumnType.VALUE, row) == null)
					|| (model.getValueAt(DataColumnType.KEY, row) == null
					&& model.getValueAt(DataColumnType.VALUE, row) != null))
				{
					Object value = calculateNullValue(this, row);
					if (value == null)
						continue;
				}
				else if (model.getValueAt(DataColumnType.KEY, row) == null
						|| model.getValueAt(DataColumnType.VALUE, row) == null)
					continue;
			}
			else if (model.getValueAt(DataColumnType.KEY, row) == null
					|| model.getValueAt(DataColumnType.VALUE, row) == null)
				continue;

			// A missing coordinate is replaced by calculateNullValue before it goes through the
			// axis mapper.
			double x = model.getValueAt(DataColumnType.KEY, row) == null
					? xMapper.map(calculateNullValue(this, row))
					: xMapper.map(model.getValueAt(DataColumnType.KEY, row));
			double y = model.getValueAt(DataColumnType.VALUE, row) == null
					? yMapper.map(calculateNullValue(this, row))
					: yMapper.map(model.getValueAt(DataColumnType.VALUE, row));
							
			// Points more than 0.01 outside the 0 to 1 range on either axis are dropped, so y =
			// 1.02 is skipped while y = 1.005 is kept.
			double eps = 0.01;
			if(y < 0 - eps || y > 1 + eps || x < 0 - eps || x > 1 + eps)
					continue;
			
			MarkerConstraints mCon;
		
			// Labelled and balloon markers need LabeledMarkerConstraints, and each constraint's
			// entity records its row.
			if(marker instanceof LabeledMarker || marker instanceof BaloonLabelMarker)
				mCon = new LabeledMarkerConstraints();
			else
				mCon = new MarkerConstraints();

			mCon.setLocation(mapper.map(x, y));
			mCon.setEntity(new MarkerEntity(row));
			mCons.add(mCon);
		}
		if (model instanceof StackedDataModel)
			((StackedDataModel)model).setStackedByValue(oldSV);

		MarkerConstraints[] mca = new MarkerConstraints[mCons.size()];
		for(int i = 0; i < mca.length; i++)
			mca[i] = mCons.get(i); 
			
		return mca;
	}
	
	/**
	 * LineStrategies.getStrategy builds a new instance, so each call stores a fresh strategy in
	 * the style.
	 */
	public void setStrategy(LineStrategies lineStrategy)
	{
		style.setObject("strategy", lineStrategy.getStrategy());		
	}
	
	public AbstractLineStrategy<Projector2D> getStrategy()	{
		return (AbstractLineStrategy<Projector2D>) style.getObject("strategy");
	}
	
	public void setCachingEnabled(boolean cachingEnabled)
	{
		this.cachingEnabled = cachingEnabled;
	}
	@Override
	public boolean isCachingEnabled()
	{
		return cachingEnabled;
	}
	
	/**
	 * When the strategy has no maximum for this column, the superclass value is returned.
	 * Otherwise the larger of the strategy and series maxima goes through mapMinMaxValue, so a
	 * strategy maximum of 120 and a series maximum of 100 give 120.
	 */
	@Override
	public Object getMaxValue(DataColumnType type)
	{
		// combine strategy and series max value
		MinMaxValues mmSeries = minMaxValues.get(type);
		MinMaxValues mmStrategy =
			getStrategy().getMinMaxValues().get(type);
		if(mmStrategy == null||mmStrategy.getMax()==null)
			return super.getMaxValue(type);			
		Object max = mmStrategy.getMax();
		if(max == null)
			return mapMinMaxValue(type, max);
		double dMax = ((Number) max).doubleValue();
		if(mmSeries != null && mmSeries.getMax() != null)
			dMax = Math.max(dMax, ((Number) mmSeries.getMax()).doubleValue());
		return mapMinMaxValue(type, dMax);
			
	}
	
	/**
	 * When the strategy has no minimum, the superclass value is used. Otherwise the smaller of the
	 * two minima is mapped, so -5 from the strategy and 2 from the series give -5.
	 */
	@Override
	public Object getMinValue(DataColumnType type)
	{
		// combine strategy and series min value
		MinMaxValues mmSeries = minMaxValues.get(type);
		MinMaxValues mmStrategy =
			getStrategy().getMinMaxValues().get(type);
		if(mmStrategy == null || mmStrategy.getMin()==null)
			return super.getMinValue(type);			
		Object min = mmStrategy.getMin();
		if(min == null)
			return mapMinMaxValue(type, min);
		double dMin = ((Number) min).doubleValue();
		if(mmSeries != null && mmSeries.getMin() != null)
			dMin = Math.min(dMin, ((Number) mmSeries.getMin()).doubleValue());
		return mapMinMaxValue(type, dMin);
			
	}

}
