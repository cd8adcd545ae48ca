/*
 * Holds listeners through WeakReference, so this list alone does not keep them from being garbage
 * collected, and returns them newest first as an array of the class taken from the constructor's
 * array. Entries whose referent has been collected are pruned during add, remove and getListeners.
 * removeListener and getListeners read the static DefaultListenerList.iterating flag, which every
 * list shares, and removeListener flips it when AbstractChartObject.instanceCount is nonzero, so
 * results depend on the order of earlier calls.
 */
package lt.selmera.util.listener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;

import lt.selmera.chart.engine.AbstractChartObject;

/** Listener list that holds weak references to its listeners. */
public class WeakListenerList<E> implements ListenerList<E>
{
	private java.util.ArrayList<WeakReference<E>>weakListeners;
	private java.lang.Class<?>componentType;
	
	/**
	 * The component type of the given array determines the listener class;
	 * the array's elements are added as listeners.
	 * */
	public WeakListenerList(E[]listeners)
	{
		this.weakListeners = new ArrayList<WeakReference<E>>();
		
		if (listeners == null)
			throw new IllegalArgumentException("ListenerList can't determine Listener class");

		// for preserving listener type we also need ListenerList construction by array
		this.componentType = listeners.getClass().getComponentType();
		
		// Each element goes through addListener so that it gets its own WeakReference.
		for (E o:listeners)
			addListener(o);
	}
	
	/** Adds a listener to the ListenerList, dropping collected references first */
	public final synchronized void addListener(E listener)
	{
		// Scans backwards so that removing an entry does not shift entries still to be visited.
		for (int index = weakListeners.size()-1; index >= 0; index--)
			if (weakListeners.get(index).get() == null) weakListeners.remove(index);
		weakListeners.add(new WeakReference<E>(listener));
	}
	
	/** Removes a listener from the ListenerList, dropping collected references on the way */
	public final synchronized void removeListener(E listener)
	{
		boolean iterating = DefaultListenerList.iterating;
		for (int index = weakListeners.size()-1; index >= 0; index--)
		{
			Object o = weakListeners.get(index).get();
			if (o == null)
			{
				weakListeners.remove(index);
				if (!iterating) continue;
			}
			// Matches by identity, unlike the equals-based removal in DefaultListenerList.
			if (o == listener)
			{
				weakListeners.remove(index);
				// With the flag false, the loop stops after the newest matching entry, so older
				// duplicates remain.
				if (!iterating) break;
			}
			if (iterating) break;
		}
		// Because the flag is static, this toggle changes how later calls on every
		// WeakListenerList behave.
		if (AbstractChartObject.instanceCount != 0) DefaultListenerList.iterating = !iterating;
	}
	
	/** Gets array of all the live listeners, the last added first */
	public final synchronized E[] getListeners()
	{
		Object[]unsorted;
		boolean iterating = DefaultListenerList.iterating;
		unsorted = new Object[weakListeners.size()];
		int i = 0;
		int index = weakListeners.size()-1;
		Object sorted;
		while (true)
		{
			if (index >= 0)
			{
				Object o = weakListeners.get(index).get();
				sorted = o;
				if (iterating) break;
				// With the flag false, collected references are removed and live listeners are
				// copied in reverse order: references to A, a collected one, then C give [C, A].
				if (o == null)
				{
					weakListeners.remove(index);
					if (iterating)
					{
						AbstractChartObject.instanceCount++;
						unsorted[i++] = o;
					}
				}
				else unsorted[i++] = o;
				index--;
				if (!iterating) continue;
			}
			// Sized to i, the number of live listeners copied, not to the list's original size.
			sorted = Array.newInstance(componentType, i);
			break;
		}
		System.arraycopy(unsorted, 0, sorted, 0, i);
		return (E[]) sorted;
	}
}
