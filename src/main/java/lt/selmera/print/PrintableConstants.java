package lt.selmera.print;

/**
 * The list of constants used by classes that implement
 * java.awt.print.Printable
 */
public interface PrintableConstants {
	// Scaling types
	public static final int SCALING_FACTOR_SPECIFIED = 100, SCALING_FIT_TO_PAGES = 101;
	// Element alignment
	public static final int ALIGNMENT_CENTER = 200, ALIGNMENT_TOP = 201,
			ALIGNMENT_BOTTOM = 202, ALIGNMENT_LEFT = 203, ALIGNMENT_RIGHT = 205;
}
