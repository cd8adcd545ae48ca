package lt.selmera.image;

/**
 * A one byte per pixel bitmap.
 */
public final class MaskBitmap {
  byte[] pixelData;
  int width;
  int height;

  /**
   * Constructs a MaskBitmap of the given width and height.
   */
  public MaskBitmap(int width, int height) {
    this.width = width;
    this.height = height;
    pixelData = new byte[width * height];
  }

  /**
   * Constructs a MaskBitmap of the same dimensions as the given MaskBitmap and copies
   * data from it.
   */
  public MaskBitmap(MaskBitmap maskBitmap) {
    this(maskBitmap.width(), maskBitmap.height());
    MaskOperations.copy(this, maskBitmap);
  }

  /**
   * Returns width of this MaskBitmap.
   */
  public int width() {
    return width;
  }

  /**
   * Returns height of this MaskBitmap.
   */
  public int height() {
    return height;
  }

  /**
   * Returns an array of bytes representing the pixel values of this MaskBitmap.
   */
  public byte[] pixels() {
    return pixelData;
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
    return pixelData[y * width + x] & 0xff;
  }

  /**
   * Returns a bitmap value at the given pixel index.
   */
  public int get(int i) {
    return pixelData[i] & 0xff;
  }

  /**
   * Sets the bitmap value at the given (x,y) coordinates.
   */
  public void set(int x, int y, int v) {
    if (v > 0xff) {
      v = 0xff;
    }
    if (v < 0) {
      v = 0;
    }
    pixelData[y * width + x] = (byte) v;
  }

  /**
   * Sets the bitmap value at the given pixel index.
   */
  public void set(int i, int v) {
    if (v > 0xff) {
      v = 0xff;
    }
    if (v < 0) {
      v = 0;
    }
    pixelData[i] = (byte) v;
  }

}
