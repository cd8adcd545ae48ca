/*
 * Lists the SPC control chart kinds as plain constants with no fields or behaviour.
 */
package lt.selmera.chart.spc;

/**
 * Types of SPC control charts.
 */

public enum ControlChartType {
	/**
	 * Fraction (proportion) of defective items.
	 */
	P, 
	
	/**
	 * Number of defective items.
	 */
	NP,
	
	/**
	 * Number of defects in a sample.
	 */
	C,
	
	X,
	
	Range,
	/**
	 * Number of defects per unit.
	 */
	U,
	
	MovingRange,
	/**
	 * used with sdev
	 */
	Sigma,
	
	Individuals
}
