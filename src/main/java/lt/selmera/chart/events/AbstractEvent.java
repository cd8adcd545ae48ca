/*
 * Common contract for chart events: each reports its kind as an enum constant.
 */
package lt.selmera.chart.events;

public interface AbstractEvent {
	Enum<?> getType();
}
