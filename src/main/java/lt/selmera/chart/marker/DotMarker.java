/*
 * Draws a filled circle marker of markerSize diameter, centred on the projected location. It skips
 * hidden markers and those whose bounds miss the clip. It then paints an Ellipse2D directly, or
 * blits a cached image rendered once into the inherited cacheImage while that is null. Compat mode
 * does both.
 */
package lt.selmera.chart.marker;

import java.awt.Graphics2D;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The DotMarker class is a simple filled circle marker.
 */

public class DotMarker extends SimpleCachableMarker
{
    /**
     * Creates a dot marker.
     */
    public DotMarker()
    {
        super();
        markerSize = 8;
    }

    /**
     * Returns dot marker shape bounds.
     *
     * @return dot marker bounds.
     */
    public Rectangle2D getBounds()
    {
        // Unlike the diamond, the rectangle is exactly markerSize wide and high; size 8 at (100,
        // 50) gives (96, 46, 8, 8).
        Rectangle2D res = new Rectangle2D(projectedLocation.x - markerSize / 2.0, projectedLocation.y
                - markerSize / 2.0, markerSize, markerSize);
        return res;
    }

    /**
     * Marker shape drawing method.
     *
     * @param g the AbstractGraphics context.
     */
    public void draw(AbstractGraphics g, SeriesPaintTags paintTag, Style style)
    {
        // Later blocks check this flag instead of returning early.
        boolean finished = false;
        if (!isVisible())
        {
            finished = true;
        }
        if (!finished)
        {
            Rectangle2D bounds = getBounds();
            // Off-clip markers are neither painted nor mapped.
            if (g.getClipBounds().intersects(bounds))
            {
                double x = projectedLocation.x;
                double y = projectedLocation.y;

                // The direct path maps the ellipse itself, so hits follow the round shape.
                if (!cachingEnabled)
                {
                    Ellipse2D el = new Ellipse2D(x - markerSize / 2.0, y - markerSize / 2.0,
                            markerSize, markerSize);
                    ShapePainter.paint(g, paintTag, PaintMode.FILL_PAINT, el, style);
                    mapChartObject(paintTag, el);
                    // In compat mode the flag stays false, so the cached image is drawn too.
                    if (!compatMode)
                    {
                        finished = true;
                    }
                }

                if (!finished)
                {
                    // It is rendered once with the first call's paintTag and style and reused
                    // afterwards.
                    if (cacheImage == null)
                    {
                        // The cast truncates the size for the image dimensions.
                        cacheImage = imageFactory.createImage((int) markerSize, (int) markerSize);

                        Graphics2D ig = (Graphics2D) cacheImage.getGraphics();

                        // The circle fills the image from its origin, so its centre lies at
                        // (size/2, size/2).
                        Ellipse2D el = new Ellipse2D(0, 0, markerSize, markerSize);
                        ShapePainter.paint(new JavaGraphics(ig), paintTag, PaintMode.FILL_PAINT, el, style);
                        ig.dispose();
                    }

                    // The corner is truncated to int; x = 100.6 with size 8 gives 96.
                    g.drawImage(cacheImage, (int) (x - markerSize / 2.0), (int) (y - markerSize / 2.0), null);
                    // The cached path maps the square bounds rather than the circle.
                    mapChartObject(paintTag, getBounds());
                }
            }
        }
    }
}
