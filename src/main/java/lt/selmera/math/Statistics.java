/*
 * Static numeric helpers for charting data, in four groups. The first works on one column of an
 * ArrayDataModel: median, mean and the sample variance and deviation built from a running sum and
 * sum of squares, skipping null cells. The second works on plain lists converted through
 * ValuesCalculator: average, min, max and median. The third covers normal distribution functions
 * and a Lanczos Gamma used by c4. The last is a Shapiro-Wilk test: swilk sorts the list, copies it
 * into a 1-based array and reads W, its p-value and a status code back from one-element arrays
 * that the nested SWilk class fills in. Every column method except stdev calls validateData first.
 */
package lt.selmera.math;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.chart.spc.math.ValuesCalculator;
import lt.selmera.chart.util.DoubleComparator;

public class Statistics {

	/**
	 * Lanczos series terms for Gamma: element 0 is added as a constant, and each later element i
	 * is divided by (x + i).
	 */
	private static final double[] lanczosCoefficients = {0.9999999999999971, 57.15623566586292,
			-59.59796035547549, 14.136097974741746, -0.4919138160976202, 3.399464998481189e-05,
			4.652362892704858e-05, -9.837447530487956e-05, 0.0001580887032249125, -0.00021026444172410488,
			0.00021743961811521265, -0.0001643181065367639, 8.441822398385275e-05, -2.6190838401581408e-05,
			3.6899182659531625e-06};

	/**
	 * ln(sqrt(2*pi)), computed once and added inside the log-space Gamma formula.
	 */
	private static final double logSqrtTwoPi = 0.5 * StrictMath.log(2.0 * Math.PI);

	// Scale used to split the exponent when evaluating exp(-x*x/2) as two factors
	private static double splitFactor = 1.6;


	/**
	 * Finds the middle by counting how often each distinct non-null value occurs, sorting the
	 * distinct values and walking their cumulative counts up to position (n+1)/2. Values 1,2,3,4
	 * give position 2.5, so the result falls between 2 and 3 and equals 2.5.
	 */
	public static double median(ArrayDataModel dataModel, DataColumnType column){
		validateData(dataModel,column);	
		int pointCount = dataModel.getPointCount();	
		int valueCount = 0;
		
		
		// Maps each distinct value to its number of occurrences, so duplicates need only one list
		// entry. valueCount counts only non-null cells.
		Hashtable<Double, Integer> frequencies = new Hashtable<Double, Integer>();	
		for (int i = 0; i < pointCount; i++) {
			Object v = dataModel.getValueAt(column, i);
			if( v != null ){
				valueCount++;
				Double value = ((Number)v).doubleValue();
				Integer count = frequencies.get(value);
				if( count == null ){
					count = new Integer( 1 );
					frequencies.put(value, count);
				}
				else{
					count = new Integer( count.intValue() + 1 );
					frequencies.put(value, count);
				}
			}
		}			
			
		int cumulatingFreq = 0;		
		// Middle position, counted from 1: for n=5 it is 3, and for n=4 it is 2.5, a point between
		// the second and third values.
		double medianPos = (valueCount+1)/2.0d;		
		int medianArrayIndex = 0;	
		
		List<Double> values = new ArrayList<Double>( frequencies.size() );
		// validateData rejects a null or non-Number cell in row 0, so at least one key exists and
		// the list below is never empty.
		for (final Enumeration<Double> e = frequencies.keys (); e.hasMoreElements();) {
			 values.add( e.nextElement() );					
		}			
		// Hashtable enumeration has no defined order, so the distinct values must be sorted
		// ascending before counts can be accumulated.
		Collections.sort(values, new Comparator<Double>(){ 
			
			public int compare(Double o1, Double o2) {
				if ( o1 > o2 )
					return 1;
				else if (o1 == o2)
					return 0;
				else
					return -1;
			}
			
		});		
		// Stops at the first value whose cumulative count reaches the middle position. With
		// 1,2,3,4 the counts run 1, 2, 3, and the walk stops at index 2, the value 3.
		for (int i = 0; i < values.size(); i++) {				
			Double value = values.get( i );
			cumulatingFreq += frequencies.get( value );
			medianArrayIndex=i;			
			if( (double)cumulatingFreq >= medianPos ){
				break;
			}			
		}					
		
		double median = 0.0d;		
		// prevFreq is the count reached before the chosen value. If it is below floor(medianPos),
		// both middle positions fall inside that value's duplicates. For 1,2,2,3, prevFreq is 1,
		// which is less than 2, so the median is 2 with no interpolation.
		int prevFreq = cumulatingFreq - frequencies.get( values.get( medianArrayIndex ) );
		if( DoubleComparator.equals((double)cumulatingFreq, medianPos) || ( prevFreq < Math.floor(medianPos) )
				|| ( medianArrayIndex==0 )) {		
			median = values.get(medianArrayIndex);			
		} else {
			// Reached only when the middle position lies between the last copy of the previous
			// value and the chosen one. The fraction medianPos minus its floor is then 0.5 here.
			double lowerValue = values.get(medianArrayIndex-1);
			double upperValue = values.get(medianArrayIndex);
			double medianPosFloor = Math.floor(medianPos);
			// The two divisions by 1 leave the difference unchanged. For 1,2,3,4 this gives 2 + (3
			// - 2) * 0.5 = 2.5.
			median = lowerValue + (((upperValue - lowerValue)/1)/1)*(medianPos-medianPosFloor);
		}
		return median;
				
	}
	
	
	/**
	 * Requires at least two rows, and a Number in row 0; null there also fails, since instanceof
	 * is false for null. Later rows are not checked, so a non-Number in them raises
	 * ClassCastException at the cast in the callers.
	 */
	private static void validateData(ArrayDataModel dataModel, DataColumnType column) {
		int pointCount = dataModel.getPointCount();	
		if (pointCount < 2) {
			throw new IllegalArgumentException(
					"Insuficient data to calculate statistics. More than 1 number required.");
		}					
		Object data=dataModel.getValueAt(column,0);
		if( !(data instanceof Number)){
			throw new IllegalArgumentException("Data column must be a Number!");
		}
	}
	
	
	/**
	 * Arithmetic mean of the non-null cells. The validateData check guarantees that count is at
	 * least 1.
	 */
	public static double mean(ArrayDataModel dataModel, DataColumnType column) {
		int count = 0;
		validateData(dataModel,column);		
		double sum = 0.0d;		
		int pointCount = dataModel.getPointCount();		
			
		for (int i = 0; i < pointCount; i++) {
			Object v = dataModel.getValueAt(column, i);
			if( v != null ){
				sum += ((Number)v).doubleValue();
				count++;
			}
		} 
		
		return sum / count ;
	}	
	
	
	
	/**
	 * Computes the mean, variance and standard deviation in one pass. Sample variance is (sum of
	 * squares - sum squared / n) / (n - 1). Values 2, 4, 6 give sum 12 and sum of squares 56, so
	 * (56 - 48) / 2 = 4, stdev 2 and mean 4. With a single non-null value the divisor is zero, and
	 * the double division yields NaN or infinity instead of throwing.
	 */
	public static StatResults stat(ArrayDataModel dataModel, DataColumnType column) {		
		validateData(dataModel,column);		
		double sum = 0.0d;
		double varianceCum = 0.0d;
		double meanVal = 0.0d;
		double varianceVal = 0.0d;
		double stdevVal = 0.0d; 
		double value = 0.0d;
		int count = 0;

		for( int i=0;i<dataModel.getPointCount();i++ ){
			Object v = dataModel.getValueAt(column, i);
			if( v != null ){
				count++;
				value = ((Number)v).doubleValue();
				sum += value;
				varianceCum += (value * value);			
			}			
		}	
		meanVal = sum / count;
		varianceVal = (varianceCum - (((sum *sum) / count))) / (count - 1);
		stdevVal = Math.sqrt(varianceVal);	

		StatResults results = new StatResults();
		results.setMean  (meanVal);
		results.setVariance(varianceVal);
		results.setStdev(stdevVal);
		
		return results;
	}

	/**
	 * Same formula as stat, but without validateData, and count is a double. If every cell is
	 * null, both sums and count are 0, and the result is NaN.
	 */
	public static double stdev(ArrayDataModel dataModel, DataColumnType column) {		
		double sum = 0.0d;
		double varianceCum = 0.0d;
		double varianceVal = 0.0d;
		double value = 0.0d;
		double count = 0.0d;
		double result = 0.0d;

		for( int i=0;i<dataModel.getPointCount();i++ ){
			Object v = dataModel.getValueAt(column, i);
			if( v != null ){
				count++;
				value = ((Number)v).doubleValue();
				sum += value;
				varianceCum += (value * value);			
			}			
		}	

		varianceVal = (varianceCum - (((sum * sum) / count))) / (count - 1);

		result = Math.sqrt(varianceVal);	

		return result;
	}	

	
	
	/**
	 * Returns the same sample variance as stat. Null cells are skipped before they are counted.
	 */
	public static double variance(ArrayDataModel dataModel, DataColumnType column) {	
		validateData(dataModel,column);		
		int count = 0;
		double sum = 0.0d;
		double varianceCum = 0.0d;
		double varianceVal = 0.0d;	

		for(int i=0;i<dataModel.getPointCount();i++){
			Object v = dataModel.getValueAt(column, i);
			if( v == null )
				continue;
			count++;
			double value = ((Number)v).doubleValue();
			sum += value;
			varianceCum += (value * value);	
		}

		varianceVal = (varianceCum - (((sum * sum) / count))) / (count - 1);

		return varianceVal;
	}
	

	/**
	 * Computes the Gamma function (Generalized factorial). Uses a Lanczos
	 * approximation.
	 * <P>
	 * <b>Errors:</b>
	 * <li> All tested for NaN
	 * <li>return NaN for all <code>x <= 0</code>
	 * 
	 * @param x
	 *            the value at which to evaluate.
	 * @return The value of &Gamma;(x)
	 * 
	 */
	public static double Gamma(double x) {
		if (Double.isNaN(x) || // propagate NaN
				(x <= 0.0)) { // Fail if 0 or negative number
			return Double.NaN;
		} else {
			// Lanczos parameter g, paired with the coefficient table above.
			final double g = 607.0 / 128.0;

			double sum = 0.0;
			// Adds the series terms from the highest index downward, then adds the constant term.
			for (int i = lanczosCoefficients.length - 1; i > 0; --i) {
				sum = sum + (lanczosCoefficients[i]) / (x + i);
			}
			sum = sum + lanczosCoefficients[0];

			final double logg = x + g + .5;
			// The exponent is log Gamma(x+1) = (x+0.5)ln t - t + ln sqrt(2 pi) + ln(sum), with t =
			// x + g + 0.5. Dividing sum by x turns Gamma(x+1) into Gamma(x), since Gamma(x+1) = x
			// * Gamma(x).
			return (StrictMath.exp((x + .5) * StrictMath.log(logg) - logg + logSqrtTwoPi + StrictMath.log(sum / x)));
		}

	}

	/**
	 * c4 = Gamma(n/2) * sqrt(2/(n-1)) / Gamma((n-1)/2). For n=2 this is 1 * 1.414 / 1.772, about
	 * 0.798. For n=1 the lower Gamma argument is 0, so Gamma returns NaN and so does c4.
	 */
	public static double c4(double n) {
		if (Double.isNaN(n) ||( n <= 0.0)) {
			return Double.NaN;
		}
		return (Gamma(n / 2) * Math.sqrt(2 / (n - 1)) / Gamma((n - 1) / 2));
	}


	/**
	 * Standard normal cumulative probability P(Z <= z). It computes the tail area p beyond |z|,
	 * then returns p for negative z and 1 - p otherwise. Beyond +/-37 it returns exactly 1 or 0.
	 */
	public static double normp(double z){
		double zabs;
		double p;
		double expntl;
		double pdf;
		final double p0 = 220.2068679123761;
		final double p1 = 221.2135961699311;
		final double p2 = 112.0792914978709;
		final double p3 = 33.912866078383;
		final double p4 = 6.37396220353165;
		final double p5 = .7003830644436881;
		final double p6 = .03526249659989109;
		final double q0 = 440.4137358247522;
		final double q1 = 793.8265125199484;
		final double q2 = 637.3336333788311;
		final double q3 = 296.5642487796737;
		final double q4 = 86.78073220294608;
		final double q5 = 16.06417757920695;
		final double q6 = 1.755667163182642;
		final double q7 = .08838834764831845;
		final double cutoff = 7.071;
		final double root2pi = 2.506628274631001;	
		final double zero = 0;
		final double one = 1;

		zabs = Math.abs(z);

		// |Z| > 37

		if (z > 37.) {
			return one;
		} else if (z < -37.) {
			return zero;
		} else {

			// |Z| <= 37.	  

			expntl = StrictMath.exp(-.5*zabs*zabs);
			// Normal density at |z|; only the continued-fraction branch uses it.
			pdf = expntl/root2pi;			  

			// |Z| < CUTOFF = 10/SQRT(2).			  

			if (zabs < cutoff) {

				// Rational function of |z|, with degree-6 numerator and degree-7 denominator,
				// times exp(-z*z/2).
				p = expntl*((((((p6*zabs + p5)*zabs + p4)*zabs + p3)*zabs + p2)*zabs + p1)*zabs + p0)/(((((((q7
						*zabs + q6)*zabs + q5)*zabs + q4)*zabs + q3)*zabs + q2)*zabs + q1)*zabs + q0);

				// |Z|  >=  CUTOFF.			  
			} else {

				// Continued-fraction form of the tail area for large |z|, scaled by the density.
				p = pdf/(zabs + one/(zabs + 2./(zabs + 3./(zabs + 4./(zabs + .65)))));			  
			}
		}

		if (z < zero) {
			return p;
		} else {
			return one - p;
		}

	}

	
	
	/**
	 * Normal CDF for any mean and stdev. It first standardizes x to p = (x - mean) / stdev. A
	 * negative stdev throws, and an infinite p returns 0 or 1. Otherwise it picks one of three
	 * approximations by |p|, with limits 0.66291, 4*sqrt(2) and 50. Past 50 the result saturates
	 * to 0 or 1.
	 */
	public static double cumulative(double x,double mean,double stdev){
		// Cumulative normal distribution: probability of a value not greater
		// than x for the given mean and standard deviation.
	  
		final double p0[] = {0.3989415120881347, 8.883149794388377,
				93.50665613217785, 597.2702763948002, 2494.5375852903726,
				6848.190450536283, 11602.65143764735, 9842.714838383978,
				1.076557677372019e-08};
		final double q0[] = {22.266688044328117, 235.387901782625,
				1519.3775994075547, 6485.558298266761, 18615.571640885097,
				34900.95272114598, 38912.00328609327, 19685.429676859992};
		final double p1[] = {0.215898534057957, 0.1274011611602474,
				0.02223527787064981, 0.001421619193227893, 2.911287495116879e-05,
				0.02307344176494017};
		final double q1[] = {1.284260096144911, 0.4682382124808651,
				0.06598813786892856, 0.003782396332027582, 7.297515550839662e-05};
		final double p2[] = {2.235252035460684, 161.02823106855587,
				1067.6894854603709, 18154.98125334356, 0.06568233791820745};
		final double q2[] = {47.202581904688245, 976.0985517377767,
				10260.932208618979, 45507.78933502673};
		final double sqrpi = 0.398942280401433;
		final double small = 0;

		double ccum=0,cum,result=0;
		double p;
		double xden,xnum,del,temp,y;
		double xsq;
		double eps,min;			 
		
		
	
		if (Double.isNaN(x) || Double.isNaN(mean) || Double.isNaN(stdev)) {
			return Double.NaN;
		}		  
		
		if (stdev < 0) {			
			throw new ArithmeticException("Math Error: DOMAIN");
		}	
		
		// With stdev 0 and x different from mean, p is infinite and the check below returns 0 or 1
		// directly.
		p = (x-mean)/stdev;
		
		if (Double.isInfinite(p)) {
			if (p < 0.0) {
				return 0;			
		    } else {
				return 1;			    				
		    }			
		  }		  
		  
		  eps = 1.110223024625157e-16;
		  min = Double.MIN_VALUE;
		
		  x=p;
		  y = Math.abs(x);
		  if(y<=.66291)
		  {/*  |x| <= 0.66291e0 */
			  // When |x| is at most eps, xsq stays 0, so temp reduces to x * p2[3] / q2[3].
			  xsq=0.0e0;
			  if(y>eps) xsq=x*x;
			  xnum = p2[4]*xsq;
			  xden = xsq;
			  for (int i = 1; i <= 3; i++) {			
				  xnum = (xnum + p2[i - 1]) * xsq;
				  xden = (xden + q2[i - 1]) * xsq;
			  }
			  // The central range gives cum = 0.5 + x * R(x*x), which is already signed, so no
			  // swap is needed.
			  temp = x * (xnum + p2[3]) / (xden + q2[3]);
			  cum = 0.5+temp;
			  ccum=0.5-temp;
		  }else if(y<=5.656854249492381){/*	|x| <= 4*sqrt(2) */
			  // Horner evaluation of the numerator and denominator in y, from the highest
			  // coefficient downward.
			  xnum = p0[8]*y;
			  xden = y;			  
			  for (int i = 1; i <= 7; i++) {			
				  xnum = (xnum + p0[i - 1]) * y;
				  xden = (xden + q0[i - 1]) * y;
			  }
			  cum = (xnum + p0[7])/(xden+q0[7]);
			  // Rounds y down to a multiple of 1/1.6, so exp(-y*y/2) can be split into two factors
			  // with xsq*xsq + del = y*y. For y = 2.0, floor(3.2)/1.6 = 1.875 and del = 0.125 *
			  // 3.875 = 0.484375. Adding 3.515625 gives 4.
			  xsq= Math.floor(y*splitFactor) / splitFactor;
			  del = (y-xsq)*(y+xsq);
			  cum=StrictMath.exp(-xsq*xsq*0.5) * StrictMath.exp(-del*.5) * cum;
			  ccum=1.0-cum;
			  // cum holds the lower tail at -|x|. For positive x it is swapped with its
			  // complement, so cum becomes the probability below x.
			  if(x>0.0e0) {temp=cum;cum=ccum;ccum=temp;}			  
		  }else if(y<50.0) 
	        {/*	|x| < 50 */
			  // Asymptotic branch: a rational function in 1/x^2, divided by |x|.
			  xsq=1/(x*x);
			  xnum = p1[5]*xsq;
			  xden = xsq;
			  for (int i = 1; i <= 4; i++) {			
				  xnum = (xnum + p1[i - 1]) * xsq;
				  xden = (xden + q1[i - 1]) * xsq;
			  }			
		      cum = (sqrpi - xsq * (xnum + p1[4]) / (xden + q1[4])) / y;			
		      // Splits the signed x rather than y. The identity xsq*xsq + del = x*x still holds
		      // for negative x.
		      xsq= Math.floor(x*splitFactor)/splitFactor;
		      del = (x-xsq)*(x+xsq);
		      cum=StrictMath.exp(-xsq*xsq*.5) * StrictMath.exp(-del*.5) * cum;
		      ccum=1.0-cum;
		      if(x>0.0e0) {temp=cum;cum=ccum;ccum=temp;}			  
		  } else/* x' < -max,  x' > max */
		    if(x>0.0e0)
		    {cum=1.0;ccum=small;}
		    else
		    {cum=small;ccum=1.0;}

		  // Probabilities below the smallest positive double are set to exactly 0.
		  if(cum<min) cum=small;
		  if(ccum<min) ccum=small;
		  result = cum;

		
		return result;
		
	}		

	
	/**
	 * Standard normal probability density at x.
	 * 
	 * @param x
	 * @return density value
	 */
	public static double normal(double x) {		
		// At x = 0 this gives 1/sqrt(2 pi), about 0.3989, the peak of the curve.
		return 1./Math.sqrt(2*Math.PI)*StrictMath.exp(-0.5*x*x);
	}
	
	public static double normal(double x, double mean, double stdev) {		
		// Density of a normal with the given mean and stdev. It divides by stdev and by stdev
		// squared.
		return 1./(Math.sqrt(2*Math.PI)*stdev)*StrictMath.exp(-0.5*(x-mean)*(x-mean)/(stdev*stdev));
	}
	
	/**
	 * calculates average of the non-empty values and returns result
	 * @param values
	 * @return average value
	 * @throws DataFormatException if no non-empty value is given
	 */
	   public static double average(List<Object> values)
		        throws DataFormatException {
		    double result = 0;
		    int count = 0;
		    for (Object value : values) {
		      // ValuesCalculator.isEmpty decides which entries are skipped. A DataFormatException
		      // from getDouble propagates to the caller unchanged.
		      if (!ValuesCalculator.isEmpty(value)) {
		        result += ValuesCalculator.getDouble(value);
		        count++;
		      }
		    }
		    // An empty list reaches this check as well, since count then stays 0.
		    if (count == 0) {
		      throw new DataFormatException("mean value can not be calculated for "
		          + "an empy data list");
		    }
		    return result / count;
		  }	   	     		
	    
	    /**
		 * Return minimum value from List
		 * 
		 * @param list
		 * @return double
		 */
		public static double min(List<Object> list) throws DataFormatException {
			try {
				// NumberComparator wraps conversion failures in IllegalArgumentException, and the
				// catch below restores the original DataFormatException. An empty list makes
				// Collections.min throw NoSuchElementException, which is not caught.
				return ValuesCalculator.getDouble(Collections.min(list,new NumberComparator()));
			} catch (IllegalArgumentException e) {
				throw (DataFormatException) e.getCause();
			}
		}
		
		/**
		 * Return maximum value from Collection
		 * 
		 * @param list
		 * @return double
		 */
		public static double max(Collection<Object> list) throws DataFormatException {
			try {
				// Same unwrapping as min, over any Collection. NumberComparator orders null below
				// every value.
				return ValuesCalculator.getDouble(Collections.max(list, new NumberComparator()));
			} catch (IllegalArgumentException e) {
				throw (DataFormatException) e.getCause();
			}
		}

		/**
		 * Calculate median value for the list.
		 * 
		 * @param values
		 *            : subgroup measurements values
		 * @return double: median for the given values
		 */				
		public static double median(List<Object> values) {
			
			// Sorts the caller's list in place, so its order changes. Elements are cast to Number,
			// so other types raise ClassCastException.
			if (values.size() == 0) {
				throw new IllegalArgumentException("Values size is 0");
			}

			// If only one value then return that value
			if (values.size() == 1) {
				Number value = (Number) values.get(0);
				return value.doubleValue();
			}

			// Sort values
			Collections.sort(values, new NumberComparator());

			double median = 0.0;			

			// If odd values are given then return [(n+1)/2]th value
			if ((values.size() % 2 != 0)) {
				// values.get() returns 0 based indexed value
				// So adjust the mediamIndex value accordingly				
				Number value = (Number) values.get(values.size() / 2 );
				median = value.doubleValue();
			} else {
				// If even values are given then return the average
				// of the two middle values
				// values.get() returns 0 based indexed value
				// So adjust the mediamIndex value accordingly
				Number value1 = (Number) values.get(values.size() / 2 );
				Number value2 = (Number) values.get((values.size() / 2) - 1 );				
				// For [4,1,3,2] the sorted list is [1,2,3,4], so indexes 2 and 1 give (3 + 2) / 2
				// = 2.5.
				median = (value1.doubleValue() + value2.doubleValue()) / 2;
			}
			
			return  median;
		}					
		
		/**
		 * Checks whether the values are normally distributed, that is whether
		 * the Shapiro-Wilk W statistic is greater than 0.95.
		 * 
		 * @param values
		 * @return normal = true, else = false
		 */
		@Deprecated
		public static boolean isNormalDistribution(List<Double> values) {
			
			// A null from swilk, returned for fewer than three values or a failure status, counts
			// as not normal.
			double[] swilk = swilk(values);
			if (swilk == null) {
				return false;
			}
			double value = swilk[0];

			if (value > .95) {
				return true;
			} else {				
				return false;
			}
		}	   	   
		
		/**
		 * Calculates Shapiro Wilk
		 * @param values
		 * @return double[] with W statistics and p value
		 */
		public static double[] swilk(List<Double> values) {
			// Returns {W, p-value}, or null when there are fewer than three values or the test
			// reports a fault other than 2.
			if (values.size() < 3) {
				// for calculation at least 3 values needed
				return null;
			}
			// The test needs ascending order, and the sort reorders the caller's list.
			Collections.sort(values);
			
			// One-based copy: x[0] is unused, so x[i] is the i-th smallest value.
			double[] x = new double[values.size() + 1];
			for (int i = 1; i < x.length; i++) {
				x[i] = values.get(i - 1);
			}
			
			// Swilk
			boolean init = false;  		
			// a receives n/2 weights, stored from index 1. w, pw and ifault are one-element output
			// arrays. w starts at 0, so the test computes W from the data instead of taking it as
			// given.
			double[] a = new double[values.size() + 1];
			double[] w = new double[1];
			double[] pw = new double[1];
			int[] ifault = new int[1];
			ifault[0] = -1;
			
			// The sample size is passed as both the total and the uncensored count, so no
			// censoring correction applies. The third count is the number of weights, n/2, and the
			// initialization flag is false, so the weights are recomputed on every call.
			SWilk.runShapiroWilk(new boolean[] {init}, x, values.size(), values
					.size(), values.size() / 2, a, w, pw, ifault);
			
			if (ifault[0] == 0) {
				// all is ok
				return new double[] { w[0], pw[0] };
			}

			if (ifault[0] == 2) {
				// n is too big (>5000), but results are correct
				return new double[] { w[0], pw[0] };
			}
						
			return null;
		}				
		
		// Shapiro-Wilk W test and its significance level.
		// Coefficient arrays are indexed from 1; element 0 is unused.
		private static class SWilk {		

			/**
			 * Polynomial in 1/sqrt(n) that replaces the first weight; the second table replaces
			 * the second weight when n > 5.
			 */
			private static final double[] FIRST_WEIGHT_COEFFS = {Double.NaN, 0.0, 0.221157, -0.147981, -2.07119,
					4.434685, -2.706056};

			private static final double[] SECOND_WEIGHT_COEFFS = {Double.NaN, 0.0, 0.042981, -0.293762, -1.752461,
					5.682633, -3.582633};

			/**
			 * Mean and log standard deviation of the transformed W for n <= 11, each as a
			 * polynomial in n.
			 */
			private static final double[] SMALL_MEAN_COEFFS = {Double.NaN, 0.544, -0.39978, 0.025054, -0.0006714};

			private static final double[] SMALL_SD_COEFFS = {Double.NaN, 1.3822, -0.77857, 0.062767, -0.0020322};

			/**
			 * The same two quantities for n > 11, as polynomials in ln n.
			 */
			private static final double[] LARGE_MEAN_COEFFS = {Double.NaN, -1.5861, -0.31082, -0.083751, 0.0038915};

			private static final double[] LARGE_SD_COEFFS = {Double.NaN, -0.4803, -0.082676, 0.0030302};

			/**
			 * Coefficients used only in the censored-data correction.
			 */
			private static final double[] Z90_COEFFS = {Double.NaN, 0.164, 0.533};

			private static final double[] Z95_COEFFS = {Double.NaN, 0.1736, 0.315};

			private static final double[] Z99_COEFFS = {Double.NaN, 0.256, -0.00635};

			/**
			 * Upper bound, linear in n, for ln(1 - W) when n <= 11.
			 */
			private static final double[] GAMMA_COEFFS = {Double.NaN, -2.273, 0.459};

			private static final double PI6 = 1.909859;

			private static final double STQR = 1.047198;

			/**
			 * Smallest allowed data range, and also the p-value returned when W falls beyond the
			 * small-sample bound.
			 */
			private static final double SMALL = 1e-19;

			// evaluates the polynomial cc[1] + cc[2]*x + ... + cc[nord]*x^(nord-1)
			private static double poly(double[] cc, int nord, double x) {

				double result = cc[1];

				if (nord == 1) {

					return result;

				}

				// Horner evaluation from cc[nord] downward. For nord = 3: p = ((x*cc[3]) + cc[2])
				// * x, and the result is cc[1] + p.
				double p = x * cc[nord];

				if (nord != 2) {

					int n2 = nord - 2;

					int j = n2 + 1;

					for (int i = 1; i <= n2; i++) {

						p = (p + cc[j]) * x;

						j--;

					}

				}

				result += p;

				return result;

			}

			// inverse of the standard normal distribution function
			private static double normalQuantile(double p) {

				double q = p - 0.5;

				// Central region: a rational function of r = 0.180625 - q*q, times q.
				if (Math.abs(q) <= 0.425) {

					double r = 0.180625 - q * q;

					return q * (((59.10937472 * r + 159.29113202) * r + 50.434271938) * r + 3.3871327179)
							/ (((67.1875636 * r + 78.757757664) * r + 17.895169469) * r + 1.0);

				}

				double r;

				if (q < 0.0) {

					// Tail region: it works with the smaller of p and 1 - p, then restores the
					// sign from q.
					r = p;

				} else {

					r = 1.0 - p;

				}

				// For p of 0 or 1 it returns 0.0 instead of an infinite value. The arguments
				// runShapiroWilk passes, (i - 0.375)/(n + 0.25), always lie strictly between 0 and
				// 0.5.
				if (r <= 0.0) {

					return 0.0;

				}

				r = Math.sqrt(-StrictMath.log(r));

				double result;

				if (r <= 5.0) {

					r -= 1.6;

					result = (((0.17023821103 * r + 1.3067284816) * r + 2.75681539) * r + 1.4234372777)
							/ ((0.12021132975 * r + 0.7370016425) * r + 1.0);

				} else {

					r -= 5.0;

					result = (((0.017337203997 * r + 0.42868294337) * r + 3.081226386) * r + 6.657905115)
							/ ((0.012258202635 * r + 0.24197894225) * r + 1.0);

				}

				if (q < 0.0) {

					result = -result;

				}

				return result;

			}

			// standard normal distribution tail area; upper tail when upper is true
			private static double normalCdf(double z, boolean upper) {

				boolean up = upper;

				double zabs = z;

				// A negative z is handled through the tail of |z| with the tail direction flipped.
				if (zabs < 0.0) {

					up = !up;

					zabs = -zabs;

				}

				double result;

				// The tail area of |z| rounds to 0 when z > 7 and the lower tail was asked for,
				// since 1 - 0 = 1 below. For the upper tail it rounds to 0 only beyond 18.66.
				if (zabs > 7.0 && (!up || zabs > 18.66)) {

					result = 0.0;

				} else {

					double y = 0.5 * zabs * zabs;

					// Below 1.28 a rational function is used; above it, a continued fraction times
					// exp(-z*z/2).
					if (zabs <= 1.28) {

						result = 0.5 - zabs * (0.398942280444 - 0.39990348504 * y / (y + 5.75885480458
								+ -29.8213557807 / (y + 2.62433121679 + 48.6959930692 / (y + 5.92885724438))));

					} else {

						result = 0.398942280385 * StrictMath.exp(-y) / (zabs + -3.8052e-08 + 1.00000615302
								/ (zabs + 0.000398064794 + 1.98615381364 / (zabs + -0.151679116635 + 5.29330324926
								/ (zabs + 4.8385912808 + -15.1508972451 / (zabs + 0.742380924027 + 30.789933034
								/ (zabs + 3.99019417011))))));

					}

				}

				if (!up) {

					result = 1.0 - result;

				}

				return result;

			}

			/**
			 * Shapiro-Wilk test on a sorted 1-based sample x. n is the sample size, n1 the number
			 * of uncensored smallest values and n2 the number of weights. ifault is set before
			 * each check, so an early return leaves the code of the failed check: 3 for too few
			 * weights, 1 for n or n1 below 3, 4 for bad censoring, 5 for a censored fraction above
			 * 0.8, 6 for a zero range. 2 means n > 5000 with results still produced.
			 */
			private static void runShapiroWilk(boolean[] init, double[] x, int n, int n1, int n2, double[] a,
					double[] w, double[] pw, int[] ifault) {

				final double z90 = 1.2816;

				final double z95 = 1.6449;

				final double z99 = 2.3263;

				pw[0] = 1.0;

				// A non-negative incoming W is only reset here and is recomputed later. A negative
				// W is kept as a supplied value.
				if (w[0] >= 0.0) {

					w[0] = 1.0;

				}

				double an = n;

				ifault[0] = 3;

				int nn2 = n / 2;

				if (n2 < nn2)
					return;

				ifault[0] = 1;

				if (n < 3)
					return;

				// calculates the coefficients of the test
				if (!init[0]) {

					if (n == 3) {

						a[1] = 0.70711;

					} else {

						double an25 = an + 0.25;

						double ssumpc = 0.0;

						// m_i = inverse normal of (i - 0.375)/(n + 0.25) for the lower half; these
						// are negative. ssumpc is then doubled to cover both halves by symmetry.
						for (int i = 1; i <= n2; i++) {

							a[i] = normalQuantile((i - 0.375) / an25);

							ssumpc += a[i] * a[i];

						}

						ssumpc *= 2.0;

						double gamma = Math.sqrt(ssumpc);

						double rn = 1.0 / Math.sqrt(an);

						// xx replaces the first weight: a polynomial in 1/sqrt(n) minus
						// a[1]/gamma.
						double xx = poly(FIRST_WEIGHT_COEFFS, 6, rn) - a[1] / gamma;

						int first;

						double yy;

						// corrects the extreme coefficients and normalizes the others
						if (n > 5) {

							first = 3;

							double xx2 = -a[2] / gamma + poly(SECOND_WEIGHT_COEFFS, 6, rn);

							// yy rescales the remaining weights so that, once the one or two
							// replaced extreme weights are counted, the full weight vector keeps
							// unit length.
							yy = Math.sqrt((ssumpc - 2.0 * a[1] * a[1] - 2.0 * a[2] * a[2])
									/ (1.0 - 2.0 * xx * xx - 2.0 * xx2 * xx2));

							a[1] = xx;

							a[2] = xx2;

						} else {

							first = 2;

							yy = Math.sqrt((ssumpc - 2.0 * a[1] * a[1]) / (1.0 - 2.0 * xx * xx));

							a[1] = xx;

						}

						// Negating the rescaled m_i makes these weights positive.
						for (int i = first; i <= nn2; i++) {

							a[i] = -a[i] / yy;

						}

					}

					// A caller passing init[0] already true reuses the weights in a.
					init[0] = true;

				}

				if (n1 < 3)
					return;

				int ncens = n - n1;

				ifault[0] = 4;

				if (ncens < 0 || (ncens > 0 && n < 20))
					return;

				ifault[0] = 5;

				double delta = ncens / an;

				if (delta > 0.8)
					return;

				double w1;

				// a negative W means that it is given and only its significance is needed
				if (w[0] < 0.0) {

					w1 = 1.0 + w[0];

					ifault[0] = 0;

				} else {

					ifault[0] = 6;

					// Data are divided by the range of the uncensored values, the last minus the
					// first since x is sorted.
					double range = x[n1] - x[1];

					if (range < SMALL)
						return;

					ifault[0] = 7;

					double sx = x[1] / range;

					double sa = -a[1];

					int j = n - 1;

					// j runs as the mirror index n + 1 - i. Each value's weight is sign(i - j) *
					// a[min(i, j)], and it is 0 at the middle of an odd sample. For n = 5 the
					// weights are -a1, -a2, 0, a2, a1.
					for (int i = 2; i <= n1; i++) {

						sx += x[i] / range;

						if (i != j) {

							sa += copySign(1, i - j) * a[Math.min(i, j)];

						}

						j--;

					}

					ifault[0] = 0;

					if (n > 5000)
						ifault[0] = 2;

					sa /= n1;

					sx /= n1;

					double ssa = 0.0;

					double ssx = 0.0;

					double sax = 0.0;

					// Second pass: centered sums of squares and the cross product of weights and
					// scaled data.
					j = n;

					for (int i = 1; i <= n1; i++) {

						double asa;

						if (i != j) {

							asa = copySign(1, i - j) * a[Math.min(i, j)] - sa;

						} else {

							asa = -sa;

						}

						double xsx = x[i] / range - sx;

						ssa += asa * asa;

						ssx += xsx * xsx;

						sax += asa * xsx;

						j--;

					}

					double ssassx = Math.sqrt(ssa * ssx);

					// This equals 1 - r*r, where r is the correlation of weights and data, so W =
					// r*r below.
					w1 = (ssassx - sax) * (ssassx + sax) / (ssa * ssx);

				}

				w[0] = 1.0 - w1;

				if (n == 3) {

					// For n = 3 the p-value comes directly from an arcsine of sqrt(W).
					pw[0] = PI6 * (StrictMath.asin(Math.sqrt(w[0])) - STQR);

					return;

				}

				// The p-value comes from a normal approximation to ln(1 - W), with mean m1 and
				// standard deviation s1 set by the sample size.
				double y = StrictMath.log(w1);

				double xx = StrictMath.log(an);

				double m1;

				double s1;

				if (n <= 11) {

					double gamma = poly(GAMMA_COEFFS, 2, an);

					if (y >= gamma) {

						pw[0] = SMALL;

						return;

					}

					// For n <= 11, y becomes -ln(gamma - y); y at or above gamma has already
					// returned with p = SMALL.
					y = -StrictMath.log(gamma - y);

					m1 = poly(SMALL_MEAN_COEFFS, 4, an);

					s1 = StrictMath.exp(poly(SMALL_SD_COEFFS, 4, an));

				} else {

					m1 = poly(LARGE_MEAN_COEFFS, 4, xx);

					s1 = StrictMath.exp(poly(LARGE_SD_COEFFS, 3, xx));

				}

				// correction for censored data
				if (ncens > 0) {

					// The censoring correction shifts m1 and scales s1 by amounts built from the
					// fraction censored.
					double ld = -StrictMath.log(delta);

					double bf = 1.0 + xx * 0.8378;

					double z90f = z90 + bf * StrictMath.pow(poly(Z90_COEFFS, 2, StrictMath.pow(0.556, xx)), ld);

					double z95f = z95 + bf * StrictMath.pow(poly(Z95_COEFFS, 2, StrictMath.pow(0.622, xx)), ld);

					double z99f = z99 + bf * StrictMath.pow(poly(Z99_COEFFS, 2, xx), ld);

					double zfm = (z90f + z95f + z99f) / 3.0;

					double zsd = (z90 * (z90f - zfm) + z95 * (z95f - zfm) + z99 * (z99f - zfm)) / 0.56268;

					m1 += (zfm - zsd * 1.7509) * s1;

					s1 *= zsd;

				}

				// The p-value is the upper tail of the standardized value.
				pw[0] = normalCdf((y - m1) / s1, true);

			}

			/**
			 * Returns the magnitude of i with the sign of sign; a sign of 0 counts as positive.
			 * Callers use it only when i - j is non-zero.
			 */
			private static int copySign(int i, int sign) {
				int abs = Math.abs(i);
				return sign < 0 ? -abs : abs;

			}

		}
		
		/**
		 * Orders nulls before all values, two nulls being equal. Other values are compared by the
		 * doubles from ValuesCalculator.getDouble, with Double.compare semantics.
		 */
		private static final class NumberComparator implements Comparator<Object>{

			@Override
			public int compare(Object first, Object second) {
				if (first == null || second == null) {
					return first == null ? (second == null ? 0 : -1) : 1;
				}
				try {
					return Double.compare(ValuesCalculator.getDouble(first), 
						ValuesCalculator.getDouble(second));
				} catch (DataFormatException e) {
					// A DataFormatException is wrapped, since compare cannot throw a checked
					// exception. min and max unwrap it from the cause.
					throw new IllegalArgumentException(e);
				}
			}			
		}		

}
