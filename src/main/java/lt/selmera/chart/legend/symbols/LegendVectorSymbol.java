package lt.selmera.chart.legend.symbols;

import java.awt.Color;

import lt.selmera.chart.chart2D.series.VectorStrategy;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Creates a vector object with arrow head defined with InnerArrowHeadPosition and ArrowAngle parameters of VectorStrategy (if it's defined through the "strategy" object of vector series style).
 */
public class LegendVectorSymbol extends LegendSymbol {
    private Style vectorStyle;
    private int arrowLength = 10;

    /**
     * Constructor for vector symbol.
     *
     * @param vectorStyle Vector series style.
     */
    public LegendVectorSymbol(Style vectorStyle) {
        this.vectorStyle = vectorStyle;
    }

    /**
     * Draws vector symbol with an arrow head (if it defined through VectorStrategy), using bounds and painting mode provided in parameters.
     *
     * @param g Graphical engine instance used for painting.
     * @param style Instance of Style for this item.
     * @param bounds Bounding Rectangle2D of vector (starting point and endpoint).
     * @param paintMode Paint mode used in vector.
     */
    @Override
    public void draw(AbstractGraphics g, Style style, Rectangle2D bounds, PaintMode paintMode) {
        Color color = vectorStyle.getForeground();
        if (color != null) {
            Color oldColor = g.getColor();
            g.setColor(color);
            double x2 = bounds.x + bounds.width;
            double y2 = bounds.y + bounds.height / 2.0;
            Line2D line = new Line2D(bounds.x, bounds.y + bounds.height / 2.0, x2, y2);
            ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, line, vectorStyle);
            Object strategy = vectorStyle.getObject("strategy");
            if (strategy != null && strategy instanceof VectorStrategy) {
                double arrowAngle = ((VectorStrategy) strategy).getArrowAngle();
                double innerArrowHeadPosition = ((VectorStrategy) strategy).getInnerArrowHeadPosition();
                Point2D leftPoint = computeArrowPoint(bounds.x, bounds.y + bounds.height / 2.0, x2, y2, arrowAngle);
                Point2D rightPoint = computeArrowPoint(bounds.x, bounds.y + bounds.height / 2.0, x2, y2, -arrowAngle);
                Polygon2D polygon2D = createArrowHead(x2, y2, leftPoint, rightPoint, innerArrowHeadPosition);
                ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, polygon2D, vectorStyle);
                ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, polygon2D, vectorStyle);
            }
            g.setColor(oldColor);
        }
    }

    @Override
    public int getPreferredHeight(AbstractGraphics g) {
        return g.getFontMetrics().getHeight() * 3 / 4;
    }

    @Override
    public int getPreferredWidth(AbstractGraphics g) {
        return 15;
    }

    private Point2D computeArrowPoint(double x1, double y1, double x2, double y2, double arrowAngle) {
        Point2D point2D = new Point2D();
        double v = Math.sqrt(StrictMath.pow(x2 - x1, 2.0) + StrictMath.pow(y2 - y1, 2.0));
        point2D.x = x2 - arrowLength * ((StrictMath.cos(Math.toRadians(arrowAngle)) * (x2 - x1) / v) - (StrictMath.sin(Math.toRadians(arrowAngle)) * (y2 - y1) / v));
        point2D.y = y2 - arrowLength * ((StrictMath.sin(Math.toRadians(arrowAngle)) * (x2 - x1) / v) + (StrictMath.cos(Math.toRadians(arrowAngle)) * (y2 - y1) / v));
        return point2D;
    }

    /**
     * Constructs an arrow head.
     *
     * @param x1 The X coordinate of the arrow tip.
     * @param y1 The Y coordinate of the arrow tip.
     * @param leftArrowPoint Starting point of the left side of arrow head.
     * @param rightArrowPoint Starting point of the right side of arrow head.
     * @param innerArrowHeadPosition Position of the inner point between the tip (0) and the midpoint of the two side points (1).
     * @return Polygon2D of the arrow head.
     */
    private Polygon2D createArrowHead(double x1, double y1, Point2D leftArrowPoint, Point2D rightArrowPoint, double innerArrowHeadPosition) {
        double xMid = (leftArrowPoint.x + rightArrowPoint.x) / 2;
        double yMid = (leftArrowPoint.y + rightArrowPoint.y) / 2;
        Polygon2D polygon2D = new Polygon2D();
        polygon2D.addPoint(leftArrowPoint.x, leftArrowPoint.y);
        polygon2D.addPoint(x1, y1);
        polygon2D.addPoint(rightArrowPoint.x, rightArrowPoint.y);
        polygon2D.addPoint(innerArrowHeadPosition * xMid + (1.0 - innerArrowHeadPosition) * x1, innerArrowHeadPosition * yMid + (1.0 - innerArrowHeadPosition) * y1);
        polygon2D.close();
        return polygon2D;
    }
}
