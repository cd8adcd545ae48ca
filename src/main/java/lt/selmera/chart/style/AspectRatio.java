/*
 * Three aspect ratio choices, declared as constants with no behavior.
 */
package lt.selmera.chart.style;

public enum AspectRatio {
	NONE,
	AUTO,
	INVERSE_GOLD;

}
