/*
 * Lets the user zoom and pan a 2D chart with the mouse by changing the projector's viewable area,
 * a rectangle kept inside the unit square. A press inside the projection area, with exactly the
 * modifiers named by the style's zoom or scroll flag, records the drag start. For a zoom, drags
 * then draw an XOR rubber-band rectangle that release turns into a zoom; for a scroll, drags pan
 * step by step between successive mouse positions. A click with the zoom modifiers zooms out.
 * Screen points become 0..1 positions in the projection area before being scaled into the viewable
 * area.
 */
package lt.selmera.chart.plugins;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class ChartProjectorZoomer extends AbstractChartPlugin<Chart2D>
		implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 664292846447222245L;

	/**
	 * Point where the current drag began; set only by a press inside the projection area and
	 * cleared on every release, so a null value means no drag is active.
	 */
	private Point2D dragStart = null;

	/**
	 * Last drag position, already clamped to the projection area; null until the first drag event
	 * after a press.
	 */
	private Point2D dragEnd = null;

	/**
	 * Smallest viewable-area width or height, as a fraction of the full range, that zoomTo will
	 * accept; the check allows 10% tolerance, so the default 0.01 lets sizes down to 0.009
	 * through.
	 */
	private double zoomMaxScale = 0.01;

	/**
	 * When true, the zoom rectangle and zoom-out keep the aspect ratio instead of scaling each
	 * axis independently.
	 */
	private boolean boxProportionable = false;

	@Override
	public void activate() {
		// Both listener kinds are needed: presses, releases and clicks arrive through
		// MouseListener, drags through MouseMotionListener.
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);
	}

	@Override
	public void deactivate() {
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);
	}

	public void setZoomMaxScale(double zoomMaxScale) {
		this.zoomMaxScale = zoomMaxScale;
	}

	public double getZoomMaxScale() {
		return this.zoomMaxScale;
	}

	public void setBoxProportionable(boolean boxProportionable) {
		this.boxProportionable = boxProportionable;
	}

	public boolean isBoxProportionable() {
		return this.boxProportionable;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!(chart().projector() instanceof Projector2D)) {
			return;
		}
		// The style flag is compared with getModifiers by exact equality, so holding any extra
		// modifier key prevents the zoom-out.
		int modifierZoom = chart().getStyle().getFlag(".",
				"zoomModifiers");
		if (!e.isConsumed() && e.getModifiers() == modifierZoom
				&& projectionArea().contains(e.getPoint())) {
			zoomOut();
			e.consume();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * True when the current press started a zoom rather than a scroll; release does not reset it,
	 * but paint and mouseReleased also require dragStart, which release clears.
	 */
	private boolean zooming = false;

	@Override
	public void mousePressed(MouseEvent e) {
		// When this flag is set, every path below returns before dragStart is recorded, so the
		// press starts neither a zoom nor a scroll.
		boolean doInGraphicsMode = ChartObjectPropertiesEditor.verboseMode;
		if (!(chart().projector() instanceof Projector2D)) {
			return;
		}
		if (!e.isConsumed() && projectionArea().contains(e.getPoint())) {
			// determine operation: zoom or scroll
			int modifierZoom = chart().getStyle().getFlag(".",
					"zoomModifiers");
			int modifierScroll = chart().getStyle().getFlag(".",
					"scrollModifiers");
			if (e.getModifiers() == modifierZoom) {
				zooming = true;
				if (doInGraphicsMode) {
					if (e.getModifiers() != modifierScroll) {
						return;
					}
					zooming = false;
					return;
				}
			} else {
				// A press matching neither modifier set is ignored and leaves dragStart null, so
				// the following drags do nothing.
				if (e.getModifiers() != modifierScroll) {
					return;
				}
				zooming = false;
				if (doInGraphicsMode) {
					return;
				}
			}
			dragStart = new Point2D(e.getPoint());
			if (zooming) {
				AbstractGraphics gc = chart().container().getUpdateGraphics();
				// Drawing a zero-size rectangle leaves only the start dot visible; it is what the
				// first drag event has to overwrite.
				drawZoomRectangle(gc, dragStart, dragStart);
				gc.dispose();
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (zooming && dragStart != null && dragEnd != null) {
			// remove temp stuff.
			AbstractGraphics gc = chart().container().getUpdateGraphics();
			// Drawing the same rectangle again in XOR mode restores the pixels beneath it, which
			// removes the rubber band before the chart is repainted at the new zoom.
			drawZoomRectangle(gc, dragStart, dragEnd);
			gc.dispose();
			// here comes the work
			zoomTo(dragStart, dragEnd);
			e.consume();
		}
		dragEnd = null;
		dragStart = null;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		boolean doInGraphicsMode = ChartObjectPropertiesEditor.verboseMode;
		if (dragStart == null) {
			return;
		}
		Point2D old = dragEnd;
		dragEnd = new Point2D(e.getPoint());
		Rectangle2D pA = projectionArea();
		// Clamp the raw mouse position to the projection area, so neither the rectangle nor the
		// pan can reach past the plot.
		if (dragEnd.x < pA.x) {
			dragEnd.x = pA.x;
		}
		if (dragEnd.y < pA.y) {
			dragEnd.y = pA.y;
		}
		if (dragEnd.x > pA.x + pA.width) {
			dragEnd.x = pA.x + pA.width;
		}
		if (dragEnd.y > pA.y + pA.height) {
			dragEnd.y = pA.y + pA.height;
		}
		if (zooming) {
			// keep the zoom rectangle in the proportions of the projection area
			if (isBoxProportionable()) {
				// Example: a 400x200 area gives stdProp 2; dragging 100 wide and 20 high gives a
				// ratio of 5, above 2, so the height is stretched to 100/2+0.5 = 50.5 in the drag
				// direction. With a zero height, the ratio divides by zero; when both sizes are
				// zero it is NaN, which fails the comparison and takes the else branch.
				double stdProp = pA.width / pA.height;
				double actualXSize = Math.abs(dragEnd.x - dragStart.x);
				double actualYSize = Math.abs(dragEnd.y - dragStart.y);
				if (actualXSize / actualYSize > stdProp) {
					dragEnd.y = dragStart.y
							+ ((actualXSize / stdProp + 0.5) * (dragEnd.y > dragStart.y ? 1
									: -1));
					if (doInGraphicsMode) {
						dragEnd.x = dragStart.x
								+ ((actualYSize * stdProp + 0.5) * (dragEnd.x > dragStart.x ? 1
										: -1));
					}
				} else {
					dragEnd.x = dragStart.x
							+ ((actualYSize * stdProp + 0.5) * (dragEnd.x > dragStart.x ? 1
									: -1));
				}
				// clamp again to the projection area, keeping the proportions
				if (dragEnd.x < pA.x) {
					dragEnd.x = pA.x;
					dragEnd.y = dragStart.y
							+ ((Math.abs(dragEnd.x - dragStart.x) / stdProp + 0.5) * (dragEnd.y > dragStart.y ? 1
									: -1));
				}
				if (dragEnd.y < pA.y) {
					dragEnd.y = pA.y;
					dragEnd.x = dragStart.x
							+ ((Math.abs(dragEnd.y - dragStart.y) * stdProp + 0.5) * (dragEnd.x > dragStart.x ? 1
									: -1));
				}
				if (dragEnd.x > pA.x + pA.width) {
					dragEnd.x = pA.x + pA.width;
					dragEnd.y = dragStart.y
							+ ((int) (Math.abs(dragEnd.x - dragStart.x) / stdProp + 0.5) * (dragEnd.y > dragStart.y ? 1
									: -1));
				}
				if (dragEnd.y > pA.y + pA.height) {
					dragEnd.y = pA.y + pA.height;
					dragEnd.x = dragStart.x
							+ ((Math.abs(dragEnd.y - dragStart.y) * stdProp + 0.5) * (dragEnd.x > dragStart.x ? 1
									: -1));
				}
			}
			// Skipping an unchanged position avoids an erase-and-redraw with nothing to show for
			// it.
			if (old != null && dragEnd.equals(old)) {
				e.consume();
				return;
			}
			// regular dragging for zoom rectangle
			AbstractGraphics gc = chart().container().getUpdateGraphics();
			if (old != null) {
				// Erase the previous rubber band with a second XOR draw before drawing the new
				// one; without it, earlier frames would stay on screen.
				drawZoomRectangle(gc, dragStart, old); // remove last rectangle
			}
			drawZoomRectangle(gc, dragStart, dragEnd);
			gc.dispose();
			if (!doInGraphicsMode) {
				e.consume();
				return;
			}
		}
		// The first scroll drag measures from the press point; later ones measure from the
		// previous drag position, so each pan applies only the latest movement.
		if (old == null) {
			old = dragStart;
		}
		// actual pan request
		pan(old, dragEnd);

		e.consume();
	}

	public void drawZoomRectangle(AbstractGraphics g, Point2D p1, Point2D p2) {
		// The rectangle is drawn in XOR mode so an identical second call erases it. The start dot
		// is filled afterwards in normal paint mode and is not erased that way.
		g.setXORMode(Color.darkGray);
		g.setColor(Color.white);
		g.draw(new Rectangle2D(
				Math.min(p1.x, p2.x), 
				Math.min(p1.y, p2.y), 
						Math.abs(p1.x - p2.x), Math.abs(p1.y - p2.y)));
		g.setPaintMode();
		g.setColor(Color.darkGray);
		g.fill(new Ellipse2D(p1.x-3, p1.y-3, 6, 6));
	}

	@Override
	public void paint(AbstractGraphics g) {
		// Redraws the rubber band during a repaint while a zoom drag is in progress, so the
		// rectangle survives a chart refresh.
		if (zooming && dragStart!=null && dragEnd!=null) {
			drawZoomRectangle(g, dragStart, dragEnd);
		}
	}

	/**
	 * Converts a display x coordinate to a position relative to the projection
	 * area, clamped to 0..1.
	 */
	private double toRelativeX(Point2D point) {
		Projector projector = chart().projector();
		// Example: a projection area starting at x 50 and 200 wide maps x 100 to (100-50)/200 =
		// 0.25.
		double relativeValue = (point.x - projector.getProjectionArea()
				.getMinX())
				/ projector.getProjectionArea().getWidth();
		if (relativeValue < 0.0) {
			relativeValue = 0.0;
		}
		if (relativeValue > 1) {
			relativeValue = 1;
		}
		return relativeValue;
	}

	/**
	 * Converts a display y coordinate to a position relative to the projection
	 * area (measured upwards from its bottom), clamped to 0..1.
	 */
	private double toRelativeY(Point2D point) {
		
		Projector projector = chart().projector();
		// Screen y grows downwards, so the value is measured from maxY: with maxY 250 and height
		// 200, y 200 maps to 0.25.
		double relativeValue = (-point.y + projector.getProjectionArea()
				.getMaxY())
				/ projector.getProjectionArea().getHeight();
		if (relativeValue < 0.0) {
			relativeValue = 0.0;
		}
		if (relativeValue > 1) {
			relativeValue = 1;
		}
		return relativeValue;
	}

	private Rectangle2D projectionArea() {
		return chart().projector().getProjectionArea();
	}

	/**
	 * Falls back to the full unit square when the projector has no viewable area yet, meaning the
	 * whole range is shown.
	 */
	private Rectangle2D viewableArea(Projector2D projector) {
		Rectangle2D viewableArea = projector.getViewableArea();
		if (viewableArea == null) {
			viewableArea = new Rectangle2D( 0.0, 0.0, 1.0, 1.0 );
		}
		return viewableArea;
	}

	/** actually zooms in */
	private void zoomTo(Point2D point1, Point2D point2) {
		if (!(chart().projector() instanceof Projector2D)) {
			return;
		}
		Projector2D projector = (Projector2D) chart().projector();
		// The rectangle obtained here is changed in place and then handed back through
		// setViewableArea.
		Rectangle2D zoomArea = viewableArea(projector);
		double one0 = toRelativeX(point1);
		double two0 = toRelativeX(point2);
		double one1 = toRelativeY(point1);
		double two1 = toRelativeY(point2);

		if (isBoxProportionable()) {
			// A drag with no width or no height (as judged by DoubleComparator) leaves the view as
			// it is.
			if (!DoubleComparator.equals(one0, two0)
					&& !DoubleComparator.equals(one1, two1)) {
				double va_x = zoomArea.getX();
				double va_y = zoomArea.getY();
				double va_width = zoomArea.getWidth();
				double va_height = zoomArea.getHeight();
				// Relative corners scale into the current view: view (0,0,1,1) with x fractions
				// 0.2 and 0.6 gives x 0.2 and width 0.4, and the height is then taken from the
				// width, 0.4*1/1 = 0.4, keeping the old aspect ratio.
				double new_va_x = va_x + va_width * Math.min(one0, two0);
				double new_va_width = va_x + va_width * Math.max(one0, two0)
						- new_va_x;
				double new_va_y = va_y + va_height * Math.min(one1, two1);
				double new_va_height = new_va_width * va_height / va_width;
				double new_va_yh = new_va_y + new_va_height;
				// take some tolerance into account
				if (new_va_width >= zoomMaxScale - zoomMaxScale * 0.1
						&& new_va_height >= zoomMaxScale - zoomMaxScale * 0.1) {
					zoomArea.x = new_va_x;
					zoomArea.y = new_va_y;
					zoomArea.width = new_va_width;
					zoomArea.height = new_va_yh - new_va_y;
				}
				// In this mode the same relative corners are applied a second time, now inside the
				// rectangle just computed.
				if (ChartObjectPropertiesEditor.verboseMode) {
					if (!DoubleComparator.equals(one0, two0)
							&& !DoubleComparator.equals(one1, two1)) {
						double va_width2 = zoomArea.getWidth();
						double new_x = zoomArea.getX() + va_width2
								* Math.min(one0, two0);
						double new_x_max = zoomArea.getX() + va_width2
								* Math.max(one0, two0);
						double new_width = new_x_max - new_x;
						if (new_width >= zoomMaxScale - zoomMaxScale * 0.1) {
							zoomArea.x = new_x;
							zoomArea.width = new_width;
						}
					}
					if (!DoubleComparator.equals(one0, two0)
							&& !DoubleComparator.equals(one1, two1)) {
						double va_height2 = zoomArea.getHeight();
						double new_y = zoomArea.getY() + va_height2
								* Math.min(one1, two1);
						double new_y_max = zoomArea.getY() + va_height2
								* Math.max(one1, two1);
						double new_height = new_y_max - new_y;
						if (new_height >= zoomMaxScale - zoomMaxScale * 0.1) {
							zoomArea.y = new_y;
							zoomArea.height = new_height;
						}
					}
				}
			}
		} else {
			// Each axis is checked against the minimum size separately, so one axis can zoom while
			// the other, too small, stays unchanged.
			if (!DoubleComparator.equals(one0, two0)
					&& !DoubleComparator.equals(one1, two1)) {
				double va_width = zoomArea.getWidth();
				double new_x = zoomArea.getX() + va_width
						* Math.min(one0, two0);
				double new_x_max = zoomArea.getX() + va_width
						* Math.max(one0, two0);
				double new_width = new_x_max - new_x;
				if (new_width >= zoomMaxScale - zoomMaxScale * 0.1) {
					zoomArea.x = new_x;
					zoomArea.width = new_width;
				}
			}
			if (!DoubleComparator.equals(one0, two0)
					&& !DoubleComparator.equals(one1, two1)) {
				double va_height = zoomArea.getHeight();
				double new_y = zoomArea.getY() + va_height
						* Math.min(one1, two1);
				double new_y_max = zoomArea.getY() + va_height
						* Math.max(one1, two1);
				double new_height = new_y_max - new_y;
				if (new_height >= zoomMaxScale - zoomMaxScale * 0.1) {
					zoomArea.y = new_y;
					zoomArea.height = new_height;
				}
			}
		}
		projector.setViewableArea(zoomArea);
		if (chart() != null) {
			chart().repaint();
		}
	}

	/** broadens the view area when zooming out */
	private void zoomOut() {
		boolean doInGraphicsMode = ChartObjectPropertiesEditor.verboseMode;
		if (!(chart().projector() instanceof Projector2D)) {
			return;
		}
		Projector2D projector = (Projector2D) chart().projector();
		Rectangle2D zoomArea = viewableArea(projector);
		if (isBoxProportionable()) {
			double va_x = zoomArea.getX();
			double va_y = zoomArea.getY();
			double va_width = zoomArea.getWidth();
			double va_height = zoomArea.getHeight();
			// A view already spanning the full width or height cannot grow while keeping its
			// proportions, so only a repaint happens.
			if (DoubleComparator.equals(va_width, 1.0)
					|| DoubleComparator.equals(va_height, 1.0)) {
				if (chart() != null) {
					chart().repaint();
				}
				return;
			}
			// Zooming out triples each size. If either would pass 1, the larger side becomes 1 and
			// the other keeps the ratio: width 0.5 and height 0.25 become 1 and 0.5.
			double new_width = 3 * va_width;
			double new_height = 3 * va_height;
			if (new_width > 1 || new_height > 1) { // too much; fit into 0..1
				if (new_width > new_height) {
					new_width = 1;
					new_height = va_height / va_width;
					if (doInGraphicsMode) {
						new_width = va_width / va_height;
						new_height = 1;
					}
				} else {
					new_width = va_width / va_height;
					new_height = 1;
				}
			}
			// Grows the view around its old centre: x 0.3 and width 0.2 become width 0.6 and x
			// 0.1; the lines below then push it back inside 0..1.
			double new_va_x = va_x - (new_width - va_width) / 2;
			double new_va_y = va_y - (new_height - va_height) / 2;
			if (new_va_x < 0) {
				new_va_x = 0;
			}
			if (new_va_y < 0) {
				new_va_y = 0;
			}
			double x_max = new_va_x + new_width;
			double y_max = new_va_y + new_height;
			if (x_max > 1) {
				new_va_x = 1 - new_width;
				x_max = 1;
			}
			if (y_max > 1) {
				new_va_y = 1 - new_height;
				y_max = 1;
			}
			zoomArea.x = new_va_x;
			zoomArea.y = new_va_y;
			zoomArea.width = x_max - new_va_x;
			zoomArea.height = y_max - new_va_y;
			if (doInGraphicsMode) {
				double expand_width = zoomArea.width; 
				zoomArea.x = Math.max(
					0, zoomArea.x - expand_width);
				zoomArea.width = Math.min(1, zoomArea.width + 2 * expand_width);
				double expand_height = zoomArea.height;
				zoomArea.y = Math.max(
					0, zoomArea.y - expand_height);
				zoomArea.height = Math.min(1,
							zoomArea.height + 2 * expand_height);
			}
		} else {
			// Adds one old width on each side, clamped to 0..1: x 0.4 and width 0.2 become x 0.2
			// and width 0.6; from x 0.1 the view starts at 0 and is still 0.6 wide.
			double new_width = zoomArea.width; 
			zoomArea.x = Math.max(
				0, zoomArea.x - new_width);
			zoomArea.width = Math.min(1 - zoomArea.x, zoomArea.width + 2 * new_width);
			double new_height = zoomArea.height;
			zoomArea.y = Math.max(
				0, zoomArea.y - new_height);
			zoomArea.height = Math.min(1 - zoomArea.y,
						zoomArea.height + 2 * new_height);
		}
		projector.setViewableArea(zoomArea);
		if (chart() != null) {
			chart().repaint();
		}
	}

	/** pans the view area when dragging */
	private void pan(Point2D point1, Point2D point2) {
		if (!(chart().projector() instanceof Projector2D)) {
			return;
		}
		Projector2D projector = (Projector2D) chart().projector();
		Rectangle2D zoomArea = viewableArea(projector);

		double one0 = toRelativeX(point1);
		double two0 = toRelativeX(point2);
		double one1 = toRelativeY(point1);
		double two1 = toRelativeY(point2);

		// everything is in viewable area units
		double sizeX = (two0 - one0);
		double size = zoomArea.width;
		double vAX = zoomArea.getX() - sizeX * size;
		// Clamping keeps the view inside the unit square, so panning stops at the data edges
		// without shrinking the view.
		if (vAX < 0) {
			vAX = 0.0;
		}
		if (vAX + size > 1.0) {
			vAX = 1.0 - size;
		}
		zoomArea.x = vAX;
		// Relative y grows upwards, so dragging down gives a negative delta and raises the view's
		// y, moving the content down with the mouse.
		double sizeY = (two1 - one1);
		size = zoomArea.height;
		double vAY = zoomArea.getY() - sizeY * size;
		if (vAY < 0) {
			vAY = 0.0;
		}
		if (vAY + size > 1.0) {
			vAY = 1.0 - size;
		}
		zoomArea.y = vAY;

		projector.setViewableArea(zoomArea);
		if (chart() != null) {
			chart().repaint();
		}
	}

}
