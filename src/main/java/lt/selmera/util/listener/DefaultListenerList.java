/*
 * Keeps listeners in an insertion-ordered list with strong references and returns them newest
 * first, as an array typed to the listener class. The constructor takes that class from its array
 * argument, because the erased E cannot supply it at run time.
 */
package lt.selmera.util.listener;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;

/** Listener list that holds strong references to its listeners. */
public class DefaultListenerList<E> implements ListenerList<E>, Serializable
{
	private static final long serialVersionUID = 5284225816236529491L;
	
	/**
	 * Kept in insertion order; duplicates are kept, so a listener added twice is returned twice.
	 */
	private ArrayList<E> elements;
	private Class<?> componentType;
	public static boolean iterating;
	
	/**
	 * The component type of the given array determines the listener class;
	 * the array's elements are added as listeners.
	 * */
	public DefaultListenerList(E[]listeners)
	{
		// A null array gives no component type, but an empty array is accepted and starts an empty
		// list.
		if (listeners == null)
			throw new IllegalArgumentException("ListenerList can't determine Listener class");
		
		// for preserving listener type we also need ListenerList construction by array
		this.componentType = listeners.getClass().getComponentType();
		this.elements = new ArrayList<E>();
		Collections.addAll(elements, listeners);
	}
	
	/** Adds a listener to the ListenerList */
	public final synchronized void addListener(E listener)
	{
		elements.add(listener);
	}
	
	/** Removes a listener from the ListenerList */
	public final synchronized void removeListener(E listener)
	{
		// Removes only the first entry that is equal by equals, so one copy of a duplicate stays.
		elements.remove(listener);
	}
	
	/** Gets array of all the listeners, the last added first */
	public final synchronized E[] getListeners()
	{
		Object[]unsorted;
		Object[]sorted;
		unsorted = new Object[elements.size()];
		int i = 0;
		// Walks from the end, so adding A, B and C in that order yields [C, B, A].
		for (int index = elements.size()-1; index >= 0; index--)
		{
			unsorted[i++] = elements.get(index);
		}
		// Creating the array through componentType gives it that runtime type, so the unchecked
		// cast to E[] gives callers a real listener array.
		sorted = (Object[]) Array.newInstance(componentType, i);
		System.arraycopy(unsorted, 0, sorted, 0, i);
		return (E[]) sorted;
	}
	
	public final synchronized void removeAllListeners()
	{
		elements.clear();
	}
}
