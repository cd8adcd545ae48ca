/*
 * Draws lines as fractions of the stack total. drawLine first derives percentageModel, dividing
 * each layer's VALUE by the value at the same index in the topmost StackedDataModel (0.0 when that
 * total is zero), then replaces model with it and delegates to LineStrategy. Because model then
 * equals percentageModel, later draws skip the rebuild.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;

public class PercentageAreaLineStrategy<ChartProjector extends Projector>
		extends
			LineStrategy<ChartProjector> {

	/**
	 * Model at the end of the getTopModel chain, whose values act as the totals.
	 */
	StackedDataModel topModel;
	/**
	 * Derived model returned by getModel. It is null until drawLine has run once.
	 */
	ArrayDataModel percentageModel;

	public PercentageAreaLineStrategy() {
		super();
	}

	/**
	 * Walks getTopModel links until one returns null. Each step is cast to StackedDataModel.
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

	protected void calculatePercentageValues() {
		// Returns at once after the first drawLine has swapped model for percentageModel.
		if (model.equals(percentageModel))
			return;

		if (model instanceof StackedDataModel) {
			findTopModel();

			ChartDataModel stacked = null;

			Double[] values = new Double[model.getPointCount()];
			Object[] keys = new Object[model.getPointCount()];

			// With a bottom model present, its fractions are built first. For example, value 5
			// over total 20 gives 0.25, so the stacked result keeps both layers.
			if (isStacked()) {
				ArrayDataModel addModel = (ArrayDataModel) ((StackedDataModel) model)
						.getBottomModel().castToArray();
				for (int i = 0; i < addModel.getPointCount(); i++) {
					double total = (Double) topModel.getValueAt(
							DataColumnType.VALUE, i);
					values[i] = total == 0 ? 0.0 : ((Double) addModel.getValueAt(
							DataColumnType.VALUE, i))
							/ total;
					keys[i] = addModel.getValueAt(DataColumnType.KEY, i);
				}
				ArrayList<Object[]> pair = new ArrayList<Object[]>();
				pair.add(keys);
				pair.add(values);
				stacked = new ChartDataModel(pair);
			}

			ArrayDataModel subModel = (ArrayDataModel) ((StackedDataModel) model)
					.getModel().castToArray();

			for (int i = 0; i < subModel.getPointCount(); i++) {
				double total = (Double) topModel.getValueAt(DataColumnType.VALUE,
						i);
				values[i] = total == 0 ? 0.0 : ((Double) subModel.getValueAt(DataColumnType.VALUE,
						i))
						/ total;
				keys[i] = subModel.getValueAt(DataColumnType.KEY, i);
			}
			ArrayList<Object[]> pair = new ArrayList<Object[]>();
			pair.add(keys);
			pair.add(values);
			ChartDataModel main = new ChartDataModel(pair);

			if (isStacked())
				percentageModel = new StackedDataModel(stacked).setStackedModel(main);
			else
				percentageModel = new StackedDataModel(main);
		} else {

			Double[] values = new Double[model.getPointCount()];
			Object[] keys = new Object[model.getPointCount()];

			for (int i = 0; i < model.getPointCount(); i++) {
				// The value is cast to Double, so any other Number type throws ClassCastException
				// here.
				double v = ((Double) this.model.getValueAt(
						DataColumnType.VALUE, i));
				values[i] = v == 0 ? 0.0 : v / v;
				keys[i] = this.model.getValueAt(DataColumnType.KEY, i);
			}
			ArrayList<Object[]> pair = new ArrayList<Object[]>();
			pair.add(keys);
			pair.add(values);
			percentageModel = new ChartDataModel(pair);
		}
	}

	@Override
	protected void drawLine(final AbstractGraphics ag,
			final AbstractLineSeries<ChartProjector> series) {
		calculatePercentageValues();
		// The swap must follow calculatePercentageValues, so the superclass draws fractions and
		// later calls hit the early return.
		model = percentageModel;
		super.drawLine(ag, series);
	}

	@Override
	public ArrayDataModel getModel() {
		return percentageModel;
	}
}
