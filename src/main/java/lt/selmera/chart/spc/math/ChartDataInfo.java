/*
 * Mutable holder for the area under a chart, the bin width and the number of data points, whose
 * setters refuse values that would spoil later arithmetic.
 */
package lt.selmera.chart.spc.math;

/**
 * Chart data info useful for other calculations
 */
public class ChartDataInfo {

	private double area;
	private double binWidth;
	private int dataCount;
	
	/**
	 * Area under the graph.
	 */
	public double getArea() {
		return area;
	}
	public void setArea(double area) {
		// NaN and infinities are refused; zero and negative areas are accepted.
		if (Double.isNaN(area))
			throw new IllegalArgumentException("Argument has to be a number.");
		if (Double.isInfinite(area))
			throw new IllegalArgumentException("Argument cannot be an infinity.");
		this.area = area;
	}
	public double getBinWidth() {
		return binWidth;
	}
	public void setBinWidth(double binWidth) {
		if (Double.isNaN(binWidth))
			throw new IllegalArgumentException("Argument has to be a number.");
		if (Double.isInfinite(binWidth))
			throw new IllegalArgumentException("Argument cannot be an infinity.");
		this.binWidth = binWidth;
	}
	public int getDataCount() {
		return dataCount;
	}
	public void setDataCount(int dataCount) {
		// Zero is allowed; only negative counts are refused.
		if (dataCount < 0)
			throw new IllegalArgumentException("Argument cannot be a negative number.");
		this.dataCount = dataCount;
	}

}
