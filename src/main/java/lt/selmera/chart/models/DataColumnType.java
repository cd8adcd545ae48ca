package lt.selmera.chart.models;

/**
 * Data column definition for array data model. Usualy used in bar chart.
 * Bar width must be low enough to display all bars in a section or key.
 *
 */
public enum DataColumnType {
	/**
	 * Usualy means a String value or category name. Array of strings is the
	 * most common way of definition of values row name. x in a plot. Also this
	 * column order must be the first column so it can be a string or a number.
	 */
	KEY,
	/**
	 * Usually means a value row values. y in a plot.
	 */
	VALUE,

	/**
	 * Usualy a symmetric values, or a bottom of a stock part. Inflation rate
	 * lower bar or net profit top error bar value. This column should contain
	 * collections of 2 values [-,+].
	 */
	EXTENT,
	/**
	 * Usualy is stock top value. The top value of error bar.
	 */
	EXTRA,
	/**
	 * Usualy is a third part of a stock.
	 */
	EXTRA2,
	/**
	 * Usually is a forth part of a stock.
	 */
	EXTRA3,
	
	/**
	 * Custom bar widths in percentages.
	 */
	BAR_WIDTH,
	
	/**
	 * Custom bar labels
	 */
	LABEL,
	
	/**
	 * Use pie part explosion.
	 */
	PIE_EXPLODE,
	
	/**
	 * Pie slice vertical shift in pix.
	 */
	PIE_HEIGHT,

	/**
	 * Format numbers in popups.
	 */
	NUMBER_FORMAT,
	
	/**
	 * String color will be recognized. Default color can be used.
	 */
	STYLE,
	
	/**
	 * Date format can be used from this type.
	 */
	DATE_FORMAT,
	
	HINT,
	
	/**
	 * Groups can be changed visually, used in line and bar charts.
	 */
	GROUP_NAME,
	
	LABEL_IMAGE,
	;
	
	public static boolean breakLoops = false;

}
