/*
 * The container a view has before it is put in a real one. getUpdateGraphics and getComponent
 * return null, so callers must check them before drawing. The hot spot and chart object maps come
 * back as their own null objects rather than null. Repaint, revalidate and listener calls are
 * dropped.
 */
package lt.selmera.chart.engine;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

import lt.selmera.math.geom.Rectangle2D;

/**
 * The container a view has before it is put in one: every method does nothing and hands back
 * the engine's null objects.
 */
public class NullViewContainer implements ViewContainer {

	/**
	 * The single shared instance used wherever a view has no container.
	 */
	public static final NullViewContainer instance = new NullViewContainer();

	/**
	 * The private constructor means code outside the class cannot create another instance.
	 */
	private NullViewContainer() {
	}

	public AbstractGraphics getUpdateGraphics() {
		return null;
	}

	public Component getComponent() {
		return null;
	}

	public void repaint(Rectangle2D rect) {
	}

	public void revalidate() {
	}

	public HotSpotMap getHotSpotMap() {
		return NullHotSpotMap.instance;
	}

	public ChartObjectsMap getChartObjectsMap() {
		return NullChartObjectsMap.getInstance();
	}

	public void addMouseListener(MouseListener l) {
	}

	public void addMouseWheelListener(MouseWheelListener l) {
	}

	public void removeMouseListener(MouseListener l) {
	}

	public void addMouseMotionListener(MouseMotionListener l) {
	}

	public void removeMouseMotionListener(MouseMotionListener l) {
	}

	public void removeMouseWheelListener(MouseWheelListener l) {
	}

	/**
	 * If an instance is deserialized, it is replaced by the shared instance, so identity
	 * comparisons still hold.
	 */
	private Object readResolve() {
		return instance;
	}
}
