package lt.selmera.image;

/**
 * Bitmap of two-component vectors.  The vector coordinates (x,y) are represented
 * as float offsets of the mapped pixel.
 */
public final class VectorMap {
  float[] xOffsets;
  float[] yOffsets;
  int width;
  int height;

  /**
   * Constructs a VectorMap of the given width and height.
   */
  public VectorMap(int width, int height) {
    this.width = width;
    this.height = height;
    xOffsets = new float[width * height];
    yOffsets = new float[width * height];
  }

  /**
   * Constructs a VectorMap of the same dimensions as the given VectorMap and
   * copies data from it.
   */
  public VectorMap(VectorMap vectorMap) {
    this(vectorMap.width(), vectorMap.height());
    copyFrom(vectorMap);
  }

  /**
   * Copies values from a VectorMap with the same dimensions as this VectorMap.
   */
  public void copyFrom(VectorMap vectorMap) {
    System.arraycopy(vectorMap.xOffsets(), 0, xOffsets, 0, xOffsets.length);
    System.arraycopy(vectorMap.yOffsets(), 0, yOffsets, 0, yOffsets.length);
  }

  /**
   * Returns width of this VectorMap.
   */
  public int width() {
    return width;
  }

  /**
   * Returns height of this VectorMap.
   */
  public int height() {
    return height;
  }

  /**
   * Returns an array of floats which are X coordinates of vector ends of this VectorMap.
   */
  public float[] xOffsets() {
    return xOffsets;
  }

  /**
   * Returns an array of floats which are Y coordinates of vector ends of this VectorMap.
   */
  public float[] yOffsets() {
    return yOffsets;
  }

  /**
   * Returns a pixel index representing (x,y) coordinates.
   */
  public int getI(int x, int y) {
    return y * width + x;
  }

  /**
   * Returns the X coordinate of a vector end of this VectorMap at the given pixel index.
   */
  public float getX(int i) {
    return xOffsets[i];
  }

  /**
   * Returns the Y coordinate of a vector end of this VectorMap at the given pixel index.
   */
  public float getY(int i) {
    return yOffsets[i];
  }

  /**
   * Sets the vector at the given (x,y) coordinates.
   */
  public void set(int x, int y, float vx, float vy) {
    int yxi = y * width + x;
    xOffsets[yxi] = vx;
    yOffsets[yxi] = vy;
  }

  /**
   * Sets the vector at the given pixel index.
   */
  public void set(int yxi, float vx, float vy) {
    xOffsets[yxi] = vx;
    yOffsets[yxi] = vy;
  }

}
