/*
 * Supplies a tracer label for a horizontal pixel position on a chart.
 */
package lt.selmera.chart.view;

public interface ChartTracerLabelProvider {
	String getTracerLabelAt(int pixelX);
}
