/*
 * Lets the user turn a 3D chart by dragging with the left button plus the modifiers held in the
 * chart style's rotationModifiers flag. A press inside the chart bounds records the point and
 * switches the chart to draft mode. Each drag step turns horizontal movement into projector
 * rotation, or into the start angle of a supplied pie series, and vertical movement into
 * elevation. The projector is then prepared again and the chart repainted. Release clears the
 * point and leaves draft mode.
 */
package lt.selmera.chart.plugins;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.engine.AbstractGraphics;

public class ChartRotator extends AbstractChartPlugin<Chart3D> implements MouseListener, MouseMotionListener {
	private Point lastPoint = null;
	/**
	 * Optional. When set, horizontal drags change this pie's start angle instead of the
	 * projector's rotation.
	 */
	Pie3DSeries pieSeries = null;
	
	public ChartRotator() {}
	
	public ChartRotator(Pie3DSeries pieSeries) {
		this.pieSeries = pieSeries;
	}
	
	@Override
	public void activate() {
		this.chart().container().addMouseListener(this);
		this.chart().container().addMouseMotionListener(this);
	}

	@Override
	public void deactivate() {
		this.chart().container().removeMouseListener(this);
		this.chart().container().removeMouseMotionListener(this);
	}

	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		final int rotationModifiers = chart().getStyle().getFlag(".", "rotationModifiers");
		if (!e.isConsumed()
				&& chart().getBounds().contains(e.getPoint())
				&& e.getModifiers() == InputEvent.BUTTON1_MASK + rotationModifiers) {
			lastPoint = e.getPoint();
			chart().setDraftMode(true);
			this.chart().repaint();
			e.consume();
		}
	}

	public void mouseReleased(MouseEvent e) {
		// lastPoint marks a drag in progress, so releases that did not start a rotation are
		// ignored and left unconsumed.
		if (lastPoint != null) {
			lastPoint = null;
			chart().setDraftMode(false);
			this.chart().repaint();
			e.consume();
		}
	}

	public void mouseMoved(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {
		if (lastPoint == null) return;
		
		if (!(this.chart().projector() instanceof Projector3D)) return;
		Projector3D projector3D = (Projector3D) this.chart().projector();
		if (pieSeries != null) {
			// Horizontal pixels divided by 250 are taken as radians and converted: 50 px gives 0.2
			// rad, about 11.46 degrees, added to the start angle.
			double newAngle = Math.toDegrees((e.getX() - lastPoint.x)
					/ 250.0) + pieSeries.getStartAngle();
			// Each event applies at most one 360-degree correction.
			if (newAngle < 0) newAngle += 360;
			if (newAngle > 360) newAngle -= 360;
			pieSeries.setStartAngle(newAngle);
			if (ChartObjectPropertiesEditor.verboseMode) {
				projector3D.setRotationAngle(projector3D.getRotationAngle() + (e.getX() - lastPoint.x) / 250.0);
			}
		} else {
			projector3D.setRotationAngle(projector3D.getRotationAngle() + (e.getX() - lastPoint.x) / 250.0);
		}
		// Elevation follows vertical movement whether or not a pie series is set.
		projector3D.setElevationAngle(projector3D.getElevationAngle() + (e.getY() - lastPoint.y) / 250.0);
		projector3D.prepare();
		
		// Each step is measured from the previous event, so movement accumulates incrementally.
		lastPoint = e.getPoint();
		this.chart().repaint();
		e.consume();
	}

	@Override
	public void paint(AbstractGraphics g) {}
}
