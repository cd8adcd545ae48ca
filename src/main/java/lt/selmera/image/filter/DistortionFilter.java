/*
 * Shifts pixels through a shared static vector map placed at xBumpOffset, yBumpOffset. Each
 * covered destination pixel samples the source at its own position plus that map's vector. Pixels
 * outside the map's rectangle are a plain copy, and bumpMap must be assigned before filterFrame.
 */
package lt.selmera.image.filter;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.BitmapOperations;
import lt.selmera.image.RGBBitmap;
import lt.selmera.image.VectorMap;

public class DistortionFilter extends AbstractFrameFilter {
	public int xBumpOffset=0, yBumpOffset=0;
	public static VectorMap bumpMap;

	public void filterFrame(RGBBitmap src, RGBBitmap dst) {
		BitmapOperations.copy(dst, src);
		int x1 = dst.validateX(xBumpOffset);
		int y1 = dst.validateY(yBumpOffset);
		int x2 = dst.validateX(xBumpOffset + bumpMap.width());
		int y2 = dst.validateY(yBumpOffset + bumpMap.height());

		float bhx;
		float bhy;

		int xValidationLimit = src.width() - 2;
		int yValidationLimit = src.height() - 2;

		int[] line = new int[x2 - x1];
		for (int y = y1; y < y2; y++) {
			// i starts at the map cell matching x1 and advances with x, so it tracks the clipped
			// window.
			int i = bumpMap.getI(x1 - xBumpOffset, y - yBumpOffset);
			for (int x = x1, i1 = 0; x < x2; x++, i1++, i++) {
				bhx = bumpMap.getX(i) + x;

				bhy = bumpMap.getY(i) + y;

				// Clamping holds the sample between 0 and width-2 or height-2 however large the
				// vector.
				if (bhx < 0)
					bhx = 0;
				if (bhx > xValidationLimit)
					bhx = xValidationLimit;
				if (bhy < 0)
					bhy = 0;
				if (bhy > yValidationLimit)
					bhy = yValidationLimit;
				line[i1] = src.get(bhx, bhy);
			}
			dst.set(dst.getI(x1, y), line);
		}
	}
}
