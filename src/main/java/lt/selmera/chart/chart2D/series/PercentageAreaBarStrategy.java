/*
 * Draws bars as fractions of the stack total rather than as raw values. drawPrimitive first builds
 * percentageModel from the current model, dividing each layer's value by the value at the same
 * index in the topmost StackedDataModel, then replaces model with it and delegates to BarStrategy.
 * Because model then equals percentageModel, later calls skip the rebuild. Each computed value
 * passes checkValue, which rejects null, NaN and infinite results.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;

public class PercentageAreaBarStrategy<ChartProjector extends Projector>
		extends
			BarStrategy {

	/**
	 * Last model reached by following getTopModel links, used as the divisor for every percentage.
	 */
	StackedDataModel topModel;
	/**
	 * Derived model that replaces model while drawing. It stays null until the first drawPrimitive
	 * call.
	 */
	ArrayDataModel percentageModel;

	public PercentageAreaBarStrategy() {
		super();
	}

	/**
	 * Follows getTopModel until it returns null. Each link is cast to StackedDataModel, so a link
	 * of another type throws ClassCastException.
	 */
	private void findTopModel() {
		if (model instanceof StackedDataModel) {
			topModel = (StackedDataModel) model;
			while (true) {
				if (topModel.getTopModel() == null) {
					break;
				} else {
					topModel = (StackedDataModel) topModel
							.getTopModel();
				}
			}
		}
	}

	private void calculatePercentageValues() {

		DataColumnType keyType = null;
		DataColumnType valueType = null;

		// Horizontal bars read their magnitude from the KEY column, so key and value columns are
		// swapped for the division.
		switch (orientation) {
			case HORIZONTAL :
				keyType = DataColumnType.VALUE;
				valueType = DataColumnType.KEY;
				break;
			default :
				keyType = DataColumnType.KEY;
				valueType = DataColumnType.VALUE;
		}

		// Once model has been replaced by percentageModel this returns at once, so the fractions
		// are computed only on the first draw.
		if (model.equals(percentageModel))
			return;

		if (model instanceof StackedDataModel) {
			findTopModel();

			ChartDataModel stacked = null;

			Double[] values = new Double[model.getPointCount()];
			Object[] keys = new Object[model.getPointCount()];

			// The bottom layer is converted first. For example, bottom value 3 with top total 12
			// gives 0.25, and a zero total gives 0.0 instead of a division that checkValue would
			// reject.
			if (isStacked()) {
				ArrayDataModel addModel = (ArrayDataModel) ((StackedDataModel) model)
						.getBottomModel().castToArray();
				for (int i = 0; i < addModel.getPointCount(); i++) {
					double total = (Double) topModel.getValueAt(valueType, i);
					values[i] = total == 0 ? 0.0 : ((Double) addModel.getValueAt(valueType, i))
							/ total;
					keys[i] = addModel.getValueAt(keyType, i);
					checkValue(values[i]);
				}
				ArrayList<Object[]> pair = new ArrayList<Object[]>();
				pair.add(keys);
				pair.add(values);
				stacked = new ChartDataModel(new DataColumnType[] {keyType,valueType},pair);
			}

			ArrayDataModel subModel = (ArrayDataModel) ((StackedDataModel) model)
					.getModel().castToArray();

			for (int i = 0; i < subModel.getPointCount(); i++) {
				double total = (Double) topModel.getValueAt(valueType, i);
				values[i] = total == 0 ? 0.0 : ((Double) subModel.getValueAt(valueType, i))
						/ total;
				keys[i] = subModel.getValueAt(keyType, i);
				checkValue(values[i]);
			}
			ArrayList<Object[]> pair = new ArrayList<Object[]>();
			pair.add(keys);
			pair.add(values);
			ChartDataModel main = new ChartDataModel(new DataColumnType[] {keyType,valueType},pair);

			// The rebuilt model mirrors the source structure: the bottom fractions are stacked
			// under the main fractions only when the source had a bottom model.
			if (isStacked())
				percentageModel = new StackedDataModel(stacked,keyType).setStackedModel(main);
			else
				percentageModel = new StackedDataModel(main);
		} else {

			Double[] values = new Double[model.getPointCount()];
			Object[] keys = new Object[model.getPointCount()];

			for (int i = 0; i < model.getPointCount(); i++) {
				double v = ((Number) this.model.getValueAt(valueType, i))
						.doubleValue();
				values[i] = v == 0 ? 0.0 : v / v;
				keys[i] = this.model.getValueAt(keyType, i);
				checkValue(values[i]);
			}
			ArrayList<Object[]> pair = new ArrayList<Object[]>();
			pair.add(keys);
			pair.add(values);
			percentageModel = new ChartDataModel(new DataColumnType[] {keyType,valueType},pair);
		}
	}

	@Override
	public void drawPrimitive(final AbstractGraphics ag,
			final int index, final Projector projector,
			final HotSpotMap hotSpotMap, final boolean drawND,
			final Object bottom,
			final AbstractBarSeries series) {

		calculatePercentageValues();

		model = percentageModel;
		super.drawPrimitive(ag,
				index,
				projector,
				hotSpotMap,
				drawND,
				bottom,
				series);
	}

	/**
	 * True only when model is a StackedDataModel that has a bottom model.
	 */
	protected boolean isStacked() {
		return this.model instanceof StackedDataModel
				&& ((StackedDataModel) this.model).getBottomModel() != null;
	}

	@Override
	public ArrayDataModel getModel() {
		return percentageModel;
	}
	
	/**
	 * A null value also throws IllegalArgumentException. Values of any type other than Double skip
	 * the NaN and infinity test.
	 */
	private void checkValue(Object value) {
		if(value instanceof Double) {
			Double d = (Double)value;
			if(d.isInfinite() || d.isNaN())
				throw new IllegalArgumentException("DataModel can not containt NaN of infinity values");
		}
		if(value == null)
			throw new IllegalArgumentException("DataModel can not containt NaN of infinity values");
	}
}
