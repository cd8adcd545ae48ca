/*
 * Computes the lines of a u control chart (defects per unit). Each VALUE entry i of the model is a
 * two-element row of sample size then defect count, and each KEY entry labels the point.
 * averageDefectsPerUnit gives the pooled rate ū, which is both the centre line and the base of the
 * limits. The limits vary per point because they depend on that point's sample size. Each line has
 * one variant that returns a new model and another that clears and refills a caller-supplied
 * resultModel. validateDataModel runs first in every method, guaranteeing two non-empty columns and a
 * sample size above 0.0001.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class UValuesCalculator extends ControlValuesCalculator {

	@Override
	public ChartDataModel getLCL (ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		ChartDataModel result = new ChartDataModel ();
		
		double u = averageDefectsPerUnit (dm);
		double n = 0;
		for (int i = 0; i < dm.getPointCount (); i++) {
			n = getDouble (((List) dm.getValueAt (DataColumnType.VALUE, i)).get (0));
			
			// LCL_i = max(0, ū − 3√(ū/n_i)); for ū = 0.2 and n_i = 10 the raw value 0.2 − 0.424 is
			// negative, so 0 is plotted.
			result.add (new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, 
					new Object[] {dm.getValueAt (DataColumnType.KEY, i), 
					java.lang.Math.max (0.0, u - 3 * java.lang.Math.sqrt (u / n))});
			
			if (breakOut != 0) break;
		}
		return result;
	}
	
	@Override
	public void getLCL(ChartDataModel dm, ChartDataModel resultModel) throws DataFormatException {
		validateDataModel(dm);
		resultModel.removeAll();
		double u = averageDefectsPerUnit (dm);
		double n = 0;
		for (int i = 0; i < dm.getPointCount (); i++) {
			n = getDouble (((List) dm.getValueAt (DataColumnType.VALUE, i)).get (0));
			resultModel.add (new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, 
					new Object[] {dm.getValueAt (DataColumnType.KEY, i), 
					java.lang.Math.max (0.0, u - 3 * java.lang.Math.sqrt (u / n))});
			if (breakOut != 0) break;
		}
	}

	@Override
	public ChartDataModel getUCL (ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		ChartDataModel result = new ChartDataModel ();
		double u = averageDefectsPerUnit (dm);
		double n = 0;
		for (int i = 0; i < dm.getPointCount (); i++) {
			n = getDouble (((List) dm.getValueAt (DataColumnType.VALUE, i)).get (0));
			
			// UCL_i = ū + 3√(ū/n_i); for ū = 0.2 and n_i = 10 this is about 0.624, and larger
			// samples give tighter limits.
			result.add (new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, 
					new Object[] {dm.getValueAt (DataColumnType.KEY, i), u + 3 * java.lang.Math.sqrt (u / n)});
			
			if (breakOut != 0) break;
		}
		return result;
	}
	
	@Override
	public void getUCL(ChartDataModel dm, ChartDataModel resultModel) throws DataFormatException {
		validateDataModel(dm);
		resultModel.removeAll();
		double u = averageDefectsPerUnit (dm);
		double n = 0;
		for (int i = 0; i < dm.getPointCount (); i++) {
			n = getDouble (((List) dm.getValueAt (DataColumnType.VALUE, i)).get (0));
			resultModel.add (new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, 
					new Object[] {dm.getValueAt (DataColumnType.KEY, i), u + 3 * java.lang.Math.sqrt (u / n)});
			if (breakOut != 0) break;
		}
	}
	
	/**
	 * Pooled rate, total defects over total sample size, summed as Σ(d_i / N) with N the sum of
	 * all sample sizes; rows (10, 2) and (20, 4) give N = 30 and ū = 2/30 + 4/30 = 0.2.
	 */
	private double averageDefectsPerUnit (ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		double result = 0;
		double d = 0;
		double n = 0;
		int size = dm.getPointCount ();
		for (int i = 0; i < size; i++) {
			n += getDouble (((List) dm.getValueAt (DataColumnType.VALUE, i)).get (0));
			if (breakOut != 0) break;
		}
		// The first loop must finish before this one, because every term divides by the complete
		// total N.
		for (int i = 0; i < size; i++) {
			d = getDouble (((List) dm.getValueAt (DataColumnType.VALUE, i)).get (1));
			result += d / n;
			if (breakOut != 0) break;
		}
		return result;
	}

	@Override
	public ChartDataModel getCenter (ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		return fillConstant (Double.valueOf (averageDefectsPerUnit (dm)), dm);
	}
	
	@Override
	public void getCenter(ChartDataModel dm, ChartDataModel resultModel) throws DataFormatException {
		validateDataModel(dm);
		resultModel.removeAll();
		fillConstant (Double.valueOf (averageDefectsPerUnit (dm)), dm, resultModel);
	}

	@Override
	public ChartDataModel getChartLine (ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		ChartDataModel result = new ChartDataModel ();
		for (int i = 0; i < dm.getPointCount (); i++) {
			List dataRow = (List) dm.getValueAt (DataColumnType.VALUE, i);
			// Each plotted point is the row's own rate, defects divided by sample size, such as
			// 2/10 = 0.2.
			result.add (new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, 
					new Object[] {dm.getValueAt (DataColumnType.KEY, i), getDouble (dataRow.get (1)) / getDouble (dataRow.get (0))});
			if (breakOut != 0) break;
		}
		return result;
	}
	
	@Override
	public void getChartLine(ChartDataModel dm, ChartDataModel resultModel) throws DataFormatException {
		validateDataModel(dm);
		resultModel.removeAll();
		for (int i = 0; i < dm.getPointCount (); i++) {
			List dataRow = (List) dm.getValueAt (DataColumnType.VALUE, i);
			resultModel.add (new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, 
					new Object[] {dm.getValueAt (DataColumnType.KEY, i), getDouble (dataRow.get (1)) / getDouble (dataRow.get (0))});
			if (breakOut != 0) break;
		}
	}
	
	@Override
	protected void validateDataModel (ChartDataModel dm) throws DataFormatException {
		// The base check takes the arguments shown; the loop then enforces the per-row rules.
		validateDataModel ("u-chart ", dm, Integer.valueOf (2), Integer.valueOf (2), Integer.valueOf (1), null);
		for (int k = 0, l = dm.getPointCount (); k < l; k++) {
			List values = (List) dm.getValueAt (DataColumnType.VALUE, k);
			if ((values.size () != 2) || isEmpty (values.get (0)) || isEmpty (values.get (1))) {
				// An empty entry is reported in preference to a wrong column count.
				if (isEmpty (values.get (0)) || isEmpty (values.get (1))) {
					throw new DataFormatException ("u-chart data should not contain empty values");
				} else {
					throw new DataFormatException (
							"u-chart data row should contain 2 columns (sample size & defects)");
				}
			} else {
				// Sample sizes at or below 0.0001 are rejected, which keeps every division by n in
				// the limits and the chart line away from zero.
				if (getDouble (values.get (0)) <= 0.0001) {
					throw new DataFormatException ("Samples count has to be positive greater than zero number");
				}
			}
			if (breakOut != 0) break;
		}
	}
}
