/*
 * Checked exception for rejected parameter values, so callers must declare or catch it.
 */
package lt.selmera.chart.exception;

public class InvalidParameterException extends Exception {

	private static final long serialVersionUID = -8802688707328655393L;
	public static int count;

	public InvalidParameterException() {

	}

	public InvalidParameterException(String message) {
		super(message);
	}
}
