/*
 * Stores extra data such as labels, hints and formats by MetaDataType at three levels: the whole
 * model, a point index, or a matrix cell. It also holds expression rules and virtual columns. A
 * lookup tries a matching virtual column first, then expression rules in insertion order, then the
 * per-point or per-cell value, then the model-wide value, and returns null if none applies.
 * dispose releases every parser and clears rules and values, while clear drops only the rules.
 */
package lt.selmera.chart.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

import lt.selmera.math.LogicalParser;

/**
 * <p>Model that allows to store additional meta data</p>
 */

public class MetaDataModel implements Serializable {

	/**
	 * Keys are the type name with the index or "x.y" appended, for example "LABEL", "LABEL3" and
	 * "LABEL2.5". Hashtable rejects null values, so storing null throws NullPointerException.
	 */
	Hashtable<String, Object> values = new Hashtable<String, Object>();
	/**
	 * Checked in insertion order, and the first matching rule wins.
	 */
	ArrayList<ExpressionStorage> expressions = new ArrayList<ExpressionStorage>();
	/**
	 * Holds one column per type; it takes precedence over all other sources when the model kind
	 * matches.
	 */
	protected Map<MetaDataType, DataModelColumn> virtualColumns = new EnumMap<MetaDataType, DataModelColumn>(MetaDataType.class);

	/**
	 * Replaces the first $index$ in the expression with the given index
	 */
	protected String exchangeExpression(int index, String expression) {
		// Example: "x>$index$" with 5 gives "x>5".
		int firstIndex = expression.indexOf("$index$");
		String firstString = expression.substring(0, firstIndex);
		String s = firstString + "" + index;
		// 7 is the length of the "$index$" marker.
		s = s + expression.substring(firstIndex + 7);
		return s;
	}

	public void setData(MetaDataType type, Object data) {
		checkDataType(type, data);
		values.put(type.name(), data);
	}

	public void setData(MetaDataType type, int index, Object data) {
		checkDataType(type, data);
		values.put(type.name() + index, data);
	}

	public void setData(MetaDataType type, int x, int y, Object data) {
		checkDataType(type, data);
		// The char '.' keeps cell keys apart from index keys, so cell 1,2 is "LABEL1.2" while
		// index 12 is "LABEL12".
		values.put(type.name() + x + '.' + y, data);
	}

	public void setData(MetaDataType type, String expression, Object data) throws Exception {
		checkDataType(type, data);
		// Rules are appended and never replaced, so setting the same type twice keeps both and the
		// earlier one wins.
		expressions.add(new ExpressionStorage(type, new LogicalParser(expression), data));
	}

	public void setData(MetaDataType type, DataModelColumn column) {
		virtualColumns.put(type, column);
	}

	public Object getData(MetaDataType type, int index, DataModel model) {
		Object obj = null;
		DataModelColumn c = virtualColumns.get(type);
		// The virtual column is used only for array models; other models fall through to rules and
		// stored values.
		if (c != null && model instanceof ArrayDataModel) {
			return c.getValue(index, (ArrayDataModel) model);
		} else {
			for (ExpressionStorage ls : expressions) {
				if (ls.type == type && matchesPoint(index, model, ls.parser)) {
					return ls.value;
				}
			}
			// Falls back to the per-index value, then to the model-wide value.
			if (obj == null) {
				obj = values.get(type.name() + index);
			}
			if (obj == null) {
				obj = values.get(type.name());
			}
			return obj;
		}
	}

	public Object getData(MetaDataType type, String expression, int index) {
		Object obj = null;
		for (ExpressionStorage ls : expressions) {
			try {
				if (ls.type == type) {
					LogicalParser lp = ls.parser;
					// The rule's parser keeps this index after the call returns.
					lp.setVariable("index", index);
					try {
						// A numeric expression such as "2.5" is passed to eval; if parsing or that
						// eval throws, the rule is evaluated with no argument instead.
						if (lp.eval(Double.parseDouble(expression))) {
							return ls.value;
						}
					} catch (Exception e) {
						if (lp.eval()) {
							return ls.value;
						}
					}
				}
			} catch (Exception e) {
				// A failing rule is printed and skipped, so the later rules and stored values
				// still apply.
				e.printStackTrace();
			}
		}
		if (obj == null) {
			obj = values.get(type.name() + index);
		}
		if (obj == null) {
			obj = values.get(type.name());
		}
		return obj;
	}

	public Object getData(MetaDataType type, int x, int y, DataModel model) {
		Object obj = null;
		DataModelColumn c = virtualColumns.get(type);
		// The virtual column is used only for matrix models.
		if (c != null && model instanceof MatrixDataModel) {
			return c.getValue(x, y, (MatrixDataModel) model);
		} else {
			for (ExpressionStorage ls : expressions) {
				if (ls.type == type && matchesCell(x, y, model, ls.parser)) {
					return ls.value;
				}
			}
			if (obj == null) {
				obj = values.get(type.name() + x + '.' + y);
			}
			if (obj == null) {
				obj = values.get(type.name());
			}
			return obj;
		}
	}

	public void dispose() {
		for (ExpressionStorage ls : expressions) {
			ls.parser.dispose();
		}
		expressions.clear();
		values.clear();
	}

	private boolean matchesPoint(int index, DataModel model, LogicalParser pars) {
		// Value columns are read in DataColumnType order; null stays null and any non-number
		// becomes 0.0. The cast expects an array model.
		Double[] point = new Double[model.getValuesInPoint()];
		for (int i = 0; i < point.length; i++) {
			Object obj = ((ArrayDataModel) model).getValueAt(DataColumnType.values()[i], index);
			if (obj instanceof Number) {
				point[i] = ((Number) obj).doubleValue();
			} else if (obj == null) {
				point[i] = null;
			} else {
				point[i] = 0.0d;
			}
		}
		pars.setDataModel(model);
		pars.setVariable("index", index);
		return pars.eval(point);
	}

	private boolean matchesCell(int x, int y, DataModel model, LogicalParser pars) {
		Double[] point = new Double[model.getValuesInPoint()];
		for (int i = 0; i < point.length; i++) {
			Object obj = ((MatrixDataModel) model).getValueAt(DataColumnType.values()[i], x, y);
			// Unlike matchesPoint, non-numeric values are left null rather than set to 0.0.
			if (obj instanceof Number) {
				point[i] = ((Number) obj).doubleValue();
			}
		}
		pars.setDataModel(model);
		// The rule sees x as "row" and y as "column".
		pars.setVariable("row", x);
		pars.setVariable("column", y);
		return pars.eval(point);
	}

	@Override
	protected void finalize() throws Throwable {
		this.dispose();
		super.finalize();
	}

	/**
	 * Pairs a parsed rule with the value it yields and the type it answers for.
	 */
	private static class ExpressionStorage implements Serializable {

		protected LogicalParser parser;
		protected Object value;
		protected MetaDataType type;

		public ExpressionStorage(MetaDataType type, LogicalParser par, Object obj) {
			this.type = type;
			this.parser = par;
			this.value = obj;
		}
	}

	private void checkDataType(MetaDataType type, Object data) {
		// no meta data type restricts its data
		switch (type) {
		default:
			break;
		}
	}

	/**
	 * Stored values and virtual columns are kept; only the rules are dropped.
	 */
	public void clear() {
		expressions.clear();
	}
}
