/*
 * Computes a moving-range chart: the plotted points are the absolute differences between each row
 * and the row before it, and the center is their average. The limits are that average plus or
 * minus three times getd3(2) times the process sigma, with the lower limit floored at zero. When
 * both historical limits are given, movingRange derives the average from them instead of from the
 * data, and processSigma, which calls movingRange, picks up that override too. As in the
 * individuals chart, each quantity has a returning form and a form that clears and fills a summary
 * model.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class MovingRangeValuesCalculator extends IMRValuesCalculator
{
	public MovingRangeValuesCalculator()
	{
		this(null, null);
	}
	
	/**
	 * The historical limits are used only when both are non-null; otherwise every line comes from
	 * the data.
	 */
	public MovingRangeValuesCalculator(Double histLcl, Double histUcl)
	{
		super(histLcl, histUcl);
	}
	
	@Override
	public ChartDataModel getCenter(ChartDataModel dataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		return fillConstant(movingRange(dataModel), dataModel);
	}
	
	@Override
	public void getCenter(ChartDataModel dataModel, ChartDataModel summaryDataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		summaryDataModel.removeAll();
		fillConstant(movingRange(dataModel), dataModel, summaryDataModel);
	}
	
	@Override
	public ChartDataModel getChartLine(ChartDataModel dataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		ChartDataModel chartLine = new ChartDataModel();
		
		// The loop starts at row 1 because the first row has no predecessor, so the line has one
		// point fewer than the data, and each point is keyed by the later row's key.
		for (int i = 1; i < dataModel.getPointCount(); ++i)
		{
			chartLine.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE},
			new Object[]{dataModel.getValueAt(DataColumnType.KEY, i), getMovingRange(dataModel, i)});
		}
		return chartLine;
	}
	
	@Override
	public void getChartLine(ChartDataModel dataModel, ChartDataModel summaryDataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		summaryDataModel.removeAll();
		
		for (int i = 1; i < dataModel.getPointCount(); ++i)
		{
			summaryDataModel.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE},
			new Object[]{dataModel.getValueAt(DataColumnType.KEY, i), getMovingRange(dataModel, i)});
		}
	}
	
	@Override
	public ChartDataModel getLCL(ChartDataModel dataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		// Example: an average moving range of 1.5 gives 1.5 - 3 * getd3(2) * 1.5 / getd2(2); a
		// result of zero or below is drawn at 0, since a range cannot be negative.
		double lcl = movingRange(dataModel) - 3 * getd3(2) * processSigma(dataModel);
		
		if (lcl > 0)
		{
			return fillConstant(lcl, dataModel);
		}
		
		return fillConstant(0.0, dataModel);
	}
	
	@Override
	public void getLCL(ChartDataModel dataModel, ChartDataModel summaryDataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		
		double lcl = movingRange(dataModel) - 3 * getd3(2) * processSigma(dataModel);
		
		summaryDataModel.removeAll();
		
		if (lcl > 0)
		{
			fillConstant(lcl, dataModel, summaryDataModel);
		}
		else
		{
			fillConstant(0.0, dataModel, summaryDataModel);
		}
	}
	
	@Override
	public ChartDataModel getUCL(ChartDataModel dataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		// Unlike the lower limit, the upper limit is not clamped.
		return fillConstant(movingRange(dataModel) + 3 * getd3(2) * processSigma(dataModel), dataModel);
	}
	
	@Override
	public void getUCL(ChartDataModel dataModel, ChartDataModel summaryDataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		summaryDataModel.removeAll();
		fillConstant(movingRange(dataModel) + 3 * getd3(2) * processSigma(dataModel), dataModel, summaryDataModel);
	}
	
	@Override
	protected double movingRange(ChartDataModel dataModel) throws DataFormatException
	{
		// Control limits span six sigma, so sigma = (histUcl - histLcl) / 6 and the average range
		// is sigma times getd2(2); limits 4 and 16 give 2 * getd2(2).
		if (histLcl != null && histUcl != null)
		{
			return (histUcl - histLcl) * getd2(2) / 6;
		}
		
		return super.movingRange(dataModel);
	}
	
	@Override
	protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException
	{
		// Runs the shared checks with this chart's label and arguments, then rejects any row that
		// does not hold exactly one non-empty value.
		validateDataModel("Moving Range chart ", dataModel, 1, 1, 2, null);
		for (int i = 0, n = dataModel.getPointCount(); i < n; ++i)
		{
			List rowData = (List)dataModel.getValueAt(DataColumnType.VALUE, i);
			if (rowData.size() != 1 || isEmpty(rowData.get(0)) || isEmpty(rowData.get(0)))
			{
				if (isEmpty(rowData.get(0)) || isEmpty(rowData.get(1)))
				{
					throw new DataFormatException("Moving Range chart data should not contain empty values");
				}
				
				throw new DataFormatException("Moving Range chart data row should contain 1 column");
			}
		}
	}
}
