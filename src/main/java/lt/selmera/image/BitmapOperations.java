/*
 * Static pixel routines on RGBBitmap: whole or rectangular copies, rectangle fills, a box blur
 * that returns a new, larger bitmap, and alpha-weighted overlay. Each routine works on the
 * row-major pixel arrays, where pixel (x, y) sits at index y * width + x. Every loop polls the
 * shared RGBBitmap.abortFlag and stops early once it is set, which leaves the target partly
 * written. Copy and overlay clip their column and row counts only against the right and bottom
 * edges.
 */
package lt.selmera.image;

import lt.selmera.util.ColorUtil;

/**
 * Collection of bitmap operations: <br>
 * - copying;<br>
 * - filling with color;<br>
 * - blurring;<br>
 * - overlaying.<br>
 * A bitmap is represented by an integer array of 0xARGB pixels.
 */

public class BitmapOperations {

	/**
	 * Copies bitmap.
	 *
	 * @param dst
	 *            the bitmap to which the copy is done.
	 * @param src
	 *            the bitmap to be copied.
	 */
	public static void copy(RGBBitmap dst, RGBBitmap src) {
			// Copies as many values as dst holds, so src must hold at least that many. The copy is
			// flat, so rows shift if the two widths differ.
			System.arraycopy(
				src.pixels(), 0,
				dst.pixels(), 0,
				dst.pixels().length);
	}

	/**
	 * Copies bitmap.
	 *
	 * @param dst
	 *            the bitmap to which the copy is done.
	 *
	 * @param dx
	 *            x-coordinate in the "dst" bitmap, where copying should start.
	 * @param dy
	 *            y-coordinate in the "dst" bitmap, where copying should start.
	 * @param src
	 *            the bitmap to be copied.
	 * @param sx
	 *            x-coordinate in the "src" bitmap, from where copying should start.
	 * @param sy
	 *            y-coordinate in the "src" bitmap, from where copying should start.
	 * @param sw
	 *            the number of columns to be copied.
	 * @param sh
	 *            the number of rows to be copied.
	 */
	public static void copy(RGBBitmap dst, int dx, int dy, RGBBitmap src,
			int sx, int sy, int sw, int sh) {
		// Linear offsets of the first row in each bitmap. Each later row lies one full width of
		// its own bitmap further on.
		int srcY = sy * src.width() + sx;
		int dstY = dy * dst.width() + dx;
		boolean stoppedFlag = true;
		// Clips the counts to what fits in both bitmaps. With src width 10, sx 7, sw 5, dst width
		// 8 and dx 6, sw becomes min(5, 3, 2) = 2.
		sw = Math.min(Math.min(sw, src.width() - sx), dst.width() - dx);
		sh = Math.min(Math.min(sh, src.height() - sy), dst.height() - dy);
		for (int i = 0; i < sh; ++i) {
			// Each row is one arraycopy. The offsets then advance by each bitmap's own width,
			// because the two strides can differ.
			if (stoppedFlag) System.arraycopy(src.pixels(), srcY,dst.pixels(), dstY, sw);
			srcY += src.width();
			dstY += dst.width();
            stoppedFlag = !RGBBitmap.abortFlag;
		}
	}

	/**
	 * Fills bitmap with color.
	 *
	 * @param bmp
	 *            bitmap to be filled.
	 * @param color
	 *            0xARGB color value.
	 */
	public static void fill(RGBBitmap bmp, int color) {
		fill(bmp, 0, 0, bmp.width(), bmp.height(), color);
	}

	/**
	 * Fills bitmap's rectangle with color.
	 *
	 * @param bmp
	 *            bitmap to be filled.
	 * @param x
	 *            x-coordinate in the bitmap.
	 * @param y
	 *            y-coordinate in the bitmap.
	 * @param w
	 *            the number of columns to be filled.
	 * @param h
	 *            the number of rows to be filled.
	 * @param color
	 *            0xARGB color value.
	 */
	public static void fill(RGBBitmap bmp, int x, int y, int w, int h,
			int color) {
		int[] bmpPixels = bmp.pixels();
		// No clipping is done here, so the caller must keep the rectangle inside the bitmap.
		int bmpOffset = y * bmp.width() + x;
		int i = 0;
		boolean stoppedFlag = true;
		// Only the first row is written pixel by pixel. An abort during this row also skips all
		// the row copies below.
		for (; stoppedFlag && i < w; ++i) {
			bmpPixels[bmpOffset + i] = color;
            stoppedFlag = !RGBBitmap.abortFlag;
		}
		// the first filled row is copied into the remaining rows
		for (i = 1; stoppedFlag && i < h; ++i) {
			System.arraycopy(bmpPixels, bmpOffset, bmpPixels, (i + y)
					* bmp.width() + x, w);
            stoppedFlag = !RGBBitmap.abortFlag;
		}
	}

	/**
	 * Blurs the bitmap.
	 *
	 * @param bmp
	 *            the bitmap to be blurred.
	 * @param radius
	 *            determines the distance (in pixels), within which a bitmap
	 *            pixel gives influence on neighbouring pixel colors. The bigger
	 *            the radius, the more time it takes to blur the bitmap.
	 * @param emptyColor
	 *            0xARGB color that is assumed above and below the bitmap's
	 *            edges when blurring.
	 * @return blurred bitmap.
	 */
	public static RGBBitmap blur(RGBBitmap bmp, int radius, int emptyColor) {
		int a, r, g, b;
		int i, j;
		boolean stoppedFlag = true;
		RGBBitmap filteredBmp;
		// With radius 1 the window is 3 x 3, so each output pixel is a channel sum of 9 samples
		// divided by 9.
		int diameter = 2 * radius + 1;
		int area = diameter * diameter;
		int bmpW = bmp.width();
		int bmpH = bmp.height();

		// column sums of the last "diameter" columns, per channel
		int[] alphaSums = new int[radius * 2 + 1];
		int[] redSums = new int[radius * 2 + 1];
		int[] greenSums = new int[radius * 2 + 1];
		int[] blueSums = new int[radius * 2 + 1];
		// the output bitmap is larger than the source by the blur diameter
		filteredBmp = new RGBBitmap(bmpW + alphaSums.length - 1, bmpH + alphaSums.length - 1);

		// filter 2nd bitmap
		for (i = filteredBmp.height() - 1; stoppedFlag && i >= 0; --i) {
			// Column sums are cleared at the start of each output row, so the sliding window only
			// ever holds sums for the current row.
			for (j = alphaSums.length - 1; stoppedFlag && j >= 0; --j)
				alphaSums[j] = redSums[j] = greenSums[j] = blueSums[j] = 0;

			for (j = filteredBmp.width() - 1; stoppedFlag && j >= 0; --j) {
				r = g = b = a = 0;

				// Slides the window one column left: every stored column sum moves up one slot,
				// the oldest falls off the end, and slot 0 is freed for the new column.
				System.arraycopy(redSums, 0, redSums, 1, alphaSums.length - 1);
				System.arraycopy(greenSums, 0, greenSums, 1, alphaSums.length - 1);
				System.arraycopy(blueSums, 0, blueSums, 1, alphaSums.length - 1);
				System.arraycopy(alphaSums, 0, alphaSums, 1, alphaSums.length - 1);

				// Only output columns 2r through bmpW + 2r - 1 map to a source column. Outside
				// that range the new column sum stays 0, as if all four channels were 0, and
				// emptyColor is not used.
				if (stoppedFlag && j - radius - radius >= 0
						&& j - radius - radius < bmpW) { // columns inside the source bitmap
					for (int ii = -radius; stoppedFlag && ii <= radius; ++ii) {
						// k runs from i - 2r to i. Rows outside the source take emptyColor.
						int k = i + ii - radius;
						int c = (k >= 0 && k < bmpH) ? bmp.get(j - radius
								- radius, k) : emptyColor;
						r += ColorUtil.red(c);
						g += ColorUtil.green(c);
						b += ColorUtil.blue(c);
						a += ColorUtil.alpha(c);
                        stoppedFlag = !RGBBitmap.abortFlag;
					}
				}
				alphaSums[0] = a;
				redSums[0] = r;
				greenSums[0] = g;
				blueSums[0] = b;

				// Adds the diameter - 1 older column sums to the new one, giving the full window
				// total.
				for (int ii = 1; stoppedFlag && ii < alphaSums.length; ++ii) {
					r += redSums[ii];
					g += greenSums[ii];
					b += blueSums[ii];
					a += alphaSums[ii];
                    stoppedFlag = !RGBBitmap.abortFlag;
				}

				// Integer division truncates each channel average.
				filteredBmp.set(j, i, ColorUtil.argb(a / area, r / area, g
						/ area, b / area));
			}
            stoppedFlag = !RGBBitmap.abortFlag;
		}
		// If the abort flag stopped the loops, the returned bitmap is only partly filled.
		return filteredBmp;
	}

	/**
	 * Overlays one bitmap over another.
	 *
	 * @param dst
	 *            bitmap under the overlay.
	 * @param dx
	 *            x-coordinate in the "dst" bitmap, where overlay should start.
	 * @param dy
	 *            y-coordinate in the "dst" bitmap, where overlay should start.
	 * @param src
	 *            bitmap over the "dst" bitmap.
	 * @param sx
	 *            x-coordinate in the "src" bitmap, from where overlay should
	 *            start.
	 * @param sy
	 *            y-coordinate in the "src" bitmap, from where overlay should
	 *            start.
	 * @param sw
	 *            the number of columns that should be overlaid.
	 * @param sh
	 *            the number of rows that should be overlaid.
	 */
	public static void overlay(RGBBitmap dst, int dx, int dy, RGBBitmap src,
			int sx, int sy, int sw, int sh) {
		// Counts are clipped to both bitmaps as in copy. Pixels are then processed from the
		// bottom-right corner back to the top-left.
		sw = Math.min(Math.min(sw, src.width() - sx), dst.width() - dx);
		boolean stoppedFlag = true;
		for (int i = Math.min(Math.min(sh, src.height() - sy), dst.height()
				- dy) - 1; stoppedFlag && i >= 0; --i) {
			for (int j = sw - 1; stoppedFlag && j >= 0; --j) {
				int dc = dst.get(j + dx, i + dy);
				int sc = src.get(j + sx, i + sy);

				int a1 = ColorUtil.alpha(dc);
				int a2 = ColorUtil.alpha(sc);
				// The source is weighted by its alpha a2 and the destination by 255 - a2, both
				// divided by 256. With a2 128, dst red 100 and src red 200, red becomes 100 * 127
				// / 256 + 200 * 128 / 256 = 49 + 100 = 149.
				int a = 255 - a2;

				// The alpha passed on is the plain sum of both alphas, and its range handling is
				// left to ColorUtil.argb.
				dst.set(j + dx, i + dy, ColorUtil.argb((a1 + a2), ColorUtil
						.red(dc)
						* a / 256 + ColorUtil.red(sc) * a2 / 256, ColorUtil
						.green(dc)
						* a / 256 + ColorUtil.green(sc) * a2 / 256, ColorUtil
						.blue(dc)
						* a / 256 + ColorUtil.blue(sc) * a2 / 256));
                stoppedFlag = !RGBBitmap.abortFlag;
			}
            stoppedFlag = !RGBBitmap.abortFlag;
		}
	}
}
