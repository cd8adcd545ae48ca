/*
 * Turns a model whose VALUE column holds a list of numbers per key into four range models for a
 * box and whisker plot, plus the keys as labels. For each non-empty row it sorts the list, takes
 * interpolated quartiles, and emits a box from Q1 to Q3, the median, a bottom whisker from the
 * smallest value up to Q1 and a top whisker from Q3 to the largest value. The caller's models are
 * never cleared here, and both passes are cut short when the shared ValuesCalculator.exitFlag is
 * nonzero.
 */
package lt.selmera.chart.spc.math;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Calculator of HiLo XY Series data model
 * Takes group of values as Y values list in data model
 */
public class BoxWhiskerValuesCalculator extends ValuesCalculator {

	/**
	 * Column layout shared by every add call: key, then value as the range start, then extent as
	 * the range end; median rows supply only key and value.
	 */
	private DataColumnType[] columnTypes = new DataColumnType[] { DataColumnType.KEY,
			DataColumnType.VALUE, DataColumnType.EXTENT };
	
	/**
	 * Build box whisker dataset from given original data model.
	 * Labels, boxes, medians and top bottom whiskers.
	 */
	public void getModels(List<String> labels, ChartDataModel boxes, ChartDataModel medians,
			ChartDataModel bottoms, ChartDataModel tops, ChartDataModel datamodel) throws DataFormatException {
		if (labels == null)
			throw new DataFormatException("labels can not be null");
		if (boxes == null)
			throw new DataFormatException("box model can not be null");
		if (medians == null)
			throw new DataFormatException("median model can not be null");
		if (bottoms == null)
			throw new DataFormatException("bottom whisker model can not be null");
		if (tops == null)
			throw new DataFormatException("top whisker model can not be null");
		
		if (datamodel == null) throw new DataFormatException("source model can not be null");
		double maxValue = Double.MIN_VALUE, minValue = Double.MAX_VALUE;
		int i = 0;
		while (i < datamodel.getPointCount()) {
			labels.add( (String)datamodel.getValueAt(DataColumnType.KEY, i));
			i++;
			if (ValuesCalculator.exitFlag != 0) break;
		}
		// an interrupted label pass leaves the index where it stopped
		if (ValuesCalculator.exitFlag == 0) i = 0;
		for (; i < datamodel.getPointCount(); i++) {
			List<Object> modelValues = (List<Object>)datamodel.getValueAt(DataColumnType.VALUE, i);
			// Null or empty rows add nothing, so the output models can have fewer rows than there
			// are labels.
			if (modelValues != null && modelValues.size() > 0) {
				double q1 = percentile(modelValues, 0.25d);
				double median = percentile(modelValues, 0.5d);
				double q3 = percentile(modelValues, 0.75d);
				// Valid as minimum and maximum only because percentile has already sorted
				// modelValues in place.
				double bottom = ((Number)modelValues.get(0)).doubleValue();
				double top = ((Number)modelValues.get(modelValues.size()-1)).doubleValue();
				if (top > maxValue) maxValue = top;
				if (bottom < minValue) minValue = bottom;
				Object itemKey = datamodel.getValueAt(DataColumnType.KEY, i);
				boxes.add(columnTypes, new Object[] {itemKey, new Double(q1), new Double(q3)});
				medians.add(columnTypes, new Object[] {itemKey, new Double(median)});
				tops.add(columnTypes, new Object[] {itemKey, new Double(q3), new Double(top)});
				bottoms.add(columnTypes, new Object[] {itemKey, new Double(bottom), new Double(q1)});
			}			
			if (ValuesCalculator.exitFlag != 0) break;
		}
	}
	
	private double percentile(List<Object> values, double p) {
		if (p < 0d || p > 1d) throw new IllegalArgumentException("p must be 0..1.");
		if (values.size() == 0) {
			throw new IllegalArgumentException("List size cant be 0.");
		}
		// Sorts the caller's list in place, which is what lets getModels read the extremes from
		// the ends afterwards.
		Collections.sort(values, new NumberComparator());
		if (values.size() == 1)
			return ((Number)values.get(0)).doubleValue();
		else if (values.size() == 2) {
			// With two values the lower one answers any p below 0.5 and the upper one the rest, so
			// the median is the larger value.
			if (p < 0.5)
				return ((Number)values.get(0)).doubleValue();
			else
				return ((Number)values.get(1)).doubleValue();
		} else {
			// position and fraction of percentile in values
			double pos_exact = p * (values.size() + 1);
		    // Example with 10, 20, 30, 40 and p 0.5: pos_exact 2.5, lo_pos 2, fr 0.5, so the
		    // result lies halfway between values[1]=20 and values[2]=30, giving 25.
		    int lo_pos = (int)pos_exact;
		    if (lo_pos >= values.size()) lo_pos = values.size() - 1; // clamp for p near 1
	        double fr = pos_exact - lo_pos; // fraction for above values
	        double n1 = ((Number)values.get(lo_pos - 1)).doubleValue();
	        double n2 = ((Number)values.get(lo_pos)).doubleValue();
		    return ((1.0d-fr) * n1) + (fr * n2);
		}
	}
	
	/**
	 * Performs no checks; getModels does its own null checks and casts each VALUE entry to a List.
	 */
	@Override
	protected void validateDataModel(ChartDataModel model) throws DataFormatException {
	}

	/**
	 * Number comparator in the sense of their values
	 */
	private static final class NumberComparator implements Comparator<Object> {
	
	    public int compare(Object n1, Object n2) {
			// Values are compared by their doubles from getDouble; a null on either side, or a
			// value getDouble rejects, yields -1.
			if (n1 == null || n2 == null) return -1;
			try {
				double v1 = getDouble(n1);
				double v2 = getDouble(n2);
				return Double.compare(v1, v2);
			} catch (DataFormatException dfe) {
				return -1;
			}
	    }
	}
}
