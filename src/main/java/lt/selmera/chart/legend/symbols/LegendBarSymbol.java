package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend symbol that draws the given bar shape with its own style, fitted to the symbol bounds.
 */
public class LegendBarSymbol extends LegendSymbol {

    private Shape2D shape;
    private Style style;

    /**
     * Creates a symbol containing a bar symbol provided
     *
     * @param shape Shape that is visible in the symbol
     * @param style Style of the symbol
     */
    public LegendBarSymbol(Shape2D shape, Style style) {
        this.shape = shape;
        this.style = style;
    }

    /**
     * Creates a symbol containing a bar symbol provided
     *
     * @param styleName Name of the sub-style of {@code style} to use, or {@code null}
     * @param shape Shape that is visible in the symbol
     * @param style Style of the symbol
     */
    public LegendBarSymbol(String styleName, Shape2D shape, Style style) {
        this.shape = shape;
        this.style = style;
        if(styleName!=null) {
            this.style = style.getSubStyle(styleName);
        }

    }

    /**
     * Sets shape used to draw the symbol
     *
     * @param shape Shape used to draw the symbol
     */
    public void setShape(Shape2D shape) {
        this.shape = shape;
    }

    @Override
    public int getPreferredHeight(AbstractGraphics g) {
        return g.getFontMetrics().getHeight() * 3 / 4;
    }

    @Override
    public int getPreferredWidth(AbstractGraphics g) {
        return g.getFontMetrics().getHeight() * 3 / 4;
    }

    @Override
    public void draw(AbstractGraphics g, Style style, Rectangle2D d, PaintMode paintMode) {

        shape.setBounds(d.x, d.y, d.width, d.height);
        shape.draw(-1, g, null, new PlaneMapper2D(), this.style, paintMode);
    }

}
