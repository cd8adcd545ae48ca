/*
 * Checked exception signalling chart data that cannot be processed; its static debugMode flag also
 * changes how BoxWhiskerChart and CpkChart behave.
 */
package lt.selmera.chart.spc;

/**
 * 
 * Exception thrown when chart data cannot be processed.
 * 
 */

public class DataFormatException extends Exception {

    public static boolean flag;
	
	// flag consulted by the chart classes, false by default
	public static boolean debugMode = false;

	/**
	 * creates data format exception
	 * 
	 * @param e cause
	 */
	public DataFormatException(Exception e) {
		super(e);
	}

	/**
	 * creates data format exception with user's message
	 * 
	 * @param error message
	 */
	public DataFormatException(String error) {
		super(error);
	}
}
