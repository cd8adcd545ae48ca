/*
 * Lights a frame through a height mask. initialize turns the bumpmap heights into per-pixel slope
 * vectors once. filterFrame then adds each slope to the pixel's scaled offset from center and uses
 * the result to pick a colorMap row that darkens or lightens the source colour. bumpmap must be
 * set before initialize; pixels outside the square around center stay black.
 */
package lt.selmera.image.filter;

import java.awt.Point;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.BitmapOperations;
import lt.selmera.image.MaskBitmap;
import lt.selmera.image.RGBBitmap;
import lt.selmera.image.VectorMap;
import lt.selmera.util.ColorUtil;

public class BumpmapFilter extends AbstractFrameFilter {
	public Point center = null;
	public float externalRadius = 70;

	public float bumpHeight = 1.0f;
	private VectorMap gradientVectors;

	public MaskBitmap bumpmap;

	/**
	 * Rows below 128 scale a channel toward black (row 64 maps 200 to 100); higher rows blend
	 * toward white (row 192 maps 100 to 155*64/128+100 = 177).
	 */
	public static int[][] colorMap = new int[256][256];
	static {
		for (int x = 0; x < 256; x++)
			for (int ci = 0; ci < 128; ci++)
				colorMap[ci][x] = x * ci / 127;
		for (int x = 0; x < 256; x++)
			for (int ci = 128; ci < 256; ci++) {
				colorMap[ci][x] = (255 - x) * (ci - 128) / 128 + x;
			}
	}

	@Override
	public RGBBitmap initialize(RGBBitmap template) {
		gradientVectors = new VectorMap(template.width(), template.height());

		// Border pixels are skipped because each slope is a central difference that needs both
		// neighbours.
		for (int y = 1; y < template.height() - 1; y++) {
			for (int x = 1; x < template.width() - 1; x++) {
				gradientVectors.set(x, y, (float) ((bumpmap.get(x + 1, y) - bumpmap.get(x - 1, y)) / 255.0 * bumpHeight),
						(float)((bumpmap.get(x, y + 1) - bumpmap.get(x, y - 1)) / 255.0 * bumpHeight));
			}
		}
		
		return super.initialize(template);
	}

	public void filterFrame(RGBBitmap src, RGBBitmap dst) {
		BitmapOperations.fill(dst, 0xFF000000);
		if (center == null)
			return;

		int x1 = dst.validateX(center.x - (int) externalRadius);
		int y1 = dst.validateY(center.y - (int) externalRadius);
		int x2 = dst.validateX(center.x + (int) externalRadius + 1);
		int y2 = dst.validateY(center.y + (int) externalRadius + 1);

		float localRadius = externalRadius;
		for (int y = y1; y < y2; y++) {
			// One running index i addresses src, dst and gradientVectors, so all three must share
			// the template's size and row layout.
			int i = src.getI(x1, y);
			for (int x = x1; x < x2; x++, i++) {
				float ix = x - center.x;
				float iy = y - center.y;

				float nix = gradientVectors.getX(i) - ix / localRadius;
				float niy = gradientVectors.getY(i) - iy / localRadius;

				float renx = nix;
				float reny = niy;

				// Clamping rl at 0 keeps ci within 0..255; on flat ground at center rl is 1,
				// giving row 255, close to white.
				float rl = 1 - (float) Math.sqrt(renx * renx + reny * reny);
				if (rl < 0)
					rl = 0;

				int c = src.get(i);
				int ci = (int) (rl * 255);
				dst.setRGB(i, colorMap[ci][ColorUtil.red(c)],
						colorMap[ci][ColorUtil.green(c)], colorMap[ci][ColorUtil.blue(c)]);
			}
		}
	}

}
