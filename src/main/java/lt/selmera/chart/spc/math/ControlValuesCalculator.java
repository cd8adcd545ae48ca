/*
 * Base for control chart calculators: subclasses supply center, lower and upper limit and plotted
 * line, each both as a returned model and by filling a second model, while this class offers
 * labels and sigma estimates from row ranges. VALUE entries are treated as Lists of sample values,
 * and a row's range is its maximum minus its minimum. Loops watch the shared
 * ValuesCalculator.exitFlag and are cut short when it is nonzero.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

/**
 * For calculation of Y values for center, UCL and LCL lines.
 */
public abstract class ControlValuesCalculator extends ValuesCalculator{
	
	public abstract ChartDataModel getCenter(ChartDataModel model) throws DataFormatException;
	public abstract void getCenter(ChartDataModel model, ChartDataModel model2) throws DataFormatException;
	public abstract ChartDataModel getLCL(ChartDataModel model) throws DataFormatException;
	public abstract void getLCL(ChartDataModel model, ChartDataModel model2) throws DataFormatException;
	public abstract ChartDataModel getUCL(ChartDataModel model) throws DataFormatException;
	public abstract void getUCL(ChartDataModel model, ChartDataModel model2) throws DataFormatException;
	public abstract ChartDataModel getChartLine(ChartDataModel model) throws DataFormatException;
	public abstract void getChartLine(ChartDataModel model, ChartDataModel model2) throws DataFormatException;

	public Object[] getLabels(ChartDataModel data) {
		Object[] labels = new Object[data.getPointCount()];
		for (int i = 0; i < data.getPointCount(); i++) {
			Object o = data.getValueAt(DataColumnType.KEY, i);
			if (o != null) {
				labels[i] = o;
				// On interruption the current slot gets the string "null" and the loop ends, so
				// later slots stay Java null.
				if (ValuesCalculator.exitFlag != 0) labels[i] = "null";
			} else
				labels[i] = "null";
			if (ValuesCalculator.exitFlag != 0) break;
		}
		return labels;
	}

	/**
	 * Estimates the process sigma from the sample ranges.
	 */
	public double sigmaX(ChartDataModel data) throws DataFormatException {
		// Equal sample sizes use the average range over getd2 of the first row's size; otherwise
		// each row's range is weighted by getE of its size and the total divided by the summed
		// getF of the sizes.
		if (isNconstant(data)) {
			double rBar = averageRange(data);
			int pointCount = getN(data);
			return rBar / getd2(pointCount);
		} else {
			double sigma = 0;
			double df = 0;
			for (int i = 0; i < data.getPointCount(); i++) {
				sigma += getE(((List)data.getValueAt(DataColumnType.VALUE, i)).size()) *
						 getRange(((List)data.getValueAt(DataColumnType.VALUE, i))); 
				df += getF(((List)data.getValueAt(DataColumnType.VALUE, i)).size());
				if (ValuesCalculator.exitFlag != 0) return df;
			}
			return sigma / df;
		}
		
	}
	
	protected double averageRange(ChartDataModel data) throws DataFormatException {
		double rBar = 0;
		if (isNconstant(data)) {
			double count = data.getPointCount();
			for (int i = 0; i < count; i++) {
				rBar += getRange(((List)data.getValueAt(DataColumnType.VALUE, i)));
				if (ValuesCalculator.exitFlag != 0)
					throw new DataFormatException("average range can not be calculated for an empty data set");
			}
			// Example: ranges 2, 4 and 6 sum to 12, divided by 3 rows gives 4.
			if (count != 0)
				rBar /= count;
			else
				throw new DataFormatException("average range can not be calculated for an empty data set");
		} else throw new DataFormatException("average range can not yet be calculated sor samples with not consntant size");
		return rBar;
	}
	
	/**
	 * Data model supposed to have same count data items in each row.
	 * Or at least first datarow representative in the terms of size from
	 * continuous up to grouped size.
	 * This is just quick method and extra care must be taken in higher level
	 * to get feasible estimation.
	 */
	protected int getN(ChartDataModel data) {
		int count = 0;
		if (data.getPointCount() == 0)
			return count;
		// Only the first row is measured, so a model with uneven rows reports its first row's
		// size.
		count = ((List)data.getValueAt(DataColumnType.VALUE, 0)).size();
		return count;
	}
	
	protected double getRange(List<Object> values) throws DataFormatException {
		// Example: values 3, 7 and 5 give 7 - 3 = 4; null or empty lists are refused.
		if (values != null && !values.isEmpty())
			return Statistics.max(values) - Statistics.min(values);
		else
			throw new DataFormatException("Argument cannot be null or empty list.");
	}
	
}
