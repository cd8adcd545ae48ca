/*
 * Wipes between baseFrame and the incoming frame using a grey mask stretched to frame size. Mask
 * values below transitionFrom show baseFrame, values above transitionFrom+transitionWidth show
 * src, and values in between blend the two and tint them. baseFrame must share src's layout, since
 * both are read by index.
 */
package lt.selmera.image.filter;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.BitmapOperations;
import lt.selmera.image.MaskBitmap;
import lt.selmera.image.RGBBitmap;
import lt.selmera.util.ColorUtil;

public class MaskTransitionFilter extends AbstractFrameFilter {
	public int transitionFrom = 0, transitionWidth = 40;
	public RGBBitmap baseFrame;
	public MaskBitmap mask;
	public boolean softEdge = true;

	public void filterFrame(RGBBitmap src, RGBBitmap dst) {
		BitmapOperations.copy(dst, src);
		
		int xc, yc;
		int w = src.width();
		int h = src.height();
		int mw = mask.width();
		int mh = mask.height();

		int maskFrom = transitionFrom;
		int maskTo = transitionFrom + transitionWidth;

		float maskDelta = transitionWidth + 1;

		float maskF;
		float invMaskF;

		int maskValue;

		int srcColor;
		int dstColor;

		float y0, u0, v0, y1, u1, v1;

		boolean soft = softEdge;
		float yD = -80, uD = -80;

		for (int y = 0, i = 0; y < h; y++) {
			// Nearest-neighbour scaling: a 100-row mask on a 400-row frame gives row 62 for y =
			// 250.
			yc = y * mh / h;
			for (int x = 0; x < w; x++, i++) {
				xc = x * mw / w;
				maskValue = mask.get(xc, yc);
				if(maskValue<maskFrom) {
					dst.set(i, baseFrame.get(i));
					continue;
				}
				
				if (maskValue > maskTo)
					dst.set(i, src.get(i));
				else {
					// Across the band, maskF falls from width/(width+1) at maskFrom to 0 at
					// maskTo, moving the blend from baseFrame to src.
					maskF = (maskTo - maskValue) / maskDelta;
					invMaskF = 1 - maskF;

					dstColor = baseFrame.get(i);
					srcColor = src.get(i);

					y0 = ColorUtil.red(dstColor);
					u0 = ColorUtil.green(dstColor);
					v0 = ColorUtil.blue(dstColor);

					y1 = ColorUtil.red(srcColor);
					u1 = ColorUtil.green(srcColor);
					v1 = ColorUtil.blue(srcColor);

					y0 = maskF * y0 + invMaskF * y1;
					u0 = maskF * u0 + invMaskF * u1;
					v0 = maskF * v0 + invMaskF * v1;

					// With softEdge the tint weight peaks mid-band and is 0 at both ends; the tint
					// lowers red and green by up to 80 and pushes blue toward 255.
					if (soft)
						maskF = 1 - Math.abs(maskF-0.5f)*2;
					y0 += yD * maskF;
					u0 += uD * maskF;
					v0 += (255 - v0) * maskF;

					dst.setRGB(i, (int) y0, (int) u0, (int) v0);
				}
			}
		}
	}

}
