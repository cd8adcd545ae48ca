/*
 * Moves chart views with the mouse while registered on the chart's container, between activate and
 * deactivate. A press picks the view under the pointer and stores the offset from the pointer to
 * the view's origin. Each drag then places the view at the pointer plus that offset and repaints,
 * and a release ends the move. Views come from the SimpleChart inside a JChartPanel, and other
 * containers are ignored.
 */
package lt.selmera.chart.plugins;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.SimpleChart;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Chart plugin that lets the user move views of the chart by dragging them
 * with the left mouse button while holding Alt.
 * 
 */
public class ActiveChartPlugin extends AbstractChartPlugin implements MouseListener,MouseMotionListener {
	
	/**
	 * View being dragged; null when no drag is in progress.
	 */
	AbstractView pressedView;
	/**
	 * Offset from the pointer to the view's origin at press time, which keeps the view from
	 * jumping to the pointer. A view at x 100 pressed at x 130 gives -30, and dragging to x 200
	 * puts the view at 170.
	 */
	double offsetX = 0.0;
	double offsetY = 0.0;

	@Override
	public void activate() {
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);
	}

	@Override
	public void deactivate() {
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		boolean verboseMode = ChartObjectPropertiesEditor.verboseMode;
		// The modifiers must equal exactly left button plus Alt, so adding Shift or Ctrl starts no
		// move, and events already consumed are skipped.
		if(!e.isConsumed() && e.getModifiers()==(InputEvent.BUTTON1_MASK | InputEvent.ALT_MASK)){
			if(chart().container().getComponent() instanceof JChartPanel){
				SimpleChart c = (SimpleChart)((JChartPanel) chart().container().getComponent()).getView();
				Enumeration<?> chartViews = c.getViews();
				while(chartViews.hasMoreElements()){
					Object o = chartViews.nextElement();
					if(o instanceof AbstractView){
						AbstractView view = (AbstractView) o;
						// A hit records the view and consumes the event, so listeners that check
						// isConsumed skip it.
						if(view.getBounds().contains(e.getPoint())){
							pressedView = view;
							offsetX = view.getX()-e.getPoint().x;
							offsetY = view.getY()-e.getPoint().y;
							e.consume();
						}
					}
					if(verboseMode){
						break;
					}
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		// Cleared on any release, whatever the button, so drags move nothing until the next
		// matching press.
		pressedView = null;
	}

	public void mouseDragged(MouseEvent e) {
		if(!e.isConsumed() && e.getModifiers()==(InputEvent.BUTTON1_MASK | InputEvent.ALT_MASK)){
			if(pressedView != null){
				pressedView.setLocation(offsetX+e.getPoint().x,offsetY+e.getPoint().y);
				// Repaints the area of the dragged view's container component.
				chart().container().repaint(new Rectangle2D(pressedView.container().getComponent().getBounds().getBounds2D()));
				e.consume();
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
	}
}
