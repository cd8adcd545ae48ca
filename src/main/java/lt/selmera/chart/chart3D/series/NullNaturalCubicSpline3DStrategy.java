/*
 * Gives the null-tolerant spline strategy the same natural cubic fit: y and z are each
 * interpolated over x with the inherited step and combined into 3D points.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.math.NaturalCubicSpline;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;

/**
 * Represents null tolerant natural cubic spline line 3D strategy.
 */
public class NullNaturalCubicSpline3DStrategy extends NullSpline3DStrategy {

	@Override
	protected Point3D[] calculateSplinePoints(double[] x, double[] y,
			double[] z, int dataCount) {
		NaturalCubicSpline xSpline = new NaturalCubicSpline();
		NaturalCubicSpline ySpline = new NaturalCubicSpline();
		xSpline.setData(x, y, dataCount, step);
		ySpline.setData(x, z, dataCount, step);
		Point2D[] xLines = xSpline.getLines();
		Point2D[] yLines = ySpline.getLines();
		int count = Math.min(xLines.length, yLines.length);
		Point3D[] res = new Point3D[count];
		for (int i = 0; i < res.length; i++) {
			// Each 3D point takes x and y from xSpline and z from ySpline at the same index, up to
			// the shorter of the two lengths.
			res[i] = new Point3D(xLines[i].x, xLines[i].y, yLines[i].y);
		}
		return res;
	}
}
