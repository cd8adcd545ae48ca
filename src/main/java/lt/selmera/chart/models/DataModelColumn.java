/*
 * Holds override values for one column with a single default fallback: array lookups use a map
 * keyed by point index and matrix lookups a nested map keyed by point and sub-index, so setting
 * (2, 1) leaves (2, 0) at the default.
 */
package lt.selmera.chart.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Column that can be flexibly managed in data model.
 *
 */
public class DataModelColumn implements Serializable {

	protected Object defaultValue = null;
	protected HashMap<Integer, Object> constantValues = new HashMap<>();
	protected HashMap<Integer, HashMap<Integer, Object>> matrixValues = new HashMap<>();
	
	public DataModelColumn() {
	}

	public DataModelColumn(Object defaultValue) {
		this.defaultValue = defaultValue; 
	}

	public Object getValue(int intPos, ArrayDataModel model) {
		// Presence is checked by key, so a point explicitly set to null returns null rather than
		// the default.
		if (constantValues.containsKey(intPos)) { 
			return constantValues.get(intPos);
		} else { 
			return defaultValue;
		}
	}

	public Object getValue(int intPos, int intVal, MatrixDataModel model) {
		if (matrixValues.containsKey(intPos) && matrixValues.get(intPos).containsKey(intVal)) {
			return matrixValues.get(intPos).get(intVal);
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * The inner map for a point is created on its first write.
	 */
	public void setValue(int intPos, int intVal, Object value) {
		if (matrixValues.containsKey(intPos)) {
			matrixValues.get(intPos).put(intVal, value);
		} else {
			HashMap h = new HashMap();
			h.put(intVal, value);
			matrixValues.put(intPos, h);
		}
	}
	
	public void setValue(int intPos, Object value) {
		constantValues.put(intPos, value);
	}

}
