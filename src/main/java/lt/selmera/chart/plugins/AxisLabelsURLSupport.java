package lt.selmera.chart.plugins;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.engine.AxisLabelsURLProvider;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.AboutBox;
import lt.selmera.math.geom.Area;

/**
 * This class will make axis labels clickable by opening a browser and showing a URL based on the axis labels content.
 */
@SuppressWarnings("unchecked")
public class AxisLabelsURLSupport extends AbstractChartPlugin
							   implements MouseListener, MouseMotionListener {
	private Axis2D axis;
	private AxisLabelsURLProvider urlProvider;
	private boolean handCursorActive = false;
	private Cursor previousCursor;
	private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	
	/**
	 * Class constructor
	 * 
	 * @param axis the axis on which click should be intercepted.
	 * @param urlProvider the provider to create an URL string from a label.
	 */
	public AxisLabelsURLSupport(Axis2D axis, AxisLabelsURLProvider urlProvider) {
		this.axis = axis;
		this.urlProvider = urlProvider;
	}

	/**
	 * Register listeners
	 */
	@Override
	public void activate() {
		this.chart().container().addMouseListener(this);
		this.chart().container().addMouseMotionListener(this);
	}
	
	/**
	 * Unregister listeners
	 */
	@Override
	public void deactivate() {
		this.chart().container().removeMouseListener(this);
		this.chart().container().removeMouseMotionListener(this);
	}

	/**
	 * Get the label text under the cursor, e.g. returns null if no label is at that position 
	 * 
	 * @param p the current point of the mouse cursor
	 * @return the label text on which is clicked, or null otherwise 
	 */
	private String getLabelTextAt(Point p) {
		String retValue = null;      
		if (!axis.getBounds().contains(p)) return null;

		for (AbstractAxisLabel l : axis.getVisibleLabels()) {
			if (l != null) {
				Area la = l.getLabelArea();
				if (la != null) {
					if (la.contains(p)) {
						retValue = l.getText();
						break;
					}
				} else if (l.getBounds().contains(p)) {
					retValue = l.getText();
					break;
				}
			}
		}
		return retValue;
	}

	/**
	 * Update mouse cursor based on if mouse points on axis' label.
	 * If point corresponds to the axis's label - it will become "hand" cursor, otherwise it will become a "default" cursor
	 * 
	 * @param onLabel true if mouse points on the axis's label, false otherwise
	 */
	private void updateCursor(boolean onLabel) {
		if(!handCursorActive && onLabel) {
			// need to change the cursor to "Hand" form 
			// store the current cursor form :
			previousCursor = chart().container().getComponent().getCursor();			
			// set the "Hand" cursor form:
			chart().container().getComponent().setCursor(handCursor);
			handCursorActive = onLabel;
			return;
		}
		if(handCursorActive && !onLabel) {
			// need to change the cursor from "Hand" to the previous form
			// set the cursor form to previous:
			chart().container().getComponent().setCursor(previousCursor);
			handCursorActive = onLabel; 
			return;
		}	
	}
	
	/**
	 * On mouse clicked event handler. If mouse points on axis' label - an URL should be shown, otherwise
	 * no action is performed. 
	 */
	public void mouseClicked(MouseEvent e) {
		String label = getLabelTextAt(e.getPoint());
		
		updateCursor(label != null);
		
		if (label != null) {
			AboutBox.openURL(urlProvider.getURLForLabel(label).toString());
		}
	}

	public void mousePressed(MouseEvent e) {
		// update the cursor :
		updateCursor(getLabelTextAt(e.getPoint()) != null);
	}

	public void mouseReleased(MouseEvent e) {
		// update the cursor :
		updateCursor(getLabelTextAt(e.getPoint()) != null);
	}

	public void mouseEntered(MouseEvent e) {
		// update the cursor :
		updateCursor(getLabelTextAt(e.getPoint()) != null);
	}

	public void mouseExited(MouseEvent e) {
		// update the cursor :
		updateCursor(getLabelTextAt(e.getPoint()) != null);
	}

	public void mouseDragged(MouseEvent e) {
		// update the cursor :
		updateCursor(getLabelTextAt(e.getPoint()) != null);
	}

	public void mouseMoved(MouseEvent e) {
		// update the cursor :
		updateCursor(getLabelTextAt(e.getPoint()) != null);
	}
}
