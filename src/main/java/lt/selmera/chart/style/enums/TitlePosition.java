/*
 * Style values for where a title sits: inline or below.
 */
package lt.selmera.chart.style.enums;

public enum TitlePosition implements StyleObject{
	INLINE, BELOW
}
