package lt.selmera.chart.chart2D;

import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Area;

import lt.selmera.chart.AbstractChartMarker;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.MarkerPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Abstract marker for range that is bounded on either side by a limit line.
 * Subclasses must implement drawing and label positioning methods.
 */
public abstract class MarkerRange extends AbstractChartMarker {

    /** Mapper used to project axis coordinates into 2D space. */
    protected final PlaneMapper mapper;

    /** Minimum value of the range in data coordinates. */
    protected Object min;

    /** Maximum value of the range in data coordinates. */
    protected Object max;

    /** Calculated bounds of the range area in screen coordinates. */
    private Rectangle2D rangeBounds;

    /** Fill image of the range. */
    protected Image fillImage;

    /**
     * Creates a new chart marker to hightlight particular range on one of the axes.
     * Range is bounded by a limit line on either side.
     * @param mapper plane mapper of the chart in which marker instance is added.
     * @param axisMapper a mapper of the associated axis.
     */
    public MarkerRange(PlaneMapper mapper, AxisMapper axisMapper) {
        super(axisMapper);
        style.setTag("markerRange");
        style.setProperty("label", "alignment", Alignment.CENTER);
        this.mapper = mapper;
    }

    /**
     * Sets the positioning of marker's label. Position is relative to a range along axis associated with this marker.
     * This method also changes alignment for the label that is provided to this method. To also specify label
     * orientation call {@link #setLabelPosition(double, Alignment, Orientation)} instead.
     * @param position a position of the label along the range (0 - beginning, 1 - end of the range).
     * @param alignment an alignment of the label relative to its position.
     * @throws IllegalArgumentException if specified position is a number that is infinite or has no meaning.
     */
    public void setLabelPosition(double position, Alignment alignment) {
        if (Double.isNaN(position) || Double.isInfinite(position) || position <= -Double.MAX_VALUE ||
                position >= Double.MAX_VALUE) {
            throw new IllegalArgumentException("Position must be a number.");
        }
        style.setObject("label", "position", position);
        style.setProperty("label", "alignment", alignment);
    }

    /**
     * Sets the positioning, alignment and orientation of marker's label. Position is relative to a range
     * along axis associated with this marker.
     * @param position a position of the label along the range (0 - beginning, 1 - end of the range).
     * @param alignment an alignment of the label relative to its position.
     * @param orientation an orientation of the label.
     * @throws IllegalArgumentException if specified position is a number that is infinite or has no meaning.
     * @see #setLabelPosition(double, Alignment)
     */
    public void setLabelPosition(double position, Alignment alignment, Orientation orientation) {
        setLabelPosition(position, alignment);
        style.setProperty("label", "orientation", orientation);
    }

    /**
     * Sets the new range of this marker instance.
     * @param min minimum value of the range, in data coordinates.
     * @param max maximum value of the range, in data coordinates.
     */
    public void setRange(Object min, Object max) {
        if (min == null || max == null) {
            throw new IllegalArgumentException("min and max values can't be null.");
        }
        if (axisMapper.map(min) >= axisMapper.map(max)) {
            throw new IllegalArgumentException("min must be less than max.");
        }
        this.min = min;
        this.max = max;
    }

    /**
     * A method that calculates the bounds of label's area.
     * @param g graphics of this chart.
     * @param x1 start value of the range in relative coordinates (0..1).
     * @param x2 end value of the range in relative coordinates (0..1).
     * @param p1 bottom left point of the range on the chart area.
     * @param p2 bottom right point of the range on the chart area.
     * @param labelPainter a painter for the label.
     * @return bounds of the label's area on the chart.
     */
    protected abstract Rectangle2D getLabelBounds(AbstractGraphics g, double x1, double x2,
            Point2D p1, Point2D p2, TextPainter labelPainter);

    /**
     * Sets a rectangle containing current range within given bounds. Range bounds will be
     * a rectangle in which {@link #drawRange(AbstractGraphics, Rectangle2D)} will draw range
     * visuals, and marker label will be contained in when
     * {@link #getLabelBounds(AbstractGraphics, double, double, Point2D, Point2D, TextPainter)} is called.
     * Method will be called with values that are already set for min and max limits.
     * @param min a lesser range value, already constrained to the visible part of the axis
     *            (0..1).
     * @param max greater range value, already constrained to the visible part of the axis
     *            (0..1).
     * @return a rectangle containing current range within in.
     */
    protected abstract Rectangle2D setBounds(double min, double max);

    /**
     * A method that draws a range. Range is constrained by specified bounds.
     * @param g graphics context of this chart.
     * @param bounds bounds of the range on the chart area.
     */
    protected abstract void drawRange(AbstractGraphics g, Rectangle2D bounds);

    public void draw(AbstractGraphics g) {

        final ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
        chartObjectsMap.clearChartObject(this, MarkerTextPaintTags.DEFAULT);
        chartObjectsMap.clearChartObject(this, MarkerPaintTags.LABEL);
        chartObjectsMap.clearChartObject(this, MarkerPaintTags.DEFAULT);

        if (min == null || max == null) {
            return;
        }
        double x1 = axisMapper.map(min);
        double x2 = axisMapper.map(max);

        // If the range only intersects with visible part of axis constrain it to visible bounds.
        if (x1 < 0) {
            x1 = 0;
        }
        if (x2 > 1) {
            x2 = 1;
        }
        // Do not draw range if it is outside of axis range.
        if ((x1 <= 0 && x2 <= 0) || (x1 >= 1 && x2 >= 1)) {
            return;
        }
        this.rangeBounds = setBounds(x1, x2);

        Shape clip = g.getClip();
        Rectangle2D sourceArea = new Rectangle2D(getChart().projector().getProjectionArea());
        sourceArea.x += 1;
        sourceArea.width -= 1;
        Area area = new Area(clip);
        area.intersect(new Area(sourceArea));

        // Draw only those parts of range that fit inside projection area.
        g.setClip(area);

        drawRange(g, rangeBounds);
        drawLabel(g, rangeBounds, x1, x2);
        chartObjectsMap.mapChartObject(this, MarkerPaintTags.DEFAULT, rangeBounds);

        g.setClip(clip);
    }

    /**
     * A method that draws the range label if any is specified.
     * @param g a graphics context of this chart.
     * @param bounds a bounds of the range in screen coordinates.
     * @param x1 start value of range in relative coordinates (0..1)
     * @param x2 end value of range in relative coordinates (0..1)
     */
    protected void drawLabel(AbstractGraphics g, Rectangle2D bounds, double x1, double x2) {
        final ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
        if (!isLabelEmpty()) {
            // Create label's painter.
            TextPainter labelPainter = ((Orientation) style.getProperty("label", "orientation") ==
                    Orientation.VERTICAL) ? Chart2D.mirrorAxes ? new TextPainter(label)
                    : new Rotated90TextPainter(label) : new TextPainter(label);

            Rectangle2D labelBounds = getLabelBounds(g, x1, x2, new Point2D(bounds.x, bounds.y + bounds.height),
                    new Point2D(bounds.x + bounds.width, bounds.y + bounds.height), labelPainter);
            if (labelBounds.height > bounds.height) {
                return;
            }
            g.setFont(textStyle.getFont(MarkerTextPaintTags.LABEL));
            ShapePainter.paint(g, MarkerTextPaintTags.LABEL, getPaintMode(),
                               labelBounds, style);
            chartObjectsMap.mapChartObject(this, MarkerTextPaintTags.LABEL, labelBounds);
            g.setColor(textStyle.getColor(MarkerTextPaintTags.LABEL));
            labelPainter.setVerticalAlignment(Alignment.CENTER);
            labelPainter.setHorizontalAlignment(Alignment.CENTER);
            labelPainter.paint(g, labelBounds);
        }
    }

    public Object getMin() {
        return min;
    }

    public Object getMax() {
        return max;
    }

    @Override
    public Rectangle2D getChartObjectBounds() {
        return rangeBounds;
    }

}
