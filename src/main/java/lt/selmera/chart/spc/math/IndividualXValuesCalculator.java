/*
 * Computes an individuals (X) chart: the plotted line is each row's value, the center is their
 * average, and the limits lie three process sigmas on either side. Each quantity has two forms.
 * One returns a new model built by fill or fillConstant, and the other clears a caller-supplied
 * summary model and fills it, so repeated calls replace its rows rather than append to them. Every
 * method except getAverage validates first, so each row must hold exactly one non-empty value.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

public class IndividualXValuesCalculator extends IMRValuesCalculator
{
	public IndividualXValuesCalculator()
	{
		super();
	}
	
	@Override
	public double getAverage(ChartDataModel dataModel) throws DataFormatException
	{
		return Statistics.average(getData(dataModel));
	}
	
	/**
	 * The median is used only when isNormalDistribution returns false, and the inherited version
	 * returns true.
	 */
	@Override
	public ChartDataModel getCenter(ChartDataModel dataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		if (isNormalDistribution(dataModel))
		{
			return fillConstant(getAverage(dataModel), dataModel);
		}
		
		return fillConstant(Statistics.median(getData(dataModel)), dataModel);
	}
	
	@Override
	public void getCenter(ChartDataModel dataModel, ChartDataModel summaryDataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		summaryDataModel.removeAll();
		
		if (isNormalDistribution(dataModel))
		{
			fillConstant(getAverage(dataModel), dataModel, summaryDataModel);
		}
		else
		{
			fillConstant(Statistics.median(getData(dataModel)), dataModel, summaryDataModel);
		}
	}
	
	@Override
	public ChartDataModel getChartLine(ChartDataModel dataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		// Copies each row's value into a primitive array in row order, which is the form fill
		// takes.
		double[] data = new double[dataModel.getPointCount()];
		List chartData = getData(dataModel);
		for (int i = 0; i < data.length; ++i)
		{
			data[i] = ((Number)chartData.get(i)).doubleValue();
		}
		
		return fill(data, dataModel);
	}
	
	@Override
	public void getChartLine(ChartDataModel dataModel, ChartDataModel summaryDataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		double[] data = new double[dataModel.getPointCount()];
		List chartData = getData(dataModel);
		for (int i = 0; i < data.length; ++i)
		{
			data[i] = ((Number)chartData.get(i)).doubleValue();
		}
		
		// Clearing the summary before filling it leaves only this line in it.
		summaryDataModel.removeAll();
		fill(data, dataModel, summaryDataModel);
	}
	
	
	@Override
	public ChartDataModel getLCL(ChartDataModel dataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		// Example: values 10, 12 and 11 give an average of 11 and moving ranges 2 and 1, so the
		// limit is 11 - 3 * 1.5 / getd2(2).
		return fillConstant(getAverage(dataModel) - 3 * processSigma(dataModel), dataModel);
	}
	
	@Override
	public void getLCL(ChartDataModel dataModel, ChartDataModel summaryDataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		summaryDataModel.removeAll();
		fillConstant(getAverage(dataModel) - 3 * processSigma(dataModel), dataModel, summaryDataModel);
	}
	
	@Override
	public ChartDataModel getUCL(ChartDataModel dataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		return fillConstant(getAverage(dataModel) + 3 * processSigma(dataModel), dataModel);
	}
	
	@Override
	public void getUCL(ChartDataModel dataModel, ChartDataModel summaryDataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		summaryDataModel.removeAll();
		fillConstant(getAverage(dataModel) + 3 * processSigma(dataModel), dataModel, summaryDataModel);
	}
	
	@Override
	protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException
	{
		// Runs the shared checks with this chart's label, then rejects any row that does not hold
		// exactly one non-empty value.
		validateDataModel("Individual X chart ", dataModel, null, null, null, null);
		for (int i = 0, n = dataModel.getPointCount(); i < n; ++i)
		{
			List rowData = (List)dataModel.getValueAt(DataColumnType.VALUE, i);
			if (rowData.size() != 1 || isEmpty(rowData.get(0)) || isEmpty(rowData.get(0)))
			{
				if (!rowData.isEmpty() && (isEmpty(rowData.get(0)) || isEmpty(rowData.get(1))))
				{
					throw new DataFormatException("Individual X chart data should not contain empty values");
				}
				
				throw new DataFormatException("Individual X chart data row should contain 1 column");
			}
		}
	}
}
