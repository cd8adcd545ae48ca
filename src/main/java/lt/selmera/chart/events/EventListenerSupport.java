/*
 * Registration contract for objects that keep a collection of ChartEventListener instances.
 */
package lt.selmera.chart.events;

public interface EventListenerSupport {

	void addListener(final ChartEventListener listener);

	void removeListener(final ChartEventListener listener);

	void removeAllListeners();
}
