/*
 * Computes np-chart control values from a data model whose every point holds a one-element list
 * with a defects count. Each public getter validates the model, then derives the mean defects per
 * subgroup and, for the limits, the defect rate against the sample size fixed at construction. It
 * passes the resulting constant, or the raw column, to the inherited fill helpers. The
 * two-argument overloads clear the caller's target model before filling it, so they replace its
 * contents rather than append to them.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * np-chart Values Calculator
 */
public class NPValuesCalculator extends ControlValuesCalculator {

	/**
	 * Held as a double so that defectRate divides without integer truncation; set once by the
	 * constructor and always positive afterwards.
	 */
	private double sampleSize = 0;

	public NPValuesCalculator(int sampleSize) throws DataFormatException {
		// Zero is rejected as well as negatives, because defectRate divides by this value.
		if (sampleSize <= 0) {
			throw new DataFormatException("Samples size has to be positive greater than zero number");
		}
		this.sampleSize = sampleSize;
	}

	@Override
	public ChartDataModel getCenter(ChartDataModel dataModel) throws DataFormatException {
		validateDataModel(dataModel);
		// The center line is the mean defects count, repeated for every point of the data model.
		return fillConstant(meanDefects(dataModel), dataModel);
	}

	@Override
	public void getCenter(ChartDataModel dataModel, ChartDataModel controlValuesModel) throws DataFormatException {
		validateDataModel(dataModel);
		double center = meanDefects(dataModel);
		controlValuesModel.removeAll();
		fillConstant(center, dataModel, controlValuesModel);
	}

	@Override
	public ChartDataModel getChartLine(ChartDataModel dataModel) throws DataFormatException {
		validateDataModel(dataModel);
		// The plotted series is each subgroup's defects count, taken from column 0 of its sample
		// list.
		return fillColumn(dataModel, 0);
	}

	@Override
	public void getChartLine(ChartDataModel dataModel, ChartDataModel controlValuesModel) throws DataFormatException {
		validateDataModel(dataModel);
		controlValuesModel.removeAll();
		fillColumn(dataModel, controlValuesModel, 0);
	}

	@Override
	public ChartDataModel getLCL(ChartDataModel dataModel) throws DataFormatException {
		validateDataModel(dataModel);
		double meanDefects = meanDefects(dataModel);
		// Worked example: sample size 100 and counts 4, 6, 5 give a mean of 5 and a rate of 0.05,
		// so 3*sqrt(5*0.95) is about 6.54; 5 - 6.54 is negative, so the limit is clamped to 0.
		return fillConstant( Math.max(0, meanDefects - 3 * Math.sqrt(meanDefects * (1 - defectRate(dataModel)))), dataModel);
	}
	
	@Override
	public void getLCL(ChartDataModel dataModel, ChartDataModel controlValuesModel) throws DataFormatException {
		validateDataModel(dataModel);
		double meanDefects = meanDefects(dataModel);
		double lcl = Math.max(0, meanDefects - 3 * Math.sqrt(meanDefects * (1 - defectRate(dataModel))));
		// The target model is emptied before filling, so a repeated call leaves one line rather
		// than several.
		controlValuesModel.removeAll();
		fillConstant( lcl , dataModel, controlValuesModel);
	}
	
	@Override
	public ChartDataModel getUCL(ChartDataModel dataModel) throws DataFormatException {
		validateDataModel(dataModel);
		double meanDefects = meanDefects(dataModel);
		// With the same numbers as getLCL, the upper limit is about 11.54; unlike the lower limit
		// it has no clamp.
		return fillConstant( meanDefects + 3 * Math.sqrt(meanDefects * (1 - defectRate(dataModel))), dataModel);
	}
	
	@Override
	public void getUCL(ChartDataModel dataModel, ChartDataModel controlValuesModel) throws DataFormatException {
		validateDataModel(dataModel);
		double meanDefects = meanDefects(dataModel);
		double ucl = meanDefects + 3 * Math.sqrt(meanDefects * (1 - defectRate(dataModel)));
		controlValuesModel.removeAll();
		fillConstant( ucl, dataModel, controlValuesModel);
	}
	
	
	/**
	 * Calculates the mean number of defects (np) per subgroup.
	 * @param dataModel - chart data model 
	 */

	private double meanDefects(ChartDataModel dataModel) throws DataFormatException {
		// The cast and the sum below rely on this check having proved that every point is a
		// one-element list with a non-empty, nonnegative count.
		validateDataModel(dataModel);

		// calculate sum of every Sample
		double sum = 0;
		for(int i = 0; i < dataModel.getPointCount(); i++ ) {
			@SuppressWarnings("unchecked")
			List<Object> sample = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, i);
			sum += getColumn(0, sample);
		}

		// calculate defects mean over the all Samples
		return sum / dataModel.getPointCount();
	}

	/**
	 * Calculates the mean defects rate (np/sampleSize) per subgroup.
	 * @param dataModel - chart data model 
	 */

	private double defectRate(ChartDataModel dataModel) throws DataFormatException {
		validateDataModel(dataModel);
		// meanDefects validates and walks the data again here, so each limit computation passes
		// over the model several times.
		return meanDefects(dataModel) / sampleSize ;
	}

	@Override
	protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException {
		// The inherited structural check runs first; the loop then checks every point
		// individually.
		validateDataModel("np-chart ", dataModel, 1, 1, 1, null);
		for(int i = 0; i < dataModel.getPointCount(); i++ ) {
			@SuppressWarnings("unchecked")
			List<Object> sample = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, i);
			// Only a list with exactly one non-empty value passes; zero defects are allowed, and
			// only a negative count is refused.
			if(  (sample.size() == 1 ) && (!isEmpty( sample.get(0) )) ) {
				if(getDouble( sample.get(0) ) < 0) {
					throw new DataFormatException("Defects count has to be positive number");
				}
			} else if(isEmpty( sample.get(0) )) {
				throw new DataFormatException("np-chart data should not contain empty values");
			} else {
				throw new DataFormatException("np-chart data row should contain 1 column (defects)");
			}
		}
	}
}
