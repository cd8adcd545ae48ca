package lt.selmera.chart.models;

/**
 * Dimensions of a matrix.
 */
public enum MatrixDimensions {

	ROWS
	, COLUMNS
}
