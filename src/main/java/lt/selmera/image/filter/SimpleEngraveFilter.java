/*
 * Turns a gray mask into an engraved relief by comparing each pixel with its upper-left neighbour
 * and tinting baseColor by half the difference.
 */
package lt.selmera.image.filter;

import java.awt.Color;

import lt.selmera.image.MaskBitmap;
import lt.selmera.image.RGBBitmap;

public class SimpleEngraveFilter {
    public Color baseColor = Color.lightGray;

    /**
     * Transforms given gray-bitmap to 'engraved relief' like graphics.
     */
    public RGBBitmap filterFrame(MaskBitmap src) {
        RGBBitmap dst = new RGBBitmap(src.width(), src.height());

        int r = baseColor.getRed();
        int g = baseColor.getGreen();
        int b = baseColor.getBlue();

        for (int y = 1; y < dst.height(); y++)
            for (int x = 1; x < dst.width(); x++) {
                int i = (src.get(x-1, y-1) - src.get(x, y)) / 2;
                // Upper-left 200 and current 100 give i 50, so the pixel gets alpha 200 and colour
                // base plus 50.
                dst.setARGB(x, y, Math.max(src.get(x-1, y-1), src.get(x, y)), r+i, g+i, b+i);
                if(WaveFilter.haltFlag != 0) return dst;
            }

        return dst;
    }
}
