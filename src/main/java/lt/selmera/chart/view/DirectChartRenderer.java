/*
 * Hosts a chart and renders it straight into a graphics object that the caller supplies, with no
 * on-screen component. The renderer becomes the chart's container when it is built, passes bounds
 * changes to the chart, validates again after each change and clips drawing to the bounds. Hot
 * spots and the chart-object map use null objects; repaint, revalidate and listener registration
 * do nothing.
 */
package lt.selmera.chart.view;

import java.awt.Component;
import java.awt.Shape;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Area;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.math.geom.Rectangle2D;

public class DirectChartRenderer implements ViewContainer {
  protected Rectangle2D bounds;
  protected View chart;
  /**
   * Cleared whenever the bounds change, so the next renderInto validates the chart against its new
   * bounds.
   */
  private boolean validated;

	public DirectChartRenderer(View chart) {
    bounds = new Rectangle2D();
    this.chart = chart;
    chart.setContainer(this);
  }

  /**
   * The chart is updated only when the bounds differ by equals, and the given object is stored as
   * it is.
   */
  public synchronized void setBounds(Rectangle2D bounds) {
    if (!this.bounds.equals(bounds)) {
      this.bounds = bounds;
      chart.setBounds(this.bounds);
      validated=false;
    }
  }

  /**
   * Validation happens once per bounds change; a non-null existing clip is intersected with the
   * bounds, so the chart cannot draw outside either one, and the caller's clip is restored
   * afterwards.
   */
  public synchronized void renderInto(AbstractGraphics g) {
		if (!validated) {
			chart.validate(g);
			validated = true;
		}
		Shape oldClip = g.getClip();
		Area newClip;
		if (oldClip!=null){
			newClip = new Area(oldClip);
			newClip.intersect(new Area(bounds));
			if (!CompositeView.breakLoops) {
				g.setClip(newClip);
				chart.render(g);
				g.setClip(oldClip);
				return;
			}
		}
		newClip = new Area(bounds);
		g.setClip(newClip);
		chart.render(g);
		g.setClip(oldClip);
	}

  public HotSpotMap getHotSpotMap() {
    return NullHotSpotMap.instance;
  }

  public ChartObjectsMap getChartObjectsMap() {
    return NullChartObjectsMap.getInstance();
  }

  public void repaint(Rectangle2D area) {
    // DO NOTHING
  }

  public void revalidate() {
    // DO NOTHING
  }

  public void addMouseListener(MouseListener l) {
    // DO NOTHING 
  }

  public void removeMouseListener(MouseListener l) {
    // DO NOTHING 
  }

  public void addMouseMotionListener(MouseMotionListener l) {
    // DO NOTHING
  }

  public void removeMouseMotionListener(MouseMotionListener l) {
    // DO NOTHING
  }

  /**
   * With no component, CompositeView.paint renders the scene at the view's own width and height.
   */
  public Component getComponent() {
    return null;
  }

  public AbstractGraphics getUpdateGraphics() {
    return null;
  }

	public void addMouseWheelListener(MouseWheelListener l) {
		// DO NOTHING
	}

	public void removeMouseWheelListener(MouseWheelListener l) {
		// DO NOTHING
	}

	/**
	 * Detaches the chart and drops the bounds, so any later setBounds or renderInto call fails.
	 */
	public void dispose() {
		chart.setContainer(null);
		chart = null;
		bounds = null;
	}
}
