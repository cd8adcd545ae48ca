package lt.selmera.chart.chart2D;

import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.MetaDataModel;

class Chart2DClosure extends BarSeries {
	private static final long serialVersionUID = -1373224040248646919L;
	final Chart2D owner;
	
	Chart2DClosure(Chart2D owner, ArrayDataModel dataModel,
			MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper) {
		super(dataModel, metaModel, xMapper, yMapper);
		this.owner=owner;
	}

	public AxisMapper getGroupKey() {
		return ((AxisMapper[])owner.mapperCache.get(getXMapper()))[0];
	}
}
