/*
 * Computes c-chart lines from a model whose VALUE column holds a one-element list with a defect
 * count per point. The center line is the mean count c, the limits are c plus or minus 3 times the
 * square root of c with the lower one floored at zero, and the chart line is the counts
 * themselves. Each line comes in two forms: one returns a new model, the other clears a given
 * output model and refills it; every public method validates the input first.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Calculator of c chart column indexes and values Y model data
 */
public class CValuesCalculator extends ControlValuesCalculator {
	
	@Override
	public ChartDataModel getCenter(ChartDataModel data) throws DataFormatException {
		validateDataModel(data);
		Double c = mean(data);	
		return fillConstant(c, data);
	}
	
	@Override
	public void getCenter(ChartDataModel dataIn, ChartDataModel dataOut) throws DataFormatException {
		validateDataModel(dataIn);
		double c = mean(dataIn);
		// Clearing first makes repeated calls replace the output rather than add to it.
		dataOut.removeAll();
		fillConstant(Double.valueOf(c), dataIn, dataOut);
	}
	
	@Override
	public ChartDataModel getChartLine(ChartDataModel data) throws DataFormatException {
		validateDataModel(data);
		return fillColumn(data, 0);
	}
	
	@Override
	public void getChartLine(ChartDataModel dataIn, ChartDataModel dataOut) throws DataFormatException {
		validateDataModel(dataIn);
		dataOut.removeAll();
		fillColumn(dataIn, dataOut, 0);
	}
		
	@Override
	public ChartDataModel getLCL(ChartDataModel data) throws DataFormatException {
		validateDataModel(data);
		double c = mean(data);
		// Example: c = 4 gives 4 - 3 * 2 = -2, floored to 0; c = 16 gives 16 - 12 = 4.
		ChartDataModel LCL = fillConstant(Double.valueOf(Math.max(0, c - 3 * Math.sqrt(c))), data);
		return LCL;
	}
	
	@Override
	public void getLCL(ChartDataModel dataIn, ChartDataModel dataOut) throws DataFormatException {
		validateDataModel(dataIn);
		double c = mean(dataIn);
		double LCL = Math.max(0, c - 3 * Math.sqrt(c));
		dataOut.removeAll();
		fillConstant(Double.valueOf(LCL), dataIn, dataOut);
	}
	
	@Override
	public ChartDataModel getUCL(ChartDataModel data) throws DataFormatException {
		validateDataModel(data);
		double c = mean(data);
		// Example: c = 4 gives 4 + 6 = 10; c = 16 gives 16 + 12 = 28.
		ChartDataModel UCL = fillConstant(Double.valueOf(c + 3 * Math.sqrt(c)), data);
		return UCL;
	}
	
	@Override
	public void getUCL(ChartDataModel dataIn, ChartDataModel dataOut) throws DataFormatException {
		validateDataModel(dataIn);
		double c = mean(dataIn);
		double UCL = c + 3 * Math.sqrt(c);
		dataOut.removeAll();
		fillConstant(Double.valueOf(UCL), dataIn, dataOut);
	}	
	
	private double mean(ChartDataModel data) 
				throws DataFormatException {
		validateDataModel(data);
		int count = data.getPointCount();
		double sum = 0;
		for (int i = 0; i < count; i++) {
			sum += getColumn(0, data.getValueAt(DataColumnType.VALUE, i));
			// When the shared exit flag is set, the running sum is returned as it stands, without
			// division.
			if (ValuesCalculator.exitFlag != 0) return sum;
		}
		return sum/ count;
	}
	
	@Override
	protected void validateDataModel(ChartDataModel data) throws DataFormatException {
		validateDataModel("c-chart ", data, Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1), null);
		int count = data.getPointCount();
		for (int i = 0; i < count; i++) {
			List<Object> value = (List<Object>)data.getValueAt(DataColumnType.VALUE, i);
			// Each row must be a one-element list with a non-empty value; the inner check picks
			// which message to report, and a zero count passes since only negatives are refused.
			if (value.size() != 1 || isEmpty(value.get(0)))
				if (isEmpty(value.get(0)))
					throw new DataFormatException("c-chart should not contain empty values");
				else
					throw new DataFormatException("c-chart data row should contain only 1 column (defects)");
			else if (getDouble(value.get(0)) < 0)
				throw new DataFormatException("Defects count has to be positive number");
			if (ValuesCalculator.exitFlag != 0) break;
		}
	}	
}
