package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.X2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Shapes;

public class LinePlotStrategy extends BarStrategy
{	
	protected double xScale = 1.0;

	/**
	 * Returns the factor used for scaling along the x-Axis
	 * @return the factor used for scaling along the x-Axis
	 */

	public double getXScale()
	{
		return xScale;
	}

	/**
	 * Sets the scaling factor along the x-Axis.
	 * @param xScale a value between 0.1 and 1.0
	 */

	public void setXScale(double xScale)
	{
		this.xScale = Math.max(Math.min(xScale, 1.0), 0.1);
	}
	
	
	@Override
	public Shape2D getDefaultShape()
	{
		return Shapes.X_SHAPE.getShape();
	}

	@Override
	public void drawPrimitive(
		AbstractGraphics g,
		int row,
		Projector projector,
		HotSpotMap map,
		boolean drawND,
		Object bottom,
		AbstractBarSeries series)
	{
		Object cell = model.getValueAt(DataColumnType.VALUE, row);
		int count = 0;
		try
		{
			count = Integer.valueOf(cell.toString());
		}
		catch(NumberFormatException e)
		{
			// not a number: draw no crosses
		}
		X2D x2d = (X2D) shape;
		x2d.xCount = count;
		x2d.xScale = xScale;
		super.drawPrimitive(g, row,	projector, map, drawND, bottom, series);
	}
}
