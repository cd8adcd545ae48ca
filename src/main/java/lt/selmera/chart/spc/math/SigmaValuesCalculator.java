/*
 * Computes the lines of an S (sigma) control chart, where each VALUE entry i of the model is one
 * subgroup's list of measurements. The centre line is the average subgroup standard deviation from
 * averageSigma. When both historical limits are set, the centre line is instead a sigma derived
 * from their spread. The limits place three standard errors of s around it, using the c4 constant
 * from Statistics for the subgroup size. Each line has one form that returns a new model built by
 * fillConstant or fill and another that clears and refills a caller-supplied resultModel.
 * validateDataModel runs before every calculation.
 */
package lt.selmera.chart.spc.math;

import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

public class SigmaValuesCalculator extends ControlValuesCalculator {
	/**
	 * Historical control limits; averageSigma uses them only when both are non-null, otherwise
	 * sigma comes from the data.
	 */
	protected Double histUcl = null;
	protected Double histLcl = null;

	public SigmaValuesCalculator () {
		this (null, null);
	}

    /**
     * Parameter order is lower limit first, then upper.
     */
    public SigmaValuesCalculator(Double histLcl, Double histUcl){
        this.histLcl = histLcl;
        this.histUcl = histUcl;
    }

	@Override
	public ChartDataModel getCenter (ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		return fillConstant (Double.valueOf (averageSigma (dm)), dm);
	}

	@Override
	public void getCenter(ChartDataModel dm, ChartDataModel resultModel) throws DataFormatException {
		validateDataModel(dm);
		resultModel.removeAll();
		fillConstant (Double.valueOf (averageSigma (dm)), dm, resultModel);
	}

	@Override
	public ChartDataModel getChartLine (ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		// One point per subgroup, its sample standard deviation; a nonzero breakOut leaves the
		// remaining entries at 0 but the line is still filled.
		double[] sigmaValues = new double[dm.getPointCount ()];
		for (int i = 0; i < sigmaValues.length; i++) {
			sigmaValues[i] = standardDeviation ((List) dm.getValueAt (DataColumnType.VALUE, i));
			if (breakOut != 0) break;
		}
		return fill (sigmaValues, dm);
	}

	@Override
	public void getChartLine(ChartDataModel dm, ChartDataModel resultModel) throws DataFormatException {
		validateDataModel(dm);
		double[] sigmaValues = new double[dm.getPointCount ()];
		for (int i = 0; i < sigmaValues.length; i++) {
			sigmaValues[i] = standardDeviation ((List) dm.getValueAt (DataColumnType.VALUE, i));
			// Unlike the returning variant, a nonzero breakOut here returns before resultModel is
			// cleared, so its previous contents stay.
			if (breakOut != 0) return;
		}
		resultModel.removeAll();
		fill (sigmaValues, dm, resultModel);
	}

	@Override
	public ChartDataModel getLCL (ChartDataModel dm) throws DataFormatException {
		validateDataModel (dm);
		// LCL = s̄ − 3·s̄·√(1 − c4²)/c4 for subgroup size getN(dm); a result of zero or below is
		// drawn as the integer 0, since a standard deviation cannot be negative.
		double value = (-3) * java.lang.Math.sqrt (1 - StrictMath.pow (Statistics.c4 (getN (dm)), 2.0)) * averageSigma (dm) / Statistics.c4 (getN (dm)) + averageSigma (dm);
		if (value > 0) return fillConstant (Double.valueOf (value), dm);
		else return fillConstant (Integer.valueOf (0), dm);
	}

	@Override
	public void getLCL(ChartDataModel dm, ChartDataModel resultModel) throws DataFormatException {
		validateDataModel (dm);
		double value = (-3) * java.lang.Math.sqrt (1 - StrictMath.pow (Statistics.c4 (getN (dm)), 2.0)) * averageSigma (dm) / Statistics.c4 (getN (dm)) + averageSigma (dm);
		resultModel.removeAll();
		if (value > 0) {
			fillConstant (Double.valueOf (value), dm, resultModel);
			if (breakOut == 0) return;
		}
		fillConstant (Integer.valueOf (0), dm, resultModel);
	}

	@Override
	public ChartDataModel getUCL (ChartDataModel dm) throws DataFormatException {
		validateDataModel (dm);
		double a = averageSigma (dm);
		double Sc = Statistics.c4 (getN (dm));
		// Mirror of the lower limit, s̄ + 3·(s̄/c4)·√(1 − c4²), and not clamped.
		return fillConstant (Double.valueOf (a + 3 * (a / Sc) * java.lang.Math.sqrt (1 - Sc * Sc)), dm);
	}

	@Override
	public void getUCL(ChartDataModel dm, ChartDataModel resultModel) throws DataFormatException {
		validateDataModel(dm);
		double a = averageSigma (dm);
		double Sc = Statistics.c4 (getN (dm));
		double value = a + 3 * (a / Sc) * java.lang.Math.sqrt (1 - Sc * Sc);
		resultModel.removeAll();
		fillConstant (Double.valueOf (value), dm, resultModel);
	}

	public double averageSigma (ChartDataModel dm) throws DataFormatException {		
		validateDataModel(dm);
		if ((histLcl != null) && (histUcl != null)) {
			// With historical limits the spread UCL − LCL is taken as six sigma and scaled by c4;
			// limits 7 and 13 give 6·c4/6 = c4.
			return (histUcl - histLcl) * Statistics.c4 (getN (dm)) / 6;
		}
		else {
			double n = 0;
			double result = 0;
			// With a constant subgroup size the centre line is the plain mean of subgroup standard
			// deviations; with varying sizes the value comes from sigmaX instead.
			if (isNconstant (dm)) {
				n = dm.getPointCount ();
				for (int i = 0; i < n; i++) {
					result += standardDeviation ((List) dm.getValueAt (DataColumnType.VALUE, i));
					if (breakOut != 0) break;
				}
				if (n != 0) {
					return result / n;
				} else {
					throw new DataFormatException ("average sigma can not be calclualated for an empty list of data");
				}
			} else {
				return Statistics.c4 (getN (dm)) * sigmaX (dm);
			}
		}
	}
	
	/**
	 * Sample standard deviation with the n − 1 divisor, skipping empty entries; for {2, 4, 6} the
	 * mean is 4, squared deviations sum to 8, 8/2 = 4, giving 2. A single non-empty value returns
	 * 0 instead of dividing by zero.
	 */
	public double standardDeviation (List<Object> data) throws DataFormatException {
		if (data == null || data.size () == 0) {
			throw new DataFormatException ("standard deviation can not be calclulated for an empty data set");
		}
		
		double mean = Statistics.average (data);
		double N = 0;
		double result = 0;
		
		for (Object d : data) {
			if (isEmpty(d)) {
				continue;
			}
			N++;
			result += StrictMath.pow (getDouble (d) - mean, 2.0);
			if (breakOut != 0) break;
		}
		
		if (N == 0) {
			throw new DataFormatException("standard deviation can not be calclulated for an empty data set");
		} else {
			return (N == 1) ? 0 :  java.lang.Math.sqrt (result / (N - 1));
		}
	}
	
	@Override
	public double sigmaX (ChartDataModel dm) throws DataFormatException {
		validateDataModel(dm);
		if (isNconstant (dm)) {
			return super.sigmaX (dm);
		} else {
			double hSum = 0.0;
			double h = 0.0;
			// For varying subgroup sizes, accumulates getG of each subgroup size times that
			// subgroup's standard deviation, then divides by the sum of getH of the subgroup sizes.
			for (int i = 0, cycleCount = dm.getPointCount (); i < cycleCount; i++) {
				hSum += getG (((List) dm.getValueAt (DataColumnType.VALUE, i)).size ()) *
						  standardDeviation ((List) dm.getValueAt (DataColumnType.VALUE, i));
				h += getH (((List) dm.getValueAt (DataColumnType.VALUE, i)).size ());
				if (breakOut != 0) break;
			}
			return hSum / h;	
		}
	}
	
	@Override
	protected void validateDataModel (ChartDataModel dm) throws DataFormatException {
		// After the base check with the arguments shown, every value of every subgroup is scanned
		// so that a single empty measurement anywhere rejects the model.
		validateDataModel ("Sigma chart ", dm, Integer.valueOf (2), null, Integer.valueOf (1), null);
		for (int k = 0, l = dm.getPointCount (); k < l; k++) {
			for (Iterator<Object> i = ((List) dm.getValueAt (DataColumnType.VALUE, k)).iterator (); i.hasNext (); ) {
				if (isEmpty (i.next ())) {
					throw new DataFormatException ("Sigma chart data should not contain empty values");
				}
				if (breakOut != 0) break;
			}
			if (breakOut != 0) break;
		}
	}
}
