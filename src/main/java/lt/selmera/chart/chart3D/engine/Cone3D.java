/*
 * Builds a cone whose base is a ring of points on an ellipse in the plane y = bounds.y, centred
 * between the x and z extremes, with the apex above the centre at bounds.y2. setBounds clears
 * shapeList before calling initShape, so the shapes are rebuilt rather than accumulated.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle3D;

/**
 * Cone 3D data shape
 */
public class Cone3D extends Shape3D<Projector3D> {

    private int pointsCount = 6;
    private boolean drawBottom = true;

    @Override
    protected void initShape() {

        int guard = Projector3D.guardFlag;

        double cx = (bounds.x + bounds.x2) / 2f;
        double cz = (bounds.z + bounds.z2) / 2f;

        Point3D center = new Point3D(cx, bounds.y, cz);
        Point3D top = new Point3D(cx, bounds.y2, cz);

        // The ellipse radii are half the x and z extents, taken as absolute values so swapped
        // corners give the same cone.
        double sangle = 360.0 / pointsCount;
        double dx = Math.abs(bounds.x2 - bounds.x) / 2.0;
        double dz = Math.abs(bounds.z2 - bounds.z) / 2.0;

        Shape3D.Polygon p = new Shape3D.Polygon();
        Shape3D.Polygon baseP = new Shape3D.Polygon();

        // draw bottom edges
        Point3D p1 = new Point3D(0, 0, 0);
        Point3D p2 = new Point3D(0, 0, 0);
        // Runs pointsCount + 1 times so the last angle, 360 degrees, lands on the first point and
        // closes the ring; with 6 points the angles are 0, 60, ..., 360.
        for (int i = 0; i <= pointsCount; i++) {
            double x = center.x + dx * StrictMath.cos(Math.toRadians(sangle * i));
            double y = center.y;
            double z = center.z + dz * StrictMath.sin(Math.toRadians(sangle * i));

            shapeList.add(new Shape3D.Line(x, y, z, top.x, top.y, top.z));

            p1.set(p2);
            p2.set(x, y, z);

            if (guard != 0) return;

            // At i = 0, p1 still holds the initial origin, so no ring edge is added until a real
            // previous point exists.
            if (i != 0) {
                shapeList.add(new Shape3D.Line(p1, p2));
            }
            // The side polygon alternates apex and ring point; the base polygon alternates ring
            // point and centre.
            p.addPoint(top);
            p.addPoint(new Point3D(x, y, z));
            if (drawBottom) {
                baseP.addPoint(new Point3D(x, y, z));
                baseP.addPoint(center);
            }
        }
        if (drawBottom) {
            shapeList.add(baseP);
        }
        shapeList.add(p);
    }

    @Override
    public void setBounds(double x, double y, double z, double x2, double y2, double z2) {
        bounds = new Rectangle3D(x, y, z, x2, y2, z2);
        shapeList.clear();
        initShape();
    }

    public int getPointsCount() {
        return pointsCount;
    }

    /**
     * Only stores the value; the cone changes the next time initShape runs, for example from
     * setBounds.
     */
    public void setPointsCount(int pointsCount) {
        this.pointsCount = pointsCount;
    }

    public boolean isDrawBottom() {
        return drawBottom;
    }

    public void setDrawBottom(boolean drawBottom) {
        this.drawBottom = drawBottom;
    }
}
