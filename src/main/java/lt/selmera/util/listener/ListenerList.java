package lt.selmera.util.listener;

/** Interface for handling listener lists. */
public interface ListenerList<E>
{
	/** Adds a listener to the ListenerList */
	public void addListener(E listener);
	
	/** Removes a listener from the ListenerList */
	public void removeListener(E listener);
	
	/** Gets array of all the listeners */
	public E[] getListeners();
}
