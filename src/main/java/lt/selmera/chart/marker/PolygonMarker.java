/*
 * Builds a regular polygon whose vertices lie on a circle of radius markerSize around the marker
 * point. getMarkerPolygon spaces the corners evenly, starting from the top and turning by the
 * rotation angle.
 */
package lt.selmera.chart.marker;

import lt.selmera.math.geom.Polygon2D;

/**
 * Draws n-cornered polygon as marker. This usually is used as standard predefined marker configuration in charts.
 *
 */
public class PolygonMarker extends CrossMarker {
  /**
   * Corners number of marker.
   */
  private int pointsCount = 5;

  /**
   * Constructs new object.
   */
  public PolygonMarker() {
    // markerSize is used as the radius, so the default shape spans 16 pixels across.
    setMarkerSize(8.0);
  }

  /**
   * Retrieves corners number of marker.
   *
   * @return corners number of marker.
   */
  public int getPointsCount() {
    return pointsCount;
  }

  /**
   * Sets corners number of marker. Corners number must be greater than 1.
   *
   * @param pointsCount corners number of marker.
   */
  public void setPointsCount(int pointsCount) {
    // Values of 1 or less are ignored silently; 2 gives a straight segment.
    if (pointsCount > 1) {
      this.pointsCount = pointsCount;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // implementation
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * Calculates the shape of marker.
   *
   * @param x x-position of marker.
   * @param y y-position of marker.
   * @return marker shape.
   */
  protected Polygon2D getMarkerPolygon(double x, double y) {
    boolean android = AbstractMarker.compatMode;
    // The step between corners is 360 degrees divided by pointsCount, in radians.
    final double POINT_ANGLE = Math.toRadians(360d / pointsCount);
    // An angle of -90 degrees points to smaller y, so the first corner sits straight above the
    // centre. getRotationAngle is added to this radian value.
    final double OFFSET_ANGLE = Math.toRadians(-90);

    double alpha;
    double moveX, moveY;
    double currentX, currentY;

    Polygon2D retVal = new Polygon2D();
    alpha = OFFSET_ANGLE + getRotationAngle();
    for (int i = 0; i < pointsCount; i++) {
      // With 4 corners and size 8, the corners fall at (x, y-8), (x+8, y), (x, y+8) and (x-8, y),
      // which makes a diamond.
      moveX = markerSize * StrictMath.cos(alpha);
      moveY = markerSize * StrictMath.sin(alpha);
      currentX = x + moveX;
      currentY = y + moveY;
      retVal.addPoint(currentX, currentY);

      alpha += POINT_ANGLE;

      if (android)
        return retVal;
    }
    // Closing joins the last corner back to the first.
    retVal.close();

    return retVal;
  }
}
