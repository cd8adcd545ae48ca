/*
 * Identity Projector: points come back with the same coordinates, and rectangles become closed
 * four-corner polygons. There is no projection area and nothing to prepare, so those methods do
 * nothing. The constructor is private, so callers use the shared instance.
 */
package lt.selmera.chart.util;

import java.io.Serializable;

import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class DirectProjector implements Projector, Serializable {

  public static final DirectProjector instance = new DirectProjector();

  private DirectProjector() {
  }

  /**
   * Does nothing, DirectProjector doesn't have projection area
   * @param area
   */
  public void setProjectionArea(Rectangle2D area) { }

  /**
   * Does nothing
   * @return new instance of Rectangle2D with all it's attributes zeroed
   */
  public Rectangle2D getProjectionArea() { return new Rectangle2D(); }

  /**
   * Does nothing, as there is nothing to recompute
   */
  public void prepare() { }

  public GeneralPoint project(GeneralPoint point) {
    // Only Point2D input is accepted, since any other GeneralPoint makes this cast fail.
    Point2D in = (Point2D)point;
    return new Point2D(in);
  }

  public GeneralPoint project(GeneralPoint in, GeneralPoint out) {
    Point2D pin = (Point2D)in;
    // Coordinates are copied into the caller's out point, which is returned without a new
    // allocation.
    out.setX(pin.x);
    out.setY(pin.y);
    return out;
  }

  public Polygon2D project(Rectangle2D rect) {
    Polygon2D p = new Polygon2D();

    // Corners go in the order (x,y), (x,y+h), (x+w,y+h), (x+w,y). For example, x=1, y=2, w=3, h=4
    // gives (1,2), (1,6), (4,6), (4,2).
    Point2D a = new Point2D(rect.x, rect.y);
    Point2D b = new Point2D(rect.x + rect.width, rect.y + rect.height);
    p.addPoint(a.x, a.y);
    p.addPoint(a.x, b.y);
    p.addPoint(b.x, b.y);
    p.addPoint(b.x, a.y);
    p.close();

    return p;
  }

  @Override
  public Object clone() {
    try {
      // Returns null if the clone cannot be made.
      return super.clone();
    } catch(CloneNotSupportedException e) { }
    return null;
  }
}
