/*
 * Abstract base holding the Key that identifies a stored style value.
 */
package lt.selmera.chart.style;

import java.io.Serializable;

public abstract class Entry implements Serializable {
	
	protected Key key;
	
	public Entry(Key key){
		this.key = key;
	}
	
	public Key getKey(){
		return key;
	}

}
