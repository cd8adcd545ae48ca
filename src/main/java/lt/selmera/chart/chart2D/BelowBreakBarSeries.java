/*
 * Same as AboveBreakBarSeries, except that the group key is the element at index 0 of the owner's
 * mapperCache entry for this series' x mapper.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.MetaDataModel;

class BelowBreakBarSeries extends BarSeries {
	private static final long serialVersionUID = -1373224040248646919L;
	/**
	 * The chart whose mapperCache is read on each getGroupKey call.
	 */
	final Chart2D owner;
	
	BelowBreakBarSeries(Chart2D owner, ArrayDataModel dataModel,
			MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper) {
		super(dataModel, metaModel, xMapper, yMapper);
		this.owner=owner;
	}

	public AxisMapper getGroupKey() {
		return owner.mapperCache.get(getXMapper())[0];
	}
}
