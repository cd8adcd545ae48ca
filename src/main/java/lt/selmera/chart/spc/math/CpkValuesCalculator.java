/*
 * Computes process capability and performance indices, defect rates and simple distribution
 * statistics from a ChartDataModel whose VALUE column holds one list of measurements per subgroup
 * point. Public index methods validate the model and then combine meanOfAverages with a spread.
 * The Pp family, getDPM and getZBench use the inherited getStdDev; the Cp family, getCPM and
 * getZTarget use estimateSigma. Two-sided methods fall back to the one-sided variant when one
 * limit is null, and return null when no usable limit is given. Defect and Z metrics pass through
 * the normal CDF approximation CND and the inverse CDF getInvCDF, whose refine step relies on erfc
 * from erfCore.
 */
package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.Statistics;

/**
 * Adds no instance fields of its own; getStdDev, getCount, isEmpty, getDouble, isNconstant, getc4,
 * getd2 and the five-argument validateDataModel come from HistogramValuesCalculator.
 */
public class CpkValuesCalculator extends HistogramValuesCalculator {
	
	/**
	 * getInvCDF uses the lower-tail formula below P_LOW, the mirrored upper-tail formula above 1 -
	 * P_LOW, and the central formula in between.
	 */
	private static final double P_LOW  = 0.02425D;                		//Define break-points.
	private static final double P_HIGH = 1.0 - P_LOW;

	/**
	 * Numerator coefficients of getInvCDF's central rational function in r = (p - 0.5)^2; ACKLAM_B
	 * holds the denominator, whose constant term 1 is written in the code.
	 */
	private static final double[] ACKLAM_A =
		{	-3.969683028665376e+01,  2.209460984245205e+02,
          	-2.759285104469687e+02,  1.383577518672690e+02,
         	-3.066479806614716e+01,  2.506628277459239e+00	};
	 
    private static final double[] ACKLAM_B =
		{	-5.447609879822406e+01,  1.615858368580409e+02,
           	-1.556989798598866e+02,  6.680131188771972e+01,
          	-1.328068155288572e+01							};
	 
	/**
	 * Numerator coefficients for both tail regions of getInvCDF, evaluated in q = sqrt(-2 ln p);
	 * ACKLAM_D holds the denominator, and the upper tail reuses both tables with 1 - p and a
	 * flipped sign.
	 */
	private static final double[] ACKLAM_C =
		{	-7.784894002430293e-03, -3.223964580411365e-01,
          	-2.400758277161838e+00, -2.549732539343734e+00,
          	 4.374664141464968e+00,  2.938163982698783e+00  };
	 
	private static final double[] ACKLAM_D =
		{	 7.784695709041462e-03,  3.224671290700398e-01,
           	 2.445134137142996e+00,  3.754408661907416e+00  };
	
    /**
     * Coefficient pairs for erfCore's three ranges: ERF_A/ERF_B in x² for small |x|, ERF_C/ERF_D
     * in |x| up to 4, ERF_P/ERF_Q in 1/x² beyond; the highest-index numerator entry starts each
     * Horner loop and the next-highest is added last, while denominators start from an implicit 1.
     */
    private static final double[] ERF_A =
		{	3.16112374387056560D,  1.13864154151050156E2,
        	377.485237685302021D,  3209.37758913846947D,
        	.185777706184603153D                            };

    private static final double[] ERF_B =
		{	2.36012909523441209E1,  2.44024637934444173E2,
           	1.28261652607737228E3,  2.84423683343917062E3   };

	private static final double[] ERF_C =
		{	0.5641884969886701D,     8.88314979438837594D,
            66.1191906371416294D,    298.635138197400131D,
            881.952221241769090D,    1712.04761263407058D,
            2051.07837782607147D,    1230.33935479799725D,
            2.15311535474403846E-8                          };

    private static final double[] ERF_D =
		{	1.57449261107098347E1,  1.17693950891312499E2,
            5.37181101862009858E2,  1.62138957456669019E3,
            3.29079923573345963E3,  4.36261909014324716E3,
            3.43936767414372164E3,  1.23033935480374942E3    };

    private static final double[] ERF_P =
		{	 3.05326634961232344E-1,   3.60344899949804439E-1,
             1.25781726111229246E-1,   1.60837851487422766E-2,
             6.58749161529837803E-4,   0.016315387137302097D  };

    private static final double[] ERF_Q =
		{	2.56852019228982242D,  1.87295284992346047D,
            5.27905102951428412E-1,0.06051834131244132D,
            2.33520497626869185E-3 };

	private static final double SQRT_PI = Math.sqrt(Math.PI);
	/**
	 * Boundary on |x| between erfCore's small-argument rational function and the ranges that
	 * multiply by exp(-x²).
	 */
	private static final double ERF_THRESHOLD = 0.46875;
	private static final double MIN_POSITIVE = 4.9e-324;
	private static final double MAX_VALUE = 1.7976931348623157E308D;
	/**
	 * erfcx of any x below this returns Double.MAX_VALUE instead of evaluating exp(x²).
	 */
	private static final double ERF_UNDERFLOW = -9.38241396824444D;

	
	/**
	 * Uses the overall getStdDev rather than estimateSigma, which is what separates this Pp family
	 * from the Cp family below; e.g. LSL 10, USL 16 and standard deviation 1 give (6 / 6) / 1 =
	 * 1.0.
	 */
	public Double getPP(ChartDataModel dataModel, Double LSL, Double USL) throws DataFormatException {
		//Pp = (USL – LSL)/6s
		validateDataModel(dataModel);
		
		if(LSL != null && USL != null){
			return ((USL - LSL)/6d)/getStdDev(dataModel);
		} else if(LSL == null && USL != null){
			return getPPU(dataModel, USL);
		} else if(LSL != null && USL == null){
			return getPPL(dataModel, LSL);
		}
		
		return null;
	}

	/**
	 * Validation only runs when LSL is given, so a null LSL returns null without checking the
	 * model; e.g. mean 12, LSL 10, s 1 give 2 / 3 ≈ 0.667.
	 */
	public Double getPPL(ChartDataModel dataModel, Double LSL) throws DataFormatException {
		//Ppl = (xboldbar – LSL)/3s
		if(LSL != null){
			validateDataModel(dataModel);
			double x = meanOfAverages(dataModel);
			double std = getStdDev(dataModel);
			return ((x - LSL)/3d)/std;
		}
		
		return null;
	}

	/**
	 * Validates before the null test, so unlike getPPL an invalid model throws even when USL is
	 * null.
	 */
	public Double getPPU(ChartDataModel dataModel, Double USL) throws DataFormatException {
		//Ppu = (USL – xboldbar)/3s
		validateDataModel(dataModel);
		
		if(USL != null){
			return ((USL - meanOfAverages(dataModel))/3d)/getStdDev(dataModel);
		}
		return null;
	}

	/**
	 * Returns the worse one-sided index; with mean 12, s 1, LSL 10 and USL 16 the sides are 1.333
	 * and 0.667, so 0.667 is returned.
	 */
	public Double getPPK(ChartDataModel dataModel, Double LSL, Double USL) throws DataFormatException {
		//Ppk = min(Ppu, Ppl)
		validateDataModel(dataModel);
		
		Double PPU = getPPU(dataModel, USL);
		Double PPL = getPPL(dataModel, LSL);
		
		if(PPU != null && PPL != null){
			return Math.min(PPU, PPL);
		} else if(PPU != null  &&  PPL == null){
			return PPU;
		} else if(PPU == null  &&  PPL != null){
			return PPL;
		}
		
		return null;
	}

	/**
	 * Same shape as getPP but divides by estimateSigma, the within-subgroup estimate, instead of
	 * the overall standard deviation.
	 */
	public Double getCP(ChartDataModel dataModel, Double LSL, Double USL) throws DataFormatException {
		//Cp = (USL – LSL)/6s
		validateDataModel(dataModel);
		
		if(LSL != null && USL != null){
			return ((USL - LSL)/6d)/estimateSigma(dataModel);
		} else if(LSL == null && USL != null){
			return getCPU(dataModel, USL);
		} else if(LSL != null && USL == null){
			return getCPL(dataModel, LSL);
		}
		
		return null;
	}

	public Double getCPU(ChartDataModel dataModel, Double USL) throws DataFormatException {
		//Cpu = (USL – xboldbar)/3s
		if(USL != null){
			validateDataModel(dataModel);
			return ((USL - meanOfAverages(dataModel))/3d)/estimateSigma(dataModel);
		}
		
		return null;
	}

	public Double getCPL(ChartDataModel dataModel, Double LSL) throws DataFormatException {
		//Cpl = (xboldbar – LSL)/3s
		if(LSL != null){
			validateDataModel(dataModel);
			return ((meanOfAverages(dataModel) - LSL)/3d)/estimateSigma(dataModel);
		}
		
		return null;
	}

	/**
	 * Returns null only when both limits are null; a single limit yields that side's index.
	 */
	public Double getCPK(ChartDataModel dataModel, Double LSL, Double USL) throws DataFormatException {
		//Cpk = min(Cpu, Cpl)
		validateDataModel(dataModel);
		
		Double CPU = getCPU(dataModel, USL);
		Double CPL = getCPL(dataModel, LSL);
		
		if(CPU != null && CPL != null) {
			return Math.min(CPU, CPL);
		} else if(CPU != null && CPL == null) {
			return CPU;
		} else if(CPU == null && CPL != null) {
			return CPL;
		}
		
		return null;
	}

	/**
	 * Needs both limits and has no one-sided fallback; a missing Target defaults to the midpoint,
	 * e.g. LSL 10, USL 16 give Target 13, and with mean 12 and sigma 1 the result is 6 / (6·√2) ≈
	 * 0.707.
	 */
	public Double getCPM(ChartDataModel dataModel, Double LSL, Double USL, Double Target) throws DataFormatException {
		//Cpm = (USL – LSL)/6√(s^2 + (xboldbar – Target)^2)
		if(LSL != null && USL != null){
			if(Target == null) {
				Target = (LSL + USL) / 2d;
			}
			validateDataModel(dataModel);
			double x = meanOfAverages(dataModel);
			double s = estimateSigma(dataModel);
			return (USL - LSL)/(6d * Math.sqrt((s*s) + sq(x - Target)));
		}
		
		return null;
	}
	
	/**
	 * Observed rather than estimated rate: a value is counted once for each limit it breaks, e.g.
	 * 2 out-of-spec values among 50 give 2 / 50 · 1,000,000 = 40,000.
	 */
	public Double getActualDPM(ChartDataModel dataModel, Double LSL, Double USL) throws DataFormatException {
		//DPM*1M = Number of parts out of spec / Number of parts tested * 1M
		
		validateDataModel(dataModel);

		int defects = 0;
		int total = 0;
				
		final int points = dataModel.getPointCount();
		for(int k = 0; k < points; k++) {
			List<Object> values = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, k);
			
			for(Object val : values){
				Double tmp = getDouble(val);
				// Values getDouble cannot convert are neither counted in total nor tested against
				// the limits.
				if(tmp == null) continue;
				total++;
				
				if(USL != null && tmp > USL){
					defects++;
				}
				if(LSL != null && tmp < LSL){
					defects++;
				}
			}
		}
		
		if(total > 0){
			return ((double)defects) / ((double)total) * 1000000d;
		}
		
		return null;
	}
	
    /**
     * Converts parts per million to percent, e.g. 40,000 becomes 4.0.
     */
    public Double getDefectsPercent(ChartDataModel dataModel, Double LSL, Double USL) throws DataFormatException {
       return getActualDPM(dataModel, LSL, USL) / 1000000 * 100;
    }
	
	/**
	 * Estimated rate: normal tail areas beyond each limit under the mean and overall standard
	 * deviation; e.g. mean 12, s 1, LSL 9, USL 15 give CND(-3) ≈ 0.00135 on each side, about 2,700
	 * in total.
	 */
	public Double getDPM(ChartDataModel dataModel, Double LSL, Double USL) throws DataFormatException {
		//DPM = (a + b)*1M
		//A = ncdf((LSL – xboldbar)/s)
		//B = 1 – ncdf((USL – xboldbar)/s)
		validateDataModel(dataModel);
		
		double s = getStdDev(dataModel);
		double x = meanOfAverages(dataModel);
		
		double A = 0; //0 bukvaliai yra A element
		double B = 0;
		
		if(LSL != null){
			A = CND((LSL - x)/s);
		}
		if(USL != null){
			B = (1d - CND((USL - x)/s)); //1 -ncnd
		}
		
		// An absent limit leaves its tail at 0, so one-sided specs still produce a value; only two
		// null limits give null.
		if(USL != null || LSL != null){
			return (A + B)*1E6;
		}
		
		return null;
	}

	public Double getDPMPercent(ChartDataModel dataModel, Double LSL, Double USL) throws DataFormatException {
		Double DPM = getDPM(dataModel, LSL, USL);
		if(DPM != null){
			return DPM / 1E6 * 100;
		}
		
		return null;
	}

	/**
	 * Converts the estimated defect fraction to a Z score; e.g. DPM 2,700 gives getInvCDF(0.9973)
	 * ≈ 2.78.
	 */
	public Double getZBench(ChartDataModel dataModel, Double LSL, Double USL) throws DataFormatException {
		//Zbench = ninv(1 - DPM / 1M)
		validateDataModel(dataModel);
		Double DPM = getDPM(dataModel, LSL, USL);
		if(DPM != null){
			return getInvCDF(1d - (DPM / 1E6), true);
		}
		
		return null;
	}

	/**
	 * With an explicit Target the limits are unused; without one both limits are needed for the
	 * midpoint. Validation happens inside meanOfAverages. Example: mean 12, Target 13, sigma 1
	 * gives 1 / 3 ≈ 0.333.
	 */
	public Double getZTarget(ChartDataModel dataModel, Double LSL, Double USL, Double Target) throws DataFormatException {
		//Ztarget = Abs(xboldbar - Target) / (3 * s)
		if(Target == null){
			if(LSL == null || USL == null){
				return null;
			}
			Target = (LSL + USL) / 2d;
		}
		return Math.abs(meanOfAverages(dataModel) - Target) / 3d / estimateSigma(dataModel);
	}

	/**
	 * Example: Zbench 2.78 gives 4.28; taking the absolute value keeps the result at least 1.5
	 * even when Zbench is negative.
	 */
	public Double getSigmaCapability(ChartDataModel dataModel, Double LSL, Double USL) throws DataFormatException {
		//SigmaCapability = 1.5 + Abs(Zbench)
		Double Zbench = getZBench(dataModel, LSL, USL);
		
		if(Zbench != null){
			return 1.5 + Math.abs(Zbench);
		}
		
		return null;
	}
	
	/**
	 * Does not validate, so empty entries are skipped rather than rejected; returns null when no
	 * point holds a non-empty value.
	 */
	public Double getMin(ChartDataModel dataModel) throws DataFormatException {
		boolean isAllEmpty = true;
		double min = Double.POSITIVE_INFINITY;
		
		final int points = dataModel.getPointCount();
		for(int k = 0; k < points; k++) {
			List<Object> values = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, k);
			
			for(int n = 0; n < values.size(); n++){
				if(isEmpty(values.get(n))) {
					continue;
				}
				
				double val = getDouble(values.get(n));
				isAllEmpty = false;
				if(val < min) {
					min = val;
				}
			}
		}
		
		if(isAllEmpty){
	         return null; 
		}
		
		return min;
	}
	
	public Double getMax(ChartDataModel dataModel) throws DataFormatException {
		boolean isAllEmpty = true;
		double max = Double.NEGATIVE_INFINITY;
		
		final int points = dataModel.getPointCount();
		for(int k = 0; k < points; k++) {
			List<Object> values = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, k);
			
			for(int n = 0; n < values.size(); n++){
				if(isEmpty(values.get(n))) {
					continue;
				}
				
				double val = getDouble(values.get(n));
				isAllEmpty = false;
				if(val > max) {
					max = val;
				}
			}
		}
		
		if(isAllEmpty){
	         return null; 
		}
		
		return max;
	}

	/**
	 * Tallies each distinct value in a Hashtable, sorts the distinct keys ascending and walks
	 * their cumulative counts to find the middle one or two values.
	 */
	public Double getMedian(ChartDataModel dataModel) throws DataFormatException {
		validateDataModel(dataModel);
		
		int total = 0;
		
		Hashtable<Double, Integer> sum = new Hashtable<Double, Integer>();
		
		final int points = dataModel.getPointCount();
		for(int k = 0; k < points; k++) {
			List<Object> values = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, k);
			
			for(int k2 = 0; k2 < values.size(); k2++){
				if(isEmpty(values.get(k2))) {
					continue;
				}
				
				double val = getDouble(values.get(k2));
				total++;
				
				Integer cnt = sum.get(val);
				if(cnt == null) {
					sum.put(val, 1);
				} else {
					sum.put(val, cnt + 1);
				}
			}
		}
		
		if(total == 0){
         return null; 
		}
		
		// m is exactly (total + 1) / 2, while the first-index test below uses the integer
		// quotient; for an even total they differ by a half, so first stops on the lower middle
		// value and last on the upper one.
		double m = (total + 1) / 2d;;
		
		ArrayList<Double> distinctValues = new ArrayList<>(sum.size());
		for(Enumeration<Double> e = sum.keys(); e.hasMoreElements();){
			distinctValues.add(e.nextElement());
		}
		Collections.sort(distinctValues, new Comparator<Double>() {
            @Override
            public int compare(Double o1, Double o2) {
                if(o1 > o2){
                    return 1;
                } else if(o1 == o2){
                    return 0;
                } else {
                    return -1;
                }
            }
        });
		
		int s = 0;
		int last = 0;
		int first = -1;
		for(int i = 0; i < distinctValues.size(); i++){
			Double value = distinctValues.get(i);
			Integer count = sum.get(value);
			s += count;
			// Example {1, 2, 3, 4}: the integer threshold 2 sets first at value 2, but s = 2 < m =
			// 2.5, so the loop goes on to value 3 and the result is (2 + 3) / 2 = 2.5; for {1, 2,
			// 2, 5} both thresholds are met at value 2, giving 2.
			if(first < 0 && s >= (total + 1) / 2){
				first = i;
			}
			
			last = i;
			if(s >= m){
				break;
			}
		}
		
		return (distinctValues.get(first) + distinctValues.get(last)) / 2d;
	}
	
	/**
	 * Counts are compared with a strict >, so among values tied for the highest count the one
	 * Hashtable enumerates first wins, and that order is not sorted by value.
	 */
	public Double getMode(ChartDataModel dataModel) throws DataFormatException {
		validateDataModel(dataModel);
		
		int total = 0;
		
		Hashtable<Double, Integer> sum = new Hashtable<Double, Integer>();
		
		final int points = dataModel.getPointCount();
		for(int k = 0; k < points; k++) {
			List<Object> values = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, k);
			
			for(int k2 = 0; k2 < values.size(); k2++){
				if(isEmpty(values.get(k2))) {
					continue;
				}
				
				double val = getDouble(values.get(k2));
				total++;
				
				Integer cnt = sum.get(val);
				if(cnt == null) {
					sum.put(val, 1);
				} else {
					sum.put(val, cnt + 1);
				}
			}
		}
		
		if(total == 0){
         return null; 
		}
		
		int max = -1;
		double ret = Double.NEGATIVE_INFINITY;
		
		for(Enumeration<Double> e = sum.keys(); e.hasMoreElements();){
			Double key = e.nextElement();
			int count = sum.get(key);
			if(count > max){
				max = count;
				ret = key;
			}
		}
		
		return ret;
	}

	/**
	 * n is the size of the first subgroup; subgroups of varying size make averageRange throw
	 * UnsupportedOperationException and getAverageStdDev throw DataFormatException.
	 */
	private double estimateSigma(ChartDataModel dataModel) throws DataFormatException {
		// n > 4: average subgroup standard deviation / c4
		// otherwise: average range / d2
		int n = getN(dataModel);
		
		if(n > 4){
			double PSV_a = getAverageStdDev(dataModel);
			return PSV_a / getc4(n);
		} else {
			double PSV_a = averageRange(dataModel);
			return PSV_a / getd2(n);
		}
	}
	
	public double sq(double x){
       return x * x;
    }
	
	/**
	 * Builds a curve model whose rows pair each x from start to end in steps of step with
	 * Statistics.normal(x, avg, std) under KEY and VALUE.
	 */
	public static ChartDataModel getNormalDistributionModel(double start, double end, double step, double avg, double std){
		ChartDataModel ret = new ChartDataModel();
		
		for(double i = start; i <= end; i += step){
			Double x = Double.valueOf(i);
			double y = Statistics.normal(x.doubleValue(), avg, std);
			ret.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE},
					new Object[]{x, Double.valueOf(y)});
		}
		
		return ret;
	}
	
	/**
	 * Checks in order: null or pointless model, fewer than two values, the inherited checks, then
	 * any empty entry; downstream code such as meanOfAverages relies on every entry being
	 * non-empty.
	 */
	@Override
	public void validateDataModel(ChartDataModel dataModel) throws DataFormatException {
	      if (dataModel == null || dataModel.getPointCount() == 0) {
	         throw new DataFormatException("data model can not be empty");
	      }
	      int totalValues = getCount(dataModel);
	      if (totalValues <= 1) {
	         throw new DataFormatException(
	            "Histogram data should contain at least 2 data values");
	      }
		
	    validateDataModel("X Bar chart ", dataModel, Integer.valueOf(2), null, Integer.valueOf(1), null);
	
	    final int msize = dataModel.getPointCount();   
	    for(int z = 0; z < msize; z++) {

	    	List<Object> values = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, z);
	    	
	    	for(Object val : values) {
	    		boolean isEmpty = isEmpty(val);
	    	
	    		if (isEmpty) {
	    			throw new DataFormatException(
	    				"X Bar chart data should not contain empty values");
	    		}
	    	}
	    }
	}
	
	/**
	 * Unweighted grand mean: each subgroup's average counts equally whatever its size, e.g.
	 * subgroups {1, 3} and {5} give (2 + 5) / 2 = 3.5 rather than the pooled 3. It validates on
	 * each call, so public methods re-validate repeatedly.
	 */
	private double meanOfAverages(ChartDataModel dataModel) throws DataFormatException {
		validateDataModel(dataModel);
		
		double ret = 0;
		final int msize = dataModel.getPointCount();
		for(int k = 0; k < msize; k++) {
			ret += Statistics.average((List<Object>) dataModel.getValueAt(DataColumnType.VALUE, k));
		}

		ret /= msize;
		return ret;
	}
	
	/**
	 * Mean of per-subgroup ranges, e.g. ranges 2 and 4 give 3.
	 */
	protected double averageRange(ChartDataModel dataModel) throws DataFormatException {
    	if(isNconstant(dataModel)) {
    		double ret = 0;
    		double tot = dataModel.getPointCount();
    		for(int i = 0; i < tot; i++) {
    			List<Object> col_i = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, i);
    			
    			ret += getRange(col_i);
    		}
    		
    		// tot is 0 only for a model without points, which yields NaN instead of a division
    		// result.
    		if(tot != 0){
	    		ret /= tot;
	    		return ret;
    		}
    		
    		return Double.NaN;
    	} else {
    		throw new UnsupportedOperationException("n != constant");
    	}
    }
	protected double getRange(List<Object> list) throws DataFormatException {
    	return Statistics.max(list) - Statistics.min(list);
    }
    
	/**
	 * The first subgroup's size stands for every subgroup; a model without points gives 0.
	 */
	protected int getN(ChartDataModel chartDataModel){
    	if(chartDataModel.getPointCount() == 0){
            return 0;
        }
        return ((List<Object>) chartDataModel.getValueAt(DataColumnType.VALUE, 0)).size();
    }
	
	private double getAverageStdDev(ChartDataModel chartDataModel) throws DataFormatException {
    	if(isNconstant(chartDataModel)) {
    		double ret = 0;
    		double tot = chartDataModel.getPointCount();
    		for(int i = 0; i < tot; i++) {
    			List<Object> col_i = (List<Object>) chartDataModel.getValueAt(DataColumnType.VALUE, i);
    			
    			ret += standardDeviation(col_i);
    		}
    		
    		if(tot != 0){
	    		ret /= tot;    	
	    		return ret;
    		}
    		
    		return Double.NaN;
    		
    	} else {
    		throw new DataFormatException("NOT IMPL");
    	}
    }
    
    /**
     * Sample standard deviation with an n - 1 divisor, e.g. {2, 4}: mean 3, squared deviations sum
     * to 2, √(2 / 1) ≈ 1.414. An empty list returns 0, while a single value gives 0 / 0 = NaN.
     */
    public double standardDeviation(List<Object> values) throws DataFormatException {
        if(values.size() == 0){
            return 0;
        }
        double avg = Statistics.average(values);
        
        double r = 0;
        for(int k = 0; k < values.size(); k++) {
            double v = getDouble(values.get(k));
            r += StrictMath.pow((v - avg), 2);
        }
        
	        return Math.sqrt(r / (values.size() - 1));
    }
    
    /**
     * Polynomial approximation of the standard normal CDF in K = 1 / (1 + 0.2316419·|x|), computed
     * for |x| and mirrored; e.g. x = 0 gives K = 1, and the coefficients sum to 1.253314136, which
     * times 1 / √(2π) is about 0.5, so CND(0) ≈ 0.5.
     */
    public double CND(double x) {
    	double a1 =  0.319381530;
        double a2 = -0.356563782;
        double a3 =  1.781477937;
        double a4 = -1.821255978;
        double a5 =  1.330274429;
        double L = Math.abs(x);
        double K = 1.0 / (1.0 + 0.2316419 * L);
        double dCND = 1.0 - 1.0/Math.sqrt(2.0*Math.PI)*StrictMath.exp(-L*L/2.0)*(a1*K + a2*K*K + a3*StrictMath.pow(K, 3.0) + a4*StrictMath.pow(K, 4.0) + a5*StrictMath.pow(K, 5.0));
        
        // Uses the symmetry Φ(-x) = 1 - Φ(x).
        if (x < 0.0) {
        	dCND = 1.0 - dCND;
        }
        return dCND;
    }
        
	/**
	 * Cutoff below which erfCore treats x² as 0; also the base of ERF_SCALE_LIMIT.
	 */
	private static final double EPSILON = 1.1102230246251565e-16;
    
	/**
	 * Returns negative or positive infinity at p = 0 or 1, NaN for NaN or p outside [0, 1],
	 * otherwise one of three rational approximations, optionally corrected by refine.
	 */
	public static double getInvCDF(double p, boolean refine) {

		// Define break-points.
		double th_low = P_LOW;
		double th_high = 1 - th_low;
		double x;
		
		// The endpoints are caught first because the tail formulas would take log(0) and divide
		// infinity by infinity.
		if (DoubleComparator.equals(p, 0.0)){
			x = Double.NEGATIVE_INFINITY;
			return x;
		}
		if (DoubleComparator.equals(p, 1.0)) {
			x = Double.POSITIVE_INFINITY;
			return x;
		}
		if (Double.isNaN(p) || p<0 || p>1){
			x = Double.NaN;
			return x;
		}
	          
		// Rational approximation for lower region:
  	    if ( p < th_low ) {  
  	       double q = Math.sqrt(-2 * StrictMath.log(p));
  	       x = (((((ACKLAM_C[0]*q+ACKLAM_C[1])*q+ACKLAM_C[2])*q+ACKLAM_C[3])*q+ACKLAM_C[4])*q+ACKLAM_C[5]) /
	                  ((((ACKLAM_D[0]*q+ACKLAM_D[1])*q+ACKLAM_D[2])*q+ACKLAM_D[3])*q+1);
  	    }
  	 
		//Rational approximation for upper region:
  	    else if (th_high < p){
			// Mirrors the lower tail with 1 - p and a negated result, so before refinement
			// getInvCDF(1 - p) equals -getInvCDF(p).
			double q = Math.sqrt(-2 * StrictMath.log(1 - p));
		   	x = -(((((ACKLAM_C[0]*q+ACKLAM_C[1])*q+ACKLAM_C[2])*q+ACKLAM_C[3])*q+ACKLAM_C[4])*q+ACKLAM_C[5]) /
		                 ((((ACKLAM_D[0]*q+ACKLAM_D[1])*q+ACKLAM_D[2])*q+ACKLAM_D[3])*q+1);
		}
			
		//Rational approximation for central region:
		else {
			// Example: p = 0.5 gives q = 0 and therefore x = 0 exactly.
			double q = p - 0.5;
			double r = q*q;
		   	x = (((((ACKLAM_A[0]*r+ACKLAM_A[1])*r+ACKLAM_A[2])*r+ACKLAM_A[3])*r+ACKLAM_A[4])*r+ACKLAM_A[5])*q /
		               (((((ACKLAM_B[0]*r+ACKLAM_B[1])*r+ACKLAM_B[2])*r+ACKLAM_B[3])*r+ACKLAM_B[4])*r+1);
			}
	 
			// Refine approximation.
			if (refine==true){
				// One correction step; getZBench always asks for it.
				x = refine(x, p);
			}
	 
			return x;
		}
	
	
	/**
	 * For |x| at or above this, erf and erfc leave the large-argument result at 0, so erf becomes
	 * ±1; only erfcx keeps evaluating.
	 */
	private static final double ERF_XBIG = 9.194D;
	/**
	 * For erfcx with |x| at or above ERF_XBIG, arguments beyond this also skip the series and use
	 * SQRT_PI / |x|.
	 */
	private static final double ERF_SCALE_LIMIT = 1.0D / (2.0D * Math.sqrt(EPSILON));
	/**
	 * For erfcx of large positive x at or beyond this, the large-argument branch leaves the result
	 * at 0.
	 */
	private static final double ERFCX_LIMIT = Math.min(Double.MAX_VALUE, 1.0D / (SQRT_PI * MIN_POSITIVE));		

	
	/**
	 * Picks a range by |x|, computes the selected function there (the small range returns
	 * directly), then fixes sign and reflection for erf, erfc or erfcx at the end.
	 */
	private static double erfCore(double x, int jint) {
		// Computes the error (jint 0), complementary error (jint 1) or
        // scaled complementary error (jint 2) function of x
        int i;
        double result, processedArg, temp, numerator, denominator, roundedAbs, squareTerm, roundedArg;
        double delta, reflected;

        processedArg = Math.abs(x);

        if(processedArg <= ERF_THRESHOLD){
            squareTerm = 0.0D;
            // For |x| ≤ EPSILON squareTerm stays 0, so the result reduces to x·ERF_A[3] /
            // ERF_B[3].
            if(processedArg > EPSILON)
                squareTerm = processedArg * processedArg;
            numerator = ERF_A[4] * squareTerm;
            denominator = squareTerm;
            for(i = 0; i < 3; i++){
                numerator = (numerator + ERF_A[i]) * squareTerm;
                denominator = (denominator + ERF_B[i]) * squareTerm;
            }

            result = x * (numerator + ERF_A[3]) / (denominator + ERF_B[3]);
            // Here the result already carries x's sign because x, not |x|, multiplies the ratio;
            // erfc is then 1 - erf, and erfcx scales it by exp(x²).
            if(jint != 0)
                result = 1.0D - result;
            if(jint == 2)
                result = StrictMath.exp(squareTerm) * result;
            return result;
        } else {
            if(processedArg <= 4D){
                numerator = ERF_C[8] * processedArg;
                denominator = processedArg;
                for(i = 0; i < 7; i++){
                    numerator = (numerator + ERF_C[i]) * processedArg;
                    denominator = (denominator + ERF_D[i]) * processedArg;
                }

                result = (numerator + ERF_C[7]) / (denominator + ERF_D[7]);
                // erfcx is erfc times exp(x²), so it skips the exp(-x²) factor.
                if(jint != 2){
                    // Rounding |x| to a multiple of 1/16 splits exp(-x²) into exp(-r²)·exp(-(x -
                    // r)(x + r)), equal because (x - r)(x + r) = x² - r²; e.g. |x| = 1.3 gives r =
                    // 1.3125, and 1.72265625 - 0.03265625 = 1.69 = 1.3².
                    roundedArg = Math.round(processedArg * 16D) / 16D;
                    roundedAbs = roundedArg;
                    temp = StrictMath.exp(-roundedAbs * roundedAbs) * StrictMath.exp(-((processedArg - roundedAbs) * (processedArg + roundedAbs)));
                    result = temp * result;
                }
            } else {
                result = 0.0D;
                // The series runs when |x| < ERF_XBIG, or for erfcx when |x| < ERFCX_LIMIT;
                // otherwise the result stays 0.
                if(!(processedArg >= ERF_XBIG) || (jint == 2 && !(processedArg >= ERFCX_LIMIT))){
                    if(processedArg < ERF_XBIG || processedArg < ERF_SCALE_LIMIT){
                        squareTerm = 1.0D / (processedArg * processedArg);
                        numerator = ERF_P[5] * squareTerm;
                        denominator = squareTerm;
                        for(i = 0; i < 4; i++){
                            numerator = (numerator + ERF_P[i]) * squareTerm;
                            denominator = (denominator + ERF_Q[i]) * squareTerm;
                        }

                        result = squareTerm * (numerator + ERF_P[4]) / (denominator + ERF_Q[4]);
                        result = (SQRT_PI - result) / processedArg;
                        if(jint != 2){
                            roundedArg = Math.round(processedArg * 16D) / 16D;
                            roundedAbs = roundedArg;
                            temp = StrictMath.exp(-roundedAbs * roundedAbs) * StrictMath.exp(-((processedArg - roundedAbs) * (processedArg + roundedAbs)));
                            result = temp * result;
                        }
                    } else {
                        result = SQRT_PI / processedArg;
                    }
                }
            }
        }
        // 0.5 - result + 0.5 turns erfc(|x|) into erf(|x|), which is negated for negative x
        // because erf is odd.
        if(jint == 0){
            result = 0.5D - result + 0.5D;
            if(x < 0.0D)
                result = -result;
        } else {
            if(jint == 1){
                // Reflection erfc(-x) = 2 - erfc(x).
                if(x < 0.0D)
                    result = 2D - result;
            } else {
                // For negative x, erfcx is 2·exp(x²) - erfcx(|x|), with exp(x²) split at a 1/16
                // multiple as above.
                if(x < 0.0D){
                    if(x < ERF_UNDERFLOW)
                        return Double.MAX_VALUE;
                    roundedArg = Math.round(x * 16D) / 16D;
                    delta = (x - roundedArg) * (x + roundedArg);
                    reflected = StrictMath.exp(roundedArg * roundedArg) * StrictMath.exp(delta);
                    result = reflected + reflected - result;
                }
            }
        }
        return result;
    }

    public static double erf(double x){
        return erfCore(x, 0);
    }

    public static double erfc(double x){
        return erfCore(x, 1);
    }

    public static double erfcx(double x){
        return erfCore(x, 2);
    }
	
	/**
	 * One correction step: e = Φ(x) - p, with Φ taken from 0.5·erfc(-x / √2); u = e·√(2π)·exp(x² /
	 * 2) divides e by the normal density; then x moves by u / (1 + x·u / 2). Inputs with p outside
	 * (0, 1) come back unchanged.
	 */
	public static double refine(double x, double p) {
          // Refine  approximation.
          if (p > 0.0 && p < 1.0) {
              double e = 0.5 * erfc(-x/Math.sqrt(2)) - p;
              double u = e * Math.sqrt(2.0*Math.PI) * StrictMath.exp(x*x/2.0);
              x = x - u/(1.0 + x*u/2.0);
          }
          return x;
    }
	
}
