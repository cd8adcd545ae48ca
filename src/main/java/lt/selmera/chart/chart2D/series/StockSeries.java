package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.symbols.LegendStockSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;

/**
 * Series that draws an array of quotes using an {@link
 * AbstractQuoteStrategy}.
 *
 */
public class StockSeries
    extends MarkerDecorableSeries<StockSeriesPaintTags, Projector2D>
{

	/** Polygon mapper. */
	protected PlaneMapper mapper;
	/** Name for the first line in the legend. */
	private String firstName = "";
	/** Name for the second line in the legend. */
	private String secondName = "";

	/**
	 * Creates new StockSeries with {@link QuoteHLStrategy} strategy.
	 *
	 * @param model     data model
	 * @param meta      meta data model
	 * @param mapp      plane mapper
	 * @param xMapper   x axis mapper
	 * @param yMapper   y axis mapper
	 */
	public StockSeries(DataModel model, MetaDataModel meta, PlaneMapper mapp,
					   AxisMapper xMapper, AxisMapper yMapper)
	{
		super(model, meta, xMapper, yMapper);

		style.setTag("stock");
		style.setObject("strategy", StockStrategies.QUOTE_HL_STRATEGY.getStrategy());
		mapper = mapp;
		style.setForeground("label", null);
		if (style.getForeground() == null)
		{
			style.setForeground(getSeriesColor());
		}
		initLegendSymbol();
	}

	/**
	 * Creates new StockSeries with {@link QuoteHLStrategy} strategy.
	 *
	 * @param model   model
	 * @param mapp    plane mapper
	 * @param xMapper x axis mapper
	 * @param yMapper y axis mapper
	 */
	public StockSeries(ArrayDataModel model, PlaneMapper mapp,
					   AxisMapper xMapper, AxisMapper yMapper)
	{
		this(model, null, mapp, xMapper, yMapper);
	}

	/**
	 * Creates new StockSeries with {@link QuoteHLStrategy} strategy.
	 *
	 * @param model   model
	 * @param xMapper x axis mapper
	 * @param yMapper y axis mapper
	 */
	public StockSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper)
	{
		this(model, null, new PlaneMapper2D(), xMapper, yMapper);
	}

	/**
	 * Creates new StockSeries with {@link QuoteHLStrategy} strategy.
	 *
	 * @param model   model
	 * @param meta    meta data model
	 * @param xMapper x axis mapper
	 * @param yMapper y axis mapper
	 */
	public StockSeries(ArrayDataModel model, MetaDataModel meta, AxisMapper xMapper, AxisMapper yMapper)
	{
		this(model, meta, new PlaneMapper2D(), xMapper, yMapper);
	}

	/** Creates and sets legend symbol. */
	protected void initLegendSymbol()
	{
		symbol = new LegendStockSymbol(style, 0);
	}

	@Override
	public void draw(AbstractGraphics gr)
	{
		super.draw(gr);

		AbstractQuoteStrategy strategy = (AbstractQuoteStrategy)style.getObject("strategy");
		HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
		hotSpotMap.clearEntity(this);
		strategy.draw(gr, getProjector(), mapper, hotSpotMap,
					  style, baseValue, this);
	}

	/**
	 * This series has no marker constraints.
	 *
	 * @return null
	 */
	@Override
	public MarkerConstraints[] getMarkerConstraints()
	{
		return null;
	}

	/**
	 * Sets graphical strategy to this stock series. The graphical strategy
	 * defines how the quotes are drawn within the {@link #draw}
	 *
	 * @param stockStrategy   new strategy
	 */
	public void setStrategy(StockStrategies stockStrategy)
	{
		style.setObject("strategy", stockStrategy.getStrategy());
	}

	/**
	 * Returns graphical strategy assigned to this stock series.
	 *
	 * @return graphical strategy assigned to this stock series.
	 */
	public AbstractQuoteStrategy<Projector2D> getStrategy()
	{
		return (AbstractQuoteStrategy)style.getObject("strategy");
	}
	
	@Override
	public boolean getShowNullValues()
	{
		return false;
	}

	/**
	 * @see MarkerDecorableSeries#getMaxValue(DataColumnType)
	 */
	@Override
	public Object getMaxValue(DataColumnType dataColumnType)
	{
		MinMaxValues minMaxValues = getStrategy().getMinMaxValues().get(dataColumnType);
		if (minMaxValues != null)
		{
			return minMaxValues.getMax();
		}
		else
		{
			return null;
		}
	}

	/**
	 * @see MarkerDecorableSeries#getMinValue(DataColumnType)
	 */
	@Override
	public Object getMinValue(DataColumnType dataColumnType)
	{
		MinMaxValues minMaxValues = getStrategy().getMinMaxValues().get(dataColumnType);
		if (minMaxValues != null)
		{
			return minMaxValues.getMin();
		}
		else
		{
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public LegendEntry[] createLegendEntries()
    {
		if (!showLegend)
		{
			return null;
		}

		if (firstName.length() == 0 && secondName.length() == 0)
		{
			LegendEntry entry = createLegendEntry();
			if (entry == null)
			{
				return null;
			}
			return new LegendEntry[]{entry};
		}

		LegendEntry[] entries = new LegendEntry[2];
		symbol = new LegendStockSymbol(style, 1);
		entries[0] = new LegendEntry(firstName, symbol);
		symbol = new LegendStockSymbol(style, 2);
		entries[1] = new LegendEntry(secondName, symbol);
	
		return entries;
    }

    /**
	 * Sets names for high-low line and open-close box, that will be displayed
	 * in the legend item. If at least one name is specified, 2 display items
	 * will be created - LegendEntry for high-low line and for open-close box.
	 * If names are not specified, one display item shall be created for high-low
	 * line and open-close box.
	 *
	 * @param hlNm High-low line name
	 * @param ocNm Open-close box name
	 */
	public void setNames(String hlNm, String ocNm)
	{
		if (hlNm == null)
		{
			firstName = "";
		}
		else
		{
			firstName = hlNm;
		}
		if (ocNm == null)
		{
			secondName = "";
		}
		else
		{
			secondName = ocNm;
		}
	}
}
