package lt.selmera.image.filter;

import java.awt.Point;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.RGBBitmap;

/**
 * Changes linear size of the image according to transformation matrix.
 * Rotation is also applied. Translation is also available.
 */
public class TransformFilter extends AbstractFrameFilter {

    /**
     * <p>The rotation angle of the image.</p>
     */
    public float rotationAngle = 0;

    /**
     * <p>Scaling factor in horizontal direction.</p>
     */
    public float scaleX = 1;

    /**
     * <p>Scaling factor in vertical direction.</p>
     */
    public float scaleY = 1;

    /**
     * <p>The relative center of transformation.</p>
     */
    public Point center = null;

    /**
     * <p>The horizontal shift in points.</p>
     */
    public float shiftX = 0;

    /**
     * <p>The vertical shift in points.</p>
     */
    public float shiftY = 0;

    public void filterFrame(RGBBitmap src, RGBBitmap dst) {
        if (center == null) return;

        float sin = (float) java.lang.StrictMath.sin(rotationAngle);
        float cos = (float) java.lang.StrictMath.cos(rotationAngle);

        float m00 = cos / scaleX;
        float m01 = sin / scaleY;
        float m10 = cos / scaleY;
        float m11 = sin / scaleX;

        int wMax = src.width() - 2;
        int hMax = src.height() - 2;

        for (int y = 0; y < dst.height(); y++)
            for (int x = 0; x < dst.width(); x++) {
                float dx = x - shiftX - center.x;
                float dy = y - shiftY - center.y;

                float xx = m00 * dx + (m01 * dy) + center.x;
                float yy = m10 * dy - (m11 * dx) + center.y;

                if(WaveFilter.haltFlag != 0) return;

                if (xx < 0 || xx > wMax || yy < 0 || yy > hMax)
                    dst.setARGB(x, y, 0, 0, 0, 0);
                else
                    dst.set(x, y, src.getA(xx, yy));
            }
    }
}
