/*
 * Declares the contract for a chart view. A view has bounds, is validated and rendered on an
 * AbstractGraphics, and is placed in a ViewContainer. It notifies ViewListeners and exposes sizing
 * and alignment in the style of AWT components.
 */
package lt.selmera.chart.engine;

import java.awt.Dimension;
import java.util.List;

import lt.selmera.chart.style.Style;
import lt.selmera.math.geom.Rectangle2D;

public interface View
	extends Cloneable
{

	public void addViewListener(ViewListener vl);

	public void removeViewListener(ViewListener vl);

	public void setContainer(ViewContainer container);

	public void setBounds(Rectangle2D bounds);

	public Rectangle2D getBounds();

	/**
	 * Returns the container given to setContainer.
	 */
	public ViewContainer container();

	public void validate(AbstractGraphics g);

	public void render(AbstractGraphics g);

	/**
	 * Size queries take a graphics object because the view may need it to measure content. The
	 * minimum, maximum and preferred size setters take ints, while position and size use doubles.
	 */
	public Dimension getPreferredSize(AbstractGraphics g2);

	public void repaint();

	public void repaint(Rectangle2D dirty);

	public void invalidate();
	
	public Style getStyle();	
		/**
		 * This overload states the bounds as four values instead of a Rectangle2D.
		 */
		public void setBounds(double x, double y, double width, double height);
		public void setLocation(double x, double y);
		public double getX();
		public double getY();
 		public Dimension getMaximumSize(AbstractGraphics g);
		public Dimension getMinimumSize(AbstractGraphics g);
		public void setSize(double x, double y);
 		public Dimension getSize();
 		public Dimension getSize(Dimension d);
		public double getHeight();
		public double getWidth();
 		public void setMinimumSize(int width, int height);
 		public void setMaximumSize(int width, int height);
		public void setPreferredSize(int width, int height);
    	public float getAlignmentX();
    	public float getAlignmentY();
    	public void setAlignmentX(float x);
    	public void setAlignmentY(float y);
    	public void dispose();    	
    	public Object clone();
		public GraphicsManager.GraphicsType getGraphicsType();
		/**
		 * Returns a list of unspecified element type, so callers must check the type of each
		 * element.
		 */
		public List<?> getContainingObjects ();
}
