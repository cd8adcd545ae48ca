/*
 * Turns plane coordinates into Point3D values, setting z to 0 when only x and y are given. The
 * reset variants overwrite and return the caller's point instead of allocating a new one. That
 * point must be a Point3D, or the cast throws ClassCastException.
 */
package lt.selmera.chart.chart3D.engine;

import java.io.Serializable;

import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point3D;

/**
 * Generic implementation with (x,y,z) coordinates.
 * 3D mapper.
 */
public class PlaneMapper3D implements PlaneMapper, Serializable {
  public PlaneMapper3D() {
  }

  public GeneralPoint map(double x, double y) {
    return new Point3D(x, y, 0);
  }

  public GeneralPoint map(double x, double y, GeneralPoint pointToReset) {
    Point3D point3D = (Point3D) pointToReset;
    point3D.x = x;
    point3D.y = y;
    point3D.z = 0;
    return pointToReset;
  }

  public GeneralPoint map(double x, double y, double z) {
    return new Point3D(x, y, z);
  }

  public GeneralPoint map(double x, double y, double z, GeneralPoint pointToReset) {
    Point3D point3D = (Point3D) pointToReset;
    point3D.x = x;
    point3D.y = y;
    point3D.z = z;
    return pointToReset;
  }
}
