/*
 * Surrounds a decorated view with a line border. The constructor tags the style and reserves one
 * pixel on every side, and paint draws the inherited content before outlining the view's bounds.
 */
package lt.selmera.chart.view;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

public class LineBorderDecorator extends AbstractBorderDecorator<ChartPaintTags> {


    /**
     * the constructor for LineBorderDecorator
     * 
     * @param decoratedView the view to decorate
     */
    public LineBorderDecorator(View decoratedView) {
        super(decoratedView);
        style.setTag("lineBorderDecorator");
        // Reserves a one-pixel inset on every side for the outline.
        left = 1;
        bottom = 1;
        right = 1;
        top = 1;
    }

    @Override
    protected void paint(AbstractGraphics g) {
        super.paint(g);
        Rectangle2D b = getBounds();
        // Subtracting one from the width and height keeps the outline's right and bottom lines
        // inside the bounds.
        ShapePainter.paintOutline(g, ChartPaintTags.DEFAULT, new Rectangle2D(b.x, b.y, b.width - 1, b.height - 1), style);
    }
}
