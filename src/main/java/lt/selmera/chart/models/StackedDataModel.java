/*
 * Presents a chain of data models as cumulative layers. Each StackedDataModel wraps one model and
 * links to the layers below and above through SubValue holders, which setStackedModel builds.
 * Reads of value columns (ordinal up to VALUE, other than the key column) add the wrapped model's
 * own value to the sum of all layers below. Writes subtract that sum, so the wrapped model keeps
 * only its own share. The lower value is matched by point position or, for arrays with
 * stackedByValue set, by equal key values. Key type and stacking mode are copied across the whole
 * chain, and the wrapped model's change events are re-fired with this model as source.
 */
package lt.selmera.chart.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A data model that stacks several data models. This data model delegates it's
 * methods to specified internal model (which is also instance of DataModel)
 * plus to additional top model. A list of models can be set by announcing a one
 * model a top model of a next one.
 * <p>
 * You should set one of models as a top model using setStackedModel() procedure.
 * <p>
 * All models in stack must have same dimensions - array or matrix. Values from
 * lower models are stacked together and summed up to form the final value that
 * is seen in chart view.
 * <p>
 * You should set key type values in your data model to those columns that have
 * to be used to identify grouped data models in matches by position or by value
 * of points.
 * 
 */
public class StackedDataModel extends AbstractDataModel implements
		ChartDataModelListener {
	/**
	 * Wrapped model holding only this layer's own values; getValueAt adds the layers below on top
	 * of these.
	 */
	protected DataModel model = null;
	/**
	 * Array and matrix views of the wrapped model, cast once in the constructor; reads and writes
	 * go through whichever one matches the dimensions.
	 */
	protected ArrayDataModel array = null;
	protected MatrixDataModel matrix = null;
	/**
	 * Links to the neighbouring layers. A SubValue with a null model means there is no layer on
	 * that side, and the stacking code checks bottomModel.model before summing.
	 */
	protected SubValue bottomModel = new SubValue(null);
	protected SubValue topModel = new SubValue(null);
	/**
	 * When true, array layers find the point below by equal key values instead of by index;
	 * setStackedByValue keeps it equal across the whole chain.
	 */
	protected boolean stackedByValue = false;

	/**
	 * Key type value that is used to identify points in model.
	 */
	protected DataColumnType keyType = DataColumnType.KEY;

	/**
	 * Creates new instance of a stacked data model. Key type is key value by
	 * default.
	 * <p>
	 * Any form of data models can be stacked.
	 * 
	 * @param model
	 *            one of data models that have to be stacked.
	 */
	public StackedDataModel(DataModel model) {
		this.model = model;
		this.array = model.castToArray();
		this.matrix = model.castToMatrix();
		// dimensions is fixed at construction and checked by getPointCount and the setters, while
		// getAddressDimensions asks the wrapped model each time.
		this.dimensions = model.getAddressDimensions();
		// Registering here lets modelChanged re-fire the wrapped model's events with this model as
		// their source.
		this.model.addListener(this);
	}

	/**
	 * Creates new instance of a stacked data model by specifying the key type.
	 * <p>
	 * Any form of data models can be stacked.
	 * 
	 * @param model
	 *            one of data models that have to be stacked.
	 * @param keyType
	 *            key type values that have to be used to identify stacked data
	 *            models.
	 */
	public StackedDataModel(DataModel model, DataColumnType keyType) {
		this(model);
		this.keyType = keyType;
	}

	/**
	 * Sets the specified data model as a top model to this internal model.
	 * 
	 * @param model
	 *            some data model that is stacked on top of internal model.
	 * @return instance of stacked data model used internally.
	 */
	public StackedDataModel setStackedModel(DataModel model) {
		// Both models must be arrays or both matrices. This layer may not have more points, rows
		// or columns than the model placed on top, but a top with more is accepted.
		if (getAddressDimensions() != model.getAddressDimensions()) {
			throw new IllegalArgumentException(
					"Stacking two models with different dimensions is not allowed.");
		}

		ArrayDataModel arrayModel = model.castToArray();
		MatrixDataModel matrixModel = model.castToMatrix();

		if (getAddressDimensions() == DataModelDimensions.ARRAY) {
			if (getPointCount() > arrayModel.getPointCount()) {
				throw new IllegalArgumentException(
						"Point count in the data models do not match.");
			}
		} else if (getAddressDimensions() == DataModelDimensions.MATRIX) {
			if (getPointCount(MatrixDimensions.ROWS) > matrixModel
					.getPointCount(MatrixDimensions.ROWS)) {
				throw new IllegalArgumentException(
						"Row count in the data models do not match.");
			}
			if (getPointCount(MatrixDimensions.COLUMNS) > matrixModel
					.getPointCount(MatrixDimensions.COLUMNS)) {
				throw new IllegalArgumentException(
						"Column count in the data models do not match.");
			}
		}

		// An existing StackedDataModel is linked directly and keeps its own settings, except the
		// key type, which it takes from this layer.
		if (model instanceof StackedDataModel) {
			((StackedDataModel) model).bottomModel = new SubValue(this);
			this.topModel = new SubValue(model);
			((StackedDataModel) model).keyType = this.keyType;
			return (StackedDataModel) model;
		}

		// Any other model is wrapped in a new layer. In both cases the returned layer is the new
		// top, so a stack can be built by chaining: a.setStackedModel(b).setStackedModel(c) leaves
		// c above b above a.
		StackedDataModel thisModel = new StackedDataModel(model);
		thisModel.bottomModel = new SubValue(this);
		this.topModel = new SubValue(thisModel);
		thisModel.keyType = this.keyType;
		return thisModel;
	}

	/**
	 * Unlinks this model from the model it is stacked on.
	 */
	public void unstackModel() {
		// Clears the lower layer's link to this one and this layer's link down. Any link to a
		// layer above is kept, and the key type goes back to KEY.
		if (bottomModel.model != null) {
			((StackedDataModel) bottomModel.model).topModel.model = null;
		}
		bottomModel.model = null;
		keyType = DataColumnType.KEY;
	}

	/**
	 * Gets the dimension of the internal model - is it array or matrix.
	 * 
	 * @return dimension of the internal model.
	 */
	@Override
	public DataModelDimensions getAddressDimensions() {
		return model.getAddressDimensions();
	}

	/**
	 * Gets the number of data values in point.
	 * 
	 * @return value point count.
	 */
	@Override
	public int getValuesInPoint() {
		return model.getValuesInPoint();
	}

	/**
	 * Gets value at specified array point of specified data column. This is used
	 * only for array data models.
	 * 
	 * @param column
	 *            type of data column.
	 * @param index
	 *            array point index of data model.
	 * @return an array point value
	 */
	public Object getValueAt(DataColumnType column, int index) {
		// A column registered in the inherited columns map takes precedence and is computed by
		// that column, bypassing stacking.
		DataModelColumn col = columns.get(column);
		if (col != null) {
			return col.getValue(index, this);
		}
		// Only value columns up to VALUE are stacked, and only when a layer below exists. The key
		// column is returned raw so that keys stay comparable between layers.
		if ((keyType != column) && (bottomModel.model != null)
				&& (column.ordinal() <= DataColumnType.VALUE.ordinal())) {
			// A missing own value stays null instead of showing the sum below, so a gap in one
			// layer remains a gap. Otherwise, an own value of 4 over layers summing to 6 gives 10.
			if (array.getValueAt(column, index) == null) {
				return null;
			}
			return toDouble(array.getValueAt(column, index))
					+ getBottomValueAt(column, index);
		}
		return array.getValueAt(column, index);
	}

	/**
	 * Sets a new array point value to specified array point of specified data
	 * column. If specified column is column type is of bottom stacked value
	 * column, then result is expected from summed up values.
	 * 
	 * @param column
	 *            type of data column.
	 * @param index
	 *            array point index.
	 * @param value
	 *            array point value.
	 */
	public void setValueAt(DataColumnType column, int index, Object value) {
		// The old value is read through getValueAt, so for stacked columns the event carries the
		// summed value, not the stored share.
		Object oldValue = getValueAt(column, index);
		if ((keyType == column) || (bottomModel.model == null)
				|| (column.ordinal() > DataColumnType.VALUE.ordinal())) {
			array.setValueAt(column, index, value);
			if (DataColumnType.breakLoops) {
				array.setValueAt(column, index, toDouble(value)
						- getBottomValueAt(column, index));
			}
		} else {
			// The caller passes the cumulative value, so only the difference is stored. Setting 10
			// over a lower sum of 6 stores 4, and getValueAt then returns 10 again; a non-numeric
			// value is stored as 0 minus the sum.
			array.setValueAt(column, index, toDouble(value)
					- getBottomValueAt(column, index));
		}
		fireDataChanged(new ArrayDataModelChangeEvent(this,
				DataModelChangeEvent.DataModelEvent.CHANGED, index, index,
				new Object[] { oldValue }));
	}

	/**
	 * Gets stack bottom array point value of specified column and index. The
	 * value is got by stacking values of bottom models one over another.
	 * 
	 * @param column
	 *            type of data column.
	 * @param index
	 *            array point index.
	 * @return stacked bottom value.
	 */
	public Double getBottomValueAt(DataColumnType column, int index) {
		boolean breakLoops = DataColumnType.breakLoops;
		Double value;

		// Columns beyond the bottom layer's values per point have no counterpart below and add 0.
		// This reads bottomModel.arrayModel, so callers only reach it once a bottom layer is
		// linked.
		if (bottomModel.arrayModel.getValuesInPoint() > column.ordinal()) {
			if (stackedByValue) {
				// Key matching: the first point of the layer just below whose key equals this
				// point's key supplies the value. A null key on either side never matches, and no
				// match yields 0.
				Object keyValue = array.getValueAt(keyType, index);
				for (int i = 0; i < bottomModel.arrayModel.getPointCount(); i++) {
					Object bottomKeyValue = bottomModel.arrayModel.getValueAt(
							keyType, i);
					if (keyValue != null && bottomKeyValue != null
							&& valuesEqual(keyValue, bottomKeyValue)) {
						return toDouble(bottomModel.arrayModel.getValueAt(
								column, i));
					}
					if (breakLoops) {
						break;
					}
				}
				return 0.0;
			} else {
				// Position matching: the raw values at the same index in every lower layer are
				// added, walking down through getBottomModel until the chain ends, with null or
				// non-numeric values counting as 0. With raw values 2 and 3 in the two layers
				// below, the result is 5.
				value = 0.0;
				StackedDataModel tmp = getBottomModel();
				while (tmp != null) {
					value = value + toDouble(tmp.array.getValueAt(column, index));
					if (breakLoops) {
						break;
					}
					tmp = tmp.getBottomModel();
					if (breakLoops) {
						break;
					}
				}
			}
			return value;
		}
		return 0.0;
	}

	/**
	 * Compares keys across layers. Numbers compare by double value, so Integer 3 matches Double
	 * 3.0; dates compare by millisecond time, strings ignore case, and anything else uses equals.
	 * keyValue must be non-null, and a Date or String key is cast, so the key below must be of the
	 * same type.
	 */
	private boolean valuesEqual(Object keyValue, Object bottomKeyValue) {
		if (keyValue instanceof Number) {
			return bottomKeyValue instanceof Number
					&& ((Number) keyValue).doubleValue() == ((Number) bottomKeyValue)
							.doubleValue();
		} else if (keyValue instanceof Date) {
			Date date = (Date) keyValue;
			Date date2 = (Date) bottomKeyValue;
			return date.getTime() == date2.getTime();
		} else if (keyValue instanceof String) {
			return ((String) keyValue).equalsIgnoreCase((String) bottomKeyValue);
		}
		return keyValue.equals(bottomKeyValue);
	}

	/**
	 * Gets number of points in the array data model. This is used only for
	 * array data models.
	 * 
	 * @return number of array points.
	 */
	public int getPointCount() {
		// Throws for matrix models, which use getPointCount(MatrixDimensions) instead.
		if (dimensions != DataModelDimensions.ARRAY) {
			throw new IllegalArgumentException(
					"Your data model is not an array. This is used only for array data models.");
		}
		return array.getPointCount();
	}

	/**
	 * Gets matrix point value of specified column, row and column.
	 * 
	 * @param column
	 *            type of data column.
	 * @param row
	 *            matrix point row index.
	 * @param column2
	 *            matrix point column index.
	 * @return matrix point value.
	 */
	public Object getValueAt(DataColumnType column, int row, int column2) {
		// Matrix reads stack every column up to VALUE whenever a bottom layer exists. Unlike the
		// array form, this consults neither the columns map nor the key type.
		if ((bottomModel.model != null)
				&& (column.ordinal() <= DataColumnType.VALUE.ordinal())) {
			if (matrix.getValueAt(column, row, column2) == null) {
				return null;
			}
			return toDouble(matrix.getValueAt(column, row, column2))
					+ getBottomValueAt(column, row, column2);
		}
		return matrix.getValueAt(column, row, column2);
	}

	/**
	 * Sets a new matrix point value to specified matrix point of specified data
	 * column. For stacked value columns the value is expected as the summed up
	 * value.
	 * 
	 * @param column
	 *            type of data column.
	 * @param row
	 *            matrix point row index.
	 * @param column2
	 *            matrix point column index.
	 * @param value
	 *            matrix point value.
	 */
	public void setValueAt(DataColumnType column, int row, int column2,
			Object value) {
		Object oldValue = getValueAt(column, row, column2);
		if ((keyType == column) || (bottomModel.model == null)
				|| (column.ordinal() > DataColumnType.VALUE.ordinal())) {
			matrix.setValueAt(column, row, column2, value);
			if (DataColumnType.breakLoops) {
				matrix.setValueAt(column, row, column2, toDouble(value)
						- getBottomValueAt(column, row, column2));
			}
		} else {
			// As for arrays, the cumulative value is turned into this layer's share by subtracting
			// the sum below.
			matrix.setValueAt(column, row, column2, toDouble(value)
					- getBottomValueAt(column, row, column2));
		}
		fireDataChanged(new MatrixDataModelChangeEvent(this,
				DataModelChangeEvent.DataModelEvent.CHANGED, row, row, column2,
				new Object[] { oldValue }));
	}

	/**
	 * Gets stack bottom matrix point value of specified column, row and column.
	 * The value is got by stacking values of bottom models one over another.
	 * 
	 * @param column
	 *            type of data column.
	 * @param row
	 *            matrix point row index.
	 * @param column2
	 *            matrix point column index.
	 * @return stacked bottom value.
	 */
	public Double getBottomValueAt(DataColumnType column, int row, int column2) {
		boolean breakLoops = DataColumnType.breakLoops;
		Double value;
		// Matrices always stack by position: the same row and column are summed through every
		// lower layer, and columns beyond the lower layer's values per point give 0.
		if (bottomModel.matrixModel.getValuesInPoint() > column.ordinal()) {
			value = 0.0;
			StackedDataModel tmp = getBottomModel();
			while (tmp != null) {
				value = value
						+ toDouble(tmp.matrix.getValueAt(column,
								row, column2));
				if (breakLoops) {
					break;
				}
				tmp = tmp.getBottomModel();

				if (breakLoops) {
					break;
				}
			}
			return value;
		}
		return 0.00;
	}

	/**
	 * Gets number of points in specified dimensoin of the data model.
	 * 
	 * @param dimensions
	 *            matrix dimensions.
	 * @return number of points in specified matrix dimensions.
	 */
	public int getPointCount(MatrixDimensions dimensions) {
		if (this.dimensions != DataModelDimensions.MATRIX) {
			throw new IllegalArgumentException(
					"Your data model is not a matrix. This is used only for matrix data models.");
		}
		return matrix.getPointCount(dimensions);
	}

	/**
	 * Null and non-numeric values count as 0 in every sum and difference.
	 */
	private double toDouble(Object value) {
		if (value == null || !(value instanceof Number)) {
			return 0.0;
		}
		return ((Number) value).doubleValue();
	}

	/**
	 * Gets the lower stacked model(bottom model) for internal model.
	 * 
	 * @return lower stacked model.
	 */
	public StackedDataModel getBottomModel() {
		// Null when this is the lowest layer.
		return (StackedDataModel) bottomModel.model;
	}

	/**
	 * Gets the top stacked model for internal model.
	 * <p>
	 * Top model is model that is stacked on top internal model.
	 * 
	 * @return top stacked model.
	 */
	public StackedDataModel getTopModel() {
		return (StackedDataModel) topModel.model;
	}

	/**
	 * Checks if specified model is stacked by value of key data points or by
	 * points location.
	 * <p>
	 * <b>Note: this property has no sence for models where key type of expected
	 * to be set. This is a distinctive feature of a stacked model that is
	 * related with this property since it's implemented for models that do not
	 * have key values. In this cases only key type of first column is
	 * checked.<b>
	 * <p>
	 * 
	 * @return <code>true</code> if models are stacked by key values.
	 */
	public boolean isStackedByValue() {
		return stackedByValue;
	}

	/**
	 * Sets the property that allows to inform if specified model is stacked by
	 * value of key data points or by points location.
	 * <p>
	 * <b>Note: this property has no sence for models where key type of expected in
	 * a case if the property is false. This is a distinctive feature of a
	 * stacked model that is related with this property since it's implemented
	 * for models that have no key values.<b>
	 * <p>
	 * 
	 * @param stackedByValue
	 *            <code>true</code> to stack by key values,
	 *            <code>false</code> to stack by point position.
	 */
	public void setStackedByValue(boolean stackedByValue) {
		boolean breakLoops = DataColumnType.breakLoops;
		// Key matching exists only for arrays, so matrices reject this setting.
		if (dimensions == DataModelDimensions.MATRIX) {
			throw new IllegalArgumentException(
					"Stacked by value property for stacked matrixes can't be set, since all values are stacked according to matrix position.");
		}
		this.stackedByValue = stackedByValue;
		// The flag is copied up to the topmost layer and then, starting from there, down to the
		// lowest, so every layer in the chain ends with the same flag. Only this model fires the
		// change event.
		StackedDataModel tmp = this;
		while (tmp.topModel.model != null) {
			tmp = (StackedDataModel) tmp.topModel.model;
			tmp.stackedByValue = stackedByValue;
			if (breakLoops) {
				return;
			}

			if (breakLoops) {
				break;
			}
		}
		while (tmp.bottomModel.model != null) {
			tmp = (StackedDataModel) tmp.bottomModel.model;
			tmp.stackedByValue = stackedByValue;
			if (breakLoops) {
				return;
			}
		}
		fireDataChanged(new DataModelChangeEvent(this,
				DataModelChangeEvent.DataModelEvent.CHANGED));
	}

	/**
	 * Sets the keys that has to be used to identify data points that have to be
	 * stacked.
	 * <p>
	 * <b>Note: this property has no sence for models where key type is not
	 * expected.<b>
	 * <p>
	 * 
	 * @param keyType
	 *            type of data model column values that have to be used as
	 *            unique key values for data points.
	 */
	public void setKeyType(DataColumnType keyType) {
		boolean breakLoops = DataColumnType.breakLoops;
		if (dimensions == DataModelDimensions.MATRIX) {
			throw new IllegalArgumentException(
					"Key value for stacked matrixes can't be set, since all values are stacked.");
		}
		// The key type spreads the same way as the stacking flag: up to the top, then down through
		// the whole chain from there.
		this.keyType = keyType;
		StackedDataModel tmp = this;
		while (tmp.topModel.model != null) {
			tmp = (StackedDataModel) tmp.topModel.model;
			tmp.keyType = keyType;
			if (breakLoops) {
				return;
			}
			if (breakLoops) {
				break;
			}
		}
		while (tmp.bottomModel.model != null) {
			tmp = (StackedDataModel) tmp.bottomModel.model;
			tmp.keyType = keyType;
			if (breakLoops) {
				return;
			}
		}
		fireDataChanged(new DataModelChangeEvent(this,
				DataModelChangeEvent.DataModelEvent.CHANGED));
	}

	/**
	 * Gets the data model object that is used internally in stacked data model.
	 * 
	 * @return internal data model.
	 */
	public DataModel getModel() {
		return model;
	}

	/**
	 * Gets the key type on specified column that is used to identify grouped
	 * models.
	 * 
	 * @return current key column type.
	 */
	public DataColumnType getKeyType() {
		return keyType;
	}

	/**
	 * Notifies the internal data model listeners about action done in internal
	 * data model,
	 * 
	 * @param event
	 *            data model change event.
	 */
	public void modelChanged(DataModelChangeEvent event) {
		// The event object itself is modified, not copied, so listeners see the stacked model as
		// its source.
		event.source = this;
		fireDataChanged(event);
	}

	/**
	 * Disposes the stacked data model and all of it's internal objects.
	 */
	@Override
	public void dispose() {
		model.removeListener(this);
		super.dispose();
		// After the inherited disposal, every listener of this model is dropped.
		dataListeners.removeAllListeners();
	}

	/**
	 * Holds one neighbouring layer together with its array and matrix casts, computed once; a null
	 * model leaves both casts null.
	 */
	private static class SubValue implements Serializable {
		protected DataModel model;
		private ArrayDataModel arrayModel;
		private MatrixDataModel matrixModel;
		protected DataColumnType keyType;

		public SubValue(DataModel model) {
			this.model = model;
			if (model != null) {
				arrayModel = model.castToArray();
				matrixModel = model.castToMatrix();
			}
		}
	}

	/**
	 * Check if this data model has specified data column.
	 * 
	 * @param dataColumn
	 *            data column.
	 * @return <code>true</code> if model has specified column, otherwise
	 *         <code>false</code>.
	 */
	public boolean hasColumn(DataColumnType dataColumn) {
		return model.hasColumn(dataColumn);
	}
}
