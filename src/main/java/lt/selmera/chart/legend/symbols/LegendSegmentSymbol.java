package lt.selmera.chart.legend.symbols;

import java.awt.Color;
import java.awt.Stroke;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Represents a segment legend symbol. Segment legend symbol is a horizontal line with optional
 * markers at its ends. Start and end markers are taken from the style objects
 * {@code "startMarker"} and {@code "endMarker"} and are not drawn if they are {@code null}.
 */
public class LegendSegmentSymbol extends LegendSymbol {

    protected final Style style;

    /**
     * Creates a segment legend symbol with the style provided.
     *
     * @param style Style of the symbol.
     */
    public LegendSegmentSymbol(final Style style) {
        this.style = style;
    }

    /**
     * Creates a segment legend symbol for provided color, stroke and start and end markers.
     *
     * @param c Color of the segment symbol
     * @param stroke Stroke used to draw segment line
     * @param startMarker Marker to be drawn at the beginning of the segment
     * @param endMarker Marker to be drawn at the end of the segment
     */
    public LegendSegmentSymbol(final Color c, final Stroke stroke, final Marker startMarker, final Marker endMarker) {
        this(c, startMarker, endMarker);
        this.style.setStroke(stroke);
    }

    /**
     * Creates a segment legend symbol for provided color and start and end markers.
     *
     * @param c Color of the segment symbol
     * @param startMarker Marker to be drawn at the beginning of the segment
     * @param endMarker Marker to be drawn at the end of the segment
     */
    public LegendSegmentSymbol(final Color c, final Marker startMarker, final Marker endMarker) {
        this.style = new Style(getClass().getName());
        this.style.setForeground(c);
        style.setObject("startMarker", startMarker);
        style.setObject("endMarker", endMarker);
    }

    @Override
    public int getPreferredHeight(AbstractGraphics g) {
        return 10;
    }

    @Override
    public int getPreferredWidth(AbstractGraphics g) {
        return g.getFontMetrics().stringWidth("XxX");
    }

    /**
     * @see LegendSymbol
     * @param g The graphics object to plot on
     * @param s Ignored, uses the internal style. Use method with the same parameters in
     *            LegendSymbol to utilize this parameter.
     * @param d Bounding rectangle
     * @param paintMode paintMode
     */
    @Override
    public void draw(AbstractGraphics g, Style s, Rectangle2D d, PaintMode paintMode) {
        boolean flag = LegendBoxSymbol.alternateFlag;
        d.x += 5; d.width -= 10;
        Graphics2DFallback.strategy.setStroke(g, this.style.getStroke());
        g.setColor(this.style.getForeground());
        g.draw(new Line2D(d.x, d.y + (d.height + 1) / 2.0, d.x + d.width, d.y + (d.height + 1) / 2.0));
        Graphics2DFallback.strategy.setStroke(g, null);

        Marker startMarker = (Marker) style.getObject("startMarker");
        if (startMarker != null) {
            startMarker.setLocation(DirectProjector.instance, new Point2D(d.x, d.y + (d.height + 1) / 2.0));
            startMarker.prepare(g);
            startMarker.draw(g, SeriesPaintTags.DEFAULT);
            startMarker.reset();
        }

        Marker endMarker = (Marker) style.getObject("endMarker");
        if (endMarker != null) {
            endMarker.setLocation(DirectProjector.instance, new Point2D(d.x + d.width, d.y + (d.height + 1) / 2.0));
            endMarker.prepare(g);
            endMarker.draw(g, SeriesPaintTags.DEFAULT);
            endMarker.reset();
        }

        if(AbstractChartObject.toggleCounter != 0) LegendBoxSymbol.alternateFlag = !flag;

    }
}
