/*
 * Derives scatter-chart series and statistics from a model whose VALUE entries 0 and 1 hold the x
 * and y lists and whose KEY entries 0 and 1 hold their labels. Every public method first runs
 * validateDataModel, which requires equal-length columns with no empty entries. Each method then
 * either copies points into a caller-supplied resultModel or fits a least-squares line y = ax + b
 * through the pairs. getTrendLine and getTrendEquation repeat the same fit, and getR computes the
 * correlation from mean deviations. Every loop stops early once the inherited breakOut is nonzero.
 */
package lt.selmera.chart.spc.math;

import java.text.DecimalFormat;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

public class ScatterValuesCalculator extends ValuesCalculator {

	/**
	 * Shows at most three decimals and drops trailing zeros, so a slope of 2.0 prints as 2.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.###");
	
	/**
	 * Appends each (x, y) pair to resultModel as a two-element row without clearing it first; a
	 * nonzero breakOut stops right after the pair just added.
	 */
	public void getScatterPlot(ChartDataModel dm, ChartDataModel resultModel) throws DataFormatException {
		validateDataModel(dm);
		List values_x = (List) dm.getValueAt (DataColumnType.VALUE, 0);
		List values_y = (List) dm.getValueAt (DataColumnType.VALUE, 1);
		for (int i = 0, size = values_x.size(); i < size; i++) {
			resultModel.add(new Object[] {values_x.get (i), values_y.get (i)});
			if (breakOut != 0) {
				break;
			}
		}
	}
	
	public String[] getLabels (ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		String[] labels = new String[2];
		labels[0] = dm.getValueAt (DataColumnType.KEY, 0).toString ();
		labels[1] = dm.getValueAt (DataColumnType.KEY, 1).toString ();
		return labels;
	}
	
	public void getTrendLine (ChartDataModel dm, ChartDataModel resultModel) throws DataFormatException {
		validateDataModel(dm);
		List values_x = (List) dm.getValueAt (DataColumnType.VALUE, 0);
		List values_y = (List) dm.getValueAt (DataColumnType.VALUE, 1);
		// A line needs two points with distinct x values; otherwise resultModel is left untouched.
		if (values_x.size () < 2 || Statistics.min (values_x) == Statistics.max (values_x)) {
			return;
		}
		double[] x = new double[values_x.size ()];
		double[] y = new double[values_y.size ()];
		for (int i = 0; i < x.length; i++) {
			x[i] = ((Number)values_x.get (i)).doubleValue ();
			if (breakOut != 0) break;
			y[i] = ((Number)values_y.get (i)).doubleValue ();
			if (breakOut != 0) break;
		}
		
		// Least-squares fit: a = (nΣxy − ΣxΣy) / (nΣx² − (Σx)²) and b = (Σy − aΣx) / n. For x =
		// 1,2,3 and y = 2,4,6, Σx = 6, Σy = 12, Σxy = 28 and Σx² = 14, so a = (84 − 72) / (42 −
		// 36) = 2 and b = 0.
		double n = x.length;
		double a = ((n * dotProduct (x, y)) - (sum (x) * sum (y))) / (n * sumOfSquares (x) - square (sum (x)));  
		double b = (sum (y) - a * sum (x)) / n; 
		// The segment spans the smallest to the largest x, so only its two endpoints on the fitted
		// line are added.
		double startVal = Statistics.min (values_x);
		double endVal = Statistics.max (values_x);
		resultModel.add(new Object[] {startVal, (a * startVal + b)});
		resultModel.add(new Object[] {endVal, (a * endVal + b)});
	}
	
	public String getTrendEquation(ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		
		List<Object> xValues = (List) dm.getValueAt(DataColumnType.VALUE, 0);
		List<Object> yValues = (List) dm.getValueAt(DataColumnType.VALUE, 1);
		double[] x = new double[xValues.size()];
		double[] y = new double[yValues.size()];
		
		for (int i = 0; i < x.length; i++){
            x[i] = ((Number)  xValues.get(i)).doubleValue();
            if (breakOut != 0) break;
            y[i] = ((Number) yValues.get(i)).doubleValue();
            if (breakOut != 0) break;
        }
		
		// Same fit as getTrendLine but without the two-point check; with no points n is 0, so a
		// and b become 0/0 = NaN and the empty-string branch below is taken.
		double n = x.length;
		double a = ((n * dotProduct (x, y)) - (sum (x) * sum (y))) / 
				(n * sumOfSquares (x) - square (sum (x)));  
		double b = (sum (y) - a * sum (x)) / n;
		
		if (Double.isNaN(a) || Double.isNaN(b)) return "";  //return empty string in cases when it is not possible to do calculations
		
		// For a = 2 and b = 0 this yields "y = 2x + 0"; a negative b is printed after the plus
		// sign, as in "x + -1.5".
		return "y = " + decimalFormat.format(a) + "x + " + decimalFormat.format(b);
	}
	
	public double getR (ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		List<Object> xValues = (List) dm.getValueAt(DataColumnType.VALUE, 0);
		List<Object> yValues = (List) dm.getValueAt(DataColumnType.VALUE, 1);
		double[] x = new double[xValues.size()];
		double[] y = new double[yValues.size()];
		
		for (int i = 0; i < x.length; i++){
            x[i] = ((Number) xValues.get(i)).doubleValue();
            if (breakOut != 0) break;
            y[i] = ((Number) yValues.get(i)).doubleValue();
            if (breakOut != 0) break;
        }
        // Each term below adds (x − x̄)(y − ȳ) / √(Sxx·Syy), so the total is the correlation r
        // itself rather than its square.
        double xmean = mean (x);
        double ymean = mean (y);
        double xSquaredDiff = sumSquaredDeviations (x, xmean);
        double ySquaredDiff = sumSquaredDeviations (y, ymean);
        double denominator = Math.sqrt (xSquaredDiff * ySquaredDiff);
        
        double r = 0.0;
        for (int i = 0; i < x.length; i++) {
            r += ((x[i] - xmean) * (y[i] - ymean)) / denominator;
            if (breakOut != 0) break;
        }
        return r;
	}
	
	private static double sum (double[] values) {
		double sum = 0;
		for (double i : values) {
			 sum += i;
			 if (breakOut != 0) break;
		 }
		 return sum;
	}
	
	private static double square (double x) {
		return x * x;
	}
	
	private double sumOfSquares (double[] values) {
		double sum = 0;
		for (double i : values) {
			 sum += i * i;
			 if (breakOut != 0) break;
		 }
		return sum;
	}
	
	/**
	 * Divides each element by the length before adding, which sums to the arithmetic mean; an
	 * empty array gives 0.
	 */
	private static double mean (double[] values) {
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i] / values.length;
			if (breakOut != 0) break;
		}
		return sum;
	}
	
	private static double sumSquaredDeviations (double[] values, double mean) {
		double sum = 0.0;
		for (int i = 0; i < values.length; i++) {
			sum += square (values[i] - mean);
			if (breakOut != 0) break;
		}
		return sum;
	}
	
	private static double dotProduct (double[] firstValues, double[] secondValues) {
		double sum = 0.0;
		for(int i = 0; i < firstValues.length; i++){
			sum += firstValues[i] * secondValues[i];
			if (breakOut != 0) break;
        }
        return sum;
	}
	
	@Override
	protected void validateDataModel (ChartDataModel dm) throws DataFormatException {
		List<Object> xValues = (List) dm.getValueAt(DataColumnType.VALUE, 0);
		List<Object> yValues = (List) dm.getValueAt(DataColumnType.VALUE, 1);

		if (xValues.size () != yValues.size ()) {
			throw new DataFormatException ("Scatter chart data row should containt 2 columns");
		}
		for (int i = 0; i < xValues.size (); i++) {
			if (isEmpty (xValues.get (i)) || isEmpty (yValues.get (i))) {
				throw new DataFormatException ("Scatter chart data should not contain empty columns");
			}
			if (breakOut != 0) break; 
		}
	}
}
