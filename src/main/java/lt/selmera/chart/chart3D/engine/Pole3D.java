/*
 * Approximates an upright cylinder inside its bounds as a prism with pointsCount sides. initShape
 * places two rings of points, at the bottom and top y of the bounds, around the x-z centre. It
 * adds them to shapeList as vertical lines, ring edges, a side strip and two end fans. setBounds
 * clears the list and rebuilds it.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle3D;

/**
 * 3D pole.
 */
public class Pole3D extends Shape3D<Projector3D> {
  /**
   * Number of segments around each ring. It must be positive, since zero makes the angle step
   * infinite and the coordinates NaN.
   */
  private int pointsCount = 6;

  public Pole3D(){
    super();
  }

  public Pole3D(int pointsCount){
    this();
    // Changing the count does not rebuild the shape; the new count takes effect at the next
    // setBounds.
    setPointsCount(pointsCount);
  }

  @Override
  protected void initShape() {

    double x, y, z, x2, y2, z2;
    x = (bounds.x + bounds.x2) / 2;
    z = (bounds.z + bounds.z2) / 2;

    Point3D center1 = new Point3D(x, bounds.y, z);
    Point3D center2 = new Point3D(x, bounds.y2, z);

    double radiusX = Math.abs(bounds.x2 - bounds.x) / 2;
    double radiusZ = Math.abs(bounds.z2 - bounds.z) / 2;

    // With 6 points the step is 60 degrees. The loop runs i = 0..6, so the last point repeats the
    // first at 360 degrees and closes each ring.
    double step = 360d / pointsCount;

    Shape3D.Polygon bottom = new Shape3D.Polygon();

    Shape3D.Polygon sides = new Shape3D.Polygon();

    Shape3D.Polygon top = new Shape3D.Polygon();

    Point3D prevP1 = new Point3D(0, 0, 0);
    Point3D p1 = new Point3D(0, 0, 0);
    Point3D prevP2 = new Point3D(0, 0, 0);
    Point3D p2 = new Point3D(0, 0, 0);

    for (int i = 0; i <= pointsCount; i++) {
      x2 = center2.x + radiusX * StrictMath.cos(Math.toRadians(step * i));
      y2 = center2.y ;
      z2 = center2.z + radiusZ * StrictMath.sin(Math.toRadians(step * i));

      x = center1.x + radiusX * StrictMath.cos(Math.toRadians(step * i));
      y = center1.y ;
      z = center1.z + radiusZ * StrictMath.sin(Math.toRadians(step * i));

      shapeList.add(new Line(x,y,z,x2,y2,z2));



      // Points are copied in place with set, so from i = 1 onward each ring edge joins a point to
      // the one before it.
      prevP1.set(p1);
      p1.set(x, y, z);

      prevP2.set(p2);
      p2.set(x2, y2, z2);

      if (i != 0) {
        shapeList.add(new Shape3D.Line(prevP1, p1));
        shapeList.add(new Shape3D.Line(prevP2, p2));
      }

      sides.addPoint(new Point3D(x2, y2, z2));
      sides.addPoint(new Point3D(x, y, z));

      bottom.addPoint(new Point3D(x, y, z));
      bottom.addPoint(center1);

      top.addPoint(new Point3D(x2, y2, z2));
      top.addPoint(center2);

    }

    shapeList.add(sides);
    shapeList.add(bottom);
    shapeList.add(top);

  }

  @Override
  public void setBounds(double x, double y, double z, double x2, double y2, double z2) {
    this.bounds = new Rectangle3D(x, y, z, x2, y2, z2);
    shapeList.clear();
    initShape();

  }

  public int getPointsCount() {
    return pointsCount;
  }

  public void setPointsCount(int pointsCount) {
    this.pointsCount = pointsCount;
  }
}
