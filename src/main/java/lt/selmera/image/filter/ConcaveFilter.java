/*
 * Magnifies a disc around center. Each destination pixel within externalRadius is sampled from a
 * point pulled toward center by a factor that falls from magnitude inside internalRadius to 1 at
 * the rim. The rest of the frame is copied unchanged.
 */
package lt.selmera.image.filter;

import java.awt.Point;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.BitmapOperations;
import lt.selmera.image.RGBBitmap;

public class ConcaveFilter extends AbstractFrameFilter {
	public Point center = null;
	public float magnitude = 3.5f;
	public float internalRadius = 0;
	public float externalRadius = 30;

	public void filterFrame(RGBBitmap src, RGBBitmap dst) {
		BitmapOperations.copy(dst, src);
		if (center == null)
			return;

		int x1 = dst.validateX(center.x - (int) externalRadius);
		int y1 = dst.validateY(center.y - (int) externalRadius);
		int x2 = dst.validateX(center.x + (int) externalRadius + 1);
		int y2 = dst.validateY(center.y + (int) externalRadius + 1);

		float edr = externalRadius - internalRadius;

		int[] line = new int[x2 - x1];
		for (int y = y1; y < y2; y++) {
			dst.get(dst.getI(x1, y), line);
			for (int x = x1, i1 = 0; x < x2; x++, i1++) {
				int x0 = x - center.x;
				int y0 = y - center.y;
				float distance = (float) Math.sqrt(x0 * x0 + y0 * y0);
				if (distance > externalRadius)
					continue;
				float r = distance - internalRadius;
				if (r < 0) r = 0;
				// With the defaults (3.5, 0, 30), a pixel 15 out gets f = 3.5 - 2.5*15/30 = 2.25
				// and reads from about 6.7 pixels out.
				float f = magnitude - (magnitude - 1) * r / edr;
				
				float sx = x0 / f + center.x;
				float sy = y0 / f + center.y;
				
				// Clamping keeps the sample between 0 and width-2 or height-2 for pixels near the
				// frame edges.
				if (sx < 0)
					sx = 0;
				if (sx > src.width()-2)
					sx = src.width()-2;
				if (sy < 0)
					sy = 0;
				if (sy > src.height()-2)
					sy = src.height()-2;
				line[i1] = src.getA(sx, sy);

			}
			dst.set(dst.getI(x1, y), line);
		}
	}

}
