/*
 * Draws a filled square centred on the marker's projected location, 7 pixels wide by default.
 * Without caching it fills a rectangle on every draw. With caching it fills a square once into an
 * image and then copies that image to the target. In both cases, nothing is drawn or mapped when
 * the bounds miss the clip.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class SquareMarker extends SimpleCachableMarker {
	// /////////////////////////////////////////
	// CONSTRUCTOR
	// /////////////////////////////////////////
	public SquareMarker() {
		this.markerSize = 7;
	}

	public Rectangle2D getBounds() {
		Point2D ploc = this.projectedLocation;
		// For size 7 at (10,10), the bounds are x=6.5, y=6.5, width 7 and height 7.
		return new Rectangle2D(ploc.x - markerSize / 2, ploc.y - markerSize / 2, markerSize, markerSize);
	}

	public void draw(AbstractGraphics agraphics, SeriesPaintTags paintTags, Style style) {
		if (!isVisible()) {
			return;
		}
		Rectangle2D r = getBounds();
		if (agraphics.getClipBounds().intersects(r)) {
			double left = projectedLocation.x;
			double top = projectedLocation.y;
			
			// without caching
			if (!cachingEnabled) {
				// The rectangle painted and mapped here is one pixel shorter than the bounds and
				// the cached square.
				r = new Rectangle2D(left - markerSize / 2, top - markerSize / 2, markerSize, markerSize - 1);
				ShapePainter.paint(agraphics, paintTags, PaintMode.FILL_PAINT, r, style);
				mapChartObject(paintTags, r);
				return;
			}

			// with caching
			if (cacheImage == null) {
				// The image size is markerSize truncated to int; size 7.5 gives a 7×7 image.
				cacheImage = imageFactory.createImage((int) (markerSize), (int) (markerSize));
				java.awt.Graphics2D g2 = (java.awt.Graphics2D) cacheImage.getGraphics();
				r = new Rectangle2D(0, 0, markerSize, markerSize);
				ShapePainter.paint(new JavaGraphics(g2), paintTags, PaintMode.FILL_PAINT, r, style);
				g2.dispose();
			}
			// The image corner goes at the bounds' corner truncated to int, and the full bounds
			// are mapped.
			agraphics.drawImage(cacheImage, (int) (left - markerSize / 2), (int) (top - markerSize / 2), null);
			mapChartObject(paintTags, getBounds());
		}
	}
}
