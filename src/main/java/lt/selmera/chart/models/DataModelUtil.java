/*
 * Static helpers that reshape, generate and transform chart data models. The two convert methods
 * turn row-oriented input into one column per value position, wrap the result in a ChartDataModel
 * and run DataModelValidator type checks column by column. Other helpers read or swap the
 * per-column lists in a model's data array directly, or go through getValueAt and setValueAt to
 * group, smooth, log-transform or rescale values in place. copy rebuilds a target from an
 * array-addressed source with its listeners suspended, then fires a single ADDED event.
 */
package lt.selmera.chart.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public abstract class DataModelUtil {

	/**
	 * Transposes rows into one list per column, taking the column count from the first row: rows
	 * [1,"a"] and [2,"b"] give [[1,2],["a","b"]]. A later row shorter than the first throws
	 * ArrayIndexOutOfBoundsException, extra values in a longer row are dropped, and a later row
	 * that is neither an array nor a collection fails the cast.
	 */
	public static ArrayList<?> convert(Collection<?> list) {
		if (list == null || list.isEmpty())
			throw new IllegalArgumentException(
					"The list can't be converted since it is 0 size.");

		ArrayList<?>[] arrays = null;

		Object first = list.iterator().next();
		if (first instanceof Object[]) {
			arrays = new ArrayList<?>[((Object[]) first).length];
		} else if (first instanceof Collection<?>) {
			arrays = new ArrayList<?>[((Collection<?>) first).size()];
		} else
			throw new IllegalArgumentException(
					"The nested objects in the collection are not arrays nor collections.");

		for (int i = 0; i < arrays.length; i++) {
			arrays[i] = new ArrayList<Object>();
		}

		for (Object o : list) {
			// Collections are turned into arrays so both row forms can be read by index.
			Object[] values = o instanceof Object[] ? (Object[]) o : ((Collection<?>) o).toArray();
			for (int i = 0; i < arrays.length; i++) {
				((ArrayList<Object>) arrays[i]).add(values[i]);
			}
		}

		ArrayList<ArrayList<?>> result = new ArrayList<ArrayList<?>>();
		result.addAll(Arrays.asList(arrays));

		// check the value types of every column
		DataModelValidator validator = new DataModelValidator(new ChartDataModel(result));
		// Column i is checked against the i-th DataColumnType constant, so the input column order
		// must follow the enum's declaration order.
		for (int i = 0; i < validator.model.getValuesInPoint(); i++) {
			validator.validateTypes(DataColumnType.values()[i]);
		}

		return result;
	}

	/**
	 * Exchanges the list references held in the two columns' data slots, so no values are copied
	 * and this method fires no change event.
	 */
	public static void swapDataColumns(DataColumnType c0, DataColumnType c1,
			AbstractDataModel m) {
		ArrayList<Object> data = m.data[c0.ordinal()];
		m.data[c0.ordinal()] = m.data[c1.ordinal()];
		m.data[c1.ordinal()] = data;
	}

	public static List<Object> getColumnData(DataColumnType type,
			AbstractDataModel m) {
		// Returns the model's own backing list, so changes made through it alter the model.
		return m.data[type.ordinal()];
	}

	/**
	 * With two or more populated columns, VALUE is summed per KEY: keys [a,b,a] with values
	 * [1,2,3] give a=4.0 (a Double sum) and b=2 (the first value stored unchanged). Otherwise each
	 * key maps to its occurrence count, so [a,b,a] gives a=2, b=1. Hashtable rejects nulls, so a
	 * null key or a null first value throws NullPointerException.
	 */
	public static Hashtable<Object, Number> getIndexedData(AbstractDataModel m) {
		if (m.countPopulatedColumns() >= 2) {
			DataColumnType type = DataColumnType.VALUE;
			Hashtable<Object, Number> table = new Hashtable<Object, Number>();
			for (int i = 0; i < m.getPointCount(); i++) {
				Object key = m.data[DataColumnType.KEY.ordinal()].get(i);

				Number n = table.get(key);
				if (n == null) {
					table.put(key, (Number)m.data[type.ordinal()].get(i));
				} else {
					table.put(key, n.doubleValue()
							+ ((Number)m.data[type.ordinal()].get(i)).doubleValue());
				}
			}
			return table;
		} else {
			Hashtable<Object, Number> table = new Hashtable<Object, Number>();
			for (Object o : m.data[DataColumnType.KEY.ordinal()]) {
				// Collections.frequency rescans the whole key list once per distinct key.
				if (table.get(o) == null) {
					table.put(o, (int) Collections.frequency(
							m.data[DataColumnType.KEY.ordinal()], o));
				}
			}
			return table;
		}
	}

	/**
	 * Adds one point per sequence value, written into every listed column. With start 0, step 0.5
	 * and count 3 the points are 0, 0.5 and 1.0. A zero step or a count of zero adds nothing,
	 * because the first comparison already fails. The bound is compared against the accumulated
	 * double, so rounding in repeated additions can add or drop the final point.
	 */
	public static void generateSequenceData(DataColumnType[] columns,
			double start, double step, int count, ChartDataModel model) {

		if (step < 0 && count < 0)
			throw new IllegalArgumentException(
					"Sequence step and sequence count cannot be negative values together");
		if (step >= 0) {
			for (double d = start; d < start + step * count; d += step) {
				Object[] obj = new Object[columns.length];
				for (int j = 0; j < obj.length; j++) {
					obj[j] = d;
				}
				model.add(columns, obj);
			}
		} else {
			// A negative step counts down: start 10, step -2, count 2 gives 10 and 8.
			for (double d = start; d > start + step * count; d += step) {
				Object[] obj = new Object[columns.length];
				for (int j = 0; j < obj.length; j++) {
					obj[j] = d;
				}
				model.add(columns, obj);
			}
		}
	}

	/**
	 * Transposes a row-major matrix using the first row's width: [[1,"a"],[2,"b"]] becomes
	 * [[1,2],["a","b"]]. Shorter later rows throw, longer ones are truncated.
	 */
	public static Object[][] convert(Object[][] matrix) {
		if (matrix == null || matrix.length == 0)
			throw new IllegalArgumentException(
					"The list can't be converted since it is 0 size.");

		Object[][] result = new Object[matrix[0].length][];
		for (int i = 0; i < result.length; i++) {
			result[i] = new Object[matrix.length];
		}

		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < result.length; j++) {
				result[j][i] = matrix[i][j];
			}
		}

		// check the value types of every column
		DataModelValidator validator = new DataModelValidator(new ChartDataModel(result));
		for (int i = 0; i < validator.model.getValuesInPoint(); i++) {
			validator.validateTypes(DataColumnType.values()[i]);
		}

		return result;
	}

	/**
	 * Smooths the KEY values in place with the weights 1-2-1, 2-3-2, 1-2-1, which sum to 15, so a
	 * constant field stays unchanged. All values are read into the padded buffer before any write,
	 * so already-smoothed cells never feed their neighbours. A null cell becomes NaN, and that NaN
	 * spreads to every result whose window covers it.
	 */
	public static void soften3x3(final MatrixDataModel model) {
		final int rowSize = model.getPointCount(MatrixDimensions.ROWS), colSize = model
				.getPointCount(MatrixDimensions.COLUMNS); 

		double[][] data = new double[rowSize + 2][colSize + 2];
		for (int i = 0; i < rowSize; i++) {
			for (int j = 0; j < colSize; j++) {
				Object o = model.getValueAt(DataColumnType.KEY, i, j);
				data[i + 1][j + 1] = o == null ? Double.NaN :  ((Number)o).doubleValue();
			}
			// Each row is padded left and right with its own edge value, so border cells are
			// averaged as if the edge repeated.
			data[i + 1][0] = data[i + 1][1];
			data[i + 1][colSize + 1] = data[i + 1][colSize];
		}
		// Copying the padded first and last rows outward also fills the four corners.
		System.arraycopy(data[1], 0, data[0], 0, colSize + 2);
		System.arraycopy(data[rowSize], 0, data[rowSize + 1], 0, colSize + 2);
		
		// Output cell (row j, column i) is centred on buffer cell [j+1][i+1].
		for (int i = 0; i < colSize; i++)
			for (int j = 0; j < rowSize; j++)
				model.setValueAt(DataColumnType.KEY, j, i,					
					(data[j][0 + i] * 1 + data[j + 1][0 + i] * 2 + data[j + 2][0 + i] * 1
						+ data[j][1 + i] * 2 + data[j + 1][1 + i] * 3 + data[j + 2][1 + i] * 2
						+ data[j][2 + i] * 1 + data[j + 1][2 + i] * 2 + data[j + 2][2 + i] * 1)
						/ 15d);
	}

	/**
	 * Same approach with a 5x5 window: its rows weigh 4, 9, 14, 9 and 4, for a total of 40. The
	 * border is padded two cells deep with the nearest edge value.
	 */
	public static void soften5x5(final MatrixDataModel model) {
		final int rowSize = model.getPointCount(MatrixDimensions.ROWS), colSize = model
				.getPointCount(MatrixDimensions.COLUMNS); 

		double[][] data = new double[rowSize + 4][colSize + 4];		
		for (int i = 0; i < rowSize; i++) {
			for (int j = 0; j < colSize; j++) {
				Object o = model.getValueAt(DataColumnType.KEY, i, j);
				data[i + 2][j + 2] = o == null ? Double.NaN :  ((Number)o).doubleValue();
			}
			// Both left pad cells take the first real value, and both right pad cells take the
			// last real value at colSize+1.
			data[i + 2][0] = data[i + 2][1] = data[i + 2][2];
			data[i + 2][colSize + 2] = data[i + 2][colSize + 3] = data[i + 2][colSize + 1];
		}
		System.arraycopy(data[2], 0, data[0], 0, colSize + 4);
		System.arraycopy(data[2], 0, data[1], 0, colSize + 4);
		System.arraycopy(data[rowSize + 1], 0, data[rowSize + 2], 0, colSize + 4);
		System.arraycopy(data[rowSize + 1], 0, data[rowSize + 3], 0, colSize + 4);
		
		for (int i = 0; i < colSize; i++)
			for (int j = 0; j < rowSize; j++)
				model.setValueAt(DataColumnType.KEY, j, i,					
					(data[j][0+i] * 0 + data[j + 1][0+i] * 1 + data[j + 2][0+i] * 2 + data[j + 3][0+i] * 1 + data[j + 4][0+i] * 0
							+ data[j][1+i] * 1 + data[j + 1][1+i] * 2 + data[j + 2][1+i] * 3 + data[j + 3][1+i] * 2 + data[j + 4][1+i] * 1
							+ data[j][2+i] * 2 + data[j + 1][2+i] * 3 + data[j + 2][2+i] * 4 + data[j + 3][2+i] * 3 + data[j + 4][2+i] * 2
							+ data[j][3+i] * 1 + data[j + 1][3+i] * 2 + data[j + 2][3+i] * 3 + data[j + 3][3+i] * 2 + data[j + 4][3+i] * 1
							+ data[j][4+i] * 0 + data[j + 1][4+i] * 1 + data[j + 2][4+i] * 2 + data[j + 3][4+i] * 1 + data[j + 4][4+i] * 0)
					/ 40d);
	}

	/**
	 * Replaces each value v with the natural log of (v + base), so base acts as an offset: base 1
	 * turns 0 into 0. Sums of 0 give -Infinity and negative sums give NaN. For array models the
	 * first DataColumnType constant is skipped, and a cell that fails, such as a non-number, is
	 * left unchanged. Matrix models transform only KEY, and a non-number there throws.
	 */
	public static void logBase(double base, DataModel model) {
		ArrayDataModel array = null;
		MatrixDataModel matrix = null;
		switch(model.getAddressDimensions()) {
			case ARRAY :
				array = model.castToArray();
				int cnt = array.getPointCount();
				for (int i = 0; i < cnt; i++) {
					for (int j = 1; j < array.getValuesInPoint(); j++) {
						try {
							Object o = array.getValueAt(DataColumnType.values()[j], i);
							if(o != null) {
								array.setValueAt(DataColumnType.values()[j], i, StrictMath.log(((Number)o).doubleValue() + base));
							}
						} catch (Exception e) {
						}
					}
				}
				break;
			case MATRIX :
				matrix = model.castToMatrix();
				int rows = matrix.getPointCount(MatrixDimensions.ROWS);
				for (int i = 0; i < matrix.getPointCount(MatrixDimensions.COLUMNS); i++) {
					for (int j = 0; j < rows; j++) {
						Object o = matrix.getValueAt(DataColumnType.KEY, j, i);
						if(o != null) {
							matrix.setValueAt(DataColumnType.KEY, j, i, StrictMath.log(((Number)o).doubleValue() + base));
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Rescales to the range 0..1 using the min and max of the non-null, non-NaN, finite values: 2,
	 * 4, 6 become 0, 0.5, 1. Array columns from index 1 on each get their own range, while a
	 * matrix uses one range over all KEY cells. Infinite values are left out of the range but are
	 * still rescaled.
	 */
	public static void normalize(MatrixDataModel model) {
		ArrayDataModel array = null;
		MatrixDataModel matrix = null;
		switch(model.getAddressDimensions()) {
			case ARRAY :
				array = model.castToArray();
				for (int j = 1; j < model.getValuesInPoint(); j++) {
					double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
					int cnt = array.getPointCount();
					try {
						for (int i = 0; i < cnt; i++) { 
							Object o = array.getValueAt(DataColumnType.values()[j], i);
							if(o != null && !Double.isNaN(((Number)o).doubleValue())) {
								double value = ((Number)o).doubleValue();
								if(value > max && !Double.isInfinite(value)) max = value;
								if(value < min && !Double.isInfinite(value)) min = value;
							}
						}
						normalize(array, DataColumnType.values()[j], min, max);
					} catch (Exception e) {
					}
				}				
				break;
			case MATRIX :
				matrix = model.castToMatrix();
				double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
				int rows = matrix.getPointCount(MatrixDimensions.ROWS);
				for (int i = 0; i < matrix.getPointCount(MatrixDimensions.COLUMNS); i++) {
					for (int j = 0; j < rows; j++) {
						Object o = matrix.getValueAt(DataColumnType.KEY, j, i);
						if(o != null && !Double.isNaN(((Number)o).doubleValue())) {
							double value = ((Number)o).doubleValue();
							if(value > max && !Double.isInfinite(value)) max = value;
							if(value < min && !Double.isInfinite(value)) min = value;
						}
					}
				}
				normalize(matrix, DataColumnType.KEY, min, max);
				break;
		}
	}
	
	public static void normalize(DataModel model, DataColumnType col, double min, double max) {
		ArrayDataModel array = null;
		MatrixDataModel matrix = null;
		// When max equals min, the divisor falls back to 1 so a constant column shifts to 0
		// instead of dividing by zero. Values outside [min, max] map outside 0..1.
		double difference = max != min ? max - min : 1;
		switch(model.getAddressDimensions()) {
			case ARRAY :
				array = model.castToArray();
				int cnt = array.getPointCount();
				for (int i = 0; i < cnt; i++) {
					Object o = array.getValueAt(col, i);
					if(o != null && !Double.isNaN(((Number)o).doubleValue())) {
						array.setValueAt(col, i, (((Number)o).doubleValue()-min)/difference);
					}
				}
				break;
			case MATRIX :
				matrix = model.castToMatrix();
				int rows = matrix.getPointCount(MatrixDimensions.ROWS);
				for (int i = 0; i < matrix.getPointCount(MatrixDimensions.COLUMNS); i++) {
					for (int j = 0; j < rows; j++) {
						Object o = matrix.getValueAt(col, j, i);
						if(o != null && !Double.isNaN(((Number)o).doubleValue())) {
							matrix.setValueAt(col, j, i, (((Number)o).doubleValue()-min)/difference);
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Empties the target and re-adds every source point with all DataColumnType values. Listeners
	 * stay suspended during the rebuild so the individual adds fire no events, and one ADDED event
	 * is fired at the end. A MATRIX source throws UnsupportedOperationException after the target
	 * has been emptied.
	 */
	public static void copy(ChartDataModel from, ChartDataModel to) {
		to.suspendListeners();
		to.removeAll();
		
		int pointCount = 0;
		DataColumnType[] columns = DataColumnType.values();
		switch (from.getAddressDimensions()) {
			case ARRAY :
				pointCount = from.castToArray().getPointCount();
				for (int p = 0; p < pointCount; p++) {					
					to.add(columns, collectPointValues(from, p, columns));
				}
				break;
			case MATRIX :
				throw new UnsupportedOperationException();
			default :
				break;
		}		
		
		to.resumeListeners();
		to.fireDataChanged(new DataModelChangeEvent(to, DataModelChangeEvent.DataModelEvent.ADDED));
	}

	/**
	 * Values are read in the given column order, so their positions line up with the columns
	 * passed to add.
	 */
	private static Object[] collectPointValues(ChartDataModel model, int point, DataColumnType[] columns) {
		switch (model.getAddressDimensions()) {
			case ARRAY : 									
				Object[] obj = new Object[columns.length];
				for (int i = 0; i < obj.length; i++) {
					obj[i] = model.getValueAt(columns[i], point);
				}
				return obj;
			case MATRIX : 
				throw new UnsupportedOperationException();
			default : 
				return null;
		}
	}

}
