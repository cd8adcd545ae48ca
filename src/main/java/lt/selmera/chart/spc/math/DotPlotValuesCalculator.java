/*
 * Expands each row of a model, a key with a list of values, into its own dot plot model with one
 * (key, value) row per list element, keeping these models in a caller-owned list by row index.
 */
package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Calculator of dotplot model that converts data model to dotplot format.
 */
public class DotPlotValuesCalculator {

	/**
	 * Get dotplot data format from simple data, reusing the existing
	 * result models and removing the surplus ones.
	 */
	public void getDotPlotData(ChartDataModel model, ArrayList<ChartDataModel> result) throws DataFormatException {
		// A null or empty input leaves the result list untouched.
		if (model == null || model.getPointCount() == 0)
			return;
		int pointCount = model.getPointCount();
		result.ensureCapacity(result.size() + pointCount);
		for (int i = 0; i < pointCount; i++) {
			ChartDataModel resultModel = null;
			boolean newModel = false;
			// An existing model at index i is reused and added to; new models are appended only
			// past the list's end.
			if (i < result.size()) {
				resultModel = result.get(i);
			} else
				newModel = true;
			resultModel = getDotPlotData(resultModel, 
					model.getValueAt(DataColumnType.KEY, i), 
					model.getValueAt(DataColumnType.VALUE, i));
			if (newModel)
				result.add(resultModel);
			if (ValuesCalculator.exitFlag != 0) break;
		}
		List<ChartDataModel> toDelete = new ArrayList<ChartDataModel>();
		// Models beyond the input's row count are collected and then removed from the list.
		for (int i = pointCount; i < result.size(); i++) {
			toDelete.add(result.get(i));
			if (ValuesCalculator.exitFlag != 0) return;
		}
		result.removeAll(toDelete);
	}
	
	/**
	 * Generate data model in dotplot representation
	 */
	public ChartDataModel getDotPlotData(ChartDataModel rcm, Object key, Object value) 
							throws DataFormatException {
		if (key == null || value == null || !(value instanceof List))
			throw new DataFormatException("Unsupported data " + key + " , " + value);
		ChartDataModel rdm = rcm != null ? rcm : new ChartDataModel(); 
		int pointsToAdd = ((List)value).size();
		for (int i = 0; i < pointsToAdd; i++) {
			if (ValuesCalculator.exitFlag != 0) return rdm;
			// Example: key A with [1, 2, 3] adds rows (A, 1), (A, 2), (A, 3).
			rdm.add(new Object[] { key, ((List)value).get(i) });
		}
		return rdm;
	}
	
}
