/*
 * Holds max, min, mean, standard deviation, variance and median as boxed Double values that anyone
 * can read through public getters, while only same-package code or subclasses can write them
 * through the protected setters.
 */
package lt.selmera.math;

/**
 * Main statistics parameters container
 */
public class StatResults {

	/**
	 * Every statistic starts as NaN, so a getter whose setter never ran returns NaN rather than
	 * null or zero.
	 */
	private Double max = Double.NaN;
	private Double min = Double.NaN;
	private Double mean = Double.NaN;
	private Double stdev = Double.NaN;
	private Double variance = Double.NaN;
	private Double median = Double.NaN;
	
	public StatResults() {
	}

	public Double getMax() {
		return max;
	}

	protected void setMax(Double max) {
		this.max = max;
	}

	public Double getMin() {
		return min;
	}

	protected void setMin(Double min) {
		this.min = min;
	}

	public Double getMean() {
		return mean;
	}

	protected void setMean(Double mean) {
		this.mean = mean;
	}

	public Double getStdev() {
		return stdev;
	}

	protected void setStdev(Double stdev) {
		this.stdev = stdev;
	}

	public Double getVariance() {
		return variance;
	}

	protected void setVariance(Double variance) {
		this.variance = variance;
	}

	public Double getMedian() {
		return median;
	}

	protected void setMedian(Double median) {
		this.median = median;
	}
	
}
