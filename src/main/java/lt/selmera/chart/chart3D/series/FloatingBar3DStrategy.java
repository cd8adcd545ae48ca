/*
 * Draws 3D bars that float above the axis instead of standing on it. The EXTENT value raises both
 * the bottom and the top of a bar, and VALUE gives its length. Vertical bars use the y mapper and
 * the VALUE column, while other orientations use the x mapper and the KEY column. Depth comes from
 * the EXTRA column, and a bar that falls fully outside the view is dropped without updating
 * min/max ranges.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.chart3D.engine.Transformation3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Orientation;

/**
 * Floating bar series strategy
 * 
 * @param <P>
 */

public class FloatingBar3DStrategy<P extends Projector> extends Bar3DStrategy<P> {

	@Override
	public double getBarBottom(int i, Object baseValue) {
		double val;
		Object zValue = model.getValueAt(DataColumnType.EXTENT, i);

		switch (orientation) {
			case VERTICAL : //Vertical

				// Zero is subtracted twice because two mapped values, EXTENT and base, are added.
				// For example, with zero and base at 0, EXTENT at 0.2 and no stacked model, the
				// bottom is 0.2.
				val = getBottomBarTop(i, DataColumnType.VALUE, yMapper, baseValue) + yMapper.map(zValue) + yMapper.map(baseValue) - 2 * getZeroValue(yMapper);
				break;
			default :
				val = getBottomBarTop(i, DataColumnType.KEY, xMapper, baseValue) + xMapper.map(zValue) + xMapper.map(baseValue) - 2 * getZeroValue(xMapper);
		}

		return val;
	}

	@Override
	public double getBarTop(int i) {
		return getBarTopValue(i, model.getValueAt(DataColumnType.EXTENT, i));
	}

	protected double getBarTopValue(int i, Object xValue) {
		double val;
		switch (orientation) {
			case VERTICAL : //Vertical
				// Same offsets as the bottom, so with VALUE mapping to 0.5 and EXTENT to 0.2 the
				// top is 0.7 and the bar is 0.5 tall.
				val = yMapper.map(model.getValueAt(DataColumnType.VALUE, i)) + yMapper.map(xValue) + yMapper.map(baseValue) - 2 * getZeroValue(yMapper);

				break;
			default :
				val = xMapper.map(model.getValueAt(DataColumnType.KEY, i)) + xMapper.map(xValue) + xMapper.map(baseValue) - 2 * getZeroValue(xMapper);
		}
		return val;
	}

	@Override
	protected Transformation3D getTransformation(Orientation orientation, int size, int valueNumber, double w, double d, P p) {
		SimpleProjector3D projector = (SimpleProjector3D)p;
		double minValue = getBarBottom(valueNumber, baseValue);

		if (minValue < 0) {
			minValue = 0;
		}
		w = w / projector.getChartScaleX();
		double h = getBarTop(valueNumber) - minValue;

		//Calculate extent
		d = d / projector.getChartScaleZ();

		//Horizontal position
		double x = xMapper.map(model.getValueAt(DataColumnType.KEY, valueNumber));

		//Clip X dimension
		if ((x - w / 2) <= 0) {
			double visibleW = x + w / 2;
			if (visibleW < 0) {
				// Returns at once when the bar is fully outside, so unlike the parent it records
				// nothing in minMaxValues.
				return null;
			}
			x += (w - visibleW) / 2;
			w = visibleW;
		} else if ((x + w / 2 - 1) >= 0) {
			double visibleW = 0 + w / 2 + 1 - x;
			if (visibleW < 0) {
				return null;
			}
			x -= (w - visibleW) / 2;
			w = visibleW;
		}

		//Depth position
		double z = zMapper.map(model.getValueAt(DataColumnType.EXTRA, valueNumber));

		//Clip Z dimension
		if ((z - d / 2) <= 0) {
			double visibleD = z + d / 2;
			if (visibleD < 0) {
				return null;
			}
			z += (d - visibleD) / 2;
			d = visibleD;
		} else if ((z + d / 2 - 1) >= 0) {
			double visibleD = 0 + d / 2 + 1 - z;
			if (visibleD < 0) {
				return null;
			}
			z -= (d - visibleD) / 2;
			d = visibleD;
		}

		return new Transformation3D(w, h, d, x - 0.5, minValue, z - 0.5, 0, 0, 0);
	}

}
