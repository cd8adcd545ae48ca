package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.List;

/**
 * Value on the dimension of unit in binning process. It knows
 * its start, center and end.
 */
public class BinCenter {
	
	private double from;
	private double to;
	private double center;
	int count = 0;
	Double lastValue = null;
	long firstIndex = 0;
	long lastIndex = 0;
	List<Double> values = new ArrayList<Double>();
	
	public double getFrom() {
		return from;
	}
	
	public void setFrom(double from) {
		this.from = from;
		
	}
	
	public double getTo() {
		return to;
	}
	
	public void setTo(double to) {
		this.to = to;
	}

	public double getCenter() {
		return center;
	}

	public void setCenter(double center) {
		this.center = center;
	}

}
