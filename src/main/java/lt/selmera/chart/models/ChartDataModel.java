/*
 * Stores chart data as an array of lists, one list per column, where the index into a list is the
 * point (row) and most constructors place a column at its DataColumnType ordinal. The data-filling
 * constructors end with detectDimensions, which marks the model MATRIX when the first value of
 * column 0 is an array or collection and ARRAY otherwise. Readers and writers check that dimension
 * first, then consult the per-type override columns map before falling back to the raw lists.
 * Changes made to the raw lists build an ADDED, CHANGED or DELETED event and pass it to
 * fireDataChanged.
 */
package lt.selmera.chart.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Data model defines used data and data structure. The data model is a set of
 * columns, one list per DataColumnType. Each point of a column is either a
 * single value (array model) or an array or collection of values (matrix
 * model).
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ChartDataModel extends AbstractDataModel {

	/**
	 * Creates chart data model.
	 */
	public ChartDataModel() {
		// One empty list per enum constant, so data[type.ordinal()] is valid for every
		// DataColumnType until a constructor replaces the array with a shorter one.
		data = new ArrayList[DataColumnType.values().length];
		for (int i = 0; i < data.length; i++) {
			data[i] = new ArrayList();
		}
	}

	@Deprecated
	public ChartDataModel(int valuesCount) {
		this();
	}

	/**
	 * Creates chart data model with specific column types.
	 *
	 * @param valTypes
	 *            Value types, the count should not exceed the number of used arrays.
	 */
	public ChartDataModel(DataColumnType[] valTypes, Object[][] values) {
		this();
		// The column count is taken from the first row, so with rows of three values valTypes may
		// hold at most three types; an empty values array gives order 0, which always throws.
		validateTypes(valTypes, values.length > 0 ? values[0].length : 0);
		// Each inner array is one point: its i-th value is appended to the column of valTypes[i].
		for (Object[] ds : values) {
			add(valTypes, ds);
		}
		// The dimension is decided only after all rows are in, from the first value of column 0.
		detectDimensions();
	}

	// Rejects a null or empty type list and more types than available columns; fewer types than
	// columns pass.
	private void validateTypes(DataColumnType[] valTypes, int order) {
		if (valTypes == null || valTypes.length == 0) {
			throw new IllegalArgumentException("The data value types was not defined in valType array.");
		}
		if (valTypes.length > order) {
			throw new IllegalArgumentException(
					"The data value type array is not valid: data model column count is less than data type number.");
		}
	}

	private void checkNotEmpty(int len) {
		if (len == 0) {
			throw new IllegalArgumentException("The data model is empty. Use another constructor.");
		}
	}

	/**
	 * Creates chart data model by default (ordered) columns acording to
	 * DataColumnType enumeration.
	 */
	public ChartDataModel(Object[][] values) {
		// this() builds the full per-type array, which is then replaced by one sized to
		// values.length, so column i takes ordinal i and a model built from two columns holds only
		// KEY and VALUE.
		this();
		checkNotEmpty(values.length);
		data = new ArrayList[values.length];
		for (int i = 0; i < values.length; i++) {
			data[i] = new ArrayList();
			// Unlike the typed row constructor, each inner array here is a whole column, not a
			// point.
			Collections.addAll(data[i], values[i]);
		}
		detectDimensions();
	}

	public ChartDataModel(Collection[] columnsAsCollections) {
		this();
		// As with the array form, data is resized to the number of collections, so collection i
		// becomes ordinal i.
		data = new ArrayList[columnsAsCollections.length];
		for (int i = 0; i < columnsAsCollections.length; i++) {
			data[i] = new ArrayList();
			data[i].addAll(columnsAsCollections[i]);
		}
		detectDimensions();
	}

	public ChartDataModel(DataColumnType[] valTypes, Collection[] columnsAsCollections) {
		this();
		// Keeps the full-size array from this() and swaps in only the lists for the given types,
		// so columnsAsCollections[i] becomes column valTypes[i] and every other type stays empty.
		validateTypes(valTypes, columnsAsCollections.length);
		for (int i = 0; i < valTypes.length; i++) {
			data[valTypes[i].ordinal()] = new ArrayList();
			data[valTypes[i].ordinal()].addAll(columnsAsCollections[i]);
		}
		detectDimensions();
	}

	public ChartDataModel(DataColumnType[] valTypes, Collection collection) {
		this();
		// Each element of collection is a whole column, an array or a collection, so
		// collection.size() is the column count checked against the types.
		validateTypes(valTypes, collection.size());
		Object[] values = collection.toArray();
		for (int i = 0; i < valTypes.length; i++) {
			fillColumn(valTypes[i].ordinal(), values[i]);
		}
		detectDimensions();
	}

	// Replaces the list at ordinal with the elements of an Object[] or Collection in their order;
	// any other value, including null or a primitive array, throws.
	private void fillColumn(int ordinal, Object valuesA) {
		data[ordinal] = new ArrayList();
		Object[] values = null;
		if (valuesA instanceof Object[]) {
			values = (Object[]) valuesA;
		} else if (valuesA instanceof Collection) {
			values = ((Collection) valuesA).toArray();
		} else {
			throw new IllegalArgumentException(
					"The data type iside the data column colllection wasn't recognized. Use either collection or array.");
		}
		for (Object object : values) {
			data[ordinal].add(object);
		}
	}

	// Default-order variant: element i becomes column ordinal i, and unlike the Object[][]
	// constructor the full-size array from this() is kept.
	public ChartDataModel(Collection valuesByColumns) {
		this();
		checkNotEmpty(valuesByColumns.size());
		Object[] values = valuesByColumns.toArray();
		for (int i = 0; i < values.length; i++) {
			fillColumn(i, values[i]);
		}
		detectDimensions();
	}

	// Only the first value of column 0 decides; an empty column 0 yields ARRAY, so a model that
	// starts empty stays an array model until an add puts an array or collection first.
	private void detectDimensions() {
		boolean isMatrix = false;
		if (data != null && data.length > 0) {
			if (!data[0].isEmpty()) {
				if (data[0].get(0) instanceof Object[] || data[0].get(0) instanceof Collection) {
					isMatrix = true;
				}
			}
		}
		dimensions = DataModelDimensions.MATRIX;
		if (!isMatrix) {
			dimensions = DataModelDimensions.ARRAY;
		}
	}

	// ROWS is the size of column 0 and works for either dimension; COLUMNS is allowed only on a
	// matrix and reads the length of the first point of column 0, e.g. a first point {1, 2, 3}
	// gives 3, without looking at the other points.
	@Override
	public int getPointCount(MatrixDimensions whatCount) {
		if (whatCount == MatrixDimensions.COLUMNS) {
			if (dimensions != DataModelDimensions.MATRIX) {
				throw new IllegalArgumentException("Your data model is not a matrix. This is used only for matrix data models.");
			}
		}
		if (data != null && data.length != 0 && data[0] != null) {
			if (whatCount == MatrixDimensions.ROWS) {
				return data[0].size();
			} else if (whatCount == MatrixDimensions.COLUMNS) {
				if (data[0].isEmpty())
					return 0;
				Object columnsTest = data[0].get(0);
				if (columnsTest instanceof Collection)
					return ((Collection) columnsTest).size();
				else if (columnsTest instanceof Object[])
					return ((Object[]) columnsTest).length;
				throw new IllegalArgumentException("Can't access matrix columns. Wrong type, it should be array or collection.");
			}
			// Any other MatrixDimensions value counts as zero.
			return 0;
		} else {
			return 0;
		}
	}

	// A type counts as present when its raw list has at least one value or when an override column
	// is registered for it in columns, even if the raw list is empty.
	@Override
	public boolean hasColumn(DataColumnType column) {
		if (data.length > column.ordinal()) {
			if (data[column.ordinal()] != null && !data[column.ordinal()].isEmpty()) {
				return true;
			}
		}
		if (columns.containsKey(column)) {
			return true;
		}
		return false;
	}

	// An override column wins over the raw list; otherwise the point at index must be an array or
	// collection and subIndex picks from it, a collection being copied to an array on every call.
	// A type whose list is empty or beyond the data array gives null.
	@Override
	public Object getValueAt(DataColumnType type, int index, int subIndex) {
		if (dimensions == DataModelDimensions.ARRAY) {
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is an array model, you can't acces it as a matrix.");
		}
		DataModelColumn column = columns.get(type);
		if (column != null) {
			return column.getValue(index, subIndex, this);
		} else if (data.length > type.ordinal() && data[type.ordinal()].size() > 0) {
			if (data[type.ordinal()].get(index) instanceof Object[]) {
				return ((Object[]) data[type.ordinal()].get(index))[subIndex];
			} else if (data[type.ordinal()].get(index) instanceof Collection) {
				return ((Collection) data[type.ordinal()].get(index)).toArray()[subIndex];
			} else {
				throw new IllegalArgumentException(
						"The data type iside the data column colllection wasn't recognized. Use either collection or array.");
			}
		} else {
			return null;
		}
	}

	// Unlike the matrix form, an index outside the list returns null here.
	@Override
	public Object getValueAt(DataColumnType type, int index) {
		if (dimensions == DataModelDimensions.MATRIX) {
			throw new IllegalArgumentException("Wrong data model dimensions, this is a matrix model, you can't acces it as an array.");
		}
		DataModelColumn column = columns.get(type);
		if (column != null) {
			return column.getValue(index, this);
		} else if (data.length > type.ordinal()) {
			List list = data[type.ordinal()];
			if (index >= 0 && index < list.size()) {
				return list.get(index);
			}
			return null;
		} else {
			return null;
		}
	}

	// The count is the length of column 0 alone; other columns may be longer or shorter.
	@Override
	public int getPointCount() {
		if (dimensions != DataModelDimensions.ARRAY) {
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is not array data model, it is used only for array data models.");
		}
		if (data != null && data.length > 0 && data[0] != null) {
			return data[0].size();
		}
		return 0;
	}

	// With an override column the value goes only into that column and no event is fired.
	// Otherwise the old values at index are collected, data is grown to one list per enum constant
	// if needed, the column is padded with nulls up to index, the value is stored and a CHANGED
	// event carrying the old values is fired.
	@Override
	public void setValueAt(DataColumnType type, int index, Object value) {
		if (dimensions == DataModelDimensions.MATRIX) {
			throw new IllegalArgumentException("Wrong data model dimensions, this is a matrix model, you can't acces it as an array.");
		}
		DataModelColumn column = columns.get(type);
		if (column != null) {
			column.setValue(index, value);
		} else {
			// oldValues[i] stays null for each column shorter than index + 1.
			Object[] oldValues = new Object[getValuesInPoint()];
			ArrayList cardinal = null;
			for (int i = 0; i < data.length; i++) {
				cardinal = data[i];
				if (cardinal.size() > index) {
					oldValues[i] = data[i].get(index);
				}
			}
			// Growing keeps existing lists at their ordinals; it matters after constructors that
			// sized data to the given column count.
			if (data.length <= type.ordinal()) {
				ArrayList[] all = new ArrayList[DataColumnType.values().length];
				for (int i = 0; i < all.length; i++) {
					all[i] = i < data.length ? data[i] : new ArrayList();
				}
				data = all;
			}
			cardinal = data[type.ordinal()];
			if (cardinal == null) {
				// create the missing column
				data[type.ordinal()] = new ArrayList();
			}
			// Example: setting index 4 in an empty column adds five nulls and then replaces the
			// last one.
			while (data[type.ordinal()].size() <= index) {
				data[type.ordinal()].add(null);
			}
			data[type.ordinal()].set(index, value);
			DataModelChangeEvent changeEvent = new ArrayDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.CHANGED, index,
					index, oldValues);
			fireDataChanged(changeEvent);
		}
	}

	// Writes in place into the stored array or list at point i without consulting override
	// columns. A collection that is not a List is copied into a new ArrayList that replaces it at
	// i, and the original collection is cleared. The event carries i and j but no old value.
	public void setValueAt(DataColumnType type, int i, int j, Object value) {
		if (dimensions == DataModelDimensions.ARRAY) {
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is an array model, you can't acces it as a matrix.");
		}
		if (data[type.ordinal()].get(i) instanceof Object[]) {
			((Object[]) data[type.ordinal()].get(i))[j] = value;
		} else if (data[type.ordinal()].get(i) instanceof Collection) {
			Collection collection = (Collection) data[type.ordinal()].get(i);
			if (collection instanceof List) {
				((List) collection).set(j, value);
			} else {
				// convert to list
				List list = new ArrayList();
				list.addAll(collection);
				collection.clear();
				data[type.ordinal()].set(i, list);
				list.set(j, value);
			}
		} else {
			throw new IllegalArgumentException(
					"The data type iside the data column colllection wasn't recognized. Use either collection or array.");
		}

		DataModelChangeEvent changeEvent;
		change: {
			changeEvent = new MatrixDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.CHANGED, i, i, j);
		}
		fireDataChanged(changeEvent);
	}

	// Appends one point, putting value[i] at the end of column i by position, so value must not be
	// longer than data. Dimensions are re-detected because the first add into an empty model
	// decides whether it is a matrix, and the reported position is the last index of column 0.
	public void add(Object[] value) {
		int position;
		add: {
			for (int i = 0; i < value.length; i++) {
				data[i].add(value[i]);
			}
			position = data[0].size() - 1;
			detectDimensions();
		}
		DataModelChangeEvent changeEvent;
		switch (dimensions) {
		case ARRAY:
			changeEvent = new ArrayDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.ADDED, position, position);
			break;
		case MATRIX:
			changeEvent = new MatrixDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.ADDED, position, position);
			break;
		default:
			return;
		}
		fireDataChanged(changeEvent);
	}

	// Stores key in KEY and the values as one ArrayList in VALUE; the model becomes a matrix only
	// if key itself is an array or collection, since detection looks at column 0.
	public void addKeyValues(Object key, Object[] values) {
		ArrayList array = new ArrayList(values.length);
		for (Object value : values) {
			array.add(value);
		}
		DataColumnType[] type = new DataColumnType[2];
		type[0] = DataColumnType.KEY;
		type[1] = DataColumnType.VALUE;
		add(type, new Object[] { key, array });
	}

	// Searches column 0 using equals; that is the KEY column when data keeps the enum order.
	public boolean containsKey(Object key) {
		if (data.length == 0)
			return false;
		return data[0].contains(key);
	}

	// With a single KEY type and an array as the first value, every element of values is appended
	// to KEY as a separate point; otherwise values[i] goes to the column of valTypes[i]. The event
	// reports the last index of column 0, e.g. two KEY arrays added to an empty model report
	// position 1.
	public void add(DataColumnType[] valTypes, Object[] values) {
		int position;
		add: {
			if (valTypes.length == 1 && valTypes[0] == DataColumnType.KEY) {
				if (values.length > 0 && values[0] instanceof Object[]) {
					for (int i = 0; i < values.length; i++) {
						data[valTypes[0].ordinal()].add(values[i]);
					}
					break add;
				}
			}
			for (int i = 0; i < values.length; i++) {
				data[valTypes[i].ordinal()].add(values[i]);
			}
		}
		position = data[0].size() - 1;
		detectDimensions();

		DataModelChangeEvent changeEvent;
		switch (dimensions) {
		case ARRAY:
			changeEvent = new ArrayDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.ADDED, position, position);
			break;
		case MATRIX:
			changeEvent = new MatrixDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.ADDED, position, position);
			break;
		default:
			return;
		}
		fireDataChanged(changeEvent);
	}

	// Copies the value at index from each column long enough to have it, then removes that index
	// from the same columns, so shorter columns keep their length. A negative or too large index
	// removes nothing but still fires a DELETED event.
	public void remove(int index) {
		Object[] oldValues = new Object[getValuesInPoint()];
		ArrayList cardinalLast = null;
		ArrayList cardinal = null;
		int i = 0;
		for (; i < data.length; i++) {
			cardinal = data[i];
			if (cardinal != cardinalLast) {
				if (index >= 0 && data[i].size() > index) {
					oldValues[i] = data[i].get(index);
				}
			}
		}
		i = 0;
		for (i = 0; i < data.length; i++) {
			cardinal = data[i];
			if (cardinal != cardinalLast) {
				if (index >= 0 && data[i].size() > index) {
					data[i].remove(index);
				}
			}
		}
		DataModelChangeEvent changeEvent;
		switch (dimensions) {
		case ARRAY:
			changeEvent = new ArrayDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.DELETED, index, index, oldValues);
			break;
		case MATRIX:
			changeEvent = new MatrixDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.DELETED, index, index, oldValues);
			break;
		default:
			return;
		}
		fireDataChanged(changeEvent);
	}

	public void removeAll() {
		// The row count is read before clearing so the event covers 0 to count - 1; on an already
		// empty model that range is 0 to -1.
		int index = getPointCount(MatrixDimensions.ROWS);
		// Lists are cleared rather than replaced, so columns keep their positions and dimensions
		// keeps its last value.
		for (ArrayList list : data) {
			list.clear();
		}
		DataModelChangeEvent changeEvent;
		change: {
			switch (dimensions) {
			case ARRAY:
				changeEvent = new ArrayDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.DELETED, 0, index - 1);
				break;
			case MATRIX:
				changeEvent = new MatrixDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.DELETED, 0, index - 1);
				break change;
			default:
				return;
			}
		}
		fireDataChanged(changeEvent);
	}

	// When the object is finalized, dispose is called before the superclass finalizer.
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

}
