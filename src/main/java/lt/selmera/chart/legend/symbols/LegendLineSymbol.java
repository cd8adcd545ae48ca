package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Represents a line legend symbol. When connected, a line with the series color is drawn
 * horizontally across the mid height of the symbol, or an area shape if the style has a
 * background. The marker stored in the style is drawn in the center of the symbol.
 */
public class LegendLineSymbol extends LegendMarkerSymbol {

    private Style style;
    protected boolean connected = true;

    /**
     * Creates a line symbol with the style provided.
     * 
     * @param style Style of the symbol, also holding the marker drawn at its center
     */
    public LegendLineSymbol(Style style) {
        this.style = style;
    }

    @Override
    public int getPreferredHeight(AbstractGraphics g) {
        return 10;
    }

    @Override
    public int getPreferredWidth(AbstractGraphics g) {
        return g.getFontMetrics().stringWidth("xXx");
    }


    @Override
    public void draw(AbstractGraphics g, Style style, Rectangle2D d, PaintMode paintMode) {

        if(connected) {
            if(this.style.getBackground()==null) {
                Line2D l = new Line2D(d.x + 0.5, d.y + d.height / 2.0, d.x + d.width - 0.5, d.y + d.height / 2.0);
                ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, l, this.style);
                if(!LegendBoxSymbol.alternateFlag) {
                    marker = (AbstractMarker) this.style.getObject("marker");
                    super.draw(g, this.style, d, paintMode);
                    return;
                }
            }

            double xx[] = {
                    d.x, d.x + d.width/3.0,
                    d.x + 2* d.width/3.0, d.x + d.width,
                    d.x + d.width, d.x
            };
            double yy[] = {
                    d.y + d.height/3.0, d.y,
                    d.y + d.height/3.0, d.y,
                    d.y + d.height, d.y + d.height
            };

            Polygon2D polygon2D = new Polygon2D(xx, yy, 6);
            polygon2D.close();
            ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, PaintMode.FILL_PAINT, polygon2D, this.style);
            ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, polygon2D, this.style);

        }

        marker = (AbstractMarker) this.style.getObject("marker");
        super.draw(g, this.style, d, paintMode);
    }

    /**
     * Checks whether line symbol is drawn
     * 
     * @return {@code true} if line symbol is drawn
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Sets whether line symbol is drawn. Marker drawn at the center of the symbol is not affected by
     * this.
     * 
     * @param connected If {@code true}, line symbol is drawn
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

}
