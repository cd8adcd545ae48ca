package lt.selmera.chart.models;

/**
 * Type of the data model addressing. Data model can be an array or a matrix.
 *
 */
public enum DataModelDimensions {

	/**
	 * Array means two dimensional data model. The addressing can be done trough
	 * addressing a row and a column intersection point.
	 */
	ARRAY,

	/**
	 * Each point of a column holds an array or a collection of values.
	 */
	MATRIX;

}
