package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend symbol that takes no space and draws nothing.
 */

public class NullLegendSymbol extends LegendSymbol {

    @Override
    public int getPreferredHeight(AbstractGraphics g) {
        return 0;
    }

    @Override
    public int getPreferredWidth(AbstractGraphics g) {
        return 0;
    }

    /**
     * Draws nothing.
     *
     * @param g Graphical engine instance used for painting.
     * @param style Instance of Style for this item.
     * @param bounds Bounding Rectangle2D of this item.
     * @param paintMode Paint mode used in symbol.
     */
    @Override
    public void draw(AbstractGraphics g, Style style, Rectangle2D bounds, PaintMode paintMode) {
    }
}
