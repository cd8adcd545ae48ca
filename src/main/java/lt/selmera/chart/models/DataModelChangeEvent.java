package lt.selmera.chart.models;

public class DataModelChangeEvent {

	public static enum DataModelEvent {
		ADDED, DELETED, CHANGED
	}
	
	protected DataModel source;
	protected final DataModelEvent action;
	protected Object[] olddValues = null;
	
	public DataModelChangeEvent(DataModel source) {
		this(source, null);
	}
	
	public DataModelChangeEvent(DataModel source, DataModelEvent action) {
		this(source, action, null);
	}
	
	public DataModelChangeEvent(DataModel source, DataModelEvent action, Object[] olddValues) {
		this.source = source;
		this.action = action;
		this.olddValues = olddValues;
	}

	/**
	 * Action that was performed on a data model.
	 */
	public DataModelEvent getAction() {
		return action;
	}
	
	/**
	 * Data model that was modified.
	 */
	public DataModel getSource() {
		return source;
	}
	
	/**
	 * Old values from the point.
	 */
	public Object[] getOldValues() {
		return olddValues;
	}
	
	
}
