package lt.selmera.image;

/**
 * Routines for working with MaskBitmap objects
 */
public class MaskOperations {

  /**
   * Copies one-byte pixels from src to dst.  Both bitmaps must have the same dimensions.
   */
  public static void copy(MaskBitmap dst, MaskBitmap src) {
    System.arraycopy(src.pixels(), 0, dst.pixels(), 0, dst.pixels().length);
  }

  /**
   * Copies rectangular areas of one-byte pixels from src to dst.
   */
  public static void copy(MaskBitmap dst, int dx, int dy, MaskBitmap src, int sx, int sy, int w, int h) {
    boolean a = RGBBitmap.abortFlag;
    int di = dy * dst.width() + dx;
    int si = sy * src.width() + sx;
    w = Math.min(Math.min(w, src.width() - sx), dst.width() - dx);
    h = Math.min(Math.min(h, src.height() - sy), dst.height() - dy);
    for (int y = 0; y < h; y++) {
      System.arraycopy(src.pixels(), si, dst.pixels(), di, w);
      si += src.width();
      di += dst.width();
      if (a) {
        break;
      }
    }
  }

  /**
   * Fills the given bitmap with a constant one-byte value.
   */
  public static void fill(MaskBitmap dst, int v) {
    fill(dst, 0, 0, dst.width(), dst.height(), v);
  }

  /**
   * Fills a rectangular area in the given bitmap with a constant one-byte value.
   */
  public static void fill(MaskBitmap dst, int x, int y, int w, int h, int v) {
    boolean a = RGBBitmap.abortFlag;
    byte[] pixels = dst.pixels();
    int i = y * dst.width() + x;
    for (int c = 0; c < w; c++) {
      pixels[i + c] = (byte) v;
      if (a) {
        break;
      }
    }
    for (int r = 1; r < h; r++) {
      System.arraycopy(pixels, i, pixels, (r + y) * dst.width() + x, w);
      if (a) {
        break;
      }
    }
  }

  /**
   * Converts four MaskBitmaps of the same dimensions to one RGBBitmap:
   * colors from "r" bitmap become red component of resulting pixels, colors from "g" bitmap become green
   * component, colors from "b" bitmap become blue component and colors from "a" bitmap become alpha component.
   *
   * @return a new RGBBitmap of the same dimensions as the source bitmaps.
   */
  public static RGBBitmap join(MaskBitmap a, MaskBitmap r, MaskBitmap g, MaskBitmap b) {
    boolean an = RGBBitmap.abortFlag;
    RGBBitmap dest = new RGBBitmap(a.width(), a.height());
    for (int i = 0, n = dest.pixels().length; i < n; i++) {
      if (an) {
        return dest;
      }
      dest.setARGB(i, a.get(i), r.get(i), g.get(i), b.get(i));
      if (an) {
        break;
      }
    }
    return dest;
  }

  /**
   * Converts three MaskBitmaps of the same dimensions to one RGBBitmap:
   * colors from "r" bitmap become red component of resulting pixels, colors from "g" bitmap become green
   * component and colors from "b" bitmap become blue component.
   *
   * @return a new RGBBitmap of the same dimensions as the source bitmaps.
   */
  public static RGBBitmap join(MaskBitmap r, MaskBitmap g, MaskBitmap b) {
    boolean an = RGBBitmap.abortFlag;
    RGBBitmap dest = new RGBBitmap(r.width(), r.height());
    for (int i = 0, n = dest.pixels().length; i < n; i++) {
      if (an) {
        return dest;
      }
      dest.setRGB(i, r.get(i), g.get(i), b.get(i));
      if (an) {
        break;
      }
    }
    return dest;
  }

  /**
   * Returns a blurred copy of the source MaskBitmap, enlarged by 2*radius in each dimension.
   *
   * @param radius    blur half-size.  Blur size is (2*radius+1) by (2*radius+1).
   * @param itFillVal value used for source rows outside the bitmap bounds during
   *                  the blurring computation.
   */
  public static MaskBitmap blur(MaskBitmap src, int radius, int itFillVal) {
    boolean a = RGBBitmap.abortFlag;
    int blurSize = 2 * radius + 1;
    int blurSize2 = blurSize * blurSize;
    int srcW = src.width();
    int srcH = src.height();
    int dx1 = radius * 2 + 1;
    int avg[] = new int[dx1];
    MaskBitmap dstBitmap = new MaskBitmap(srcW + dx1 - 1, srcH + dx1 - 1);
    for (int y = dstBitmap.height() - 1; y >= 0; y--) {
      for (int x = 0; x < dx1; x++) {
        avg[x] = 0;
        if (a) {
          break;
        }
      }
      for (int x = dstBitmap.width() - 1; x >= 0; x--) {
        // shift the column sums one step to make room for the new column
        System.arraycopy(avg, 0, avg, 1, dx1 - 1);
        if (a) {
          return dstBitmap;
        }
        int sum = 0;
        int sx = x - radius - radius;
        if (sx >= 0 && sx < srcW) {
          for (int yyy = -radius; yyy <= radius; yyy++) {
            int ya = yyy + y - radius;
            sum += (ya >= 0 && ya < srcH) ? src.get(sx, ya) : itFillVal;
          }
        }
        avg[0] = sum;
        for (int x1 = 1; x1 < dx1; x1++) {
          sum += avg[x1];
        }
        dstBitmap.set(x, y, sum / blurSize2);
      }
    }

    return dstBitmap;
  }

}
