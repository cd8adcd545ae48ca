/*
 * Draws a filled diamond marker centred on the projected location. draw returns without painting
 * when the marker is hidden or its bounds miss the clip. Without caching it builds the four-point
 * polygon at the point, paints it and maps the polygon. With caching, or in compat mode, it
 * renders the diamond once into the inherited cacheImage and copies that image to each location,
 * mapping getBounds. The cached image is made only while cacheImage is null.
 */
package lt.selmera.chart.marker;

import java.awt.Graphics2D;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The DiamondMarker class implements a marker with a diamond
 * shape.
 */

public class DiamondMarker extends SimpleCachableMarker {
    /**
     * Creates a diamond marker.
     */
    public DiamondMarker() {
        super();
        // The default size is 9, so the diamond reaches 4.5 pixels from the centre in each
        // direction.
        markerSize = 9;
    }

    /**
     * Returns diamond marker shape bounds.
     *
     * @return diamond marker bounds.
     */
    public Rectangle2D getBounds() {
        // For size 9 at (100, 50), this is a 10×10 rectangle starting at (95.5, 45.5); draw uses
        // it for the clip test and the cached-path hit area.
        Rectangle2D res = new Rectangle2D(projectedLocation.x - markerSize / 2., projectedLocation.y - markerSize / 2., markerSize + 1, markerSize + 1);
        return res;
    }

    /**
     * Marker shape drawing method.
     *
     * @param g the AbstractGraphics context.
     */
    public void draw(AbstractGraphics g, SeriesPaintTags paintTag, Style style) {
        // Each later block checks this flag instead of returning early.
        boolean finished = false;

        if (!isVisible()) {
            finished = true;
        }

        if (!finished) {
            Rectangle2D bounds = getBounds();

            // A marker outside the clip is neither painted nor mapped, so it cannot be hit either.
            if (g.getClipBounds().intersects(bounds)) {
                double x = projectedLocation.x;
                double y = projectedLocation.y;
                Polygon2D poly;

                if (!cachingEnabled) {
                    // The vertices go top, right, bottom, left around (x, y); for size 9 at (100,
                    // 50) they are (100, 45.5), (104.5, 50), (100, 54.5), (95.5, 50).
                    poly = new Polygon2D();
                    poly.addPoint(x, y - markerSize / 2.);
                    poly.addPoint(x + markerSize / 2., y);
                    poly.addPoint(x, y + markerSize / 2.);
                    poly.addPoint(x - markerSize / 2., y);
                    poly.close();

                    ShapePainter.paint(g, paintTag, PaintMode.FILL_PAINT, poly, style);
                    mapChartObject(paintTag, poly);

                    // In compat mode the flag stays false, so the cached image is also drawn after
                    // this direct paint.
                    if (!compatMode) {
                        finished = true;
                    }
                }

                if (!finished) {
                    // The image is rendered only once, with the paintTag and style of that first
                    // call; later calls reuse it even when they pass a different style.
                    if (cacheImage == null) {
                        int imageSize = (int) ((markerSize / 2 * 2) + 1);
                        cacheImage = imageFactory.createImage(imageSize, imageSize);

                        Graphics2D ig = (Graphics2D) cacheImage.getGraphics();
                        poly = new Polygon2D();
                        // These coordinates are relative to the image origin, so the centre is at
                        // (size/2, size/2); for size 9 the points are (4.5, 0), (9, 4.5), (4.5,
                        // 9), (0, 4.5).
                        poly.addPoint(markerSize / 2., 0.);
                        poly.addPoint(markerSize / 2. * 2, markerSize / 2.);
                        poly.addPoint(markerSize / 2., markerSize / 2. * 2);
                        poly.addPoint(0., markerSize / 2.);
                        poly.close();

                        ShapePainter.paint(new JavaGraphics(ig), paintTag, PaintMode.FILL_PAINT, poly, style);

                        ig.dispose();
                    }

                    // The top-left corner is truncated to int; x = 100.0 with size 9 places it at
                    // 95.
                    g.drawImage(cacheImage, (int) (x - markerSize / 2.), (int) (y - markerSize / 2.), null);
                    // The hit area here is the square bounds, not the diamond as on the direct
                    // path.
                    mapChartObject(paintTag, getBounds());
                }
            }
        }
    }
}
