/*
 * Builds a frequency plot of distinct values. getModels collects every value that getDouble
 * converts from all rows, and groupSortedValues sorts them and collapses each run of equal values
 * into a ChartDataInfo entry. Each entry then becomes a (value, count) row in the bar model. In
 * these entries the area field carries the value and dataCount carries how often it occurs.
 */
package lt.selmera.chart.spc.math;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class LinePlotValuesCalculator extends ValuesCalculator
{
	/**
	 * Sorts array in place and clears items before refilling them. current starts as NaN, so the
	 * first value fails both comparisons, reaches the last branch with j = 0 and only opens a run.
	 * Example: 3, 1, 3, 2 yields (1, 1), (2, 1) and (3, 2).
	 */
	private LinkedList<ChartDataInfo> groupSortedValues(List<Double> array, LinkedList<ChartDataInfo> items)
	{
		Collections.sort(array);
		
		items.clear();
		
		int j = 0;
		double current = Double.NaN;
		for (double value : array)
		{
			if (value > current)
			{
				if (j > 0)
				{
					ChartDataInfo item = new ChartDataInfo();
					item.setArea(current);
					item.setDataCount(j);
					
					items.add(item);
				}
				
				current = value;
				j = 1;
			}
			else if (value == current)
			{
				j++;
			}
			else
			{
				if (j > 0)
				{
					ChartDataInfo item = new ChartDataInfo();
					item.setArea(current);
					item.setDataCount(j);
					
					items.add(item);
				}
				
				current = value;
				j = 1;
			}
		}
		
		// Emits the run still open after the loop; empty input leaves j at 0 and adds nothing.
		if (j > 0)
		{
			ChartDataInfo item = new ChartDataInfo();
			item.setArea(current);
			item.setDataCount(j);
			
			items.add(item);
		}
		
		return items;
	}
	
	/**
	 * Null arguments are rejected here because validateDataModel does nothing. The method returns
	 * the number of values plotted, not the number of bars, and returns 0 for data with no
	 * convertible values.
	 */
	public int getModels(ChartDataModel barModelRef, ChartDataModel dataModel, LinkedList<ChartDataInfo> itemsRef) throws DataFormatException
	{
		if (barModelRef == null)
		{
			throw new DataFormatException("bars model can not be null");
		}
		
		if (dataModel == null)
		{
			throw new DataFormatException("source model can not be null");
		}
		
		if (itemsRef == null)
		{
			throw new DataFormatException("items can not be null");
		}
		
		LinkedList<Double> array = new LinkedList<Double>();
		
		Object tmp;
		
		for (int year = 0, n = dataModel.getPointCount(); year < n; ++year)
		{
			for (Iterator it = ((List)dataModel.getValueAt(DataColumnType.VALUE, year)).iterator(); it.hasNext();)
			{
				tmp = getDouble(it.next());
				
				if (tmp != null)
				{
					array.add((Double)tmp);
				}
			}
		}
		
		groupSortedValues(array, itemsRef);
		
		for (ChartDataInfo item : itemsRef)
		{
			barModelRef.add(new Object[]{item.getArea(), item.getDataCount()});
		}
		return array.size();
	}
	
	@Override
	protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException
	{
	}
}
