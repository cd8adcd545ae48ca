/*
 * Builds a rectangular box that spans the inherited 3D bounds as a list of face polygons and then
 * its twelve edge lines, all appended to the inherited shapeList. initShape only reads bounds and
 * appends to the list, so bounds must be set before it runs.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.math.geom.Point3D;

/**
 * Each corner takes one of the two extremes of bounds on every axis (x/x2, y/y2, z/z2). For
 * example, bounds x 0..2, y 0..5, z 0..1 give faces in the planes z=0, x=2, z=1, x=0, y=0 and y=5.
 */
public class Bar3D extends Shape3D<Projector3D> {

    @Override
    protected void initShape() {
        int guard = Projector3D.guardFlag;
        // Face in the plane z = bounds.z, spanning x..x2 and y..y2.
        Shape3D.Polygon p = new Shape3D.Polygon();
        p.addPoint(new Point3D(bounds.x, bounds.y, bounds.z));
        p.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z));
        p.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z));
        p.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z));
        shapeList.add(p);

        // Face in the plane x = bounds.x2; its first two points repeat the last two points of the
        // previous face.
        p = new Shape3D.Polygon();
        p.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z));
        p.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z));
        p.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z2));
        p.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z2));
        shapeList.add(p);

        // Face in the plane z = bounds.z2.
        p = new Shape3D.Polygon();
        p.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z2));
        p.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z2));
        p.addPoint(new Point3D(bounds.x, bounds.y, bounds.z2));
        p.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z2));
        shapeList.add(p);

        // Face in the plane x = bounds.x, which closes the four side faces around the y axis.
        p = new Shape3D.Polygon();
        p.addPoint(new Point3D(bounds.x, bounds.y, bounds.z2));
        p.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z2));
        p.addPoint(new Point3D(bounds.x, bounds.y, bounds.z));
        p.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z));
        shapeList.add(p);

        p = new Shape3D.Polygon();
        p.addPoint(new Point3D(bounds.x, bounds.y, bounds.z));
        p.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z));
        p.addPoint(new Point3D(bounds.x, bounds.y, bounds.z));
        p.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z));
        shapeList.add(p);

        // Face in the plane y = bounds.y, spanning x..x2 and z..z2.
        p = new Shape3D.Polygon();
        p.addPoint(new Point3D(bounds.x, bounds.y, bounds.z));
        p.addPoint(new Point3D(bounds.x, bounds.y, bounds.z2));
        p.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z));
        p.addPoint(new Point3D(bounds.x2, bounds.y, bounds.z2));
        shapeList.add(p);

        // Face in the plane y = bounds.y2: the same rectangle as the previous face, moved to the
        // other y extreme.
        p = new Shape3D.Polygon();
        p.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z));
        p.addPoint(new Point3D(bounds.x, bounds.y2, bounds.z2));
        p.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z));
        p.addPoint(new Point3D(bounds.x2, bounds.y2, bounds.z2));
        shapeList.add(p);

        // Four edges that form a closed loop around the y = bounds.y face, each ending where the
        // next one starts.
        Shape3D.Line line = new Shape3D.Line(bounds.x, bounds.y, bounds.z, bounds.x2, bounds.y, bounds.z);
        shapeList.add(line);
        line = new Shape3D.Line(bounds.x2, bounds.y, bounds.z, bounds.x2, bounds.y, bounds.z2);
        shapeList.add(line);
        line = new Shape3D.Line(bounds.x2, bounds.y, bounds.z2, bounds.x, bounds.y, bounds.z2);
        shapeList.add(line);
        line = new Shape3D.Line(bounds.x, bounds.y, bounds.z2, bounds.x, bounds.y, bounds.z);
        shapeList.add(line);

        // Four edges parallel to the y axis, one at each x/z corner, joining the two y levels.
        line = new Shape3D.Line(bounds.x, bounds.y, bounds.z, bounds.x, bounds.y2, bounds.z);
        shapeList.add(line);
        line = new Shape3D.Line(bounds.x2, bounds.y, bounds.z, bounds.x2, bounds.y2, bounds.z);
        shapeList.add(line);
        line = new Shape3D.Line(bounds.x2, bounds.y, bounds.z2, bounds.x2, bounds.y2, bounds.z2);
        shapeList.add(line);
        line = new Shape3D.Line(bounds.x, bounds.y, bounds.z2, bounds.x, bounds.y2, bounds.z2);
        shapeList.add(line);

        // Four edges looping around the y = bounds.y2 face, in the same corner order as the first
        // loop.
        line = new Shape3D.Line(bounds.x, bounds.y2, bounds.z, bounds.x2, bounds.y2, bounds.z);
        shapeList.add(line);
        line = new Shape3D.Line(bounds.x2, bounds.y2, bounds.z, bounds.x2, bounds.y2, bounds.z2);
        shapeList.add(line);
        line = new Shape3D.Line(bounds.x2, bounds.y2, bounds.z2, bounds.x, bounds.y2, bounds.z2);
        shapeList.add(line);
        line = new Shape3D.Line(bounds.x, bounds.y2, bounds.z2, bounds.x, bounds.y2, bounds.z);
        shapeList.add(line);

        if (guard != 0) {
            int count = AbstractChartObject.counter;
            count++;
            AbstractChartObject.counter = count;
        }
    }
}
