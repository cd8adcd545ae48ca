/*
 * Callback that receives chart events; implementations react to each event passed to fireEvent.
 */
package lt.selmera.chart.events;

public interface ChartEventListener {
	void fireEvent(AbstractEvent event);
}
