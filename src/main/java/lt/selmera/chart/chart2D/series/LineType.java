/*
 * The two ways a line can join points: straight or stepped.
 */
package lt.selmera.chart.chart2D.series;

public enum LineType { 
	STRAIGHT, 
	STEPPED 
}
