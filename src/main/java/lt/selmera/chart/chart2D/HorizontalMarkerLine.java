/*
 * Draws a horizontal marker line across the plot at the axis value held in level, with an optional
 * text label along it, and records hit areas for the line and the label in the chart object map.
 * The level is mapped to a 0..1 position, and positions outside that range draw nothing. A private
 * copy of the chart projector is narrowed to the axis's projection band and inset by half the
 * stroke width. Both endpoints, the hit polygon and the label anchor are projected through that
 * copy. The label font and colour fall back between the DEFAULT and LABEL text tags, and the label
 * box is clamped between the line's ends before alignment moves it up or down.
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
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class HorizontalMarkerLine extends MarkerLine {
    private static final long serialVersionUID = 3511764024001404992L;

    public HorizontalMarkerLine(PlaneMapper planeMapper, AxisMapper axisMapper) {
        super(planeMapper, axisMapper);
    }

    public HorizontalMarkerLine(Axis axis) {
        this(new PlaneMapper2D(), axis.getMapper());
    }

    @Override
    public void draw(AbstractGraphics g) {
      boolean DO_NOT_OPTIMIZE=Chart2D.mirrorAxes;
        ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
        // Clearing comes before the early returns, so a marker that is no longer drawn also loses
        // its old hit areas.
        chartObjectsMap.clearChartObject(this, MarkerPaintTags.DEFAULT);
        chartObjectsMap.clearChartObject(this, MarkerTextPaintTags.LABEL);
        Stroke stroke = paintStyle.getStroke();
        if (level == null) return;
        double levelPos = axisMapper.map(level);
        if ((levelPos < 0) || (levelPos > 1)) return;
        // The projector is cloned because its projection area is changed below, and that change
        // must not reach the chart's shared projector.
        Projector projector =(Projector) getChart().projector().clone();
        double x1 = axisMapper.getProjectionRange().getMinimum().doubleValue();
        double x2 = axisMapper.getProjectionRange().getMaximum().doubleValue();
        double pTop = projector.getProjectionArea().getBounds().y;
        double pHeight = projector.getProjectionArea().getBounds().height;
        double lineWidth = 0;
        if (stroke != null && stroke instanceof BasicStroke) lineWidth = ((BasicStroke) stroke).getLineWidth();
        // The width shrinks by the stroke width and x moves right by half of it, so the line's
        // ends stay inside the plot; a negative width is clamped to zero.
        double pWidth = projector.getProjectionArea().getBounds().width - lineWidth;
        if (pWidth < 0) pWidth = 0;
        // x1 and x2 mark the axis's band as fractions of the plot height, counted from the bottom;
        // with pTop 10, pHeight 200, x1 0.25 and x2 0.75, the area starts at y 60 and is 100 tall.
        projector.setProjectionArea(new Rectangle2D(projector.getProjectionArea().getBounds().x + (lineWidth / 2), pHeight - (pHeight * x2) + pTop, pWidth , pHeight * (x2 - x1) ));
        // Plane x values 0 and 1 are the left and right ends of the narrowed area, so the line
        // spans its full width at levelPos.
        Point2D a = (Point2D) projector.project(mapper.map(0, levelPos));
        Point2D b = (Point2D) projector.project(mapper.map(1, levelPos));
        Line2D line = new Line2D(a.x, a.y, b.x, b.y);
        ShapePainter.paintOutline(g, MarkerPaintTags.DEFAULT, line, style);
        // The hit polygon pads the line by 2 pixels on every side.
        Polygon2D polygon = new Polygon2D();
        polygon.addPoint(a.x - 2, a.y - 2);
        polygon.addPoint(b.x + 2, a.y - 2);
        polygon.addPoint(b.x + 2, b.y + 2);
        polygon.addPoint(a.x - 2, b.y + 2);
        polygon.close();

        if (!isLabelEmpty()) {
            Font font = textStyle.getFont(MarkerTextPaintTags.DEFAULT);
            // The DEFAULT-tag font is used unless it is null, or unless it is just the generic
            // font while the LABEL tag sets a different one; the colour below is chosen the same
            // way.
            if ((font == null) || ((font.equals(textStyle.getFont())) && (!font.equals(textStyle.getFont(MarkerTextPaintTags.LABEL)))))
                font = textStyle.getFont(MarkerTextPaintTags.LABEL);
            g.setFont(font);
            Double labelPosition = (Double) style.getObject("label", "position");
            Point2D proj = (Point2D) projector.project(mapper.map(labelPosition, levelPos));
            AbstractTextPainter textPainter;
            if (((Orientation) style.getProperty("label", "orientation")) == Orientation.VERTICAL) {
                textPainter = new Rotated90TextPainter(label);
                // Under Chart2D.mirrorAxes, the vertical painter is replaced by an unrotated one.
                if (DO_NOT_OPTIMIZE) {textPainter = new TextPainter(label);};
            }
            else textPainter = new TextPainter(label);
            textPainter.setVerticalMargin(0);
            textPainter.setHorizontalMargin(40);
            Dimension s = textPainter.getMinimumSize(g);
            Rectangle2D labelBounds = new Rectangle2D(proj.x - s.width / 2.0, proj.y - s.height / 2.0, s.width, s.height);
            Alignment alignment = (Alignment) style.getProperty("label", "alignment");
            // The box is first shifted right to start at a.x, then shifted left to end at b.x; a
            // label wider than the line keeps the second shift and so starts left of a.x.
            if (labelBounds.x < a.x) labelBounds.x = a.x;
            if (labelBounds.x + labelBounds.width > b.x) labelBounds.x = b.x - labelBounds.width;
            // Alignment must be set, because switching on a null enum throws NullPointerException.
            // TOP and RIGHT lift the box by s.height/2+2 (9 for a height of 14), BOTTOM and LEFT
            // lower it by the same amount, and any other value leaves it centred on the line.
            switch (alignment) {
                case TOP: {
                    labelBounds.y -= (s.height / 2 + 2);
                    // Under Chart2D.mirrorAxes the lift is undone, which leaves the box centred.
                    if (DO_NOT_OPTIMIZE) labelBounds.y += (s.height / 2 + 2);
                    break;
                }
                case BOTTOM: {
                    labelBounds.y +=(s.height/2 + 2);
                    break;
                }
                case RIGHT: {
                    labelBounds.y -= (s.height / 2 + 2);
                    if (DO_NOT_OPTIMIZE) labelBounds.y += (s.height / 2 + 2);
                    break;
                }
                case LEFT: {
                    labelBounds.y +=(s.height/2 + 2);
                    break;
                }
            }
            ShapePainter.paint(g, MarkerTextPaintTags.LABEL, PaintMode.FILL_PAINT, new Rectangle2D(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height), style);
            chartObjectsMap.mapChartObject(this, MarkerPaintTags.DEFAULT, polygon);
            chartObjectsMap.mapChartObject(this, MarkerTextPaintTags.LABEL, labelBounds);
            Color color = textStyle.getColor(MarkerTextPaintTags.DEFAULT);
            if ((color == null) || ((color.equals(textStyle.getColor())) && (!color.equals(textStyle.getColor(MarkerTextPaintTags.LABEL)))))
                color = textStyle.getColor(MarkerTextPaintTags.LABEL);
            g.setColor(color);
            textPainter.paint(g, labelBounds);
            // Without Chart2D.mirrorAxes the label branch has already mapped the polygon, so it
            // returns here; otherwise execution falls through and the polygon is mapped a second
            // time.
            if (!DO_NOT_OPTIMIZE) return;
        }
        // Reached when the label is empty, so the line still gets a hit area.
        chartObjectsMap.mapChartObject(this, MarkerPaintTags.DEFAULT, polygon);
    }
}
