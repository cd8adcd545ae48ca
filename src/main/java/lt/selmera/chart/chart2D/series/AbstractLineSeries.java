/*
 * Base for line series that can carry markers, adding only a caching flag that a line strategy
 * reads on each draw.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;

public abstract class AbstractLineSeries<ChartProjector extends Projector> extends
        MarkerDecorableSeries<SeriesPaintTags, ChartProjector>
{
	public AbstractLineSeries(DataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper)
	{
		super(model, metaModel, xMapper, yMapper);
	}

	/**
	 * AbstractLineStrategy.draw copies this into its cachingEnabled field on every call.
	 */
	public abstract boolean isCachingEnabled();
}
