/*
 * Shows, while the right mouse button is held over the plot area, a triangular marker on the x
 * axis and one on the y axis at the pointer, each labelled with the data value under the pointer.
 * mousePressed records the point in dragPoint and draws both markers. mouseDragged erases the old
 * markers by drawing them again in XOR mode, then draws new ones. mouseReleased clears dragPoint
 * and repaints the component, and paint redraws the markers while dragPoint is set. Mouse
 * listeners are attached by activate and removed by deactivate.
 */
package lt.selmera.chart.plugins;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.AxisLabelPaint;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Axis marker tool.
 */
public class AxisMarker extends AbstractChartPlugin implements MouseListener, MouseMotionListener {

	private AxisLabelPaint xLabelPaint;
	private AxisLabelPaint yLabelPaint;
	
	private Color markerColor;
	private Color labelColor;
	
	private Axis2D xAxis;

	private Axis2D yAxis;

	/**
	 * Half the width of each triangle's base and also its depth, in pixels.
	 */
	private int markerSize = 5;
	
	/**
	 * Pixel position of the markers now on screen, or null when none are shown; the press, drag
	 * and release handlers and paint all rely on it.
	 */
	private Point dragPoint = null;
	
	/**
	 * Number of decimal digits kept by roundToPrecision before a numeric label is formatted.
	 */
	private int numberPrecision = 2;
	
	/**
	 * Null means the chart's locale; the first label drawn stores that locale here, so getLocale
	 * returns it from then on.
	 */
	private Locale locale = null;
	
	public AxisMarker(Axis2D xAxis, Axis2D yAxis) {
		// Defaults are a black marker, blue labels, a marker size of 5, horizontal x labels,
		// vertical y labels and 2 decimal digits.
		this(xAxis, yAxis, Color.black, Color.blue, 5,
				AxisLabelPaint.HORIZONTAL_TEXT, AxisLabelPaint.VERTICAL_TEXT, 2);
	}
	
	public AxisMarker(Axis2D xAxis, Axis2D yAxis, Color markerColor, 
			Color labelColor, int markerSize, AxisLabelPaint xLabelPaint, 
			AxisLabelPaint yLabelPaint, int numberPrecision) {
		
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		
		this.markerColor = markerColor;
		this.labelColor = labelColor;
		this.markerSize = markerSize;
		
		this.xLabelPaint = xLabelPaint;
		this.yLabelPaint = yLabelPaint;
		
		this.numberPrecision = numberPrecision;
	}
		
	/**
	 * Registers this object on the chart container, so chart() must already be available;
	 * deactivate removes the same two registrations.
	 */
	@Override
	public void activate() {
		// add listener
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);
	}
	
	@Override
	public void deactivate() {
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);
	}
	
	/**
	 * @param markerSize the markerSize to set
	 */
	public void setMarkerSize(int markerSize) {
		this.markerSize = markerSize;
	}

	/**
	 * @return the markerSize
	 */
	public int getMarkerSize() {
		return markerSize;
	}
	
	/**
	 * @param markerColor the markerColor to set
	 */
	public void setMarkerColor(Color markerColor) {
		this.markerColor = markerColor;
	}

	/**
	 * @return the markerColor
	 */
	public Color getMarkerColor() {
		return markerColor;
	}
	
	/**
	 * @param labelColor the labelColor to set
	 */
	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}

	/**
	 * @return the labelColor
	 */
	public Color getLabelColor() {
		return labelColor;
	}

	/**
	 * @param numberPrecision the numberPrecision to set
	 */
	public void setNumberPrecision(int numberPrecision) {
		this.numberPrecision = numberPrecision;
	}
	
	/**
	 * @return the numberPrecision
	 */
	public int getNumberPrecision() {
		return numberPrecision;
	}
	
	/**
	 * @param locale locale to set
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	/**
	 * @return locale
	 */
	public Locale getLocale() {
		return locale;
	}

	public void mousePressed(MouseEvent e) {
	
		// check if consumed
		if (e.isConsumed())
			return;

		// The modifier mask must equal the right-button mask exactly, so another button, or a
		// right press combined with Shift or Ctrl, leaves the event unhandled.
		if (e.getModifiers() != MouseEvent.BUTTON3_MASK)
			return;

		Point p = e.getPoint();
		// Presses outside the projection area start no marker and are not consumed.
		if (!chart().projector().getProjectionArea().contains(p))
			return;
		
		// get start point
		dragPoint = e.getPoint();
		
		// draw marker
		AbstractGraphics g = chart().container().getUpdateGraphics();
		// Draws straight onto update graphics instead of waiting for a repaint; that graphics
		// object is disposed as soon as the markers are drawn.
		drawMarkers(g, this.dragPoint);
		g.dispose();
		
		// consume event
		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		
		// Only a session started by mousePressed ends here. The repaint wipes the XOR-drawn
		// markers, and paint then draws nothing because dragPoint is already null.
		if (this.dragPoint != null) {
			this.dragPoint = null;
			chart().container().getComponent().repaint();
			
			// consume event
			e.consume();
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		
		// Every drag event is consumed, whether or not a marker session is active.
		if (this.dragPoint != null) {
			// check if the point is in the plot area
			Point p = e.getPoint();
			// Leaving the projection area freezes the markers at the last point inside it; the
			// event is still consumed.
			if (!chart().projector().getProjectionArea().contains(p)) {
				e.consume();
				return;
			}
				
			// get previous and current drag points
			Point pp = this.dragPoint;
			this.dragPoint = e.getPoint();
			
			// Update graphics
			AbstractGraphics g = chart().container().getUpdateGraphics();
	
			// erase previous marker
			if (pp != null) {
				// Drawing the same shapes at the old point in XOR mode restores the pixels
				// beneath, which erases the old markers before the new ones are drawn.
				drawMarkers(g, pp);
			}
	
			// draw current marker
			drawMarkers(g, this.dragPoint);
	
			g.dispose();
		}
		
		// consume event
		e.consume();
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Converts the pixel point to data coordinates once and passes both to the two axis painters;
	 * the chart projector must be a Projector2D, or the cast throws.
	 */
	public void drawMarkers(AbstractGraphics g, Point p) {
		
		// get point in data space
		Projector2D projector = (Projector2D) chart().projector();
		Point2D data = projector.projectBack(p);

		// draw x axis marker
		drawXAxisMarker(g, p, data);

		// draw y axis marker
		drawYAxisMarker(g, p, data);
	}

	private void drawXAxisMarker(AbstractGraphics g, Point p, Point2D data) {
		
		// When ChartObjectPropertiesEditor.verboseMode is set, labels use the value's toString
		// instead of the locale formats, and a horizontal label is followed by a rotated copy.
		boolean originalLook = ChartObjectPropertiesEditor.verboseMode;
		
		// draw marker
		double[] xPoints = new double[3];
		double[] yPoints = new double[3];

		double xp = p.x;
		// The apex sits at the pointer x on the top edge of the x axis bounds, and the triangle
		// opens downward. With markerSize 5, p.x 100 and an axis top of 300, the corners are
		// (100,300), (95,305) and (105,305).
		double yp = xAxis.getBounds().y;

		xPoints[0] = xp;
		xPoints[1] = xp - markerSize;
		xPoints[2] = xp + markerSize;
		
		yPoints[0] = yp;
		yPoints[1] = yp + markerSize;
		yPoints[2] = yp + markerSize;

		// Use XOR Mode for marker drawing
		g.setXORMode(chart().container().getComponent().getBackground());
		// XOR mode stays set for the label text too, so the whole marker, label included,
		// disappears when it is drawn a second time at the same point.
		g.setColor(markerColor);
		Polygon2D polygon = new Polygon2D(xPoints, yPoints, 3);
		polygon.close();
		g.fill(polygon);
		
		// draw number
		Object number = xAxis.getMapper().mapBack(data.x);
		if (locale == null) {
			locale = chart().getLocale();
		}
		// The axis value is formatted by type. A Number is rounded, then formatted with the
		// locale's separators. A Date gets a short date and a medium time. Anything else uses
		// toString.
		String s;
		if (number instanceof Number) {
			DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(locale);
			s = df.format(roundToPrecision(((Number)number).doubleValue()));
			if (originalLook)
				s = number.toString();
		} else if (number instanceof Date) {
			DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
			s = fmt.format((Date)number);
			if (originalLook)
				s = number.toString();
		} else {
			s = number.toString();
		}
		
		FontMetrics fm = g.getFontMetrics();
		
		g.setColor(labelColor);
		
		if (xLabelPaint == AxisLabelPaint.HORIZONTAL_TEXT) {
			TextPainter painter = new TextPainter(s);
			Dimension size = painter.getMinimumSize(fm);
			// The horizontal label is centred on the apex x and starts just below the triangle;
			// outside verbose mode nothing more is drawn.
			painter.paint(g, new Rectangle2D(xp - size.getWidth() / 2.0, yp + markerSize, size.width, size.height));
			if (!originalLook)
				return;
		}
		Rotated90TextPainter painter = new Rotated90TextPainter(s);
		Dimension size = painter.getMinimumSize(fm);
		// The rotated label, used for every other label paint setting, sits 3 pixels lower than a
		// horizontal one would.
		painter.paint(g, new Rectangle2D(xp - size.getWidth() / 2.0, yp + markerSize + 3, size.width, size.height));
	}

	private void drawYAxisMarker(AbstractGraphics g, Point p, Point2D data) {
		
		boolean originalLook = ChartObjectPropertiesEditor.verboseMode;
		
		// draw marker
		double[] xPoints = new double[3];
		double[] yPoints = new double[3];

		// The apex touches the right edge of the y axis bounds at the pointer y and points right.
		// The base lies markerSize pixels to the left and spans markerSize above and below.
		double xp = yAxis.getBounds().x + yAxis.getBounds().width;
		double yp = p.y;

		xPoints[0] = xp;
		xPoints[1] = xp - markerSize;
		xPoints[2] = xp - markerSize;

		yPoints[0] = yp;
		yPoints[1] = yp - markerSize;
		yPoints[2] = yp + markerSize;

		// Use XOR Mode for marker drawing
		g.setXORMode(chart().container().getComponent().getBackground());
		g.setColor(markerColor);
		Polygon2D polygon = new Polygon2D(xPoints, yPoints, 3);
		polygon.close();
		g.fill(polygon);

		// draw number
		Object number = yAxis.getMapper().mapBack(data.y);
		if (locale == null) {
			locale = chart().getLocale();
		}
		String s;
		if (number instanceof Number) {
			DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(locale);
			s = df.format(roundToPrecision(((Number)number).doubleValue()));
			if (originalLook)
				s = number.toString();
		} else if (number instanceof Date) {
			DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
			s = fmt.format((Date)number);
			if (originalLook)
				s = number.toString();
		} else {
			s = number.toString();
		}
		FontMetrics fm = g.getFontMetrics();
		
		g.setColor(labelColor);
		
		if (yLabelPaint == AxisLabelPaint.HORIZONTAL_TEXT) {
			TextPainter painter = new TextPainter(s);
			Dimension size = painter.getMinimumSize(fm);
			// The label sits left of the triangle base and is centred vertically on the pointer y;
			// the rotated variant is moved 3 more pixels left.
			painter.paint(g, new Rectangle2D(xp - markerSize - size.width, yp - size.getHeight() / 2.0, size.width, size.height));
			if (!originalLook)
				return;
		}
		Rotated90TextPainter painter = new Rotated90TextPainter(s);
		Dimension size = painter.getMinimumSize(fm);
		painter.paint(g, new Rectangle2D(xp - markerSize - size.width - 3, yp - size.getHeight() / 2.0, size.width, size.height));
	}

	@Override
	public void paint(AbstractGraphics g) {
		// Redraws the live markers during a repaint so that they survive it; the drag handler can
		// then keep erasing them with XOR as before.
		if (dragPoint != null)
			drawMarkers(g, this.dragPoint);
	}
	
	/**
	 * Rounds by scaling: with numberPrecision 2, 3.14159 becomes round(314.159) = 314, and
	 * dividing by 100 gives 3.14. Precision 0 returns the rounded whole value at once, except in
	 * verbose mode, where the general formula gives the same result with a factor of 1.
	 */
	private double roundToPrecision(double value) {
		if (numberPrecision == 0) {
			double ret = (long)Math.round(value);
			if (!ChartObjectPropertiesEditor.verboseMode)
				return ret;
		}
		return (long)Math.round(value * StrictMath.pow(10, numberPrecision)) / StrictMath.pow(10, numberPrecision);
	}
}
