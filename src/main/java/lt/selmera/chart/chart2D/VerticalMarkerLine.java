/*
 * Draws one vertical line at the axis value held in level, plus an optional label beside it, and
 * records hot spots for both in the chart's objects map. draw first clears earlier mappings and
 * sets the stroke. It then maps level to 0..1 and projects through a copy of the chart projector
 * whose area is narrowed to the axis projection range and inset by the stroke width. Finally it
 * paints the line, builds a thin polygon around it, and places the label so that it stays within
 * the line's vertical extent and the projection area.
 */
package lt.selmera.chart.chart2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.MarkerPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Marks a level on an axis with a vertical line.
 */
public class VerticalMarkerLine extends MarkerLine {

    private static final long serialVersionUID = 926350382540484387L;

    public VerticalMarkerLine(PlaneMapper mapper, AxisMapper axisMapper) {
        super(mapper, axisMapper);
    }

    /**
     * Uses a new PlaneMapper2D together with the axis's own mapper.
     */
    public VerticalMarkerLine(Axis axis) {
        this(new PlaneMapper2D(), axis.getMapper());
    }

    /**
     * Draw a vertical line using provided graphics.
     * @param g - a graphics to draw vertical line.
     */
    public void draw(AbstractGraphics g) {
        // Read once so that the label painter choice, the alignment fall-through and the final
        // hot-spot mapping all see the same value during this call.
        final boolean doThis = Chart2D.mirrorAxes;
        final ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
        // Clearing happens before the early returns, so a marker without a level or outside the
        // range leaves no stale hot spots from an earlier paint.
        chartObjectsMap.clearChartObject(this, MarkerPaintTags.DEFAULT);
        chartObjectsMap.clearChartObject(this, MarkerTextPaintTags.LABEL);
        // Set inter-paint stroke using a non-standard method.
        Stroke stroke = paintStyle.getStroke();
        Graphics2DFallback.strategy.setStroke(g, stroke);
        // Do not draw a limit line when no value is specified.
        if (level == null) {
            return;
        }
        // Do not draw a limit line when it is out of current range.
        final double level = axisMapper.map(this.level);
        // Only values mapped into 0..1 lie on the visible axis; a level mapping to 1.2 or -0.1 is
        // not drawn.
        if (level < 0 || level > 1) {
            return;
        }

        // Cloned so that narrowing the projection area below does not change the chart's shared
        // projector.
        Projector projector = (Projector) getChart().projector().clone();

        double minimum = axisMapper.getProjectionRange().getMinimum().doubleValue();
        double maximum = axisMapper.getProjectionRange().getMaximum().doubleValue();
        double x = projector.getProjectionArea().getBounds().x;
        double width = projector.getProjectionArea().getBounds().width;
        double strokeWidth = 0;
        if (stroke != null && stroke instanceof BasicStroke) {
            // The line width is floored, so a width of 3.5 shrinks the height by 3 and shifts the
            // top down by 1.5, keeping the line caps inside the area.
            strokeWidth = Math.floor(((BasicStroke) stroke).getLineWidth());
        }
        double height = projector.getProjectionArea().getBounds().height - strokeWidth;
        if (height < 0) {
            height = 0;
        }
        // Horizontal span follows the axis projection range; with x=10, width=200 and a range of
        // 0.25..0.75 the rectangle starts at 60 and is 100 wide.
        Rectangle2D rect = new Rectangle2D(x + width * minimum,
                projector.getProjectionArea().getBounds().y + strokeWidth / 2,
                width * (maximum - minimum),
                height);
        projector.setProjectionArea(rect);

        // p1 is projected at fraction 1.0 and p2 at 0.0; the clamping below relies on p1 having
        // the smaller y, as the upper end.
        Point2D p1 = (Point2D) projector.project(mapper.map(level, 1.0));
        Point2D p2 = (Point2D) projector.project(mapper.map(level, 0.0));

        ShapePainter.paintOutline(g, MarkerPaintTags.DEFAULT, new Line2D(p1.x, p1.y, p2.x, p2.y),
                                  style);

        Polygon2D hotSpot = new Polygon2D();
        // Half-width of the clickable polygon around the line, and also the gap kept between the
        // line and a side-aligned label.
        int indent = 2;
        hotSpot.addPoint(p1.x - indent, p1.y - indent);
        hotSpot.addPoint(p1.x + indent, p1.y - indent);
        hotSpot.addPoint(p2.x + indent, p2.y + indent);
        hotSpot.addPoint(p2.x - indent, p2.y + indent);
        hotSpot.close();

        if (!isLabelEmpty()) {

            Font textFont = textStyle.getFont(MarkerTextPaintTags.DEFAULT);
            // If the same font is set for both label and object and the one
            // of the paint commands is redundant - render label.
            if (textFont == null || (textFont.equals(textStyle.getFont()) &&
                    !textFont.equals(textStyle.getFont(MarkerTextPaintTags.LABEL)))) {
                // Falls back to the LABEL font when no DEFAULT font is set, or when the DEFAULT
                // font only repeats the base font while LABEL sets a different one.
                textFont = textStyle.getFont(MarkerTextPaintTags.LABEL);
            }
            g.setFont(textFont);

            // Fraction along the line where the label is centred, as stored by setLabelPosition.
            Double fractionalPosition = (Double) style.getObject("label",
                                                                "position");
            Point2D pos = (Point2D) projector.project(
                    mapper.map(level, fractionalPosition.doubleValue()));

            TextPainter labelPainter = ((Orientation) style.getProperty(
                    "label", "orientation") == Orientation.VERTICAL)
                                       ? doThis ? new TextPainter(label)
                                       : new Rotated90TextPainter(label)
                                       : new TextPainter(label);
            labelPainter.setVerticalMargin(0);
            labelPainter.setHorizontalMargin(30);
            Dimension dim = labelPainter.getMinimumSize(g);
            // Starts as the label's minimum size centred on the projected position.
            Rectangle2D textRegion = new Rectangle2D(pos.x - dim.width / 2.0,
                                                    pos.y - dim.height / 2.0,
                                                    dim.width, dim.height);

            // Keep the label within the extent of the line.
            Alignment orientation = (Alignment) style.getProperty("label",
                    "alignment");
            // Clamps the region between p1.y and p2.y; a label taller than the line ends up
            // aligned to its bottom.
            if (textRegion.y < p1.y) {
                textRegion.y = p1.y;
            }
            if (textRegion.y + textRegion.height > p2.y) {
                textRegion.y = p2.y - textRegion.height;
            }
            // BOTTOM and LEFT shift the label left of the line and clamp it to the left edge at x
            // fraction 0.0. When doThis is true and that clamp applies, control falls through, and
            // the label is shifted right and clamped to the right edge at 1.0, as TOP and RIGHT
            // do.
            switch (orientation) {
                case BOTTOM:
                case LEFT:
                    textRegion.x -= dim.width / 2.0 + indent;
                    projector.project(mapper.map(0.0, fractionalPosition.doubleValue()), pos);
                    if (textRegion.x < pos.x) {
                        textRegion.x = pos.x;
                        if (!doThis) {
                            break;
                        }
                    } else {
                        break;
                    }
                    // fall through
                case TOP:
                case RIGHT:
                    textRegion.x += dim.width / 2.0 + indent;
                    projector.project(mapper.map(1.0, fractionalPosition.doubleValue()), pos);
                    if (textRegion.x + textRegion.width > pos.x) {
                        textRegion.x = pos.x - textRegion.width;
                    }
                    break;
            }

            ShapePainter.paint(g, MarkerTextPaintTags.LABEL, PaintMode.FILL_PAINT, new Rectangle2D(
                    textRegion.x, textRegion.y, textRegion.width, textRegion.height),
                               style);

            // Maps the line's hot spot while the label is drawn. When doThis is false the return
            // below skips the mapping at the end, so it is not repeated.
            chartObjectsMap.mapChartObject(this, MarkerPaintTags.DEFAULT, hotSpot);
            chartObjectsMap.mapChartObject(this, MarkerTextPaintTags.LABEL, textRegion);
            Color textColor = textStyle.getColor(MarkerTextPaintTags.DEFAULT);
            // If the same color is set for both label and object and the one
            // of the paint commands is redundant - render label.
            if (textColor == null || (textColor.equals(textStyle.getColor()) &&
                    !textColor.equals(textStyle.getColor(MarkerTextPaintTags.LABEL)))) {
                // Falls back to the LABEL colour by the same rule that is used for the font.
                textColor = textStyle.getColor(MarkerTextPaintTags.LABEL);
            }
            g.setColor(textColor);
            labelPainter.paint(g, textRegion);
            if (!doThis) {
                return;
            }
        }
        // Reached when there is no label, or when doThis is true.
        chartObjectsMap.mapChartObject(this, MarkerPaintTags.DEFAULT, hotSpot);
    }
}
