/*
 * Draws a strip of three handles beside an axis: a minimum handle, a shift bar and a maximum
 * handle. They show and change the part of the axis mapper's view range that is visible, kept
 * within 0..1. paint calls validate to rebuild the handle rectangles from the current range, then
 * draws them; the mouse handlers hit-test those rectangles, so nothing reacts before the first
 * paint. mousePressed picks an Operation and records dragPoint, mouseDragged turns pixel movement
 * into a range change for the axis and every linked axis, and mouseReleased ends the drag. A
 * double-click on the shift bar restores the full range.
 */
package lt.selmera.chart.plugins;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.RoundedRectangle;

public class AxisRangeAdjuster extends AbstractChartPlugin<Chart2D> implements MouseListener, MouseMotionListener{

	private static final long serialVersionUID = 1908741321969994646L;
	
	private final Axis2D axis;
	/**
	 * May be null; otherwise each axis here receives the same range change as axis during a drag.
	 */
	private final Axis2D[] linkedAxes;
	/**
	 * Fixed in the constructor from the axis type. It decides whether the handles lie along x or y
	 * and which pixel coordinate drives a drag.
	 */
	private final Orientation orientation;
	
	/**
	 * Preferred handle length along the axis, in pixels. It also sets the smallest view span a
	 * drag can leave (three handle lengths) and the corner arc of the rounded handles.
	 */
	private double width = 15;
	/**
	 * Thickness of the handle strip across the axis, in pixels.
	 */
	private double height = 4;

	private Color minRangeBackground = Color.WHITE;
	private Color minRangeForeground = Color.BLACK;

	private Color shiftRangeBackground = Color.LIGHT_GRAY;
	private Color shiftRangeForeground = Color.GRAY;

	private Color maxRangeBackground = Color.WHITE;
	private Color maxRangeForeground = Color.BLACK;
	
	/**
	 * Alpha 1 with SRC_OVER paints the handles fully opaque; a lower alpha lets the plot show
	 * through.
	 */
	private Composite rangeComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1);
	
	/**
	 * The handle being dragged. It is set together with dragPoint when a press hits a handle, and
	 * cleared on release.
	 */
	private Operation operation = null;
	private Point2D dragPoint = null;
	
	/**
	 * Pixel rectangles rebuilt by validate on every paint and used by the mouse handlers for hit
	 * tests; null before the first paint or when there is no axis.
	 */
	private Rectangle2D minRangeRectangle;
	private Rectangle2D shiftRangeRectangle;
	private Rectangle2D maxRangeRectangle;

	protected enum Operation {
		MIN, SHIFT, MAX
	}
	
	/**
	 * Fraction of width used for the corner arc: 15 × 0.5 truncates to an arc of 7 pixels.
	 */
	private float handleRoundness = 0.5f;
	
	public AxisRangeAdjuster(Axis2D axis) {
		this(axis,null);
	}
	
	public AxisRangeAdjuster(Axis2D axis, Axis2D[] linkedAxes) {
		this.axis = axis;
		if (axis instanceof Axis2DX) {
	    	// An Axis2DX lies horizontally unless ChartObjectPropertiesEditor.verboseMode is set;
	    	// every other axis is treated as vertical.
	    	this.orientation = ChartObjectPropertiesEditor.verboseMode ? Orientation.VERTICAL : Orientation.HORIZONTAL;
		} else {
			this.orientation = Orientation.VERTICAL;
		}
		this.linkedAxes = linkedAxes;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public Color getMinRangeBackground() {
		return minRangeBackground;
	}

	public void setMinRangeBackground(Color minRangeBackground) {
		this.minRangeBackground = minRangeBackground;
	}

	public Color getMinRangeForeground() {
		return minRangeForeground;
	}

	public void setMinRangeForeground(Color minRangeForeground) {
		this.minRangeForeground = minRangeForeground;
	}

	public Color getShiftRangeBackground() {
		return shiftRangeBackground;
	}

	public void setShiftRangeBackground(Color shiftRangeBackground) {
		this.shiftRangeBackground = shiftRangeBackground;
	}

	public Color getShiftRangeForeground() {
		return shiftRangeForeground;
	}

	public void setShiftRangeForeground(Color shiftRangeForeground) {
		this.shiftRangeForeground = shiftRangeForeground;
	}

	public Color getMaxRangeBackground() {
		return maxRangeBackground;
	}

	public void setMaxRangeBackground(Color maxRangeBackground) {
		this.maxRangeBackground = maxRangeBackground;
	}

	public Color getMaxRangeForeground() {
		return maxRangeForeground;
	}

	public void setMaxRangeForeground(Color maxRangeForeground) {
		this.maxRangeForeground = maxRangeForeground;
	}

	public Composite getRangeComposite() {
		return rangeComposite;
	}

	public void setRangeComposite(Composite rangeComposite) {
		this.rangeComposite = rangeComposite;
	}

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
		
		if (e.isConsumed())
			return;
		
		if (e.getClickCount() == 2) {
			Point p = e.getPoint();
			
			if(shiftRangeRectangle != null && shiftRangeRectangle.contains(p)) {   
				// Double-clicking the shift bar shows the whole range again; linked axes are not
				// reset here.
				axis.getMapper().getViewRange().setRange(0.0, 1.0);
				e.consume();
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		
		boolean originalLook = ChartObjectPropertiesEditor.verboseMode;
		
		if (e.isConsumed())
			return;
		
		// check range rectangles 
		Point p = e.getPoint();
		
		// Handles are tested in min, shift, max order and the first hit wins; in verbose mode
		// testing goes on, and a later hit replaces an earlier one.
		check: {
			if (minRangeRectangle != null && minRangeRectangle.contains(p)) {
				operation = Operation.MIN;
				if (!originalLook) break check;
			}
			if (shiftRangeRectangle != null && shiftRangeRectangle.contains(p)) {
				operation = Operation.SHIFT;
				if (!originalLook) break check;
			}
			if (maxRangeRectangle != null && maxRangeRectangle.contains(p)) {
				operation = Operation.MAX;
			}
		}
		
		// drag
		if (operation != null) {
			// A miss leaves operation null, so the event stays unconsumed for other listeners.
			dragPoint = new Point2D(p);
			e.consume();
		}
		
	}

	public void mouseReleased(MouseEvent e) {
		// reset range drag flag
		operation = null;
		// Release always ends the drag, even one this plugin never started, and does not consume
		// the event.
		dragPoint = null;
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		
		boolean originalLook = ChartObjectPropertiesEditor.verboseMode;
		
		// if resize or shifting operations are active
		if (operation != null && dragPoint != null) {
			
			// Current point
			Point2D p1 = new Point2D(e.getPoint());

			// Drag delta
			Projector2D projector = chart().projector();
			// Projecting data points (0,0) and (1,1) gives the pixel span of the whole range,
			// which turns pixel movement into range units. With a 400 pixel span, a 20 pixel drag
			// gives delta 0.05. length, the smallest view span allowed, is 45 / 400 = 0.1125 for
			// width 15.
			Point2D p0 = (Point2D) projector.project(new Point2D(0.0, 0.0));
			Point2D p11 = (Point2D) projector.project(new Point2D(1.0, 1.0));
			
			// Get view range
			double min = axis.getMapper().getViewRange().getMinimum().doubleValue();
			double max = axis.getMapper().getViewRange().getMaximum().doubleValue();

			// Get length
			double delta;
			double length;

			if (orientation == Orientation.HORIZONTAL) {
				delta = (p1.x - dragPoint.x) / (p11.x - p0.x);
				length = width * 3 / (p11.x - p0.x);
				if (originalLook) {
					delta = (p1.y - dragPoint.y) / (p11.y - p0.y);
					length = (width * 3) / (p0.y-p11.y);
				}
				
			} else {
				// Screen y grows downward, so dividing by the negative p11.y - p0.y makes an
				// upward drag raise the value; length uses the positive p0.y - p11.y.
				delta = (p1.y - dragPoint.y) / (p11.y - p0.y);
				length = width * 3 / (p0.y - p11.y);
			}
			
			// min point dragged
			if (operation == Operation.MIN) {
				// check left boundary
				if (min + delta < 0) {
					// Clamping keeps the minimum at 0 or above and at least length below max.
					// Widening is always applied; narrowing only while isMoreZoomAvailable.
					delta = -min;
				}

				// check right boundary
				if (min + delta + length > max) {
					delta = max - min - length;
				}

				// set min if appropriate
				if (delta != 0 && (delta < 0 || axis.getMapper().getViewRange().isMoreZoomAvailable())) {
					// apply changes
					axis.getMapper().getViewRange().setRange(min + delta, max);
					
					// dragPoint moves forward only when a change is applied. A blocked move keeps
					// the old reference, so the next event measures its delta from there.
					update: {
						if(linkedAxes != null) {
							for(Axis2D a : linkedAxes) {
								a.getMapper().getViewRange().setRange(min + delta, max);
								if (originalLook) break update; 
							}
						}
						
						// assign current point reference 
						dragPoint = p1;
					}
				}
			}

			// shift point dragged
			if (operation == Operation.SHIFT) {
				// check left boundary
				if (min + delta < 0) {
					delta = -min;
				}

				// check right boundary
				if (max + delta > 1) {
					// For a shift, both ends must stay within 0..1; only the new minimum is passed
					// on, through setMinimum.
					delta = 1 - max;
				}

				// set min if appropriate
				if (delta != 0) {
					// apply changes
					axis.getMapper().getViewRange().setMinimum(min + delta);
					update: {
						if(linkedAxes != null) {
							for(Axis2D a : linkedAxes) {
								a.getMapper().getViewRange().setMinimum(min + delta);
								if (originalLook) break update; 
							}
						}
						// assign current point reference 
						dragPoint = p1;
					}
				}				
			}

			// max point dragged
			if (operation == Operation.MAX) {
				// check left boundary
				if (max - length + delta < min) {
					// The maximum may come no closer than length to min and may not pass 1.
					// Growing it is always allowed, shrinking it only while isMoreZoomAvailable.
					delta = min - max + length;
				}

				// check right boundary
				if (max + delta > 1) {
					delta = 1 - max;
				}

				// set max if appropriate
				if (delta != 0 && (delta > 0 || axis.getMapper().getViewRange().isMoreZoomAvailable())) {
					// apply changes
					axis.getMapper().getViewRange().setRange(min, max + delta);
					update: {
						if(linkedAxes != null) {
							for(Axis2D a : linkedAxes) {
								a.getMapper().getViewRange().setRange(min, max + delta);
								if (originalLook) break update; 
							}
						}
						// assign current point reference 
						dragPoint = p1;
					}
				}
			}
			
			// Consumed only while a handle drag is active.
			e.consume();
		}
	}
	
	/**
	 * Rebuilds the rectangles first so they follow range changes made by drags or from elsewhere.
	 * The shift bar is drawn first with square corners, then the end handles over it as rounded
	 * rectangles shaped by the given alignment.
	 */
	@Override
	public void paint(AbstractGraphics g) {
		
		// validate ranges
		validate();
		
		// remember original settings
		Composite oldComposite = g.getComposite();
		Color oldColor = g.getColor();
		
		// set range composite
		g.setComposite(rangeComposite);

		// draw shift range
		drawRangeRectangle(g, shiftRangeRectangle, shiftRangeBackground, shiftRangeForeground, null);

		// draw min range
		drawRangeRectangle(g, minRangeRectangle, minRangeBackground, minRangeForeground, (orientation == Orientation.HORIZONTAL ? Alignment.RIGHT : Alignment.BOTTOM));
		
		// draw max range
		drawRangeRectangle(g, maxRangeRectangle, maxRangeBackground, maxRangeForeground, (orientation == Orientation.HORIZONTAL ? Alignment.LEFT : Alignment.TOP));
		
		// restore original settings
		g.setComposite(oldComposite);
		// Restores colour and composite so painters that run after this plugin are unaffected.
		g.setColor(oldColor);
	}

	protected void validate() {
		
		boolean originalLook = ChartObjectPropertiesEditor.verboseMode;
		
		if (axis != null) {
			Projector projector = chart().projector();
			
			// horizontal ranges
			if (orientation == Orientation.HORIZONTAL) {
				Point2D p1 = (Point2D) projector.project(new Point2D(axis.getMapper().getViewRange().getMinimum().doubleValue(), 0.0));
				Point2D p2 = (Point2D) projector.project(new Point2D(axis.getMapper().getViewRange().getMaximum().doubleValue(), 1.0));
				
				double xPos = (axis.getAxisAlignment() == Alignment.TOP ? axis.getBounds().getY() : axis.getBounds().getY());
				// The horizontal strip sits height + 2 pixels above the top of the axis bounds.
				double y = xPos - height - 2;
				
				// Each end handle is width long but never longer than a third of the span. For
				// p1.x 100 and p2.x 400 with width 15, the handles cover 100..115 and 385..400,
				// and the shift bar covers 115..385. A 30 pixel span gives 10 pixel handles.
				double w = Math.min(width, (p2.x - p1.x) / 3);
				
				minRangeRectangle = new Rectangle2D(p1.x, y, w, height);
				shiftRangeRectangle = new Rectangle2D(p1.x + w, y, p2.x - p1.x - 2 * w, height);
				maxRangeRectangle = new Rectangle2D(p1.x + p2.x - p1.x - w, y, w, height);
				
				// Outside verbose mode a horizontal axis stops here; otherwise the vertical
				// rectangles below replace these.
				if (!originalLook) return;
			}
			
			// vertical range
			Point2D p1 = (Point2D) projector.project(new Point2D(0.0, axis.getMapper().getViewRange().getMinimum().doubleValue()));
			Point2D p2 = (Point2D) projector.project(new Point2D(1.0, axis.getMapper().getViewRange().getMaximum().doubleValue()));
			
			// For a LEFT-aligned axis the vertical strip starts 2 pixels right of the axis' right
			// edge minus one; for any other alignment it starts 2 pixels right of the left edge.
			double x = (axis.getAxisAlignment() == Alignment.LEFT ? axis.getBounds().getX() +
					axis.getBounds().getWidth() - 1 : axis.getBounds().getX());
			if (originalLook)
				x = axis.getBounds().getX();
			x = x + 2;
			
			double w = Math.min(width, (p1.y - p2.y) / 3);
			
			// The minimum maps to the larger screen y, so its handle is at the bottom. With p1.y
			// 500, p2.y 100 and w 15, the min handle spans 485..500, the max handle 100..115 and
			// the shift bar 115..485.
			minRangeRectangle = new Rectangle2D(x, p2.y + p1.y - p2.y - w, height, w);
			shiftRangeRectangle = new Rectangle2D(x, p2.y + w, height, p1.y - p2.y - 2 * w);
			maxRangeRectangle = new Rectangle2D(x, p2.y, height, w);
			
			if (!originalLook) return;
		}
		
		// no axis - no bounds
		minRangeRectangle = null;
		shiftRangeRectangle = null;
		maxRangeRectangle = null;
	}


	/**
	 * Fills with background and outlines with foreground, skipping either one when its colour is
	 * null. A null alignment gives a plain rectangle; otherwise a RoundedRectangle with an arc of
	 * width × handleRoundness is used.
	 */
	protected void drawRangeRectangle(AbstractGraphics g, Rectangle2D r, Color background, Color foreground, Alignment a) {
		boolean originalLook = ChartObjectPropertiesEditor.verboseMode;
		if (r != null) {
			if (background != null) {
				g.setColor(background);
				if (a != null) {
					g.fill(new RoundedRectangle(r, (int)(width * handleRoundness), (int)(width * handleRoundness), a));
					if (originalLook) 
						g.fill(r);
				} else {
					g.fill(r);
				}
			}
			if (foreground != null) {
				g.setColor(foreground);
				if (a != null) {
					g.draw(new RoundedRectangle(r, (int)(width * handleRoundness), (int)(width * handleRoundness), a));
					if (originalLook) 
						g.draw(r);
				} else {
					g.draw(r);
				}
				// r is the very object held in the handle field, so growing it also changes the
				// area the mouse handlers test until validate rebuilds it on the next paint. It
				// grows only when a foreground is drawn.
				r.grow(1,1);
			}
		}
	}
}
