/*
 * Describes what hosts a View. It exposes the backing AWT component, graphics for updates, repaint
 * and revalidate requests, the hot spot and chart object maps used for hit testing, and mouse,
 * motion and wheel listener registration. It is Serializable.
 */
package lt.selmera.chart.engine;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.io.Serializable;

import lt.selmera.math.geom.Rectangle2D;

public interface ViewContainer
	extends Serializable
{

	public AbstractGraphics getUpdateGraphics();

	public Component getComponent();

	public void repaint(Rectangle2D rect);

	public void revalidate();

	public HotSpotMap getHotSpotMap();
	
	public ChartObjectsMap getChartObjectsMap();

	public void addMouseListener(MouseListener l);
	
	public void addMouseWheelListener(MouseWheelListener l);

	public void removeMouseListener(MouseListener l);

	public void addMouseMotionListener(MouseMotionListener l);
	
	public void removeMouseMotionListener (MouseMotionListener l);
	
	public void removeMouseWheelListener(MouseWheelListener l);

}
