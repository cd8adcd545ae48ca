/*
 * Draws a circular ripple around center. Each pixel in the ring between the two radii reads from a
 * radially displaced source point whose shift is a sine of distance minus phase. The pixel is then
 * scaled by a brightness factor set by its direction and the wave height. The two calculate
 * methods give the ring the wave has reached for the current phase and frequency.
 */
package lt.selmera.image.filter;

import java.awt.Point;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.BitmapOperations;
import lt.selmera.image.RGBBitmap;
import lt.selmera.util.ColorUtil;

public class DripFilter extends AbstractFrameFilter {
	public Point center = null;
	public float phase = 0;
	public float frequency = 15;	
	public float height = 10;

	public float internalRadius = 0;
	public float externalRadius = 100;

	public float lighting = 2.5f;	
	
	/**
	 * Stays 0 until phase passes 2π; for example phase 10π and frequency 15 give (10π-2π)/15 ≈
	 * 1.68.
	 */
	public float calculateWaveInternalRadius() {
		float l = frequency;
		float p = phase;
		float p2 = (float) (Math.PI*2);
		if(p<p2)
			return 0;
		return (p-p2)/l;
	}
	
	public float calculateWaveExternalRadius() {
		float l = frequency;
		float p = phase;
		return p/l;
	}
	
	public void filterFrame(RGBBitmap src, RGBBitmap dst) {
		BitmapOperations.copy(dst, src);
		if (internalRadius > externalRadius || center == null)
			return;		

		int x1 = dst.validateX(center.x - (int) externalRadius);
		int y1 = dst.validateY(center.y - (int) externalRadius);
		int x2 = dst.validateX(center.x + (int) externalRadius + 1);
		int y2 = dst.validateY(center.y + (int) externalRadius + 1);

		float l = frequency;
		// r2 is half the side of the square inscribed in the internal circle, so pixels in that
		// square are skipped without a square root.
		int r2 = (int) (internalRadius / StrictMath.sin(Math.PI / 4) / 2);

		float ratio = (externalRadius+internalRadius)/externalRadius;
		float ratio2 = ratio-internalRadius;
		
		int xValidationLimit = src.width() - 2;
		int yValidationLimit = src.height() - 2;
		
		for(int y=y1; y<y2; y++)
			for(int x=x1; x<x2; x++) {
				int dx = x-center.x;
				int dy = y-center.y;

				if(Math.abs(dx)<r2 && Math.abs(dy)<r2)
					continue;
				
				float dl = (float) Math.sqrt(dx*dx+dy*dy);
				
				if(dl<internalRadius || dl> externalRadius)
					continue;
				
				
				float f = 1;
				// Raising dl to 1 keeps the later divisions by dl finite at center.
				if(dl<1)
					dl=1f;
				
				// r2_z fades the wave linearly to zero at externalRadius; below ratio, f also
				// carries a ramp based on dl-internalRadius.
				float r2_z = (externalRadius-dl)/externalRadius;
				if(dl<ratio)
					f*=(dl-internalRadius)/(ratio2);
					
				f*=r2_z;
				
				float sx, sy;
				float ez = f*(float)(StrictMath.sin(l*dl-phase));
				float r3 = (dl+height*ez);
				float illump = 1+(-dx-dy)/dl*ez*f/lighting;

				sx = (dx*r3)/dl+center.x;
				sy = (dy*r3)/dl+center.y;

				if (sx < 0)
					sx = 0;
				if (sx > xValidationLimit)
					sx = xValidationLimit;
				if (sy < 0)
					sy = 0;
				if (sy > yValidationLimit)
					sy = yValidationLimit;

				int c = src.get(sx, sy);
				dst.setRGB(x, y, (int)(ColorUtil.red(c)*illump), (int)(ColorUtil.green(c)*illump), (int)(ColorUtil.blue(c)*illump));
				
			}
	}
}
