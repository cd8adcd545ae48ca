package lt.selmera.chart.legend.symbols;

import java.awt.Color;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Represents a discrete legend symbol. This symbol produces a box filling the symbol bounds,
 * painted with the symbol's style using the given paint mode. To change this behavior, extend it
 * and redefine {@code draw} method.
 */
public class LegendBoxSymbol extends LegendSymbol {

    protected Style style;
    protected PaintMode paintMode = PaintMode.FILL_PAINT;
    public static boolean alternateFlag;

    public Style getStyle() {
        return style;
    }

    /**
     * Creates a legend symbol for the use in discrete charts, painted with the given
     * {@link lt.selmera.chart.style.Style Style}.
     *
     * @param styleSet Style of the symbol
     */
    public LegendBoxSymbol(final Style styleSet) {
        this.style = styleSet;
        paintStyle = new PaintStyle<SeriesPaintTags>(style);
    }

    /**
     * Creates a legend symbol for the use in discrete charts with a style of its own.
     *
     * @param c Background color of the symbol
     */
    public LegendBoxSymbol(final Color c) {
        this.style = new Style(getClass().getName());
        paintStyle = new PaintStyle<SeriesPaintTags>(style);
        paintStyle.setBackground(c);
    }

    @Override
    public int getPreferredHeight(AbstractGraphics g) {
        return g.getFontMetrics().getHeight() * 3 / 4;
    }

    @Override
    public int getPreferredWidth(AbstractGraphics g) {
        return g.getFontMetrics().getHeight() * 3 / 4;
    }

    /**
     * @see LegendSymbol
     * @param g The graphics object to plot on
     * @param style Ignored, uses the internal style. Use method with the same parameters in
     *            LegendSymbol to utilize this parameter.
     * @param d Bounding rectangle
     * @param paintMode paintMode
     */
    @Override
    public void draw(AbstractGraphics g, Style style, Rectangle2D d, PaintMode paintMode) {
        ShapePainter.paint(g, SeriesPaintTags.DEFAULT, paintMode, new Rectangle2D(d), this.style);
    }

}
