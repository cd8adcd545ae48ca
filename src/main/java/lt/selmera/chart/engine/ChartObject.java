package lt.selmera.chart.engine;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.math.geom.Rectangle2D;

/**
 * 
 * ChartObject is an abstract object that has its own graphics representation.
 * 
 * ChartObject is part of obligatory chart interface.
 * 
 */
public interface ChartObject {

	/**
	 * Sets the chart.
	 * 
	 * @param chart
	 *            The chart.
	 */
	public void setChart(Chart chart);

	/**
	 * Gets the chart.
	 * 
	 * @return chart The chart.
	 */
	public Chart<? extends Projector> getChart();

	/**
	 * Draws this object in the current state.
	 * 
	 * @param g
	 *            graphics.
	 */
	public void draw(AbstractGraphics g);

	/**
	 * If this object needs to be laid out in the chart, this method will do
	 * calculations on how and where redraw will take place.
	 * 
	 * Layout is prior to draw method.
	 * 
	 * @param g
	 *            graphics.
	 */
	public void layout(AbstractGraphics g);

	/**
	 * Invalidate method marks this object for later layout analyze.
	 */
	public void invalidate();

	/**
	 * Repaint request for this object of whole chart.
	 */
	public void repaint();

	/**
	 * Repaint request for this object of a given rectangle.
	 * 
	 * @param r
	 *            The rectangle to repaint.
	 */
	public void repaint(Rectangle2D r);

	/**
	 * defines if this object is visible and should be painted on the drawarea.
	 * 
	 * @return true if the object is visible.
	 */
	public boolean isVisible();

	/**
	 * Handles all that needs to be done to destroy this and all subordinate
	 * objects.
	 * 
	 * Routine should unregister all listeners and destroy most of the memory of
	 * utilized for drawing. This object leaves in minimalistic state and shall
	 * never be used again.
	 * 
	 */
	public void dispose();

	/**
	 * Gets the style under given style constraint.
	 * 
	 * @param styleType
	 *            The style constraint.
	 * @return Style Style object if defined, null otherwise.
	 */
	public AbstractStyle getStyle(StyleType styleType);

	/**
	 * Gets the style of this objects under definition.
	 * 
	 * @return Style Style object under this objects definition.
	 */
	public Style getStyle();

	/**
	 * If this object is laid out as a sorted list of objects, returned value
	 * will indicate the position of this object in the sorted list.
	 * 
	 * 
	 * @return int Relative position in parent object.
	 */
	public int getSortPosition();

}
