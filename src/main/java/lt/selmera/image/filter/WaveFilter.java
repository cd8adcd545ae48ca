package lt.selmera.image.filter;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.BitmapOperations;
import lt.selmera.image.RGBBitmap;

/**
 * <p>Waves the image along its vertical axis.
 */
public class WaveFilter extends AbstractFrameFilter {
    // Non-zero makes the filters stop early.
    public static int haltFlag = 0;

    /**
     * <p>The entry parameter controlling the shape of schedule.</p>
     */
    public float phase = 0;

    public float frequency = 15;

    /**
     * <p>A relative height of Y-wave.</p>
     */
    public float height = 10;

    /**
     * <p>A relative Y-coordinate of part of the frame to be transformed first.</p>
     */
    public int yStart = 0;

    /**
     * <p>A relative Y-coordinate of part of the frame to be transformed last.</p>
     */
    public int yStop = 0;

    public float lighting = 8;

    /**
     * Propagates given image into animated wave.
     */
    public void filterFrame(RGBBitmap img, RGBBitmap workspace) {
        BitmapOperations.copy(workspace, img);

        // do nothing if we are out of specified schedule
        if (yStart >= yStop) return;

        float k = frequency;

        // precalculate some values
        float dx = yStop - yStart;

        // do one stripe at time along y axis of image
        System.arraycopy(img.pixels(), yStart * img.width(), workspace.pixels(), yStart * img.width(), (yStop - yStart) * img.width());
        for (int y = yStart; y < yStop; y++) {
            float a = (y - yStart) / dx * (float) StrictMath.sin(k * (y - yStart) - phase);

            float yy = y + height * a;
            if(haltFlag != 0) return;

            if (yy > img.height() - 2) yy = img.height() - 2;

            System.arraycopy(img.pixels(), (int) yy * img.width(), workspace.pixels(), y * img.width(), img.width());

            if(haltFlag != 0) break;
        }

        System.arraycopy(img.pixels(), yStop * img.width(), workspace.pixels(), yStop * img.width(),
                (img.height() - yStop) * img.width());
    }

}
