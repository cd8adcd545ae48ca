/*
 * Draws a small axis-aligned cross marker centred on the projected point, either as two outline
 * strokes or by painting a cached bitmap of the cross. Drawing is skipped when the marker is
 * hidden or its bounds miss the clip area. When caching is on, the bitmap is rendered once on
 * first use and reused for every later draw. Hit-testing registers each stroke when drawing
 * directly, or the whole bounds rectangle when using the bitmap.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.Graphics2D;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

class Simple90CrossMarker extends SimpleCachableMarker {

    /**
     * The default size of 5 gives arms that reach 2 pixels each way from the centre, since xoffs
     * and yoffs both come out as 2.
     */
    public Simple90CrossMarker() {
        this.markerSize = 5;
    }

    @Override
    public Rectangle2D getBounds() {
        // The extra pixel in width and height covers the centre pixel, so a size of 5 yields a 6
        // by 6 box starting about half the size up and left of the point.
        return new Rectangle2D(projectedLocation.x - markerSize / 2,
                projectedLocation.y - markerSize / 2, markerSize + 1,
                markerSize + 1);
    }

    @Override
    public void draw(AbstractGraphics g, SeriesPaintTags paintTags, Style st) {
        if (!isVisible()) {
            return;
        }
        Rectangle2D bounds = getBounds();
        // A marker outside the clip area is neither painted nor registered for hit-testing.
        if (!g.getClipBounds().intersects(bounds)) {
            return;
        }
        //core drawing
        {
            double tmpX = projectedLocation.x;
            double tmpY = projectedLocation.y;
            double xoffs = Math.floor(markerSize / 2), yoffs = Math
                    .floor(markerSize / 2);

            // Direct path: each arm is registered as a chart object before it is painted.
            if (!cachingEnabled) {

                {
                    Line2D l1 = new Line2D(tmpX - xoffs, tmpY, tmpX
                            + xoffs, tmpY);
                    mapChartObject(paintTags, l1);
                    ShapePainter.paintOutline(g, paintTags, l1, st);
                    Line2D l2 = new Line2D(tmpX, tmpY - yoffs, tmpX, tmpY
                            + yoffs);
                    mapChartObject(paintTags, l2);
                    ShapePainter.paintOutline(g, paintTags, l2, st);
                }
            }
            if ((cachingEnabled)) {
                // The bitmap is built only once, with the current paint tags and style, and stays
                // reused until something else resets cacheImage.
                if (cacheImage == null) {
                    cacheImage = imageFactory
                            .createImage((int) ((markerSize / 2) * 2 + 1),
                                    (int) ((markerSize / 2) * 2 + 1));
                    Graphics2D tmpG = (Graphics2D) cacheImage.getGraphics();
                    // the cached image holds an axis-aligned cross
                    {
                        // The cross is drawn relative to the image's own origin, so the arms run
                        // from 0 to twice the offset and cross at (xoffs, yoffs).
                        ShapePainter.paintOutline(new JavaGraphics(tmpG),
                                paintTags, new Line2D(0, yoffs, 2 * xoffs, yoffs), st);
                        ShapePainter.paintOutline(new JavaGraphics(tmpG),
                                paintTags, new Line2D(xoffs, 0, xoffs, 2 * yoffs), st);
                    }
                    tmpG.dispose();
                }
                // The image's top-left corner is shifted by half the size so that its centre lands
                // on the projected point.
                g.drawImage(cacheImage, (int) (tmpX - markerSize / 2),
                        (int) (tmpY - markerSize / 2), null);
                mapChartObject(paintTags, getBounds());
            }
        }
    }
}
