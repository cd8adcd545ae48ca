/*
 * Draws a crosshair marker with a coordinate label while the user drags with the right mouse
 * button alone. The marker snaps to the point of one line series at the pointer's x. Each drag
 * event erases the previous marker and draws the new one directly on the container's update
 * graphics in XOR mode, so drawing the same marker twice removes it. paint redraws the current
 * marker during normal repaints. Releasing the button clears the marker.
 */
package lt.selmera.chart.plugins;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Plug-in which draws marker and it's values into chart. User can ask plug-in
 * to draw marker to nearest from "grabbing" point on series. Grabbing can be
 * done by dragging with right mouse button.
 */
public class ValueMarkerPainter extends AbstractChartPlugin<Chart2D> implements
	MouseMotionListener, MouseListener {

    private LineSeries series;
    private AxisMapper xMapper, yMapper;
    private Color markerColor;
    private Color labelColor;
    private Font labelFont = null;
    private int numbersPrecision = 2;
    private Locale locale = null;
    private Point2D markedPoint;
    private TextPainter labelPainter = new TextPainter();

    public ValueMarkerPainter(LineSeries series, Axis2D xAxis, Axis2D yAxis) {
	// Defaults are a black marker and label, the chart's font, two decimal places and the chart's
	// locale.
	this(series, xAxis, yAxis, Color.BLACK, Color.BLACK, null, 2, null);
    }

    public ValueMarkerPainter(LineSeries series, Axis2D xAxis, Axis2D yAxis,
	    Color markerColor, Color labelColor, Font labelFont,
	    int numbersPrecision, Locale locale) {
	super();
	this.series = series;
	xMapper = xAxis.getMapper();
	yMapper = yAxis.getMapper();
	this.markerColor = markerColor;
	this.labelColor = labelColor;
	this.labelFont = labelFont;
	this.numbersPrecision = numbersPrecision;
	this.locale = locale;
    }

    @Override
    public void activate() {
	chart().container().addMouseMotionListener(this);
	chart().container().addMouseListener(this);
    }

    @Override
    public void deactivate() {
	chart().container().removeMouseMotionListener(this);
	chart().container().removeMouseListener(this);
    }

    /**
     * The old marker is drawn a second time before markedPoint changes, because that second XOR
     * pass is what erases it from the screen.
     */
    public void mouseDragged(MouseEvent e) {
	// erase the previous marker (XOR painting) before drawing a new one
	Point2D lastPoint = markedPoint;
	AbstractGraphics g = chart().container().getUpdateGraphics();
	if (lastPoint != null)
	    drawMarker(g, lastPoint);
	markedPoint = null;
	// The modifiers must equal BUTTON3_MASK exactly. A drag outside the projection area, with
	// another button, or with a modifier key held only clears the marker.
	if (chart().projector().getProjectionArea().contains(e.getPoint()) && e.getModifiers() == MouseEvent.BUTTON3_MASK) {
	    Point p = e.getPoint();
	    // The pixel is mapped back into chart space, and the series strategy picks the line point
	    // at that x. A null result leaves no marker shown.
	    Point2D p1 = chart().projector().projectBack(p);
	    markedPoint = series.getStrategy().getLinePointByX(p1.x);
	    if (markedPoint != null) {
		drawMarker(g, markedPoint);
	    }
	    e.consume();
	}
	g.dispose();
    }

    public void mouseMoved(MouseEvent e) {
	// not used, but not removable.
    }

    @Override
    public void paint(AbstractGraphics graphics) {
	if (markedPoint != null)
	    drawMarker(graphics, markedPoint);
    }

    private void drawMarker(AbstractGraphics graphics, Point2D p1) {
	Projector2D proj = chart().projector();
	// use XOR mode for painting/repainting for marking protocol.
	graphics.setXORMode(chart().container().getComponent().getBackground());
	graphics.setColor(markerColor);
	graphics.setFont(labelFont == null ? chart().getStyle().getFont()
		: labelFont);
	Rectangle2D projectionArea = proj.getProjectionArea();
	graphics.clip(new Rectangle((int) projectionArea.x,
		(int) projectionArea.y, (int) projectionArea.width,
		(int) projectionArea.height));
	Point2D center = new Point2D();
	Point2D leftBorder = new Point2D();
	Point2D upBorder = new Point2D();
	proj.project(new Point2D(p1.x, p1.y), center);
	// The two lines run from the point to the screen position where x is 0 at the same y, and to
	// where y is 0 at the same x.
	proj.project(new Point2D(0.0, p1.y), leftBorder);
	proj.project(new Point2D(p1.x, 0.0), upBorder);
	graphics.getGraphics2D().drawLine((int) center.x,
		(int) center.y, (int) leftBorder.x, (int) leftBorder.y);
	graphics.getGraphics2D().drawLine((int) center.x,
		(int) center.y, (int) upBorder.x, (int) upBorder.y);
	graphics.setColor(labelColor);
	String xString = formatLabelValue(xMapper.mapBack(p1.x));
	String yString = formatLabelValue(yMapper.mapBack(p1.y));
	String text = "(" + xString + ", " + yString + ")";
	FontMetrics fm = graphics.getFontMetrics();
	labelPainter.setText(text);
	Dimension prefSize = labelPainter.getMinimumSize(fm);
	// The label is centred above the point and then pushed back inside the projection area. For
	// example, with the point at x 100, a 40 px label starts at 80; if the area ends at 110, it
	// moves to 70.
	double drawX = center.x - prefSize.getWidth() / 2.0;
	double drawY = center.y - prefSize.getHeight() + fm.getDescent();
	if (drawX + prefSize.getWidth() > projectionArea.x + projectionArea.width)
	    drawX = projectionArea.x + projectionArea.width
		    - prefSize.getWidth();
	if (drawX < projectionArea.x)
	    drawX = projectionArea.x;

	if (drawY - fm.getDescent() < projectionArea.y)
	    drawY = projectionArea.y;
	if (drawY + prefSize.getHeight() - fm.getDescent() > projectionArea.y
		+ projectionArea.height)
	    drawY = projectionArea.y + projectionArea.height
		    - prefSize.getHeight();

	labelPainter.paint(graphics, new Rectangle2D(drawX, drawY));
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
	// If a marker is showing, it is cleared and the component is repainted without it; otherwise
	// the release stays unconsumed.
	if (markedPoint != null) {
	    markedPoint = null;
	    chart().container().getComponent().repaint();
	    e.consume();
	}
    }

    /**
     * Sets color of marker.
     * 
     * @param markerColor
     *            color to be set.
     */
    public void setMarkerColor(Color markerColor) {
	this.markerColor = markerColor;
    }

    public Color getMarkerColor() {
	return markerColor;
    }

    public Color getLabelColor() {
        return labelColor;
    }

    /**
     * Sets labels's color.
     * 
     * @param labelColor
     *            color of labels.
     */
    public void setLabelColor(Color labelColor) {
        this.labelColor = labelColor;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    /**
     * Sets labels's font. If font is <b>null</b> - chart's font would be used.
     * 
     * @param labelFont
     *            font of labels.
     */
    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }

    public int getNumbersPrecision() {
        return numbersPrecision;
    }

    /**
     * Sets precision of numbers in labels. Precision 0 would reduce numbers to
     * integers. 
     * 
     * @param precision
     *            numbers precision.
     */
    public void setNumbersPrecision(int precision) {
        this.numbersPrecision = precision;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Sets locale, which would be used when formating numbers and dates in
     * labels.
     * 
     * @param locale
     *            label's locale.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Numbers are rounded first, Dates get a short date with a medium time, and other values use
     * toString. A null locale field is filled from the chart's locale on first use and keeps that
     * value for later calls.
     */
    private String formatLabelValue(Object value) {
	String result;
	if (locale == null)
	    locale = this.chart().getLocale();
	if (value instanceof Number) {
	    result = NumberFormat.getNumberInstance(locale).format(
		    roundToPrecision(((Number) value).doubleValue()));
	    return result;
	}
	if (value instanceof Date) {
	    result = DateFormat.getDateTimeInstance(DateFormat.SHORT,
		    DateFormat.MEDIUM, locale).format((Date) value);
	    return result;
	}
	result = value.toString();
	return result;
    }

    /**
     * Scales by 10 to the power of the precision, rounds, then scales back. With precision 2,
     * 3.14159 becomes 314.159, rounds to 314 and gives 3.14.
     */
    private double roundToPrecision(double v) {
	double out;
	if (numbersPrecision == 0) {
	    out = (int)Math.round(v);
	    return out;
	}
	out = Math.round(v * StrictMath.pow(10, numbersPrecision))
		/ StrictMath.pow(10, numbersPrecision);

	return out;
    }
}
