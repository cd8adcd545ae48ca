package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Projector2D;

/**
 * An enumeration of different implementations of Stock 
 * drawing strategies.
 *
 */
public enum StockStrategies
{

	/**
	 * The strategy to use {@link lt.selmera.chart.chart2D.series.QuoteHLStrategy}
	 */
	QUOTE_HL_STRATEGY,

	/**
	 * The strategy to use {@link lt.selmera.chart.chart2D.series.QuoteHLCStrategy}
	 */
	QUOTE_HLC_STRATEGY,

	/**
	 * The strategy to use {@link lt.selmera.chart.chart2D.series.QuoteOHLCStrategy}
	 */
	QUOTE_OHLC_STRATEGY,

	/**
	 * The strategy to use {@link lt.selmera.chart.chart2D.series.QuoteCandleStrategy}
	 */
	QUOTE_CANDLE_STRATEGY;


	/**
	 * Creates a new strategy instance.
	 * @return a new instance of the quote strategy relating to this enum constant. 
	 */
	public AbstractQuoteStrategy<Projector2D> getStrategy(){
		switch (this) {
			case QUOTE_HL_STRATEGY:
				return new QuoteHLStrategy<Projector2D>();
			case QUOTE_HLC_STRATEGY:
				return new QuoteHLCStrategy<Projector2D>();
			case QUOTE_OHLC_STRATEGY:
				return new QuoteOHLCStrategy();
			case QUOTE_CANDLE_STRATEGY:
				return new QuoteCandleStrategy<Projector2D>();
			default:
				return new QuoteHLStrategy<Projector2D>();
		}
	}

}
