/*
 * Builds Pareto chart models from categorical data: every non-null, non-empty value in the VALUE
 * column, with list values expanded, is counted by its string form, categories are sorted by
 * descending count, and each becomes a bar with its count and a line point with the running
 * cumulative fraction. Smaller trailing categories may be merged into one "Other" entry. The bar
 * keys are then appended to labels, and the number of values counted is returned.
 */
package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class ParetoValuesCalculator extends ValuesCalculator {

  /**
   * Appends to lines, bars and labels without clearing them; empty data adds nothing and returns
   * 0, and the divisions by dataList.size() only run when at least one value was counted.
   */
  public int getModels(final List<String> labels, ChartDataModel lines, ChartDataModel bars, ChartDataModel data) throws DataFormatException {
    if (labels == null) throw new DataFormatException("labels can not be null");
    if (lines == null) throw new DataFormatException("lines model can not be null");
    if (bars == null) throw new DataFormatException("bars model can not be null");
    if (data == null) throw new DataFormatException("source model can not be null");
    ArrayList<String> dataList = new ArrayList<String>();
    for (int i = 0; i < data.getPointCount(); i++) {
      Object value = data.getValueAt(DataColumnType.VALUE, i);
      if (value != null && value instanceof List<?>) {
        for (Object dt : (List<?>) value) {
          if (dt != null && !"".equals(dt))
            dataList.add(dt.toString());
        }
      }
      else if (value != null && !"".equals(value)) dataList.add(value.toString());
    }
    
    final HashMap<String, Integer> entiesMap = new HashMap<String, Integer>();
    for (String te : dataList) {
      if (!entiesMap.containsKey(te)) {
        entiesMap.put(te, 1);
      }
      else {
        entiesMap.put(te, entiesMap.get(te) + 1);
      }
    }
    
    ArrayList<String> dataKeys = new ArrayList<String>();
    Set<String> keys = entiesMap.keySet();
    dataKeys.addAll(keys);
    Collections.sort(dataKeys, new Comparator<String>() {
      @Override
      public int compare(String x, String y) {
        // Orders by descending count; ties keep the HashMap key-set order, which is unspecified.
        return entiesMap.get(y) - entiesMap.get(x);
      }
    });
    
    int sum = 0;
    int oth;
    int entitySum = 0;
    // With counts A 10, B 5, C 2, D 1 the first pass adds A at 10/18 ≈ 0.556, finds oth 8 below 10
    // with three keys left, and ends with Other 8 at 1.0. With A 5, B 4, C 3, D 1 nothing merges,
    // because at C only one key remains and it is shown by name.
    for (int i = 0; i < dataKeys.size(); i++) {
      entitySum = entiesMap.get(dataKeys.get(i));
      sum += entitySum;
      oth = 0;
      // oth is the combined count of every key after position i.
      for (int j = i + 1; j < dataKeys.size() - 0; j++) oth += entiesMap.get(dataKeys.get(j));
      bars.add(new Object[] {"" + dataKeys.get(i), entitySum});
      lines.add(new Object[] {"" + dataKeys.get(i), ((float) sum) / (float) dataList.size()});
      // the remaining smaller entries are merged into a single "Other" bar
      if (oth < entitySum && dataKeys.size() - i - 1 > 1) {
        sum += oth;
        bars.add(new Object[] {"Other", oth});
        lines.add(new Object[] {"Other", ((float) sum) / (float) dataList.size()});
        break;
      }
    }
    for (int mi = 0; mi < bars.getPointCount(); mi++) {
      // The cast holds because every bar key added above is a String.
      labels.add((String) bars.getValueAt(DataColumnType.KEY, mi));
    }
    return dataList.size();
  }

  @Override
  protected void validateDataModel(ChartDataModel data) throws DataFormatException { }

}
