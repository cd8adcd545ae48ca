/*
 * Extends Polygon3D with a list of grid lines, a chart center point and an explicitly set normal
 * that replaces the inherited one; dispose clears the lines before the parent's cleanup.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public class GridPolygon3D extends Polygon3D {

    private ArrayList<Line3D> lines = new ArrayList<Line3D>();
    private Point3D chartCenter = null;
    private Vector3d normal = null;

    public void addLine3D(Line3D line) {
        lines.add(line);
    }

    public List<Line3D> getLines() {
        // Returns the live list.
        return lines;
    }

    public void setChartCenter(Point3D chartCenter) {
        this.chartCenter = chartCenter;
    }

    public Point3D getChartCenter() {
        return chartCenter;
    }

    @Override
    public void dispose() {
        lines.clear();
        super.dispose();
    }

    @Override
    public Vector3d getNormal() {
        // Returns null until setNormal is called.
        return normal;
    }

    public void setNormal(Vector3d normal) {
        this.normal = normal;
    }
}
