/*
 * Produces a radial zoom blur. Each output pixel averages ten source samples on the line from
 * center through the pixel, at scales 1 to 1+9s with s = (magnitude-1)/100. Samples outside the
 * source are left out of the average. With magnitude 1 all samples coincide and colours stay as
 * they were.
 */
package lt.selmera.image.filter;

import java.awt.Point;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.BitmapOperations;
import lt.selmera.image.RGBBitmap;
import lt.selmera.util.ColorUtil;

public class FocusFilter extends AbstractFrameFilter {
	public Point center = null;

	public float magnitude = 1;

	public void filterFrame(RGBBitmap src, RGBBitmap dst) {
		BitmapOperations.copy(dst, src);
		if (center == null)
			return;

		int value;
		float dl;
		int sx, sy;

		float f1 = 1;
		
		float scaleFactor = (magnitude-1)/100;
		int xValidationLimit = src.width() - 1;
		int yValidationLimit = src.height() - 1;
		
		for (int y = 0; y < dst.height(); y++)
			for (int x = 0; x < dst.width(); x++) {
				int dx = x - center.x;
				int dy = y - center.y;

				dl = (float) Math.sqrt(dx * dx + dy * dy);

				f1 = (1f) * (dl < 1 ? 1 : 1);
				
				
				float y0 = 0, u0 = 0, v0 = 0;
				float y1, u1 = 0, v1;

				int totalCount = 10;
				int validCount = 0;

				for (int sc = 0; sc < totalCount; sc++) {
					// With magnitude 11, s is 0.1, so a pixel 50 right of center averages samples
					// 50, 55, ... 95 pixels out.
					double scale = 1.0 + scaleFactor * sc;
					sx = center.x + (int) (dx * scale);
					sy = center.y + (int) (dy * scale);
					
					if (sx >=0 && sx <= xValidationLimit && sy >=0
							&& sy <= yValidationLimit) {
						value = src.get(sx, sy);
						y1 = ColorUtil.red(value);
						u1 = ColorUtil.green(value);
						v1 = ColorUtil.blue(value);

						y0 += y1;
						u0 += u1;
						v0 += v1;
						validCount++;
					}
				}

				dst.setRGB(x, y, (int) (y0 / validCount), (int) (u0 / validCount),
						(int) (v0 / validCount));
			}
	}
}
