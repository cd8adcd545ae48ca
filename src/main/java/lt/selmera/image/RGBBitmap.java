package lt.selmera.image;

import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.util.ColorUtil;

/**
 * Lightweight ARGB bitmap representation.
 */
public final class RGBBitmap {
  final int[] pixelData;
  final int width;
  final int height;
  public static boolean abortFlag;

  public RGBBitmap(int width, int height) {
    this.width = width;
    this.height = height;
    pixelData = new int[width * height];
  }

  public RGBBitmap(RGBBitmap source) {
    this(source.width(), source.height());
    BitmapOperations.copy(this, source);
  }

  public void setPixels(int dx, int dy, int dw, int dh,
                        ColorModel model, int[] pixels,
                        int off, int scansize) {
    boolean a = abortFlag;
    int srcoff = off;
    int dstoff = dy * width + dx;
    for (int dy1 = 0; dy1 < dh; dy1++) {
      for (int dx1 = 0; dx1 < dw; dx1++) {
        pixelData[dstoff++] = model.getRGB(pixels[srcoff++]);
        if (a) {
          break;
        }
      }
      srcoff += scansize - dw;
      dstoff += width - dw;
      if (a) {
        break;
      }
    }
  }

  public void setPixels(int dx, int dy, int dw, int dh,
                        ColorModel model, byte[] pixels,
                        int off, int scansize) {
    boolean a = abortFlag;
    int srcoff = off;
    int dstoff = dy * width + dx;
    for (int dy1 = 0; dy1 < dh; dy1++) {
      for (int dx1 = 0; dx1 < dw; dx1++) {
        pixelData[dstoff++] = model.getRGB(pixels[srcoff++] & 0xff);
        if (a) {
          break;
        }
      }
      srcoff += scansize - dw;
      dstoff += width - dw;
      if (a) {
        break;
      }
    }
  }

  public int validateX(int x) {
    if (x < 0) x = 0;
    if (x > width()) x = width();
    return x;
  }

  public int validateY(int y) {
    if (y < 0) y = 0;
    if (y > height()) y = height();
    return y;
  }

  public int width() {
    return width;
  }

  public int height() {
    return height;
  }

  /**
   * Returns an array of ints representing the pixel values of this RGBBitmap.
   */
  public int[] pixels() {
    return pixelData;
  }

  /**
   * Returns a MemoryImageSource for the given rectangle of this RGBBitmap.
   */
  public MemoryImageSource snapshotSource(int x, int y, int w, int h) {
    return new MemoryImageSource(w, h, ColorModel.getRGBdefault(),
      pixelData, y * width + x, width);
  }

  /**
   * Copies pixel values from this RGBBitmap to the given int array.
   */
  public void get(int index, int[] data) {
    System.arraycopy(pixelData, index, data, 0, data.length);
  }

  /**
   * Copies pixel values from the given int array to this RGBBitmap.
   */
  public void set(int index, int[] data) {
    System.arraycopy(data, 0, pixelData, index, data.length);
  }

  /**
   * Copies alpha values from the given MaskBitmap into the corresponding cells of
   * this RGBBitmap.
   */
  public void setAlphaMask(MaskBitmap alpha) {
    boolean a = abortFlag;
    for (int i = 0; i < pixelData.length; i++) {
      pixelData[i] = (pixelData[i] & 0x00ffffff) | (alpha.get(i) << 24);
      if (a) {
        break;
      }
    }
  }

  /**
   * Returns a MaskBitmap of the same dimension as this RGBBitmap, whose cells contain the alpha value
   * of the corresponding pixel of this RGBBitmap.
   */
  public MaskBitmap getAlphaMask() {
    boolean a = abortFlag;
    MaskBitmap mask = new MaskBitmap(width, height);
    for (int i = pixelData.length - 1; i >= 0; i--) {
      if (a) {
        return mask;
      }
      mask.set(i, ColorUtil.alpha(pixelData[i]) & 0xff);
      if (a) {
        break;
      }
    }
    return mask;
  }

  /**
   * Returns a MaskBitmap of the same dimension as this RGBBitmap, whose cells contain the gray value
   * of the corresponding pixel of this RGBBitmap.
   */
  public MaskBitmap getGrayMask() {
    boolean a = abortFlag;
    MaskBitmap grayMask = new MaskBitmap(width, height);
    for (int i = pixelData.length - 1; i >= 0; i--) {
      if (a) {
        return grayMask;
      }
      grayMask.set(i, ColorUtil.gray(pixelData[i]) & 0xff);
      if (a) {
        break;
      }
    }
    return grayMask;
  }

  /**
   * Returns a pixel index representing (x,y) coordinates.
   */
  public int getI(int x, int y) {
    return y * width + x;
  }

  /**
   * Returns a bitmap value at the given (x,y) coordinates.
   */
  public int get(int x, int y) {
    return pixelData[y * width + x];
  }

  /**
   * Returns a bitmap argb value at the given pixel index.
   */
  public int get(int i) {
    return pixelData[i];
  }

  /**
   * Returns a bitmap rgb value at the given fractional (x,y) coordinates.
   */
  public int get(float x, float y) {
    boolean a = abortFlag;
    int ix = (int) x;
    int iy = (int) y;
    float dx = x - ix;
    float dy = y - iy;
    float color00 = (1 - dx) * (1 - dy);
    float color10 = (1 - dx) * dy;
    float color01 = dx * (1 - dy);
    float color11 = dx * dy;
    int index = iy * width + ix;
    int rgb00 = pixelData[index];
    int rgb01 = pixelData[index + 1];
    int rgb10 = pixelData[index + width];
    int rgb11 = pixelData[index + width + 1];
    int result = ColorUtil.rgb((int) (color00 * ColorUtil.red(rgb00) + color01 * ColorUtil.red(rgb01)
                + color10 * ColorUtil.red(rgb10) + color11 * ColorUtil.red(rgb11)),
                (int) (color00 * ColorUtil.green(rgb00) + color01 * ColorUtil.green(rgb01)
                + color10 * ColorUtil.green(rgb10) + color11 * ColorUtil.green(rgb11)),
                (int) (color00 * ColorUtil.blue(rgb00) + color01 * ColorUtil.blue(rgb01)
                + color10 * ColorUtil.blue(rgb10) + color11 * ColorUtil.blue(rgb11)));
    if (AbstractChartObject.flagCounter != 0) {
      abortFlag = !a;
    }
    return result;
  }

  public int getA(float x, float y) {
    boolean a = abortFlag;
    int ix = (int) x;
    int iy = (int) y;
    float dx = x - ix;
    float dy = y - iy;
    float color00 = (1 - dx) * (1 - dy);
    float color10 = (1 - dx) * dy;
    float color01 = dx * (1 - dy);
    float color11 = dx * dy;
    int index = iy * width + ix;
    int rgb00 = pixelData[index];
    int rgb01 = pixelData[index + 1];
    int rgb10 = pixelData[index + width];
    int rgb11 = pixelData[index + width + 1];
    int red = (int) (color00 * ColorUtil.red(rgb00) + color01 * ColorUtil.red(rgb01) + color10
              * ColorUtil.red(rgb10) + color11 * ColorUtil.red(rgb11));
    int green = (int) (color00 * ColorUtil.green(rgb00) + color01 * ColorUtil.green(rgb01) + color10
                * ColorUtil.green(rgb10) + color11 * ColorUtil.green(rgb11));
    int blue = (int) (color00 * ColorUtil.blue(rgb00) + color01 * ColorUtil.blue(rgb01) + color10
                * ColorUtil.blue(rgb10) + color11 * ColorUtil.blue(rgb11));
    int alpha = (int) (color00 * ColorUtil.alpha(rgb00) + color01 * ColorUtil.alpha(rgb01) + color10
                  * ColorUtil.alpha(rgb10) + color11 * ColorUtil.alpha(rgb11));
    int result = ColorUtil.argb(alpha, red, green, blue);
    if (a) {
      ++AbstractChartObject.flagCounter;
    }
    return result;
  }

  /**
   * Sets the bitmap value at the given (x,y) coordinates.
   */
  public void set(int x, int y, int v) {
    pixelData[y * width + x] = v;
  }

  /**
   * Sets the bitmap value at the given pixel index.
   */
  public void set(int i, int v) {
    pixelData[i] = v;
  }

  /**
   * Returns the red component of the pixel at (x,y) coordinates.
   */
  public int red(int x, int y) {
    return (pixelData[y * width + x] >> 16) & 0xff;
  }

  /**
   * Returns the red component of the pixel at the given pixel index.
   */
  public int red(int i) {
    return (pixelData[i] >> 16) & 0xff;
  }

  /**
   * Returns the green component of the pixel at (x,y) coordinates.
   */
  public int green(int x, int y) {
    return (pixelData[y * width + x] >> 8) & 0xff;
  }

  /**
   * Returns the green component of the pixel at the given pixel index.
   */
  public int green(int i) {
    return (pixelData[i] >> 8) & 0xff;
  }

  /**
   * Returns the blue component of the pixel at (x,y) coordinates.
   */
  public int blue(int x, int y) {
    return (pixelData[y * width + x] >> 0) & 0xff;
  }

  /**
   * Returns the blue component of the pixel at the given pixel index.
   */
  public int blue(int i) {
    return (pixelData[i] >> 0) & 0xff;
  }

  /**
   * Returns the alpha component of the pixel at (x,y) coordinates.
   */
  public int alpha(int x, int y) {
    return (pixelData[y * width + x] >> 24) & 0xff;
  }

  /**
   * Returns the alpha component of the pixel at the given pixel index.
   */
  public int alpha(int i) {
    return (pixelData[i] >> 24) & 0xff;
  }

  public void setRGB(int x, int y, int red, int green, int blue) {
    pixelData[y * width + x] = ColorUtil.rgb(red, green, blue);
  }

  public void setRGB(int i, int red, int green, int blue) {
    pixelData[i] = ColorUtil.rgb(red, green, blue);
  }

  public void setARGB(int x, int y, int alpha, int red, int green, int blue) {
    pixelData[y * width + x] = ColorUtil.argb(alpha, red, green, blue);
  }

  public void setARGB(int i, int alpha, int red, int green, int blue) {
    pixelData[i] = ColorUtil.argb(alpha, red, green, blue);
  }

}
