package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

public class XBarValuesCalculator extends ControlValuesCalculator {

	@Override
	public ChartDataModel getCenter(ChartDataModel data)
			throws DataFormatException {
		validateDataModel(data);
		return fillConstant(meanOfAverages(data), data);
	}

	@Override
	public void getCenter(ChartDataModel data, ChartDataModel dist)
			throws DataFormatException {
		validateDataModel(data);
		dist.removeAll();
		fillConstant(meanOfAverages(data), data, dist);
	}

	/**
	 * Returns a model with the average value of each value list
	 * 
	 * @param data
	 *            data model
	 * @return model of average values
	 * @throws DataFormatException
	 *             throws if model contains empty Lists
	 */
	@Override
	public ChartDataModel getChartLine(ChartDataModel data)
			throws DataFormatException {
		validateDataModel(data);
		double[] values = new double[data.getPointCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = listAverage((List<Object>) data.getValueAt(
					DataColumnType.VALUE, i));
		}
		return fill(values, data);
	}

	@Override
	public void getChartLine(ChartDataModel data, ChartDataModel dist)
			throws DataFormatException {
		validateDataModel(data);
		double[] values = new double[data.getPointCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = listAverage((List<Object>) data.getValueAt(
					DataColumnType.VALUE, i));
		}
		dist.removeAll();
		fill(values, data, dist);
	}

	@Override
	public ChartDataModel getLCL(ChartDataModel data)
			throws DataFormatException {
		validateDataModel(data);
		return fillConstant(meanOfAverages(data)
				- 3 * sigmaX(data)
				/ Math.sqrt(getN(data)), data);
	}

	@Override
	public void getLCL(ChartDataModel data, ChartDataModel dist)
			throws DataFormatException {
		validateDataModel(data);
		double x = meanOfAverages(data) - 3 * sigmaX(data)
				/ Math.sqrt(getN(data));
		dist.removeAll();
		fillConstant(x, data, dist);
	}

	@Override
	public ChartDataModel getUCL(ChartDataModel data)
			throws DataFormatException {
		validateDataModel(data);
		return fillConstant(meanOfAverages(data)
				+ 3 * sigmaX(data)
				/ Math.sqrt(getN(data)), data);
	}
	
	@Override
	public void getUCL(ChartDataModel data, ChartDataModel dist)
			throws DataFormatException {
		validateDataModel(data);
		double x = meanOfAverages(data) + 3 * sigmaX(data)
				/ Math.sqrt(getN(data));
		dist.removeAll();
		fillConstant(x, data, dist);
	}

	/**
	 * Provides the average value of list
	 * 
	 * @param list
	 *            data list
	 * @return average value of list
	 * @throws DataFormatException
	 *             throws if the list values can not be averaged
	 */
	private double listAverage(List<Object> list) throws DataFormatException {
		return Statistics.average(list);
	}

	/**
	 * meanOfAverages) provides the mean value of all averages of value lists
	 * 
	 * @param data
	 *            data model
	 * @return mean of all average values
	 * @throws DataFormatException
	 *             throws if model is empty, or model contains empty Lists
	 */
	private double meanOfAverages(ChartDataModel data)
			throws DataFormatException {
		validateDataModel(data);
		double meanValue = 0;
		double length = data.getPointCount();
		for (int i = 0; i < length; i++) {
			meanValue += Statistics.average((List<Object>) data.getValueAt(
					DataColumnType.VALUE, i));
		}
		meanValue = meanValue / length;
		return meanValue;
	}
	
	@Override
	protected void validateDataModel(ChartDataModel dataModel)
			throws DataFormatException {
		validateDataModel("X Bar chart ", dataModel, 2, null, 1, null);
		int pointCount = dataModel.getPointCount();
		for (int i = 0; i < pointCount; i++) {
			List<Object> list = (List<Object>) dataModel.getValueAt(
					DataColumnType.VALUE, i);
			for (Object object : list) {
				boolean isEmpty = isEmpty(object);
				if (isEmpty) {
					throw new DataFormatException(
							"X Bar chart data should not contain empty values");
				}
			}
		}
	}
}
