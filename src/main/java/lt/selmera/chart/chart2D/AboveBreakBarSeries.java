/*
 * A bar series bound to a Chart2D. Its group key is the element at index 1 of what the owner's
 * mapperCache holds for this series' x mapper.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.MetaDataModel;

class AboveBreakBarSeries extends BarSeries {

	private static final long serialVersionUID = -7255586107246411128L;
	/**
	 * The chart whose mapperCache supplies the group key; it is set once in the constructor.
	 */
	final Chart2D owner;
	AboveBreakBarSeries(Chart2D owner, ArrayDataModel dataModel,
			MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper) {
		super(dataModel, metaModel, xMapper, yMapper);
		this.owner=owner;
	}

	public AxisMapper getGroupKey() {
		return owner.mapperCache.get(getXMapper())[1];
	}

	
}
