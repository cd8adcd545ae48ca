package lt.selmera.chart.plugins;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Plug-in for showing point's value in chart's space, looks like crosshair.<BR>
 * Plug-in calculates which line segment is nearest to mouse's click and put's
 * point on it's nearest coordinates. If clicked point is nearest to line,
 * than this point is drawn.
 */
public class PointLineValue extends AbstractChartPlugin<Chart2D> implements
	MouseListener {

    private List<LineSeries> series;
    private AxisMapper xMapper, yMapper;
    private Point2D selectedPoint = null;
    private int faultTolerance = 1;
    private TextPainter tp = new TextPainter();

    /**
     * Initializes plug-in with axises. Requires series's to be added.
     * 
     * @param xAxis
     *            x axis of chart.
     * @param yAxis
     *            y axis of chart.
     * @see #addLineSeries(LineSeries)
     */
    public PointLineValue(Axis2D xAxis, Axis2D yAxis) {
	this(xAxis.getMapper(), yAxis.getMapper(), (LineSeries[]) null);
    }

    /**
     * Initializes plug-in with axises. Requires series's to be added.
     * 
     * @param xMapper
     *            mapper for x axis.
     * @param yMapper
     *            mapper for y axis.
     * @see #addLineSeries(LineSeries)
     */
    public PointLineValue(AxisMapper xMapper, AxisMapper yMapper) {
	this(xMapper, yMapper, (LineSeries[]) null);
    }

    /**
     * Initializes plug-in with axises and series.
     * 
     * @param xAxis
     *            x axis of chart.
     * @param yAxis
     *            y axis of chart.
     * @param series
     *            line series to be used.
     * @see #addLineSeries(LineSeries)
     */
    public PointLineValue(Axis2D xAxis, Axis2D yAxis, LineSeries[] series) {
	this(xAxis.getMapper(), yAxis.getMapper(), series);
    }

    /**
     * Initializes plug-in with mappers and series.
     * 
     * @param xMapper
     *            mapper for x axis.
     * @param yMapper
     *            mapper for y axis.
     * @param series
     *            line series to be used.
     * @see #addLineSeries(LineSeries)
     */
    public PointLineValue(AxisMapper xMapper, AxisMapper yMapper,
	    LineSeries[] series) {
	super();
	this.xMapper = xMapper;
	this.yMapper = yMapper;
	this.series = new ArrayList<LineSeries>();
	if (series != null) {
	    for (int i = 0; i < series.length; i++) {
		this.series.add(series[i]);
	    }
	}
    }

    /**
     * Adds line series to plug-in.
     * 
     * @param series
     *            line series to add.
     */
    public void addLineSeries(LineSeries series) {
	this.series.add(series);
    }

    /**
     * Sets fault tolerance in pixels <b>(1 px by default)</b>. According to
     * this tolerance an clicked point recognizes near by line series.
     * 
     * @param ft
     *            fault tolerance in pixels.
     */
    public void setFaultTolerance(int ft) {
	this.faultTolerance = ft;
    }

    @Override
    public void activate() {
	chart().container().addMouseListener(this);
    }

    @Override
    public void deactivate() {
	chart().container().removeMouseListener(this);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
	if (!chart().getBounds().contains(e.getPoint()))
	    return;
	Projector2D projector = chart().projector();
	Point point = e.getPoint();
	ChartDataModel datamodel;

	selectedPoint = null;
	Line2D.Double line = null;
	double distance = Integer.MAX_VALUE;

	for (int i = 0; i < series.size(); i++) {
	    datamodel = (ChartDataModel) series.get(i).getDataModel();

	    Point2D last, curr;
	    last = (Point2D) projector.project(new Point2D(xMapper.map(datamodel
		    .getValueAt(DataColumnType.KEY, 0)), yMapper
		    .map(datamodel.getValueAt(DataColumnType.VALUE, 0))));
	    curr = null;

	    for (int j = 1; j < datamodel.getPointCount(); j++) {
		curr = (Point2D) projector.project(new Point2D(xMapper
			.map(datamodel.getValueAt(DataColumnType.KEY, j)),
			yMapper.map(datamodel.getValueAt(DataColumnType.VALUE,
				j))));

		Line2D.Double l = new Line2D.Double(last, curr);
		double d = l.ptLineDist(point);

		Rectangle rect = l.getBounds();
		rect = new Rectangle(rect.x - faultTolerance, rect.y
			- faultTolerance, rect.width + 2 * faultTolerance,
			rect.height + 2 * faultTolerance);

		if (d < distance && rect.contains(point)) {
		    distance = d;

		    line = new Line2D.Double(last, curr);
		}
		last = new Point2D(curr);
	    }
	}
	if (line == null) {
	    chart().repaint();
	    return;
	}

	if (distance == 0) {
	    selectedPoint = projector.projectBack(new Point(point.x, point.y));
	    chart().repaint();
	    return;
	}

	if (distance <= faultTolerance) {
	    Point a, b;
	    a = new Point((int) line.getX1(), (int) line.getY1());
	    b = new Point((int) line.getX2(), (int) line.getY2());

	    // project the clicked point onto the segment a-b
	    double s, l, d;
	    s = Math.sqrt((point.x - a.x) * (point.x - a.x) + (point.y - a.y)
		    * (point.y - a.y));
	    d = Math.sqrt(s * s - distance * distance);

	    l = Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
	    point.x = (int) (a.x + d * (b.x - a.x) / l);
	    point.y = (int) (a.y + d * (b.y - a.y) / l);

	    selectedPoint = projector.projectBack(new Point(point.x, point.y));
	}
	chart().repaint();
    }

    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void paint(AbstractGraphics graphics) {
	Graphics2D g = graphics.getGraphics2D();
	if (selectedPoint != null) {
	    Projector proj = chart().projector();
	    g.setColor(Color.black);
	    g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
		    BasicStroke.JOIN_ROUND, 0f, new float[] { 10, 4 }, 0f));
	    Point2D selectedEcranCoord = (Point2D) proj.project(selectedPoint);
	    Point2D lineX = (Point2D) proj.project(new Point2D(0.0,
		    selectedPoint.y));
	    g.drawLine((int) selectedEcranCoord.x, (int) selectedEcranCoord.y,
		    (int) lineX.x, (int) lineX.y);

	    Point2D lineY = (Point2D) proj.project(new Point2D(selectedPoint.x,
		    0.0));
	    g.drawLine((int) selectedEcranCoord.x, (int) selectedEcranCoord.y,
		    (int) lineY.x, (int) lineY.y);

	    g.drawOval((int) selectedEcranCoord.x - 1,
		    (int) selectedEcranCoord.y - 1, 2, 2);

	    String selectedValue = "( " + Math.round(100.0 * (Double) xMapper.mapBack(selectedPoint.x)) / 100.0
		    + " ; " + Math.round(100.0 * (Double) yMapper.mapBack(selectedPoint.y)) / 100.0 + " )";
	    Rectangle2D projectionArea = proj.getProjectionArea();
	    FontMetrics fm = graphics.getFontMetrics();
	    tp.setText(selectedValue);
	    Dimension prefSize = tp.getMinimumSize(fm);
	    double drawX = selectedEcranCoord.x - prefSize.getWidth() / 2.0;
	    double drawY = selectedEcranCoord.y - prefSize.getHeight()
		    + fm.getDescent();
	    if (drawX + prefSize.getWidth() > projectionArea.x
		    + projectionArea.width)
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

	    tp.paint(graphics, new Rectangle2D(drawX, drawY));
	}
    }
}
