/*
 * Draws an arrow-shaped legend symbol: a rectangular pole across the left two thirds of the bounds
 * and a triangular head across the right third. Both shapes are filled and outlined with the style
 * given at construction, and the style passed to draw is ignored. The preferred height follows the
 * font, while the preferred width is fixed.
 */
package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.VectorPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class Legend3DVectorSymbol extends LegendSymbol {
    private Style style;

    public Legend3DVectorSymbol(Style style) {
        super();
        this.style = style;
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
        boolean flag = LegendBoxSymbol.alternateFlag;
        // The pole spans x from d.x to two thirds of the width and covers the middle third of the
        // height; for a 15x9 box at the origin its corners are (0,3), (10,3), (10,6) and (0,6).
        Polygon2D pole = new Polygon2D();
        pole.addPoint(d.x, d.y + d.height / 3.0);
        pole.addPoint(d.x + d.width * 2.0 / 3.0, d.y + d.height / 3.0);
        pole.addPoint(d.x + d.width * 2.0 / 3.0, d.y + d.height * 2.0 / 3.0);
        pole.addPoint(d.x, d.y + d.height * 2.0 / 3.0);
        pole.close();

        // The head starts at the pole's right edge, spans the full height and narrows to a point
        // at mid height on the right edge: (10,0), (15,4.5) and (10,9) for a 15x9 box.
        Polygon2D cone = new Polygon2D();
        cone.addPoint(d.x + d.width * 2.0 / 3.0, d.y);
        cone.addPoint(d.x + d.width, d.y + d.height / 2.0);
        cone.addPoint(d.x + d.width * 2.0 / 3.0, d.y + d.height);
        cone.close();

        // Each shape is filled before it is outlined so the outline stays visible over the fill;
        // the cone is painted after the pole, so it covers their shared edge.
        ShapePainter.paintFill(g, VectorPaintTags.POLE, paintMode, pole, this.style);
        ShapePainter.paintOutline(g, VectorPaintTags.POLE, pole, this.style);

        ShapePainter.paintFill(g, VectorPaintTags.CONE, paintMode, cone, this.style);
        ShapePainter.paintOutline(g, VectorPaintTags.CONE, cone, this.style);

        if(flag) AbstractChartObject.toggleCounter++;
    }

    @Override
    public int getPreferredHeight(AbstractGraphics g) {
        // Three quarters of the font line height, in integer math; for example, 16 px gives 12 px.
        return g.getFontMetrics().getHeight() * 3 / 4;
    }

    @Override
    public int getPreferredWidth(AbstractGraphics g) {
        return 15;
    }

}
