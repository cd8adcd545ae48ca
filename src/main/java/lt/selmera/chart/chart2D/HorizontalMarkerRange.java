/*
 * Draws a horizontal band between two positions on a vertical axis and places its label, as the
 * horizontal form of MarkerRange. setBounds turns a 0..1 minimum and maximum into a screen
 * rectangle that spans the plot's width. drawRange fills that rectangle and strokes its top and
 * bottom edges. getLabelBounds sizes the label with the given text painter and positions it at the
 * band's vertical middle. Both bounds methods throw IllegalArgumentException unless 0 ≤ minimum <
 * maximum ≤ 1.
 */
package lt.selmera.chart.chart2D;

import java.awt.Dimension;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.MarkerPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class HorizontalMarkerRange extends MarkerRange {
    private static final long serialVersionUID = -1334467834921824554L;

    public HorizontalMarkerRange(PlaneMapper planeMapper, AxisMapper axisMapper) {
        super(planeMapper, axisMapper);
    }

    public HorizontalMarkerRange(Axis axis) {
        this(new PlaneMapper2D(), axis.getMapper());
    }

    @Override
    protected void drawRange(AbstractGraphics g, Rectangle2D boundsOfRange) {
        ShapePainter.paintFill(g, MarkerPaintTags.DEFAULT, getPaintMode(), new Rectangle2D(boundsOfRange.x, boundsOfRange.y, boundsOfRange.width, boundsOfRange.height), style);
        // Both edges end at x + width - 1, so the strokes stop one pixel short of the rectangle's
        // right side.
        ShapePainter.paintOutline(g, MarkerPaintTags.DEFAULT, new Line2D(boundsOfRange.x, boundsOfRange.y + boundsOfRange.height, boundsOfRange.x + boundsOfRange.width - 1, boundsOfRange.y + boundsOfRange.height), style);
        ShapePainter.paintOutline(g, MarkerPaintTags.DEFAULT, new Line2D(boundsOfRange.x, boundsOfRange.y, boundsOfRange.x + boundsOfRange.width - 1, boundsOfRange.y), style);
    }

    @Override
    protected Rectangle2D setBounds(double minimum, double maximum) {
        if(minimum>=maximum)throw new IllegalArgumentException("min must be less than max");
        if(minimum<0|| minimum>1||maximum<0||maximum>1)throw new IllegalArgumentException("min and max values must be from range [0..1]");
        Projector projector = getChart().projector();
        // Three projected points are enough: plane (0,minimum) gives the minimum's y, (0,maximum)
        // the left corner at the maximum, and (1,maximum) the right end.
        Point2D a = (Point2D) projector.project(mapper.map(0, minimum));
        Point2D bb = (Point2D) projector.project(mapper.map(0, maximum));
        Point2D b = (Point2D) projector.project(mapper.map(1, maximum));
        // The rectangle starts one pixel right of the left end and is one pixel narrower; for bb.x
        // 50 and b.x 350 it starts at x 51 with width 299, and its height runs from bb.y to a.y.
        Rectangle2D boundsOfRange = new Rectangle2D(bb.x + 1, bb.y, b.x - bb.x - 1, a.y - bb.y);
        return boundsOfRange;
    }

    @Override
    protected Rectangle2D getLabelBounds(AbstractGraphics g, double minimum, double maximum, Point2D a, Point2D b, TextPainter textPainter) {
      if(minimum>=maximum)throw new IllegalArgumentException("min must be less than max");
      if(minimum<0|| minimum>1||maximum<0||maximum>1)throw new IllegalArgumentException("min and max values must be from range [0..1]");
        Projector projector = getChart().projector();
        g.setFont(textStyle.getFont());
        Double labelPosition = (Double) style.getObject("label", "position");
        // A missing label position defaults to plane x 0, the left end of the band.
        if (labelPosition == null) labelPosition = 0.0;
        // The anchor sits at the band's vertical middle, so a minimum of 0.2 and a maximum of 0.6
        // put it at 0.4.
        Point2D proj = (Point2D) projector.project(mapper.map( labelPosition,(maximum+minimum)/2));
        textPainter.setVerticalMargin(0);
        textPainter.setHorizontalMargin(40);
        Dimension s = textPainter.getMinimumSize(g);
        Rectangle2D labelBounds= new Rectangle2D(proj.x - s.width / 2, proj.y - s.height / 2, s.width, s.height);
        Alignment alignment = (Alignment) style.getProperty("label", "alignment");
        if (labelBounds.x < a.x) labelBounds.x = a.x;
        // Unlike the left clamp, which shifts the box, an overflow past b.x trims the width, so a
        // long label is cut at the right end rather than moved.
        if (labelBounds.x + labelBounds.width > b.x) labelBounds.width = b.x - labelBounds.x;
        // A null alignment throws NullPointerException. TOP and RIGHT lift the box by s.height/2+2
        // and return, while BOTTOM and LEFT fall through to the shift below and lower it by the
        // same amount. Any other value keeps the box centred.
        switch (alignment) {
            case TOP: {
                labelBounds.y -= (s.height / 2 + 2);
                // Under Chart2D.mirrorAxes, TOP also reaches the downward shift, which cancels the
                // lift and leaves the box centred; RIGHT behaves the same way.
                if (Chart2D.mirrorAxes) break;
                return labelBounds;
            }
            case BOTTOM: {
                break;
            }
            case RIGHT: {
                labelBounds.y -= (s.height / 2 + 2);
                if (Chart2D.mirrorAxes) break;
                return labelBounds;
            }
            case LEFT: {
                break;
            }
            default:return labelBounds;
        }
        labelBounds.y +=(s.height/2 + 2);
        return labelBounds;
    }

}
