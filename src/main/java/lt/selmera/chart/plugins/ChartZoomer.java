/*
 * Pans and zooms a 3D chart whose projector is a SimpleProjector3D. activate records the
 * projector's 2D translation and view scales as a baseline. The zoom factor multiplies those
 * baseline scales and is kept at 0.1 or above. A right-button drag inside the chart pans by the
 * mouse delta, and the same drag with shift held zooms by vertical movement. The wheel also zooms.
 * Each change prepares the projector again and repaints, and drags run in draft mode between press
 * and release.
 */
package lt.selmera.chart.plugins;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.engine.Projector;

public class ChartZoomer extends AbstractChartPlugin<Chart3D> implements MouseListener, MouseMotionListener, MouseWheelListener {
	private Point lastPoint = null;
	private double zoom = 1;
	/**
	 * Read once in activate. Zoom multiplies these, not the current scales, so repeated zoom steps
	 * don't compound.
	 */
	private double initialScaleX, initialScaleY, initialScaleZ;
	/**
	 * Accumulated translation in pixels, seeded from the projector so that panning continues from
	 * its existing offset.
	 */
	private double x = 0, y = 0;

	@Override
	public void activate() {
		this.chart().container().addMouseListener(this);
		this.chart().container().addMouseMotionListener(this);
		this.chart().container().addMouseWheelListener(this);
		Projector proj = this.chart().projector();
		// Baselines are only captured from a SimpleProjector3D. With another projector the scales
		// stay zero and the offsets stay at 0.
		if (proj != null && proj instanceof SimpleProjector3D) {
			SimpleProjector3D p = (SimpleProjector3D) proj;
			this.x = p.get2DTranslation().x;
			this.y = p.get2DTranslation().y;
			this.initialScaleX = p.getViewScaleX();
			this.initialScaleY = p.getViewScaleY();
			this.initialScaleZ = p.getViewScaleZ();
		}
	}

	@Override
	public void deactivate() {
		this.chart().container().removeMouseListener(this);
		this.chart().container().removeMouseMotionListener(this);
		this.chart().container().removeMouseWheelListener(this);
	}

	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		// Accepts the right button alone or with shift. Shift is checked again on each drag event
		// to choose between zoom and pan.
		if (!e.isConsumed()
				&& chart().getBounds().contains(e.getPoint())
				&& (e.getModifiers() == InputEvent.BUTTON3_MASK || e
						.getModifiers() == InputEvent.BUTTON3_MASK + InputEvent.SHIFT_MASK)) {
			lastPoint = e.getPoint();
			chart().setDraftMode(true);
			this.chart().repaint();
			e.consume();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (lastPoint != null) {
			lastPoint = null;
			chart().setDraftMode(false);
			this.chart().repaint();
			e.consume();
		}
	}

	public void mouseMoved(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {
		if (!(this.chart().projector() instanceof SimpleProjector3D))
			return;
		if (lastPoint == null)
			return;
		
		SimpleProjector3D p = (SimpleProjector3D) this.chart().projector();
		if (e.isShiftDown()) {
			// A 20 px downward drag adds 0.1 to zoom. Upward drags reduce it, but never below 0.1.
			this.zoom += (e.getY() - lastPoint.y) / 200.0;
			if (zoom < .1) zoom = .1;
			p.setViewScaling(
					this.initialScaleX * zoom,
					this.initialScaleY * zoom,
					this.initialScaleZ * zoom
			);
			if (ChartObjectPropertiesEditor.verboseMode) {
				// In verbose mode a shift-drag also pans, using the same deltas.
				this.x += e.getX() - lastPoint.x;
				this.y += e.getY() - lastPoint.y;
				p.set2DTranslation(this.x, this.y);
			}
		} else {
			this.x += e.getX() - lastPoint.x;
			this.y += e.getY() - lastPoint.y;
			p.set2DTranslation(this.x, this.y);
		}
		
		p.prepare();

		lastPoint = e.getPoint();
		this.chart().repaint();
		e.consume();
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		if (!(this.chart().projector() instanceof SimpleProjector3D)) return;
		SimpleProjector3D p = (SimpleProjector3D) this.chart().projector();
		// A wheel rotation of -1, away from the user, adds 0.1 to zoom, and +1 subtracts 0.1.
		this.zoom += (e.getWheelRotation() / 10d)*(-1);
		if (zoom < .1) zoom = .1;
		p.setViewScaling(
				this.initialScaleX * zoom,
				this.initialScaleY * zoom,
				this.initialScaleZ * zoom
		);
		p.prepare();
		this.chart().repaint();
		// Unlike presses, wheel events are handled without checking consumption or chart bounds.
		e.consume();
	}
}
