/*
 * Extends the histogram capability chart with an info text that lists process performance and
 * capability indices computed by CpkValuesCalculator. It also lists defect rates, Z values,
 * summary statistics and the sample count. The text takes the data model, the lsl and usl limits,
 * and a target value used for Cpm and Z target.
 */
package lt.selmera.chart.spc;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.spc.math.CpkValuesCalculator;

/**
 * Process capability chart: a histogram whose info marker lists
 * capability and performance indices (Cp, Cpk, Pp, Ppk, ...).
 */

public class CpkChart extends HistogramChart {
	protected CpkValuesCalculator cpkCalc;
	/**
	 * Target used by the Cpm and Z target rows; setT rebuilds the chart with the new value.
	 */
	protected Double target = 0D;
	/**
	 * Created on the first info-text build with pattern "#.####", so 1.333333 prints as "1.3333";
	 * buildText relies on it already being set.
	 */
	protected NumberFormat nf;
	
	public CpkChart(ChartDataModel dataModel, int bins, Double lsl, Double usl, Double target) throws DataFormatException {
		super(dataModel, bins, lsl, usl);
		this.target = target;
		setDataModel(dataModel);
	}
	
	public void setChartData(ChartDataModel dataModel, int bins, Double lsl, Double usl, Double target) throws DataFormatException {
		// Stored before the histogram arguments are passed on, so the target is in place when the
		// data change.
		this.target = target;
		setChartData(dataModel, bins, lsl, usl);
	}
	
	@Override
	protected String getInfoMarkerText(double mean, double stdDev) throws DataFormatException{
		boolean justDoIt = DataFormatException.debugMode;
		if (this.cpkCalc == null) {
			this.cpkCalc = new CpkValuesCalculator();
		}
		
		if (nf == null) {
			nf = new DecimalFormat("#.####");
		}
		
		// Rows are appended in a fixed order, one per line; any index the calculator returns as
		// null is left out entirely.
		String ret = "";
		//Process Performance:
		ret += buildText("Pp", cpkCalc.getPP(dataModel, lsl, usl));
		ret += buildText("Ppu", cpkCalc.getPPU(dataModel, usl));
		ret += buildText("Ppl", cpkCalc.getPPL(dataModel, lsl));
		ret += buildText("Ppk", cpkCalc.getPPK(dataModel, lsl, usl));
		
		//Potential Capability:
		ret += buildText("Cp", cpkCalc.getCP(dataModel, lsl, usl));
		ret += buildText("Cpu", cpkCalc.getCPU(dataModel, usl));
		ret += buildText("Cpl", cpkCalc.getCPL(dataModel, lsl));
		ret += buildText("Cpk", cpkCalc.getCPK(dataModel, lsl, usl));
		
		ret += buildText("Cpm", cpkCalc.getCPM(dataModel, lsl, usl, target));

		//DPM stuff
		ret += buildText("ActualDPM", cpkCalc.getActualDPM(dataModel, lsl, usl));
		ret += buildText("Defects", cpkCalc.getDefectsPercent(dataModel, lsl, usl), "%");
		
		ret += buildText("Estimated DPM", cpkCalc.getDPM(dataModel, lsl, usl));
		ret += buildText("Estimated Defects", cpkCalc.getDPMPercent(dataModel, lsl, usl), "%");
		ret += buildText("Z bench", cpkCalc.getZBench(dataModel, lsl, usl));
		ret += buildText("Z target", cpkCalc.getZTarget(dataModel, lsl, usl, target));
		ret += buildText("Sigma Capability", cpkCalc.getSigmaCapability(dataModel, lsl, usl));

		ret += buildText("mean", mean);
		ret += buildText("stdDev", stdDev);
		
		ret += buildText("min", cpkCalc.getMin(dataModel));
		ret += buildText("max", cpkCalc.getMax(dataModel));
		ret += buildText("mode", cpkCalc.getMode(dataModel));
		ret += buildText("median", cpkCalc.getMedian(dataModel));
		
		// The count line is last and has no trailing newline.
		ret += "N = " + nf.format(cpkCalc.getCount(dataModel)) + "";
		
		if(justDoIt){
			AbstractChartObject.instanceCount ++;
		}
		return ret;
	}

	/**
	 * Formats one "name = value" line, or returns an empty string for a null value so the row
	 * disappears.
	 */
	protected String buildText(String descr, Double value){
		if(value != null){
			return descr + " = " + nf.format(value) + "\n";
		}
		return "";
	}
	
	/**
	 * Same as the two-argument form, with a unit suffix such as "%" written right after the
	 * number.
	 */
	protected String buildText(String descr, Double value, String afterValueStr){
		if(value != null){
			return descr + " = " + nf.format(value) + afterValueStr + "\n";
		}
		return "";
	}
	
	public Double getT() {
		return target;
	}
	
	public void setT(Double target) throws DataFormatException {
		this.target = target;
		updateChart();
	}
}
