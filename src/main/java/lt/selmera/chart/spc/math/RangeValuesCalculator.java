/*
 * Computes R chart models: each point's VALUE is a list of measurements whose range becomes the
 * chart line, the center is the average range, and the limits are the average range plus or minus
 * three times getd3 of the sample size times sigmaX. Optional historical limits given to the
 * constructor replace the computed limits, and when both are set they also fix the average range
 * and so the center. Computed limits need a constant sample size across points and throw
 * otherwise. Each result comes either as a new model or by clearing and refilling a given one.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * R chart
 */
public class RangeValuesCalculator extends ControlValuesCalculator {
  /**
   * When non-null, UCL is this constant for every point.
   */
  protected Double histUcl = null;
  /**
   * When non-null, LCL is this constant for every point.
   */
  protected Double histLcl = null;

  public RangeValuesCalculator() {
    this(null, null);
  }
  
  /**
   * Takes the lower limit first, the reverse of the field declaration order; either may be null so
   * that limit is computed from data.
   */
  public RangeValuesCalculator(Double hLCL, Double hUCL) {
    histLcl  = hLCL;
    histUcl  = hUCL;
  }

  @Override
  public ChartDataModel getLCL(ChartDataModel data) throws DataFormatException {
    validateDataModel(data);
    if (histLcl != null) return fillConstant(histLcl, data);
    if (isNconstant(data)) {
      double l = averageRange(data) - 3 * getd3(getN(data)) * sigmaX(data);
      // A negative computed lower limit is replaced by 0, since a range cannot be below zero.
      if (l > 0) return fillConstant(l, data);
      return fillConstant(0.0, data);
    }
    throw new DataFormatException("LCL calculation when sample size is not constant is not yet supported");
  }

  @Override
  public void getLCL(ChartDataModel data, ChartDataModel model) throws DataFormatException {
    validateDataModel(data);
    // The model is cleared before the sample-size check, so it is left empty when the exception
    // below is thrown.
    model.removeAll();
    if (histLcl != null) {
      fillConstant(histLcl, data, model);
    } else
    if (isNconstant(data)) {
      double l = averageRange(data) - 3 * getd3(getN(data)) * sigmaX(data);
      if (l > 0) fillConstant(l, data, model); else fillConstant(0.0, data, model);
    } else
    throw new DataFormatException("LCL calculation when sample size is not constant is not yet supported");
  }

  @Override
  public ChartDataModel getUCL(ChartDataModel data) throws DataFormatException {
    validateDataModel(data);
    if (histUcl != null) return fillConstant(histUcl, data);
    if (isNconstant(data)) {
      // Unlike the lower limit, the upper limit is not clamped.
      double u = averageRange(data) + 3 * getd3(getN(data)) * sigmaX(data);
      return fillConstant(u, data);
    }
    throw new DataFormatException("UCL calculation when sample size is not constant is not yet supported");
  }

  @Override
  public void getUCL(ChartDataModel data, ChartDataModel model) throws DataFormatException {
    validateDataModel(data);
    model.removeAll();
    if (histUcl != null) fillConstant(histUcl, data, model); else
    if (isNconstant(data)) fillConstant(averageRange(data) + 3 * getd3(getN(data)) * sigmaX(data), data, model); else
    throw new DataFormatException("UCL calculation when sample size is not constant is not yet supported");
  }

  @Override
  public ChartDataModel getChartLine(ChartDataModel data) throws DataFormatException {
    validateDataModel(data);
    double[] dt = new double[data.getPointCount()];
    for (int i = 0; i < dt.length; i++) {
      @SuppressWarnings("unchecked")
      List<Object> l = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
      // Each point's list is reduced to one range value, and fill pairs these with the points of
      // data in order.
      dt[i] = getRange(l);
    }
    return fill(dt, data);
  }

  @Override
  public void getChartLine(ChartDataModel data, ChartDataModel model) throws DataFormatException {
    validateDataModel(data);
    double[] dt = new double[data.getPointCount()];
    for (int i = 0; i < dt.length; i++) {
      @SuppressWarnings("unchecked")
      List<Object> l = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
      dt[i] = getRange(l);
    }
    model.removeAll();
    fill(dt, data, model);
  }

  @Override
  public ChartDataModel getCenter(ChartDataModel data) throws DataFormatException {
    validateDataModel(data);
    return fillConstant(averageRange(data), data);
  }

  @Override
  public void getCenter(ChartDataModel data, ChartDataModel model) throws DataFormatException {
    validateDataModel(data);
    model.removeAll();
    fillConstant(averageRange(data), data, model);
  }

  @Override
  public double averageRange(ChartDataModel data) throws DataFormatException {
    validateDataModel(data);
    if (histLcl != null && histUcl != null) {
      // With both limits set, their width is treated as six sigma and converted back to an average
      // range: width times getd2(n) / 6, so limits 4 and 10 give exactly getd2(n). With only one
      // limit set the range comes from the data.
      double avgr = (histUcl - histLcl) * getd2(getN(data)) / 6.0;
      return avgr;
    }
    return super.averageRange(data);
  }
  
  @Override
  protected void validateDataModel(ChartDataModel data) throws DataFormatException {
    validateDataModel("Range chart ", data, 2, null, 1, null);
    for (int i = 0, cnt = data.getPointCount(); i < cnt; i++) {
      List<?> l = (List<?>) data.getValueAt(DataColumnType.VALUE, i);
      boolean hasEmpty = false;
      // Throws at the first empty measurement found in any point's list.
      for (Object o : l) {
        hasEmpty |= isEmpty(o);
        if (hasEmpty) 
          throw new DataFormatException("Range chart data should not contain empty values");
      }
    }
  }
}
