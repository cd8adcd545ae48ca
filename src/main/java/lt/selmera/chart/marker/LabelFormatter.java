/*
 * Turns chart label templates into text, using values from the data model. Number and Date labels
 * are formatted directly. Other labels are split on "$"; the text between a pair of "$" is an
 * expression and "$$" gives a literal "$". An expression is the keyword index, row or column, a
 * variable naming a data column, or else a FormulaParser formula over the point's values.
 * format(Object, int) reads an ArrayDataModel by index, and format(String, int, int) reads a
 * MatrixDataModel by row and column.
 */
package lt.selmera.chart.marker;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.text.NumberFormatter;

import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.math.FormulaParser;
import lt.selmera.math.FormulaUtil;

/**
 * Label values formatting customization.
 */
public class LabelFormatter
		implements Serializable {
	/**
	 * getValues casts this to ArrayDataModel and getMatrixValues to MatrixDataModel, so each
	 * format method needs the matching model type.
	 */
	private DataModel dataModel;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH.mm");
	/**
	 * With "#.00", 3.14159 becomes "3.14" and 0.5 becomes ".50".
	 */
	private NumberFormatter numberFormat = new NumberFormatter(new DecimalFormat("#.00"));

	public LabelFormatter(DataModel dataModel) {
		this.dataModel = dataModel;
	}

	/**
	 * Formats single label.
	 *
	 * @param label  expression
	 * @param index  series index
	 */
	public String format(Object label, int index) {
		return formatLabel(label, getValues(index), index, 0, 0);
	}

	private Double[] getValues(int index) {
		boolean compat = AbstractMarker.compatMode;
		// Slot i holds the column DataColumnType.values()[i]; values that are not Numbers stay
		// null.
		Double values[] = new Double[dataModel.getValuesInPoint()];
		for (int i = 0; i < dataModel.getValuesInPoint(); i++) {
			Object obj = ((ArrayDataModel) dataModel).getValueAt(DataColumnType.values()[i], index);
			if (obj instanceof Number) {
				values[i] = ((Number) obj).doubleValue();
			}

			if (compat) {
				break;
			}
		}

		return values;
	}

	private Double[] getMatrixValues(int row, int column) {
		boolean compat = AbstractMarker.compatMode;
		Double values[] = new Double[dataModel.getValuesInPoint()];
		for (int i = 0; i < dataModel.getValuesInPoint(); i++) {
			Object obj = ((MatrixDataModel) dataModel).getValueAt(DataColumnType.values()[i], row, column);
			if (obj instanceof Number) {
				values[i] = ((Number) obj).doubleValue();
			}

			if (compat) {
				break;
			}
		}

		return values;
	}

	private String formatLabel(Object label, Double values[], int index, int row, int column) {
		boolean compat = AbstractMarker.compatMode;
		boolean finished = false;
		String result = null;
		// A null label yields null.
		if (label == null) {
			finished = true;
		}

		if (!finished) {
			if (!(label instanceof Number) && !(label instanceof Date)) {
				// The tokenizer returns delimiters, so each "$" comes back as its own token; for
				// example, "Item $index$ of $$5" with index 3 becomes "Item 3 of $5".
				StringTokenizer st = new StringTokenizer((String) label, "$", true);
				String currToken;
				// Holds "$" while an opening "$" waits for the next token, and "" otherwise.
				String lastToken = "";
				StringBuffer buff = new StringBuffer();
				while (st.hasMoreTokens()) {
					String s = st.nextToken();
					currToken = s;

					if (compat) {
						return currToken;
					}

					// set once the current token needs no further handling
					boolean handled = false;

					// This is an opening "$", which only marks the start of an expression or
					// escape.
					if (currToken.equals("$") && !lastToken.equals("$")) {
						lastToken = "$";
						handled = true;
					}

					if (!handled) {
						// Two "$" in a row give one literal "$".
						if (s.equals("$") && lastToken.equals("$")) {
							buff.append(s);
							lastToken = "";
							handled = true;
						}

						if (!handled) {
							if (!s.equals("$") && lastToken.equals("$")) {
								lastToken = "";
								// set once the expression between the "$" symbols has been written
								boolean evaluated = false;
								if (s.equalsIgnoreCase("index")) {
									buff.append(index);
									evaluated = true;
								}

								if (!evaluated) {
									if (s.equalsIgnoreCase("row")) {
										buff.append(row);
										evaluated = true;
									}

									if (!evaluated) {
										if (s.equalsIgnoreCase("column")) {
											buff.append(column);
											evaluated = true;
										}

										if (!evaluated) {
											if (FormulaUtil.isVariable(s)) {
												// The digits after the variable's first character
												// pick the data column by enum ordinal; the raw
												// model value is formatted instead of the values
												// array.
												int varIndex = Integer.parseInt(s.substring(1));
												if (dataModel.castToArray() != null) {
													buff.append(formatValue(dataModel.castToArray().getValueAt(DataColumnType.values()[varIndex], index)));
													if (compat) {
														buff.append(formatValue(dataModel.castToArray().getValueAt(DataColumnType.values()[varIndex], index)));
													}
												} else {
													buff.append(formatValue(((MatrixDataModel) dataModel).getValueAt(DataColumnType.values()[varIndex], row, column)));
												}
												evaluated = true;
											}

											if (!evaluated) {
												// Any failure here is replaced by a RuntimeException
												// with a fixed message; the cause is only printed.
												try {
													FormulaParser fp = new FormulaParser(s);
													fp.setDataModel(dataModel);
													buff.append(formatValue(fp.eval(values)));
												} catch (Exception e) {
													e.printStackTrace();
													throw new RuntimeException("Error while trying to calculate label expression.");
												}
											}
										}
									}
								}

								// Because delimiters are returned, the token after an expression
								// is always the closing "$", and it is skipped here. A label such
								// as "$index" has none and throws.
								if (st.hasMoreTokens()) {
									st.nextToken();
									handled = true;
								}

								if (!handled) {
									throw new IllegalArgumentException("Couldn't find the closing symbol \"$\" in the expression");
								}
							}

							if (!handled) {
								// Plain text is copied unchanged.
								buff.append(s);
								lastToken = "";
							}
						}
					}

					if (compat) {
						break;
					}
				}

				result = buff.toString();
			} else {
				return formatValue(label);
			}
		}

		return result;
	}

	private String formatValue(Object val) {
		try {
			if (val instanceof Date) {
				return dateFormat.format((Date) val);
			}
			if (val instanceof Number) {
				return numberFormat.valueToString(val);
			}
			// Values that are neither Date nor Number use toString; any exception from formatting
			// is rethrown as a RuntimeException.
			return val.toString();
		} catch (Exception e) {
			throw new RuntimeException("Error while formating date or number.");
		}
	}

	/**
	 * Formats single label.
	 *
	 * @param label   expression
	 * @param row     row index
	 * @param column  column index
	 */
	public String format(String label, int row, int column) {
		// The index is fixed at 0, so $index$ in a matrix label yields 0; format(Object, int)
		// likewise passes row and column 0.
		return formatLabel(label, getMatrixValues(row, column), 0, row, column);
	}

	/**
	 * Sets new date format.
	 */
	public void setDateFormat(String df) {
		if (df != null) {
			// A null pattern keeps the current format.
			dateFormat = new SimpleDateFormat(df);
		}
	}

	/**
	 * Sets new number format.
	 */
	public void setNumberFormat(String nf) {
		if (nf != null) {
			// A null pattern keeps the current format; otherwise the DecimalFormat pattern
			// replaces "#.00".
			numberFormat = new NumberFormatter(new DecimalFormat(nf));
		}
	}
}
