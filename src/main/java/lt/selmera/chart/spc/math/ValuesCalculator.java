package lt.selmera.chart.spc.math;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

/**
 * Base class for SPC value calculators. Holds the Shewhart constant tables
 * and helper methods for building and validating data models.
 */
public abstract class ValuesCalculator {

    public static int breakOut;
	private static HashMap<Integer, Double> constantsE = null;
	private static HashMap<Integer, Double> constantsF = null;
	private static HashMap<Integer, Double> constantsG = null;
	private static HashMap<Integer, Double> constantsH = null;
	private static HashMap<Integer, Double> constantsD2 = null;
	private static HashMap<Integer, Double> constantsC4 = null;
	private static HashMap<Integer, Double> constantsD3 = null;
	private static HashMap<Integer, Double> constantsUpperD3 = null;
	private static HashMap<Integer, Double> constantsUpperD4 = null;
	private static NumberFormat numberFormat = NumberFormat
			.getInstance(Locale.US);
	protected static final String nullName = "null";
	public static int exitFlag;

	public ValuesCalculator() {
		super();
		initTables();
	}

	/**
	 * Checks if all values on Value column have the same count of
	 * {@link List} size.
	 * 
	 * @param data
	 *            Model to validate columns count
	 * @return True if all values count are equal to the first value count
	 */
	protected boolean isNconstant(ChartDataModel data) {
		int rowCount = data.getPointCount();
		if (rowCount == 0) {
			return true;
		}
		int firstSize = ((List<?>) data.getValueAt(DataColumnType.VALUE, 0))
				.size();
		for (int row = 1; row < rowCount; row++) {
			if (firstSize != ((List<?>) data.getValueAt(DataColumnType.VALUE,
					row)).size()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get specified <tt>column</tt> value when <tt>data</tt> is a list of
	 * values. When, <tt>data</tt> is a signle value, <tt>DataFormatException</tt>
	 * is thrown. If <tt>data</tt> is not a list or is not a single number,
	 * returns NaN.
	 * 
	 * @param column
	 *            Column to be taken from model
	 * @param data
	 *            Data to be parsed
	 * @return Value in specified column
	 * @throws DataFormatException
	 *             When column number is negative, or <tt>data</tt> is null,
	 *             or <tt>data</tt> is a single value and <tt>column</tt>
	 *             number is not 0, or <tt>data</tt> is a list and
	 *             <tt>column</tt> number is outside the list boundaries
	 */
	protected double getColumn(int column, Object data)
			throws DataFormatException {
		if (column < 0) {
			throw new DataFormatException("Column number cannot be negative");
		}
		if (data == null) {
			throw new DataFormatException("Given data is null");
		}
		if (data instanceof Number) {
			if (column == 0) {
				return ((Number) data).doubleValue();
			}
			throw new DataFormatException("Given data contains only one value");
		} else if (data instanceof List) {
			List<?> dataList = (List<?>) data;
			if (column < dataList.size()) {
				return getDouble(dataList.get(column));
			}
			throw new DataFormatException("No such column in given data list");
		}
		return Double.NaN;

	}

	/**
	 * Gets the average value from given list. If incorrect data list is passed,
	 * <tt>DataFormatException</tt> is thrown.
	 * 
	 * @param data
	 *            List to be parsed
	 * @return Calculated average value
	 * @throws DataFormatException
	 *             When data list in null or is not numerical
	 */
	protected double getAverage(ChartDataModel data) throws DataFormatException {
		if ((data == null) || (data.getPointCount() == 0)) {
			throw new DataFormatException("data model can not be empty");
		}
		double average = 0;
		int n = data.getPointCount();
		for (int i = 0; i < n; i++) {
			Double value = getDouble(data.getValueAt(DataColumnType.VALUE, i));
			if (value == null) {
				throw new DataFormatException("data model can not contain empty values");
			}
			average += value / n;
		}
		return average;
	}

	/**
	 * Calculates X Bar chart average value
	 * 
	 * @param data
	 *            Data to calculate
	 * @return Calculated average value
	 * @throws DataFormatException
	 *             If data format is not valid
	 */
	protected double average(ChartDataModel data) throws DataFormatException {
		double xbAv = 0;
		int n = data.getPointCount();
		for (int i = 0; i < n; i++) {
			xbAv += Statistics.average((List<Object>) data.getValueAt(
					DataColumnType.VALUE, i));
		}
		return xbAv / n;
	}

	/**
	 * Creates a new <tt>ChartDataModel</tt> from <tt>model</tt> with given
	 * <tt>column</tt>.
	 * 
	 * @param model
	 *            Model to take data from
	 * @param column
	 *            Value column number to be converted to a separete model
	 * @return Fill model
	 */
	protected ChartDataModel fillColumn(ChartDataModel model, int column) {
		ChartDataModel out = new ChartDataModel();
		for (int i = 0; i < model.getPointCount(); i++) {
			Object value = ((List<?>) model
					.getValueAt(DataColumnType.VALUE, i)).get(column);
			out.add(new DataColumnType[] { DataColumnType.KEY,
					DataColumnType.VALUE }, new Object[] {
					model.getValueAt(DataColumnType.KEY, i), value });
		}
		return out;
	}

	/**
	 * Fills the given <tt>parrent</tt> model with the given <tt>column</tt>
	 * of <tt>model</tt>.
	 * 
	 * @param model
	 *            Model to take data from
	 * @param parrent
	 *            Model the values are added to
	 * @param column
	 *            Value column number to be converted to a separate model
	 */
	protected void fillColumn(ChartDataModel model, ChartDataModel parrent,
			int column) {
		for (int i = 0; i < model.getPointCount(); i++) {
			Object value = ((List<?>) model
					.getValueAt(DataColumnType.VALUE, i)).get(column);
			parrent.add(new DataColumnType[] { DataColumnType.KEY,
					DataColumnType.VALUE }, new Object[] {
					model.getValueAt(DataColumnType.KEY, i), value });
		}
	}

	/**
	 * Creates a new <tt>ChartDataModel</tt> from array of doubles, taking
	 * the keys from <tt>model</tt>.
	 * 
	 * @param values Values to be placed in the result model.
	 * @param model Model the keys are taken from.
	 * @return The new model.
	 * @throws DataFormatException When <tt>values</tt> or <tt>model</tt> is null
	 */
	protected ChartDataModel fill(double[] values, ChartDataModel model)
			throws DataFormatException {
		if (values == null) {
			throw new DataFormatException("Values array cannot be null");
		}
		if (model == null) {
			throw new DataFormatException("Data model cannot be null");
		}
		ChartDataModel out = new ChartDataModel();
		for (int i = 0; i < model.getPointCount(); i++) {
			out.add(new DataColumnType[] { DataColumnType.KEY,
					DataColumnType.VALUE }, new Object[] {
					model.getValueAt(DataColumnType.KEY, i), values[i] });
		}
		return out;
	}

	/**
	 * Fills the <tt>dist</tt> model with values generated from <tt>values</tt>
	 * and <tt>model</tt> arguments.
	 * @param values Values to be placed in the result model.
	 * @param model Keys are taken from this model, which HAS TO be the same size as <tt>values</tt> array.
	 * @param dist Model the values are added to.
	 * Values are placed with a key information also taken from the <tt>model</tt>.   
	 * @throws DataFormatException When any of the arguments is null
	 */
	protected void fill(double[] values, ChartDataModel model,
			ChartDataModel dist) throws DataFormatException {
		if (values == null) {
			throw new DataFormatException("Values array cannot be null");
		}
		if (model == null) {
			throw new DataFormatException("Data model cannot be null");
		}
		if (dist == null) {
			throw new DataFormatException(
					"Destination data model cannot be null");
		}
		for (int i = 0; i < model.getPointCount(); i++) {
			dist.add(new DataColumnType[] { DataColumnType.KEY,
					DataColumnType.VALUE }, new Object[] {
					model.getValueAt(DataColumnType.KEY, i), values[i] });
		}
	}

	/**
	 * Fill model of supplied size with single value. 
	 * @param value Constant {@link Object} used as value. 
	 * @param model {@link ChartDataModel} template to generate new model.
	 * @return A {@link ChartDataModel} where value data column filled with the same <tt>value</tt>.
	 */
	protected ChartDataModel fillConstant(Object value, ChartDataModel model) {
		ChartDataModel out = new ChartDataModel();
		for (int i = 0; i < model.getPointCount(); i++) {
			out.add(new DataColumnType[] { DataColumnType.KEY,
					DataColumnType.VALUE }, new Object[] {
					model.getValueAt(DataColumnType.KEY, i), value });
		}
		return out;
	}

	/**
	 * 	Fill model of supplied size with single value.
	 * @param value Constant {@link Object} used as value.
	 * @param model Template model used to retrieve key data.
	 * @param dist This {@link ChartDataModel} will be filled with key information from <tt>model</tt> and <tt>value</tt> data.
	 */
	public void fillConstant(Object value, ChartDataModel model,
			ChartDataModel dist) {
		for (int i = 0; i < model.getPointCount(); i++) {
			dist.add(new DataColumnType[] { DataColumnType.KEY,
					DataColumnType.VALUE }, new Object[] {
					model.getValueAt(DataColumnType.KEY, i), value });
		}
	}

	/**
	 * Get Shewhart Rubric "e" constant value with a given value of sample size.
	 * Currently it is limited from 2 to 10 size values.
	 * 
	 * @param sampleSize
	 *            Sampe size
	 * @return Constant "e" value
	 * @throws DataFormatException
	 */
	protected double getE(int sampleSize) throws DataFormatException {
		Double value = constantsE.get(sampleSize);
		if (value == null) {
			throw new DataFormatException(
					"'e' does not contain value with the given key");
		}
		return value;
	}

	/**
	 * Get Shewhart Rubric "F" constant value with a given value of sample size.
	 * Currently it is limited from 2 to 10 size values.
	 * 
	 * @param sampleSize
	 *            Sampe size
	 * @return Constant "f" value
	 * @throws DataFormatException
	 */
	protected double getF(int sampleSize) throws DataFormatException {
		Double value = constantsF.get(sampleSize);
		if (value == null) {
			throw new DataFormatException(
					"'f' does not contain value with the given key");
		}
		return value;
	}

	/**
	 * Get Shewhart Rubric "g" constant value with a given value of sample size.
	 * Currenly it is limited from 2 to 20 size values.
	 * 
	 * @param sampleSize
	 *            Sample size
	 * @return Constant "g" value
	 * @throws DataFormatException
	 */
	protected double getG(int sampleSize) throws DataFormatException {
		Double value = constantsG.get(sampleSize);
		if (value == null) {
			throw new DataFormatException(
					"'g' does not contain value with the given key");
		}
		return value;
	}

	/**
	 * Get Shewhart Rubric "h" constant value with a given value of sample size.
	 * Currenly it is limited from 2 to 20 size values.
	 * 
	 * @param sampleSize
	 *            Sample size
	 * @return Constant "h" value
	 * @throws DataFormatException
	 */
	protected double getH(int sampleSize) throws DataFormatException {
		Double value = constantsH.get(sampleSize);
		if (value == null) {
			throw new DataFormatException(
					"'h' does not contain value with the given key");
		}
		return value;
	}

	/**
	 * Get Shewhart Rubric "d2" constant value with a given value of sample
	 * size. Currently it is limited from 2 to 15 size values.
	 * 
	 * @param sampleSize
	 *            Sample size
	 * @return Constant "d2" value
	 * @throws DataFormatException
	 */
	protected double getd2(int sampleSize) throws DataFormatException {
		Double value = constantsD2.get(sampleSize);
		if (value == null) {
			throw new DataFormatException(
					"'d2' does not contain value with the given key");
		}
		return value;
	}

	/**
	 * Get Shewhart Rubric "C4" constant value with a given value of sample
	 * size. Currently it is limited from 2 to 25 size values.
	 * 
	 * @param sampleSize
	 *            Sample size
	 * @return Constant "c4" value
	 * @throws DataFormatException
	 */
	protected double getc4(int sampleSize) throws DataFormatException {
		Double value = constantsC4.get(sampleSize);
		if (value == null) {
			throw new DataFormatException(
					"'c4' does not contain value with the given key");
		}
		return value;
	}

	/**
	 * Get Shewhart Rubric "d3" constant value with a given value of sample
	 * size. Currently it is limited from 2 to 10 size values.
	 * 
	 * @param sampleSize
	 *            Sample size
	 * @return Constant "d3" value
	 * @throws DataFormatException
	 */
	protected double getd3(int sampleSize) throws DataFormatException {
		Double value = constantsD3.get(sampleSize);
		if (value == null) {
			throw new DataFormatException(
					"'d3' does not contain value with the given key");
		}
		return value;
	}

	/**
	 * Get Shewhart Rubric "D3" constant value with a given value of sample
	 * size. Currently it is limited from 2 to 10 size values.
	 * 
	 * @param sampleSize
	 *            Sample size
	 * @return Constant "D3" value
	 * @throws DataFormatException
	 */
	protected double getD3(int sampleSize) throws DataFormatException {
		Double value = constantsUpperD3.get(sampleSize);
		if (value == null) {
			throw new DataFormatException(
					"'D3' does not contain value with the given key");
		}
		return value;
	}

	/**
	 * Get Shewhart Rubric "D4" constant value with a given value of sample
	 * size. Currently it is limited from 2 to 10 size values.
	 * 
	 * @param sampleSize
	 *            Sample size
	 * @return Constant "D4" value
	 * @throws DataFormatException
	 */
	protected double getD4(int sampleSize) throws DataFormatException {
		Double value = constantsUpperD4.get(sampleSize);
		if (value == null) {
			throw new DataFormatException(
					"'D4' does not contain value with the given key");
		}
		return value;
	}

	/**
	 * Initializes all data used in Shewhart chart analysis.
	 */
	private static void initTables() {
		if (constantsE != null) {
			return;
		}
		constantsE = new HashMap<>(9);
		constantsF = new HashMap<>(9);
		constantsG = new HashMap<>(19);
		constantsH = new HashMap<>(19);
		constantsD2 = new HashMap<>(14);
		constantsD3 = new HashMap<>(9);
		constantsUpperD3 = new HashMap<>(9);
		constantsUpperD4 = new HashMap<>(9);
		constantsC4 = new HashMap<>();

		// e values
		constantsE.put(2, 1.553);
		constantsE.put(3, 2.145);
		constantsE.put(4, 2.660);
		constantsE.put(5, 3.115);
		constantsE.put(6, 3.524);
		constantsE.put(7, 3.895);
		constantsE.put(8, 4.236);
		constantsE.put(9, 4.551);
		constantsE.put(10, 4.844);

		// f values
		constantsF.put(2, 1.752);
		constantsF.put(3, 3.630);
		constantsF.put(4, 5.476);
		constantsF.put(5, 7.246);
		constantsF.put(6, 8.931);
		constantsF.put(7, 10.535);
		constantsF.put(8, 12.061);
		constantsF.put(9, 13.517);
		constantsF.put(10, 14.908);

		// g values
		constantsG.put(2, 2.196);
		constantsG.put(3, 4.130);
		constantsG.put(4, 6.094);
		constantsG.put(5, 8.074);
		constantsG.put(6, 10.060);
		constantsG.put(7, 12.051);
		constantsG.put(8, 14.044);
		constantsG.put(9, 16.038);
		constantsG.put(10, 18.034);
		constantsG.put(11, 20.031);
		constantsG.put(12, 22.028);
		constantsG.put(13, 24.026);
		constantsG.put(14, 26.024);
		constantsG.put(15, 28.022);
		constantsG.put(16, 30.021);
		constantsG.put(17, 32.019);
		constantsG.put(18, 34.018);
		constantsG.put(19, 36.017);
		constantsG.put(20, 38.016);

		// h values
		constantsH.put(2, 1.752);
		constantsH.put(3, 3.660);
		constantsH.put(4, 5.615);
		constantsH.put(5, 7.589);
		constantsH.put(6, 9.572);
		constantsH.put(7, 11.561);
		constantsH.put(8, 13.553);
		constantsH.put(9, 15.546);
		constantsH.put(10, 17.541);
		constantsH.put(11, 19.537);
		constantsH.put(12, 21.534);
		constantsH.put(13, 23.531);
		constantsH.put(14, 25.529);
		constantsH.put(15, 27.527);
		constantsH.put(16, 29.525);
		constantsH.put(17, 31.523);
		constantsH.put(18, 33.522);
		constantsH.put(19, 35.521);
		constantsH.put(20, 37.520);

		// d2 values
		constantsD2.put(2, 1.128);
		constantsD2.put(3, 1.693);
		constantsD2.put(4, 2.059);
		constantsD2.put(5, 2.326);
		constantsD2.put(6, 2.534);
		constantsD2.put(7, 2.704);
		constantsD2.put(8, 2.847);
		constantsD2.put(9, 2.970);
		constantsD2.put(10, 3.078);
		constantsD2.put(11, 3.173);
		constantsD2.put(12, 3.259);
		constantsD2.put(13, 3.336);
		constantsD2.put(14, 3.407);
		constantsD2.put(15, 3.472);

		// c4 values
		constantsC4.put(2, 0.7979);
		constantsC4.put(3, 0.8862);
		constantsC4.put(4, 0.9213);
		constantsC4.put(5, 0.9400);
		constantsC4.put(6, 0.9515);
		constantsC4.put(7, 0.9594);
		constantsC4.put(8, 0.9650);
		constantsC4.put(9, 0.9693);
		constantsC4.put(10, 0.9727);
		constantsC4.put(11, 0.9754);
		constantsC4.put(12, 0.9776);
		constantsC4.put(13, 0.9794);
		constantsC4.put(14, 0.9810);
		constantsC4.put(15, 0.9823);
		constantsC4.put(16, 0.9835);
		constantsC4.put(17, 0.9845);
		constantsC4.put(18, 0.9854);
		constantsC4.put(19, 0.9862);
		constantsC4.put(20, 0.9869);
		constantsC4.put(21, 0.9876);
		constantsC4.put(22, 0.9882);
		constantsC4.put(23, 0.9887);
		constantsC4.put(24, 0.9892);
		constantsC4.put(25, 0.9896);

		// d3 values
		constantsD3.put(2, 0.852);
		constantsD3.put(3, 0.889);
		constantsD3.put(4, 0.880);
		constantsD3.put(5, 0.864);
		constantsD3.put(6, 0.848);
		constantsD3.put(7, 0.833);
		constantsD3.put(8, 0.820);
		constantsD3.put(9, 0.808);
		constantsD3.put(10, 0.797);

		// D3 values
		constantsUpperD3.put(2, 0.0);
		constantsUpperD3.put(3, 0.0);
		constantsUpperD3.put(4, 0.0);
		constantsUpperD3.put(5, 0.0);
		constantsUpperD3.put(6, 0.0);
		constantsUpperD3.put(7, 0.076);
		constantsUpperD3.put(8, 0.136);
		constantsUpperD3.put(9, 0.184);
		constantsUpperD3.put(10, 0.223);

		// D4 values
		constantsUpperD4.put(2, 3.268);
		constantsUpperD4.put(3, 2.574);
		constantsUpperD4.put(4, 2.282);
		constantsUpperD4.put(5, 2.114);
		constantsUpperD4.put(6, 2.004);
		constantsUpperD4.put(7, 1.924);
		constantsUpperD4.put(8, 1.864);
		constantsUpperD4.put(9, 1.816);
		constantsUpperD4.put(10, 1.777);
	}

	/**
	 * Model data validation takes place.
	 * 
	 * @param header
	 *            Prefix of the error messages
	 * @param data
	 *            Model to check
	 * @param minChildCount
	 *            Column min count
	 * @param maxChildCount
	 *            Column max count
	 * @param minPointCount
	 *            Row min count
	 * @param maxPointCount
	 *            Row max count
	 * @throws DataFormatException
	 *             When validation conditions are not met
	 */
	protected void validateDataModel(String header, ChartDataModel data,
			Integer minChildCount, Integer maxChildCount, Integer minPointCount,
			Integer maxPointCount) throws DataFormatException {
		if (data == null) {
			throw new DataFormatException(header + "data model can not be empty");
		}
		int pointCount = data.getPointCount();
		if ((minPointCount != null) && (pointCount < minPointCount)) {
			throw new DataFormatException(header
					+ "data model should contain at least " + minPointCount
					+ " row(s)");
		}
		if ((maxPointCount != null) && (pointCount > maxPointCount)) {
			throw new DataFormatException(header
					+ "data model should no more than " + maxPointCount
					+ " row(s)");
		}
		for (int row = 0; row < pointCount; row++) {
			Object value = data.getValueAt(DataColumnType.VALUE, row);
			int columnCount = 0;
			if (value == null) {
				columnCount = 0;
			} else if (value instanceof List) {
				List<?> childValueList = (List<?>) value;
				columnCount = 0;
				for (Object vIter : childValueList) {
					boolean isEmpty = isEmpty(vIter);
					if (!isEmpty) {
						columnCount++;
					}
				}
			} else {
				columnCount = 1;
			}
			if ((minChildCount != null) && (columnCount < minChildCount)) {
				throw new DataFormatException(header
						+ "data model should contain at least " + minChildCount
						+ " column(s)");
			}
			if ((maxChildCount != null) && (columnCount > maxChildCount)) {
				throw new DataFormatException(header
						+ "data model should no more than " + maxChildCount
						+ " columns(s)");
			}

		}
	}

	@Deprecated
	protected void validateDataModel(ChartDataModel dataModel, int min, int max)
			throws DataFormatException {
		if ((min < 0) || (max < 0)) {
			throw new DataFormatException("use validateDataModel(dataModel, int, int, int, int) instead");
		}
		if (min > max) {
			throw new DataFormatException("use validateDataModel(dataModel, int, int, int, int) instead");
		}
		if ((dataModel == null) || (dataModel.getPointCount() == 0)) {
			throw new DataFormatException("Data model can not be empty");
		}
	}

	/**
	 * This checks if passed {@link Object} is null or an empty string.
	 * 
	 * @param value
	 * @return True or false such that value is considered empty.
	 */
	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if ("".equals(value)) {
			return true;
		}
		return false;
	}

	protected abstract void validateDataModel(ChartDataModel dataModel)
			throws DataFormatException;

	/**
	 * This does nice check for value to be a {@link Number} with proper
	 * exception throwing when it is not.
	 * 
	 * @param o
	 * @return Double value.
	 * @throws DataFormatException
	 *             When value is not a {@link Number}
	 */
	public static Double getDouble(Object o) throws DataFormatException {
		if (o == null) {
			return null;
		}
		Object p = o;
		if (p instanceof List) {
			List<?> list = (List<?>) p;
			if (!list.isEmpty()) {
				p = list.get(0);
			}
		}
		if (p instanceof String) {
			String pString = (String) p;
			try {
				return Double.valueOf(pString);
			} catch (NumberFormatException ex) {
				pString = pString.replace(",", ".");
				try {
					return numberFormat.parse(pString).doubleValue();
				} catch (ParseException ex2) {
					throw new DataFormatException(ex2);
				}
			}
		} else if (p instanceof Number) {
			return ((Number) p).doubleValue();
		}
		throw new DataFormatException("Unknown number " + o.toString());
	}
}
