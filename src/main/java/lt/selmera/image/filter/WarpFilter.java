/*
 * Swirls the image. After the source is copied, each pixel within externalRadius of center is
 * replaced by the source pixel found by rotating its offset by an angle that shrinks to zero at
 * the rim.
 */
package lt.selmera.image.filter;

import java.awt.Point;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.BitmapOperations;
import lt.selmera.image.RGBBitmap;

public class WarpFilter extends AbstractFrameFilter {

    public Point center = null;
    public float height = 10.0f;
    public float externalRadius = 100.0f;
    public float angle = 0f;

    /**
     * Rotates pixels around the center by an angle that fades out towards externalRadius.
     */
    public void filterFrame(RGBBitmap src, RGBBitmap dst) {
        BitmapOperations.copy(dst, src);

        // Without a center the result is a plain copy.
        if (center == null) return;

        // Limits work to the bounding square of the circle.
        int x0 = dst.validateX(center.x - (int) externalRadius);
        int y0 = dst.validateY(center.y - (int) externalRadius);
        int x1 = dst.validateX(center.x + (int) externalRadius + 1);
        int y1 = dst.validateY(center.y + (int) externalRadius + 1);

        int wMax = src.width() - 2;
        int hMax = src.height() - 2;

        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++) {
                int dx = x - center.x;
                int dy = y - center.y;

                float d = (float) Math.sqrt(dx * dx + dy * dy);
                if (WaveFilter.haltFlag != 0) return;
                if (d > externalRadius) continue;

                // The angle fades linearly: the full angle at d 0, half of it at d 50 with radius
                // 100, and none at the rim.
                float a = angle * (externalRadius - d) / externalRadius;
                float sin = (float) StrictMath.sin(a);
                float cos = (float) StrictMath.cos(a);

                float originX = dx * cos + dy * sin + center.x;
                float originY = dy * cos - dx * sin + center.y;

                // make sure we are not out of range!
                if (originX < 0) originX = 0;
                // The clamp keeps the sampling point within 0 to width - 2 and 0 to height - 2.
                if (originX > wMax) originX = wMax;
                if (originY < 0) originY = 0;
                if (originY > hMax) originY = hMax;

                dst.set(x, y, src.get(originX, originY));
            }
    }

}
