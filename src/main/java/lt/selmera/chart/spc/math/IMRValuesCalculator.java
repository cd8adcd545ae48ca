/*
 * Shared base for individuals and moving-range charts whose rows each hold one value, read as the
 * first element of the row's VALUE list. It averages the absolute differences between neighbouring
 * rows and turns that average into a process sigma. The optional historical limits are only stored
 * here, for subclasses to use.
 */
package lt.selmera.chart.spc.math;

import java.util.Arrays;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public abstract class IMRValuesCalculator extends ControlValuesCalculator
{
	protected Double histUcl = null;
	protected Double histLcl = null;
	
	protected IMRValuesCalculator()
	{
		this(null, null);
	}
	
	protected IMRValuesCalculator(Double histLcl, Double histUcl)
	{
		this.histLcl = histLcl;
		this.histUcl = histUcl;
	}
	
	/**
	 * Averages the moving range over the m - 1 neighbour pairs: values 3, 5, 4 give ranges 2 and
	 * 1, so 1.5.
	 */
	protected double movingRange(ChartDataModel dataModel) throws DataFormatException
	{
		int m = dataModel.getPointCount();
		
		if (m <= 1)
		{
			throw new DataFormatException("Moving range can not be calculated from 1 or less samples");
		}
		
		double sum = 0;
		for (int i = 1; i < m; ++i)
		{
			sum += getMovingRange(dataModel, i);
		}
		double mrA = sum / (m - 1);
		return mrA;
	}
	
	protected double getMovingRange(ChartDataModel dataModel, int j) throws DataFormatException
	{
		int m = dataModel.getPointCount();
		
		if (j >= 1 && j <= m)
		{
			double range = Math.abs(((Number)((List)dataModel.getValueAt(DataColumnType.VALUE, j)).get(0)).doubleValue() - ((Number)((List)dataModel.getValueAt(DataColumnType.VALUE, j - 1)).get(0)).doubleValue());
			return range;
		}
		else
		{
			throw new DataFormatException(" j must be 1..m");
		}
	}
	
	/**
	 * Sigma is the average moving range divided by getd2(2); because movingRange can be
	 * overridden, a subclass override changes sigma as well.
	 */
	protected double processSigma(ChartDataModel dataModel) throws DataFormatException
	{
		double sigma = movingRange(dataModel) / getd2(2);
		return sigma;
	}
	
	/**
	 * Returns true in every case, so callers here always take their mean branch.
	 */
	protected boolean isNormalDistribution(ChartDataModel dataModel)
	{
		return true;
	}
	
	/**
	 * Reads the first element of each row as a double, in row order, into a fixed-size list.
	 */
	protected List<Object> getData(ChartDataModel dataModel)
	{
		Object[] returnValue = new Object[dataModel.getPointCount()];
		for (int x = 0; x < returnValue.length; ++x)
		{
			//row contains only 1 element
			returnValue[x] = ((Number)((List)dataModel.getValueAt(DataColumnType.VALUE, x)).get(0)).doubleValue();
		}
		return Arrays.asList(returnValue);
	}
}
