/*
 * Builds histogram data and summary statistics from a chart model whose rows each hold a list of
 * values. getDataModel gathers every value that getDouble converts and splits the range between
 * min and max into equal bins. It counts the values in each bin and writes one KEY/VALUE/EXTRA3
 * row per bin into the caller's histogram model, returning count and area figures. getMean and
 * getStdDev give the parameters that getNormalDistributionModel samples, scaled by that area, as
 * an overlay curve. getMean, getStdDev and getDataModel run validateDataModel first.
 */
package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.Statistics;

public class HistogramValuesCalculator extends ValuesCalculator
{
	public HistogramValuesCalculator()
	{
		super();
	}
	
	/**
	 * Counts the entries that isEmpty does not reject, across all rows; validation uses it for its
	 * minimum and getStdDev uses it as n.
	 */
	public int getCount(ChartDataModel dataModel)
	{
		int count = 0;
		
		for (int year = 0, n = dataModel.getPointCount(); year < n; ++year)
		{
			List data = (List)dataModel.getValueAt(DataColumnType.VALUE, year);
			for (int i = 0; i < data.size(); i++)
			{
				if (!isEmpty(data.get(i)))
				{
					count++;
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Returns the mean of per-row means, not of all values pooled: rows {2, 4}, {9} and {} give (3
	 * + 9) / 2 = 6, because empty rows are dropped from the divisor.
	 */
	public double getMean(ChartDataModel dataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		
		int n = dataModel.getPointCount();
		int yearsWithValues = n;
		double sum = 0;
		for (int year = 0; year < n; ++year)
		{
			double yearsum = 0;
			Object tmp;
			int pointsNo = 0;
			for (Iterator it = ((List)dataModel.getValueAt(DataColumnType.VALUE, year)).iterator(); it.hasNext();)
			{
				tmp = getDouble(it.next());

				if (tmp != null)
				{
					yearsum += (Double)tmp;
					pointsNo++;
				}
			}
			
			//ignore years with no values
			if (pointsNo != 0)
			{
				sum += yearsum / pointsNo;
			}
			else
			{
				yearsWithValues--;
			}
		}
		return sum / yearsWithValues;
	}
	
	/**
	 * Sample standard deviation: each squared deviation from getMean's result is divided by count
	 * - 1 and added, then the sum is rooted; validation requires count of at least 2, so the
	 * divisor is positive.
	 */
	public double getStdDev(ChartDataModel dataModel) throws DataFormatException
	{
		validateDataModel(dataModel);
		
		int n = dataModel.getPointCount();
		double mean = getMean(dataModel);
		int count = getCount(dataModel);
		double s = 0;
		for (int year = 0; year < n; ++year)
		{
			Object tmp;
			for (Iterator it = ((List)dataModel.getValueAt(DataColumnType.VALUE, year)).iterator(); it.hasNext();)
			{
				tmp = getDouble(it.next());
				if (null != tmp)
				{
					double p = (Double)tmp;
					s += ((p - mean) * (p - mean) / (count - 1));
				}
			}
		}
		return Math.sqrt(s);
	}
	
	public ChartDataInfo getDataModel(ChartDataModel dataModel, List<BinCenter> itemsRef, int intervalsNo, ChartDataModel histogramModelRef) throws DataFormatException
	{
		validateDataModel(dataModel);
		
		double maxValue;
		double minValue;
		List<Double> yearValues = new ArrayList<Double>();
		Object tmp;
		
		for (int year = 0, n = dataModel.getPointCount(); year < n; ++year)
		{
			for (Iterator it = ((List)dataModel.getValueAt(DataColumnType.VALUE, year)).iterator(); it.hasNext();)
			{
				tmp =  getDouble(it.next());
				
				if (tmp != null)
				{
					yearValues.add((Double)tmp);
				}
			}
		}
		
		maxValue = Collections.max(yearValues);
		minValue = Collections.min(yearValues);
		
		// If all values are equal the bins would have zero width, so the range is widened by 10 on
		// each side: data all equal to 5 becomes -5..15.
		if (DoubleComparator.equals(minValue, maxValue))
		{
			minValue = minValue - 10;
			maxValue = maxValue + 10;
		}
			
		for (int i = 0; i < intervalsNo; i++)
		{
			BinCenter item = new BinCenter();
			// The span is cast to float before the division, so edges carry float precision; min
			// 0, max 10 and four bins give edges 0, 2.5, 5, 7.5 and 10, and each bin's upper edge
			// uses the same expression as the next bin's lower edge.
			double from = minValue + (float)(maxValue - minValue) / intervalsNo * i;
			double to = minValue + (float)(maxValue - minValue) / intervalsNo * (i + 1);
			item.setFrom(from);
			item.setTo(to);
			
			// The indexes are the edges times 100, floored, so bin 2.5..5 gets 250 and 500; the
			// outermost bins are then opened to the long limits.
			item.firstIndex = (long)Math.floor(from * 100);
			item.lastIndex = (long)Math.floor(to * 100);
			
			if (i == 0)
			{
				item.firstIndex = Long.MIN_VALUE;
			}
			
			if (i == intervalsNo - 1)
			{
				item.lastIndex = Long.MAX_VALUE;
			}
			
			// The midpoint becomes the bin's center and the KEY of its histogram row.
			item.lastValue = (from + to) / 2;
			
			item.setCenter(item.lastValue);

			itemsRef.add(item);
		}
		
		//calculate bin values
		for (int i = 0; i < intervalsNo; i++)
		{
			BinCenter item = itemsRef.get(i);
			for (Double count : yearValues)
			{
				// The lower edge is inclusive and the upper edge exclusive, except that the first
				// bin takes everything below its upper edge and the last takes everything from its
				// lower edge, so the maximum value is counted in the last bin.
				if ((i == 0 || count >= item.getFrom()) && (i == intervalsNo - 1 || count < item.getTo()))
				{
					item.count++;
				}
			}
		}
		
		DataColumnType[] histogramColumns = new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE, DataColumnType.EXTRA3};
		for (int i = 0; i < intervalsNo; i++)
		{
			BinCenter item = itemsRef.get(i);
			histogramModelRef.add(histogramColumns, new Object[]{item.lastValue, item.count, item});
		}
		
		ChartDataInfo chartDataInfo = new ChartDataInfo();

		chartDataInfo.setDataCount(yearValues.size());
		// Both branches store the whole span from the first lower edge to the last upper edge;
		// dividing by intervalsNo below gives one bin's width, so the area is value count times
		// bin width: 20 values over 0..10 in four bins give 50.
		if (itemsRef.size() > 1)
		{
			chartDataInfo.setBinWidth(itemsRef.get(itemsRef.size() - 1).getTo() - itemsRef.get(0).getFrom());
		}
		else
		{
			chartDataInfo.setBinWidth(maxValue - minValue);
		}
		chartDataInfo.setArea(yearValues.size() * chartDataInfo.getBinWidth() / intervalsNo);

		return chartDataInfo;
	}
	
	/**
	 * Samples a normal density from from to to inclusive, adding step each time, so step must be
	 * positive for the loop to end. Each density is multiplied by area to put the curve on the
	 * same scale as bin counts, and a zero stdDev is replaced by 1 so the density stays defined.
	 */
	public void getNormalDistributionModel(double from, double to, double step, double mean, double stdDev, double area, ChartDataModel distModelRef)
	{
		double position = from;
		double value;
		
		while (position <= to)
		{
			if (stdDev != 0)
			{
				value = Statistics.normal(position, mean, stdDev) * area;
			}
			else
			{
				value = Statistics.normal(position, mean, 1.0) * area;
			}
			distModelRef.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE}, new Object[]{position, value});
			position += step;
		}
	}
	
	@Override
	protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException
	{
		// Rejects a null or empty model, then any data with fewer than two non-empty values, since
		// getStdDev divides by count - 1.
		if (dataModel == null || dataModel.getPointCount() == 0)
		{
			throw new DataFormatException("data model can not be empty");
		}
		
		int count = getCount(dataModel);
		if (count <= 1)
		{
			throw new DataFormatException("Histogram data should contain at least 2 data values");
		}
	}
}
