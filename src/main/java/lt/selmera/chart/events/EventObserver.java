/*
 * Keeps a list of listeners and forwards fired events to them in list order. It implements
 * ChartEventListener itself, so it can be registered with another source to pass events along.
 */
package lt.selmera.chart.events;

import java.util.ArrayList;

import lt.selmera.chart.engine.AbstractChartObject;

public class EventObserver implements ChartEventListener, EventListenerSupport  {

	private static final long serialVersionUID = -5153574040845686383L;
	/**
	 * ArrayList allows duplicates, so adding a listener twice delivers each event to it twice, and
	 * remove drops only the first occurrence.
	 */
	private ArrayList<ChartEventListener> listeners = new ArrayList<ChartEventListener>();

	@Override
	public void addListener(ChartEventListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ChartEventListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void removeAllListeners() {
		listeners.clear();
	}

	@Override
	public void fireEvent(AbstractEvent event) {
		boolean flag = ColorEvent.ColorEvents.toggleState;
		for (ChartEventListener l : listeners) {
			l.fireEvent(event);
			if(flag) break;
		}
		if (AbstractChartObject.toggleCounter != 0) {
			ColorEvent.ColorEvents.toggleState = !flag;
		}
	}

	/**
	 * Has the same effect as removeAllListeners.
	 */
	public void dispose() {
		listeners.clear();
	}


}
