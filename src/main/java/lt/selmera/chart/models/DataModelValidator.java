package lt.selmera.chart.models;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import lt.selmera.chart.util.DoubleComparator;

public class DataModelValidator extends AbstractModelValidator {

	protected final DataModel model;
	/**
	 * Text of the last failed check; it stays until it is read or disposed.
	 */
	private String validationMessage;
	/**
	 * Defaults to true, so validate checks column classes unless this is switched off.
	 */
	private boolean validateTypes = true;

	public DataModelValidator(DataModel model) {
		this.model = model;
	}

	/**
	 * Copies the per-column lists into rows, sorts the rows, then writes each column back. The
	 * key's enum ordinal is used as the column index, so the data columns must follow
	 * DataColumnType order.
	 */
	public void sort(final DataColumnType keyColumnType, SortDirection dir) {
		if (this.model.getAddressDimensions() != DataModelDimensions.ARRAY || dir == SortDirection.UNSORTED) {
			return;// only unsorted-to-sorted array models are reordered
		}
		ChartDataModel model = (ChartDataModel) this.model;
		Object[][] sortData = new Object[model.getPointCount()][model.getValuesInPoint()];
		for (int i = 0; i < sortData.length; i++) {
			for (int j = 0; j < model.getValuesInPoint(); j++) {
				// Columns may differ in length; missing cells become null, so every row has
				// getValuesInPoint entries.
				if (model.data[j].size() > i) {
					sortData[i][j] = model.data[j].get(i);
				} else {
					sortData[i][j] = null;
				}
			}
		}

		final int keyColumnIndex = keyColumnType.ordinal();

		// Arrays.sort on objects is stable, so rows with equal keys keep their order; a null or
		// non-numeric key counts as 0.
		switch (dir) {
		case DESCENDING:
			Arrays.sort(sortData, new Comparator<Object[]>() {
				@Override
				public int compare(Object[] o1, Object[] o2) {
					// Returns 1 when the first key is smaller, which puts larger keys first.
					if (toDouble(o1[keyColumnIndex]) < toDouble(o2[keyColumnIndex])) {
						return 1;
					} else if (toDouble(o1[keyColumnIndex]) > toDouble(o2[keyColumnIndex])) {
						return -1;
					} else {
						return 0;
					}
				}
			});

			break;
		case ASCENDING:
			Arrays.sort(sortData, new Comparator<Object[]>() {
				@Override
				public int compare(Object[] o1, Object[] o2) {
					if (toDouble(o1[keyColumnIndex]) < toDouble(o2[keyColumnIndex])) {
						return -1;
					} else if (toDouble(o1[keyColumnIndex]) > toDouble(o2[keyColumnIndex])) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			break;
		}

		// Example: X [3,1,2] and Y [a,b] become rows [3,a],[1,b],[2,null]; ascending order gives X
		// [1,2,3] and Y [b,null,a], so Y grows to the point count.
		for (int i = 0; i < model.getValuesInPoint(); i++) {
			for (int j = 0; j < sortData.length; j++) {
				// Shorter lists are padded with null first, because set needs an existing index.
				if (model.data[i].size() <= j) {
					while (model.data[i].size() <= j) {
						model.data[i].add(null);
					}
				}
				model.data[i].set(j, sortData[j][i]);
			}
		}

		sortData = null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void validate(DataColumnType keyColumnType) {
		// Order matters: the stack check runs first and throws on inconsistency, then sorting,
		// then class checks over the reordered data.
		if (validate) {
			if (!isStackConsistent()) {
				throw new RuntimeException("Data model stack has invalid data.");
			}
		}
		if (sortEnabled) {
			// A configured key type overrides the argument.
			if (keyType == null) {
				sort(keyColumnType, sortDirection);
			} else {
				sort(keyType, sortDirection);
			}
		}

		// Runs once for each value column; a non-array model makes validateTypes throw
		// IllegalArgumentException.
		if (validateTypes) {
			for (int i = 0; i < model.getValuesInPoint(); i++) {
				validateTypes(DataColumnType.values()[i]);
			}
		}
	}

	@Override
	public boolean isSorted(DataColumnType keyColumnType, SortDirection direction) {
		if (!validate) {
			return true;
		}
		// UNSORTED is never treated as satisfied.
		if (direction == SortDirection.UNSORTED) {
			return false;
		}
		Double lastValue = null;
		switch (model.getAddressDimensions()) {
		case ARRAY:
			ArrayDataModel linModel = model.castToArray();
			for (int i = 0; i < linModel.getPointCount(); i++) {
				// Null keys are skipped, and each value is compared with the last non-null one, so
				// equal neighbours pass; ascending 1, null, 3, 2 fails at 2 < 3.
				if (lastValue == null) {
					Object obj = linModel.getValueAt(keyColumnType, i);
					if (obj == null) {
						continue;
					}
					lastValue = toDouble(obj);
				} else {
					Object obj = linModel.getValueAt(keyColumnType, i);
					if (obj == null) {
						continue;
					}
					double val = toDouble(obj);
					switch (direction) {
					case ASCENDING:
						if (val < lastValue) {
							validationMessage = "Data is not in ascending order.";
							return false;
						}
						break;
					case DESCENDING:
						if (val > lastValue) {
							validationMessage = "Data is not in descending order.";
							return false;
						}
						break;
					}
					lastValue = val;
				}
			}
			break;
		default:
			validationMessage = "Matrix can't be sorted.";
			return false;
		}

		return true;
	}

	@Override
	public boolean isStackConsistent() {
		if (!validate) {
			return true;
		}
		// A model that is not stacked counts as consistent; only the message is left behind.
		if (!(model instanceof StackedDataModel)) {
			validationMessage = "Data model is not stacked.";
			return true;
		}
		switch (model.getAddressDimensions()) {
		case ARRAY:
			// Stacks by value skip the key checks and reach the final return true.
			if (((StackedDataModel) model).isStackedByValue()) {
				break;
			}
			StackedDataModel stack = (StackedDataModel) model;
			DataColumnType t = stack.getKeyType();

			stack = (StackedDataModel) model;
			// Walks down to the bottom layer, then up through every layer requiring equal point
			// counts; a mismatch throws instead of returning false.
			while (stack.getBottomModel() != null) {
				stack = stack.getBottomModel();
			}
			StackedDataModel bottomModel = stack;
			int pointCount = stack.getPointCount();
			while (stack.getTopModel() != null) {
				stack = stack.getTopModel();

				if (pointCount != stack.getPointCount()) {
					throw new IllegalArgumentException("Point count of stacked data models do not match.");
				}
			}

			// For each point, every layer's key from bottom to top must match the first non-null
			// key according to DoubleComparator.equals.
			for (int i = 0; i < model.castToArray().getPointCount(); i++) {
				stack = bottomModel;

				Double val = null;
				do {
					Object s = stack.getModel().castToArray().getValueAt(t, i);
					// The stack advances before the null check, so continue still moves on to the
					// next layer.
					stack = stack.getTopModel();
					if (s == null) {
						continue;// skip null keys
					}
					double vl = toDouble(s);
					if (val == null) {
						val = vl;
					} else {
						if (!DoubleComparator.equals(vl, val)) {
							validationMessage = "Key points do not match!";
							return false;
						}
					}
				} while (stack != null);

			}
			return true;
		case MATRIX:
			// Starts at the top and walks down, comparing each lower layer's row and column counts
			// with the top layer's.
			StackedDataModel currentModel = (StackedDataModel) model;
			while (currentModel.getTopModel() != null) {
				currentModel = currentModel.getTopModel();
			}

			int rows = currentModel.getPointCount(MatrixDimensions.ROWS);
			int columns = currentModel.getPointCount(MatrixDimensions.COLUMNS);
			for (StackedDataModel t1 = currentModel.getBottomModel(); t1 != null; t1 = t1.getBottomModel()) {
				if (rows != t1.getPointCount(MatrixDimensions.ROWS)) {
					validationMessage = "Row count do not match!";
					return false;
				}
				if (columns != t1.getPointCount(MatrixDimensions.COLUMNS)) {
					validationMessage = "Column count do not match!";
					return false;
				}
			}
			return true;
		default:
			validationMessage = "Dimension is not array and not matrix, so it can't be stacked.";
			return false;
		}
		return true;
	}

	public String getValidationMessage() {
		// Reading clears the message, so a second call returns null until another check fails.
		String s = validationMessage;
		validationMessage = null;
		return s;
	}

	public void dispose() {
		validationMessage = null;
	}

	/**
	 * Dates become epoch milliseconds; null and any other type become 0.
	 */
	private double toDouble(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		} else if (obj instanceof Date) {
			return ((Date) obj).getTime();
		}
		return 0d;
	}

	/**
	 * Each non-null value must have exactly the same class as the value before it, so Integer and
	 * Double in one column throw; any non-array model throws.
	 */
	public boolean validateTypes(DataColumnType type) {
		switch (model.getAddressDimensions()) {
		case ARRAY:
			ArrayDataModel linModel = model.castToArray();
			Object lastValue = null;
			for (int i = 0; i < linModel.getPointCount(); i++) {
				Object obj = linModel.getValueAt(type, i);
				if (lastValue != null && obj != null) {
					if (!lastValue.getClass().equals(obj.getClass())) {
						throw new IllegalArgumentException("The column data types do not match.");
					}
				}
				lastValue = obj;
			}
			break;
		default:
			throw new IllegalArgumentException("Matrix data column types can't be validated");
		}
		return true;
	}

	public boolean isValidateTypes() {
		return validateTypes;
	}

	public void setValidateTypes(boolean validateTypes) {
		this.validateTypes = validateTypes;
	}
}
