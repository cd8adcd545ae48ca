/*
 * Presents an AxisMapperRange, which holds fractional minimum and maximum values, as a Swing
 * BoundedRangeModel over integers. Each fraction f is scaled to minimum + round(span * f), and
 * setters divide by span to go back. Value and extent are never stored here; they are always read
 * from and written to the range. The adapter subscribes to the range only while it has change
 * listeners, and it turns every range callback into a ChangeEvent.
 */
package lt.selmera.chart.swing;

import java.io.Serializable;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.AxisMapperRangeListener;

public class BoundedRangeModelAdapter implements BoundedRangeModel, AxisMapperRangeListener, Serializable {

	/**
	 * The wrapped range owns the real value and extent; this model only converts them.
	 */
	protected final AxisMapperRange range;
	/**
	 * Integer origin of the scale; fraction 0 maps to this value.
	 */
	private int minimum = 0;
	/**
	 * Integer width of the scale; fraction 1 maps to minimum + span.
	 */
	private int span = 1000;

	private int listenerCount;

	protected transient ChangeEvent changeEvent = null;
	protected final EventListenerList listenerList = new EventListenerList();

	/**
	 * No range listener is registered here; that happens on the first addChangeListener.
	 */
	public BoundedRangeModelAdapter(AxisMapperRange range) {
		this.range = range;
	}

	@Override
	public int getValue() {
		double value = range.getMinimum().doubleValue();
		// Example: range minimum 0.25, span 1000 and minimum 0 give round(250.0) + 0 = 250.
		return (int) Math.round(span * value) + minimum;
	}

	@Override
	public int getExtent() {
		double value = range.getMaximum().doubleValue() - range.getMinimum().doubleValue();
		// Example: a range from 0.25 to 0.75 with span 1000 gives round(0.5 * 1000) = 500.
		return (int) Math.round(span * value);
	}

	@Override
	public int getMinimum() {
		return minimum;
	}

	@Override
	public int getMaximum() {
		return minimum + span;
	}

	@Override
	public void setValue(int value) {
		// This is the inverse of getValue: with minimum 0 and span 1000, a value of 250 becomes
		// 0.25.
		double d = (value - minimum) / (double) span;

		range.setMinimum(d);
	}

	@Override
	public void setExtent(int extent) {
		// Extent is converted on its own, without the minimum offset; 500 over a span of 1000
		// gives 0.5.
		double d = extent / (double) span;

		range.setExtent(d);
	}

	@Override
	public void setMinimum(int minimum) {
		// Moves the origin and keeps the current span.
		setBounds(minimum, minimum + span);
		fireStateChanged();
	}

	@Override
	public void setMaximum(int maximum) {
		setBounds(minimum, maximum);
		fireStateChanged();
	}

	protected void setBounds(int min, int max) {
		minimum = min;
		// A max below min clamps the span to 0 instead of letting it go negative.
		span = Math.max(0, max - min);
	}

	@Override
	public void setValueIsAdjusting(boolean adj) {
		range.setIsAdjusting(adj);
	}

	@Override
	public boolean getValueIsAdjusting() {
		return range.isAdjusting();
	}

	@Override
	public void setRangeProperties(int va, int ext, int min, int max, boolean adj) {
		// These fractions use the new span, because setBounds runs before them.
		setBounds(min, max);

		double doubleValue = (va - min) / (double) span;
		double doubleExtent = ext / (double) span;

		// Adjusting is turned on before the range changes and turned off only after it, so the new
		// range is already in place when adjusting ends.
		if (adj)
			range.setIsAdjusting(adj);

		range.setRange(doubleValue, doubleValue + doubleExtent);

		if (!adj) {
			range.setIsAdjusting(adj);
		}
	}

	@Override
	public void addChangeListener(ChangeListener l) {
		// the range is observed only while this model has listeners
		if (listenerCount++ == 0) {
			range.addListener(this);
		}
		listenerList.add(ChangeListener.class, l);
	}

	@Override
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
		// Assumes each removal matches an earlier add, because the count is decremented whether or
		// not l was registered.
		if (--listenerCount == 0) {
			range.removeListener(this);
		}
	}

	protected void fireStateChanged() {
		boolean rootNotify;

		rootNotify = lt.selmera.chart.swing.JChartPanel.flipFlag;

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// One ChangeEvent is created on first use and then reused for every later
				// notification.
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}

			if (rootNotify)
				break;
		}
	}

	/**
	 * All three range callbacks go through fireStateChanged, so Swing listeners re-read value and
	 * extent from the range.
	 */
	@Override
	public void rangeShifted(AxisMapperRange range) {
		fireStateChanged();
	}

	@Override
	public void rangeChanged(AxisMapperRange range) {
		fireStateChanged();
	}

	@Override
	public void rangeAdjusting(AxisMapperRange range) {
		fireStateChanged();
	}
}
