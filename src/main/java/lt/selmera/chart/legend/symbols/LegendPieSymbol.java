package lt.selmera.chart.legend.symbols;

import java.awt.Color;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Represents a discrete legend symbol for pie charts. This symbol produces a box filling the
 * symbol bounds, painted with the symbol's style using the paint mode of that style.
 */
public class LegendPieSymbol extends LegendBoxSymbol {

    public LegendPieSymbol(Style style) {
        super(style);
    }

    /**
     * Creates a legend symbol for the use in discrete charts with a style of its own.
     *
     * @param c Background color of the symbol
     */
    public LegendPieSymbol(final Color c) {
        super(c);
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * @see LegendSymbol
     * @param g The graphics object to plot on
     * @param style Ignored, uses the internal style. Use method with the same parameters in
     *            LegendSymbol to utilize this parameter.
     * @param d Bounding rectangle
     * @param paintMode Ignored, the paint mode of the internal style is used
     */
    @Override
    public void draw(AbstractGraphics g, Style style, Rectangle2D d, PaintMode paintMode) {
        PaintStyle<SeriesPaintTags> paintStyle = new PaintStyle<SeriesPaintTags>(this.style);
        ShapePainter.paint(g, SeriesPaintTags.DEFAULT, paintStyle.getPaintMode(), new Rectangle2D(d), this.style);
    }

}
