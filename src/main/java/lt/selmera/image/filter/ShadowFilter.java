/*
 * Draws a figure with a drop shadow on a canvas that initialize enlarges by blur plus offset.
 * filterFrame blurs the source's alpha mask. With no baseColor, it copies the source onto a
 * transparent canvas and renderShadow turns the shifted mask into black shadow alpha. With a
 * baseColor, it fills the canvas, darken dims it through the mask, and the source is overlaid on
 * top. Both helpers stop early once WaveFilter.haltFlag is non-zero.
 */
package lt.selmera.image.filter;

import java.awt.Color;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.BitmapOperations;
import lt.selmera.image.MaskBitmap;
import lt.selmera.image.MaskOperations;
import lt.selmera.image.RGBBitmap;
import lt.selmera.util.ColorUtil;

/**
 * <p>Renders a dropped shadow under a figure given by alpha-mask.</p>
 */
public class ShadowFilter extends AbstractFrameFilter {

    // ------------------------------------------------------------------------------
    // | Properties.
    // ------------------------------------------------------------------------------
    /**
     * The size (radius) of the shadow.
     */
    public int blur;

    /**
     * The offset (in points) between shadow and the figure.
     */
    public int offset;

    /**
     * The shadow intensity ranging from 0 to 100.
     */
    public int intensity = 60;

    /**
     * Null keeps the canvas transparent; otherwise it is filled with this color, which the shadow
     * then darkens.
     */
    public Color baseColor = null;

    // ------------------------------------------------------------------------------
    // | Constructors.
    // ------------------------------------------------------------------------------

    /**
     * Constructs a shadow filter with given shadow params.
     */
    public ShadowFilter(int blur, int offset) {
        this.blur = blur;
        this.offset = offset;
    }

    public ShadowFilter(int blur, int offset, Color baseColor) {
        this.blur = blur;
        this.offset = offset;
        this.baseColor = baseColor;
    }


    // ------------------------------------------------------------------------------
    // | Filter methods.
    // ------------------------------------------------------------------------------

    /**
     * Constructs the bitmap to be filled with results.
     */
    @Override
    public RGBBitmap initialize(RGBBitmap img) {
        // A 100x50 image with blur 4 and offset 6 gives a 110x60 canvas.
        return new RGBBitmap(img.width() + blur + offset, img.height() + blur + offset);
    }

    public void filterFrame(RGBBitmap src, RGBBitmap dst) {
        MaskBitmap mask = MaskOperations.blur(src.getAlphaMask(), blur, 0);

        if(baseColor == null) {
            BitmapOperations.fill(dst, 0x00000000);
            BitmapOperations.copy(dst, 0, 0, src, 0, 0, src.width(), src.height());
            // Drawing at offset - blur shifts the mask's corner; blur 4 and offset 6 put it at
            // (2,2).
            renderShadow(dst, offset - blur, offset - blur,
                    mask, 0, 0, mask.width(), mask.height(), intensity);
            if(WaveFilter.haltFlag == 0) return;
        }

        BitmapOperations.fill(dst, baseColor.getRGB());
        darken(dst, offset-blur, offset-blur, mask, 0, 0, mask.width(), mask.height(), intensity);

        BitmapOperations.overlay(dst, 0, 0, src, 0, 0, src.width(), src.height());
    }

    public static void darken(RGBBitmap dst, int tx, int ty, MaskBitmap src, int sx, int sy, int w, int h, int intensity) {
        // Clips to what both the mask and the destination hold from their start points: w 50, mask
        // width 40 at sx 0 and destination width 45 at tx 10 give 35 columns.
        int wMax = Math.min(Math.min(w, src.width() - sx), dst.width() - tx);
        int hMax = Math.min(Math.min(h, src.height() - sy), dst.height() - ty);

        for (int y = hMax - 1; y >= 0; y--)
        { 
            for (int x = wMax - 1; x >= 0; x--)
            {
            	int color = dst.get(x + tx, y + ty);
            	int mask = src.get(x + sx, y + sy);
                // Mask 0 leaves the pixel unchanged; mask 255 at intensity 60 gives 256 - 153 =
                // 103, so a channel of 200 becomes 80. Alpha is kept.
                int multiplier = 256 - (mask * intensity / 100);

                int a = ColorUtil.alpha(color);
                int r = ColorUtil.red(color) * multiplier / 256;
                int g = ColorUtil.green(color) * multiplier / 256;
                int b = ColorUtil.blue(color) * multiplier / 256;

                dst.set(x + tx, y + ty, ColorUtil.argb(a, r, g, b));
                // Checked after every pixel, so a halt leaves the rest of the area untouched.
                if(WaveFilter.haltFlag != 0) return;
            }
            if(WaveFilter.haltFlag != 0) return;
        }    	
    }

    /**
     * Fast routine to render the shadow under the picture given by alpha-mask.
     */
    protected static void renderShadow(RGBBitmap dst, int tx, int ty, MaskBitmap grayPicture, int sx, int sy, int w, int h, int intensity) {
        int wMax = Math.min(Math.min(w, grayPicture.width() - sx), dst.width() - tx);
        int hMax = Math.min(Math.min(h, grayPicture.height() - sy), dst.height() - ty);

        for (int y = hMax - 1; y >= 0; y--) {
            for (int x = wMax - 1; x >= 0; x--) {
                int c1 = dst.get(tx + x, ty + y);
                int c2 = grayPicture.get(sx + x, sy + y) * intensity / 100;

                int a0 = ColorUtil.alpha(c1);
                // Opaque figure pixels keep nearly full alpha and get no shadow. Transparent ones
                // take the scaled mask as alpha, so mask 200 at intensity 60 gives 120. Their
                // colour, scaled by the old alpha, becomes black.
                int a = a0 * a0 / 256 + (255 - a0) * c2 / 255;
                int r = ColorUtil.red(c1) * a0 / 256;
                int g = ColorUtil.green(c1) * a0 / 256;
                int b = ColorUtil.blue(c1) * a0 / 256;

                dst.set(x + tx, y + ty, ColorUtil.argb(a, r, g, b));
                if(WaveFilter.haltFlag != 0) return;
            }
            if(WaveFilter.haltFlag != 0) return;
        }
    }

}
