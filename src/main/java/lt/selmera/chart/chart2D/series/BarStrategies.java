/*
 * Maps each bar drawing mode to its strategy object; BarSeries.setStrategy stores the returned
 * instance and its default shape in the series style.
 */
package lt.selmera.chart.chart2D.series;

public enum BarStrategies {
	BAR_STRATEGY, ERROR_BAR_STRATEGY, EVENT_STRATEGY,FLOATING_BAR_STRATEGY,WATERFALL_STRATEGY,PERCENTAGE_AREA_BAR_STRATEGY,SPC_BAR_STRATEGY, LINEPLOT_STRATEGY;
	
	/**
	 * Creates a new strategy instance on each call, so two series set to the same constant get
	 * separate objects.
	 */
	public AbstractBarStrategy getStrategy() {
		switch (this) {
			case BAR_STRATEGY:
				return new BarStrategy();
			case ERROR_BAR_STRATEGY:
				return new ErrorBarStrategy();
			case EVENT_STRATEGY:
				return new EventStrategy();
			case FLOATING_BAR_STRATEGY:
				return new FloatingBarStrategy();
			case WATERFALL_STRATEGY:
				return new WaterfallBarStrategy();
			case PERCENTAGE_AREA_BAR_STRATEGY:
				return new PercentageAreaBarStrategy<>();
			case SPC_BAR_STRATEGY:
				return new SPCBarStrategy();
			case LINEPLOT_STRATEGY:
				return new LinePlotStrategy();
		default:
			return new BarStrategy();
		}
	};

}
