package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.models.ArrayDataModel;

public interface AbstractStrategy
{
	/**
	 * Returns the underlying data model.
	 */
	public ArrayDataModel getModel();
}
