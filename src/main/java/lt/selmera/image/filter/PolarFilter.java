/*
 * Wraps the source around center as a ring of inner radius radius. A destination pixel at distance
 * d samples source row height-(d-radius) and a column proportional to its angle. Other dst pixels
 * are left as they were. completeCycleAngle returns the angle span that covers the full source
 * width, plus one full turn.
 */
package lt.selmera.image.filter;

import java.awt.Point;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.RGBBitmap;

public class PolarFilter extends AbstractFrameFilter {
	public float radius = 80;
	public float startAngle = 0;
	public Point center = null;

	public float completeCycleAngle(RGBBitmap template) {
		// cr converts radians to source columns; radius 80 and height 101 give 180/π*2 ≈ 114.6
		// columns per radian.
		float cr = (radius + template.height() - 1.0f) / (float) Math.PI * 2;
		return template.width() / cr + (float) (Math.PI * 2);
	}

	public void filterFrame(RGBBitmap src, RGBBitmap dst) {
		if (center == null)
			return;
		float rx;
		float ry;
		int xValidationLimit = src.width() - 2;
		int yValidationLimit = src.height() - 2;
		float cr = (radius + src.height() - 1.0f) / (float) Math.PI * 2;
		int h = src.height();

		float a;

		// Pixels inside the square inscribed in the inner circle cannot lie in the ring and are
		// skipped early.
		int r2 = (int) (radius / StrictMath.sin(Math.PI / 4) / 2);

		float edr = radius + src.height();
		// 4/3 of PI
		float ds = startAngle - 4.1887903f;

		int x1 = dst.validateX(center.x - (int) edr);
		int y1 = dst.validateY(center.y - (int) edr);
		int x2 = dst.validateX(center.x + (int) edr + 1);
		int y2 = dst.validateY(center.y + (int) edr + 1);

		int vx = x1;
		int vy = y1;
		int vx2 = x2;
		int vy2 = y2;

		for (int y = vy; y < vy2; y++)
			for (int x = vx; x < vx2; x++) {
				int ox = x - center.x;
				int oy = y - center.y;

				if (Math.abs(ox) < r2 && Math.abs(oy) < r2)
					continue;

				float oldR = (float) Math.sqrt(ox * ox + oy *oy) - radius;

				ry = h - oldR;
				if (ry < 0 || ry > yValidationLimit)
					continue;

				float d = (float) StrictMath.atan((float) oy / ox);
				a = d + ds;

				// atan covers only -π/2..π/2, so the left half is turned by π to span the full
				// circle.
				if (ox < 0)
					a += Math.PI;

				rx = a * cr;
				
				if (rx < 0 || rx > xValidationLimit)
					continue;
				dst.set(x, y, src.get(rx, ry));
			}
	}
}
