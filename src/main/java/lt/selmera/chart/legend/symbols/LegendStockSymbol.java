/*
 * Draws a small stock-series glyph inside a legend entry. The constructors fix the style the glyph
 * is painted with (the series style, or one of its substyles) and one of three orientations. draw
 * reads the style's "strategy" object and runs a separate instanceof test for each of four
 * strategy types, drawing bars, ticks or candle bodies whose placement depends on the orientation.
 * Every shape goes through ShapePainter with an up, down or default tag, so the colours come from
 * stockStyle rather than from the style argument draw receives.
 */
package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.chart2D.series.QuoteCandleStrategy;
import lt.selmera.chart.chart2D.series.QuoteHLCStrategy;
import lt.selmera.chart.chart2D.series.QuoteHLStrategy;
import lt.selmera.chart.chart2D.series.QuoteOHLCStrategy;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend symbol for stock series, drawn according to the series strategy and one of three orientations.
 */
public class LegendStockSymbol extends LegendSymbol {
    /**
     * Style used for all painting in draw; after the second constructor it is the named substyle
     * when a name is given.
     */
    private Style stockStyle;
    /**
     * Constant used for vertical up and down alignment.
     */
    public static final int ORIENTATION_UP_DOWN = 0;
    /**
     * Constant used for vertical up position.
     */
    public static final int ORIENTATION_UP = 1;
    /**
     * Constant used for vertical down position.
     */
    public static final int ORIENTATION_DOWN = 2;
    /**
     * Default orientation; each constructor overwrites it with its argument, so any other int
     * value makes draw skip every orientation branch.
     */
    private int orientation = ORIENTATION_UP_DOWN;

    /**
     * Constructor for stock symbol.
     * @param stockStyle Style, used for symbol.
     * @param orientation Symbol orientation.
     */
    public LegendStockSymbol(Style stockStyle, int orientation) {
        this.stockStyle = stockStyle;
        this.orientation = orientation;
    }

    /**
     * Constructor for stock symbol using a substyle.
     * @param name Name of substyle of stock series style.
     * @param stockStyle Style of stock series.
     * @param orientation Symbol orientation.
     */
    public LegendStockSymbol(String name, Style stockStyle, int orientation) {
        // Start from the series style so a null name leaves the whole series style in use.
        this.stockStyle = stockStyle;
        if (name != null) {
            // The substyle replaces the series style entirely, and the strategy lookup in draw is
            // then made on that substyle.
            this.stockStyle = stockStyle.getSubStyle(name);
        }
        this.orientation = orientation;
    }

    @Override
    public int getPreferredHeight(AbstractGraphics g) {
        // Multiplies before dividing so less precision is lost: a font height of 10 gives 30 / 4 =
        // 7, whereas dividing first would give 10 / 4 * 3 = 6.
        return g.getFontMetrics().getHeight() * 3 / 4;
    }

    @Override
    public int getPreferredWidth(AbstractGraphics g) {
        // Uses the same formula as the height, so the symbol is square.
        return g.getFontMetrics().getHeight() * 3 / 4;
    }

    /**
     * Draws stock symbol with chosen orientation, using bounds and painting mode provided in parameters.
     * @param g2D Graphical engine instance used for painting.
     * @param style Instance of Style for this item.
     * @param bounds Bounding Rectangle2D of symbol.
     * @param paintMode Paint mode used in symbol.
     */
    @Override
    public void draw(AbstractGraphics g2D, Style style, Rectangle2D bounds, PaintMode paintMode) {
        // One line and one rectangle are reused for every segment; each one is painted before its
        // coordinates are overwritten.
        Line2D line2D = new Line2D();
        Rectangle2D rect = new Rectangle2D();

        // A high-low strategy draws a single default-tagged vertical bar through the horizontal
        // middle of the bounds, whatever the orientation.
        if (stockStyle.getObject("strategy") instanceof QuoteHLStrategy) {
            ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DEFAULT, new Line2D(bounds.x + (bounds.width + 1) / 2, bounds.y, bounds.x + (bounds.width + 1) / 2, bounds.y + bounds.height), stockStyle);
        }

        // Each strategy test is a separate if rather than an else-if, so a strategy object
        // matching more than one type gets every matching shape drawn.
        if (stockStyle.getObject("strategy") instanceof QuoteHLCStrategy) {
            // Draws an up bar on the left and a down bar on the right. With x = 0, width 20 and
            // height 12, the up bar stands at x = 4 with its close tick reaching to 7.5 at y = 4,
            // and the down bar stands at x = 15 with its tick reaching to 20 at y = 8.
            if (orientation == ORIENTATION_UP_DOWN) {
                // Starts one pixel above the top edge so the bar covers the whole height of the
                // bounds.
                line2D.setLine(bounds.x + bounds.width / 4.0 - 1, bounds.y - 1, bounds.x + bounds.width / 4.0 - 1, bounds.y + bounds.height);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.UP_STOCK, line2D, stockStyle);
                line2D.setLine(bounds.x + bounds.width / 4.0 - 1, bounds.y + bounds.height / 3.0, bounds.x + (bounds.width / 4.0 + bounds.width / 2.0) / 2, bounds.y + bounds.height / 3.0);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.UP_STOCK, line2D, stockStyle);

                line2D.setLine(bounds.x + bounds.width * 3.0 / 4.0, bounds.y - 1, bounds.x + bounds.width * 3.0 / 4.0, bounds.y + bounds.height);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DOWN_STOCK, line2D, stockStyle);
                line2D.setLine(bounds.x + bounds.width * 3.0 / 4.0, bounds.y + bounds.height * 2.0 / 3.0, bounds.x + bounds.width, bounds.y + bounds.height * 2.0 / 3.0);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DOWN_STOCK, line2D, stockStyle);
            }
            if (orientation == ORIENTATION_UP) {
                // A single up bar centred horizontally, with its right-side close tick a quarter
                // of the way down.
                line2D.setLine(bounds.x + bounds.width / 2, bounds.y, bounds.x + bounds.width / 2, bounds.y + bounds.height);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.UP_STOCK, line2D, stockStyle);
                line2D.setLine(bounds.x + bounds.width / 2, bounds.y + bounds.height / 4, bounds.x + bounds.width, bounds.y + bounds.height / 4);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.UP_STOCK, line2D, stockStyle);
            }
            if (orientation == ORIENTATION_DOWN) {
                line2D.setLine(bounds.x + bounds.width / 2, bounds.y, bounds.x + bounds.width / 2, bounds.y + bounds.height);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DOWN_STOCK, line2D, stockStyle);
                // The down variant puts the close tick three quarters of the way down, mirroring
                // the up case.
                line2D.setLine(bounds.x + bounds.width / 2, bounds.y + bounds.height * 3 / 4, bounds.x + bounds.width, bounds.y + bounds.height * 3 / 4);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DOWN_STOCK, line2D, stockStyle);
            }
        }
        // Adds only the open ticks, on the left side of the bars. It relies on the close ticks
        // coming from the high-low-close branch, which runs only if the strategy also matches that
        // type.
        if (stockStyle.getObject("strategy") instanceof QuoteOHLCStrategy) {
            if (orientation == ORIENTATION_UP_DOWN) {
                // Left open tick ending at the left bar's x (width / 4 - 1), two thirds of the way
                // down.
                line2D.setLine(bounds.x - 1, bounds.y + bounds.height * 2.0 / 3.0, bounds.x + bounds.width / 4.0 - 1, bounds.y + bounds.height * 2.0 / 3.0);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.UP_STOCK, line2D, stockStyle);
                // The down bar's open tick starts at the horizontal middle and ends at its bar at
                // three quarters of the width, one third of the way down.
                line2D.setLine(bounds.x + (bounds.width + 1.0) / 2, bounds.y + bounds.height / 3.0, bounds.x + bounds.width * 3.0 / 4.0, bounds.y + bounds.height / 3.0);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DOWN_STOCK, line2D, stockStyle);
            }
            if (orientation == ORIENTATION_UP) {
                line2D.setLine(bounds.x, bounds.y + bounds.height * 3.0 / 4.0, bounds.x + bounds.width / 2, bounds.y + bounds.height * 3.0 / 4.0);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.UP_STOCK, line2D, stockStyle);
            }
            if (orientation == ORIENTATION_DOWN) {
                line2D.setLine(bounds.x, bounds.y + bounds.height / 4, bounds.x + bounds.width / 2, bounds.y + bounds.height / 4);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DOWN_STOCK, line2D, stockStyle);
            }
        }
        // Candles paint the wick first, then fill the body, then outline the body, so the body
        // fill covers the wick where the two overlap.
        if (stockStyle.getObject("strategy") instanceof QuoteCandleStrategy) {
            if (orientation == ORIENTATION_UP_DOWN) {
                line2D.setLine(bounds.x + bounds.width / 4.0 - 2, bounds.y - 1, bounds.x + bounds.width / 4.0 - 2, bounds.y + bounds.height);
                // Up candle body sits in the left half, from a quarter to three quarters of the
                // height, one pixel narrower than half the width.
                rect.setRect(bounds.x - 1, bounds.y + bounds.height / 4.0, bounds.width / 2.0 - 1, bounds.height / 2.0);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.UP_CANDLE, line2D, stockStyle);
                ShapePainter.paintFill(g2D, StockSeriesPaintTags.UP_CANDLE, paintMode, rect, stockStyle);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.UP_CANDLE, rect, stockStyle);
                line2D.setLine(bounds.x + bounds.width * 3.0 / 4.0, bounds.y - 1, bounds.x + bounds.width * 3.0 / 4.0, bounds.y + bounds.height);
                // Down candle body starts just right of the middle and uses the same size as the
                // up body.
                rect.setRect(bounds.x + (bounds.width + 1.0) / 2, bounds.y + bounds.height / 4, bounds.width / 2.0 - 1, bounds.height / 2.0);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DOWN_CANDLE, line2D, stockStyle);
                ShapePainter.paintFill(g2D, StockSeriesPaintTags.DOWN_CANDLE, paintMode, rect, stockStyle);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DOWN_CANDLE, rect, stockStyle);
            }
            if (orientation == ORIENTATION_UP) {
                // A single centred candle whose wick extends one pixel past the bottom edge, with
                // its body three quarters of the width wide.
                line2D.setLine(bounds.x + bounds.width / 2, bounds.y, bounds.x + bounds.width / 2, bounds.y + bounds.height + 1);
                rect.setRect(bounds.x + bounds.width / 4.0 - 1, bounds.y + bounds.height / 4.0 + 1, bounds.width * 3.0 / 4.0 - 1, bounds.height / 2.0);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.UP_CANDLE, line2D, stockStyle);
                ShapePainter.paintFill(g2D, StockSeriesPaintTags.UP_CANDLE, paintMode, rect, stockStyle);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.UP_CANDLE, rect, stockStyle);
            }
            if (orientation == ORIENTATION_DOWN) {
                // Uses the same geometry as the up case; only the down-candle tag changes its
                // paint.
                line2D.setLine(bounds.x + bounds.width / 2, bounds.y, bounds.x + bounds.width / 2, bounds.y + bounds.height + 1);
                rect.setRect(bounds.x + bounds.width / 4.0 - 1, bounds.y + bounds.height / 4.0 + 1, bounds.width * 3.0 / 4.0 - 1, bounds.height / 2.0);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DOWN_CANDLE, line2D, stockStyle);
                ShapePainter.paintFill(g2D, StockSeriesPaintTags.DOWN_CANDLE, paintMode, rect, stockStyle);
                ShapePainter.paintOutline(g2D, StockSeriesPaintTags.DOWN_CANDLE, rect, stockStyle);
            }
        }
    }
}
