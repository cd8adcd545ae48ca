/*
 * Draws a plus-shaped cross centred on the marker's projected location, 5 pixels wide by default.
 * Without caching it paints and maps the horizontal and vertical strokes as two outlined lines on
 * every draw. With caching it paints both lines once into an image, then copies that image to the
 * target and maps the whole bounds as one region.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Represents a simple cross-like marker
 */
public class SimpleCrossMarker extends SimpleCachableMarker {

	public SimpleCrossMarker() {
		this.markerSize = 5;
	}

	public Rectangle2D getBounds() {
		Point2D projectedLocation = this.projectedLocation;
		// The bounds form a square centred on the point, with one pixel added so the line ends are
		// covered. For example, size 5 at (10,10) gives x=7.5, y=7.5, width 6 and height 6.
		return new Rectangle2D(projectedLocation.x - markerSize / 2, projectedLocation.y - markerSize / 2, markerSize + 1, markerSize + 1);
	}

	public void draw(AbstractGraphics agraphics, SeriesPaintTags paintTags, Style style) {
		if (!isVisible()) {
			return;
		}

		Rectangle2D r = getBounds();
		// A marker that lies outside the clip is neither drawn nor mapped.
		if (!agraphics.getClipBounds().intersects(r)) {
			return;
		}

		double left = projectedLocation.x;
		double top = projectedLocation.y;

		// Flooring keeps both arms the same whole length. Size 5 gives halfSize 2, so each line
		// spans 4 pixels.
		double halfSize = Math.floor(markerSize / 2);

		if (!cachingEnabled) {
			Line2D l1 = new Line2D(left - halfSize, top, left + halfSize, top);
			mapChartObject(paintTags, l1);
			ShapePainter.paintOutline(agraphics, paintTags, l1, style);

			Line2D l2 = new Line2D(left, top - halfSize, left, top + halfSize);
			mapChartObject(paintTags, l2);
			ShapePainter.paintOutline(agraphics, paintTags, l2, style);

			return;
		}

		if (cacheImage == null) {
			// Because markerSize is a double, markerSize/2*2 equals markerSize, so size 5 yields a
			// 6×6 image. The lines are drawn from 0 to 2*halfSize around the image centre at
			// halfSize.
			cacheImage = imageFactory.createImage((int) (markerSize / 2 * 2 + 1), (int) (markerSize / 2 * 2 + 1));

			java.awt.Graphics2D g2 = (java.awt.Graphics2D) cacheImage.getGraphics();

			ShapePainter.paintOutline(new JavaGraphics(g2), paintTags, new Line2D(0, halfSize, 2 * halfSize, halfSize), style);
			ShapePainter.paintOutline(new JavaGraphics(g2), paintTags, new Line2D(halfSize, 0, halfSize, 2 * halfSize), style);

			g2.dispose();
		}
		// The image's top-left corner goes at the bounds' corner, truncated to int; for size 5 at
		// x=10, that is 7.
		agraphics.drawImage(cacheImage, (int) (left - markerSize / 2), (int) (top - markerSize / 2), null);
		mapChartObject(paintTags, getBounds());
	}
}
