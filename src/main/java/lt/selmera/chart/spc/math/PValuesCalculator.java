/*
 * Turns p-chart data, where each point's VALUE is a two-element list of sample count then defect
 * count, into chart models: the per-point defect fraction, a constant center at the pooled average
 * fraction, and three-sigma control limits that vary per point with that point's sample count.
 * Every public method validates the input first, and getAvgP supplies the pooled average to the
 * center and to both limits. Each calculation comes in two forms, one returning a new model and
 * one that clears and refills a model passed in.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * 
 * p data consists of N1 - number of all samples 
 * and N2 - number of defective samples
 */
public class PValuesCalculator extends ControlValuesCalculator {
  @Override
  public ChartDataModel getCenter(ChartDataModel data) throws DataFormatException {
    validateDataModel(data);
    return fillConstant(getAvgP(data), data);
  }

  @Override
  public void getCenter(ChartDataModel data, ChartDataModel model) throws DataFormatException {
    validateDataModel(data);
    // The average is taken from data before the target model is cleared and refilled.
    double center = getAvgP(data);
    model.removeAll();
    fillConstant(center, data, model);
  }

  @Override
  public ChartDataModel getChartLine(ChartDataModel data) throws DataFormatException {
    validateDataModel(data);
    ChartDataModel model = new ChartDataModel();
    for (int i = 0, cnt = data.getPointCount(); i < cnt; i++) {
      List<?> l = (List<?>) data.getValueAt(DataColumnType.VALUE, i);
      // p is defects over samples for this point; for (100, 5) it is 0.05. Validation keeps the
      // divisor above 0.0001 and the ratio at most 1.
      double p = ((Number) l.get(1)).doubleValue() / ((Number) l.get(0)).doubleValue();
      model.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {data.getValueAt(DataColumnType.KEY, i), p});
    }
    return model;
  }

  @Override
  public void getChartLine(ChartDataModel data, ChartDataModel model) throws DataFormatException {
    validateDataModel(data);
    model.removeAll();
    for (int i = 0, cnt = data.getPointCount(); i < cnt; i++) {
      List<?> l = (List<?>) data.getValueAt(DataColumnType.VALUE, i);
      double p = ((Number) l.get(1)).doubleValue() / ((Number) l.get(0)).doubleValue();
      model.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {data.getValueAt(DataColumnType.KEY, i), p});
    }
  }

  @Override
  public ChartDataModel getLCL(ChartDataModel data) throws DataFormatException {
    validateDataModel(data);
    ChartDataModel model = new ChartDataModel();
    double avgP = getAvgP(data);
    for (int i = 0, cnt = data.getPointCount(); i < cnt; i++) {
      List<?> l = (List<?>) data.getValueAt(DataColumnType.VALUE, i);
      double n = ((Number) l.get(0)).doubleValue();
      // The lower limit narrows toward the center as n grows and is clamped at zero, since a
      // fraction cannot be negative. With avgP 0.05 and n 100 the spread is 3 * sqrt(0.0475 / 100)
      // ≈ 0.0654, giving about -0.0154, which becomes 0.
      double lclp = Math.max(0,  avgP - 3 * Math.sqrt((avgP * (1 - avgP)) / n));
      model.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {data.getValueAt(DataColumnType.KEY, i), lclp});
    }
    return model;
  }

  @Override
  public void getLCL(ChartDataModel data, ChartDataModel model) throws DataFormatException {
    validateDataModel(data);
    double avgP = getAvgP(data);
    model.removeAll();
    for (int i = 0, cnt = data.getPointCount(); i < cnt; i++) {
      List<?> l = (List<?>) data.getValueAt(DataColumnType.VALUE, i);
      double n = ((Number) l.get(0)).doubleValue();
      double lclp = Math.max(0,  avgP - 3 * Math.sqrt((avgP * (1 - avgP)) / n));
      model.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {data.getValueAt(DataColumnType.KEY, i), lclp});
    }
  }

  @Override
  public ChartDataModel getUCL(ChartDataModel data) throws DataFormatException {
    validateDataModel(data);
    ChartDataModel model = new ChartDataModel();
    double avgP = getAvgP(data);
    for (int i = 0, cnt = data.getPointCount(); i < cnt; i++) {
      List<?> l = (List<?>) data.getValueAt(DataColumnType.VALUE, i);
      double n = ((Number) l.get(0)).doubleValue();
      // Same spread as the lower limit but added and not clamped; with avgP 0.05 and n 100 this
      // gives about 0.1154.
      double uclp = avgP + 3 * Math.sqrt((avgP * (1 - avgP)) / n);
      model.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {data.getValueAt(DataColumnType.KEY, i), uclp});
    }
    return model;
  }

  @Override
  public void getUCL(ChartDataModel data, ChartDataModel model) throws DataFormatException {
    validateDataModel(data);
    double avgP = getAvgP(data);
    model.removeAll();
    for (int i = 0, cnt = data.getPointCount(); i < cnt; i++) {
      List<?> l = (List<?>) data.getValueAt(DataColumnType.VALUE, i);
      double n = ((Number) l.get(0)).doubleValue();
      double uclp = avgP + 3 * Math.sqrt((avgP * (1 - avgP)) / n);
      model.add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[] {data.getValueAt(DataColumnType.KEY, i), uclp});
    }
  }
  
  /**
   * Returns average p value of sample
   * @param data sample data
   * @return average p value of sample (0 if the sample has no points)
   * @throws DataFormatException if data format is incorrect
   */
  protected double getAvgP(ChartDataModel data) throws DataFormatException {
    // Validates again even when the caller already did, so each sample count here is positive and
    // the total is positive whenever there is at least one point; with no points both loops are
    // skipped and 0 is returned.
    validateDataModel(data);
    double n = 0;
    double n2 = 0;
    for (int i = 0, cnt = data.getPointCount(); i < cnt; ++i) {
      List<?> l = (List<?>) data.getValueAt(DataColumnType.VALUE, i);
      n += ((Number)l.get(0)).doubleValue();
    }
    // Dividing each defect count by the pooled total gives pooled defects over pooled samples, not
    // a mean of per-point fractions: points (100, 5) and (200, 10) give 15 / 300 = 0.05.
    for (int i = 0, cnt = data.getPointCount(); i < cnt; ++i) {
      List<?> l = (List<?>) data.getValueAt(DataColumnType.VALUE, i);
      n2 += ((Number)l.get(1)).doubleValue() / n;
    }
    return n2;
  }
  
  @Override
  protected void validateDataModel(ChartDataModel data) throws DataFormatException {
    // The shared check runs first with this chart's prefix and fixed arguments; the loop then adds
    // the p-chart rules for each point.
    validateDataModel("p-chart ", data, 2, 2, 1, null);
    for (int i = 0, cnt = data.getPointCount(); i < cnt; i++) {
      List<?> l = (List<?>) data.getValueAt(DataColumnType.VALUE, i);
      if (isEmpty(l.get(0)) || isEmpty(l.get(1)))
        throw new DataFormatException("p-chart data should not contain empty values");
      double n = getDouble(l.get(0));
      double n2 = getDouble(l.get(1));
      // Rejecting counts at or below 0.0001 keeps every division by a sample count, here and in
      // the limits, away from zero.
      if (n <= 0.0001) throw new DataFormatException("Samples count has to be positive greater than zero number");
      // Defects above samples would push the average above 1 and make avgP * (1 - avgP) negative
      // under the square root.
      if (n2 > n) throw new DataFormatException("There can not be more defects than samples");
    }
  }
}
