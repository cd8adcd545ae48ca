/*
 * Fits a parametric natural cubic spline in which x and y are each splined against the point
 * index, so the curve may turn back or cross itself. setData builds one polynomial per interval
 * and coordinate through computeCubics, then samples each at u even steps into points.
 * interpolateYAt reads only that sampled polyline and returns every y where it meets a given x.
 */
package lt.selmera.math;

import java.util.ArrayList;

import lt.selmera.math.geom.Point2D;

public class CubicSplineReal implements AbstractSpline {

	private Cubic[] segmentsX;
	private Cubic[] segmentsY;
	private Point2D[] points;

	@Override
	public void setData(double[] originalX, double[] originalY, int pointCount, int u) {

		if (pointCount < 1) {
			throw new IllegalArgumentException("Invalid spline data");
		}
		if (originalX.length < pointCount || originalY.length < pointCount) {
			throw new IllegalArgumentException("Invalid array length. array is shorter than expected length.");
		}

		// One point yields a single sample and leaves the segment arrays null.
		if (pointCount == 1) {
			this.points = new Point2D[1];
			this.points[0] = new Point2D(originalX[0], originalY[0]);
			return;
		}

		this.segmentsX = this.computeCubics(pointCount - 1, originalX);
		this.segmentsY = this.computeCubics(pointCount - 1, originalY);

		// Each interval gives u samples at t = j/u, omitting t = 1, plus one final end point; e.g.
		// 3 points with u = 12 give 25 points. Because j is a double, j/u is not truncated.
		this.points = new Point2D[(pointCount - 1) * u + 1];
		int k = 0;
		for (int i = 0; i < pointCount - 1; i++) {
			for (double j = 0; j < u; j++) {

				double tempx = j / u;

				this.points[k] = new Point2D();
				this.points[k].x = this.segmentsX[i].eval(tempx);
				this.points[k].y = this.segmentsY[i].eval(tempx);
				k++;
			}
		}
		this.points[k] = new Point2D();
		this.points[k].x = this.segmentsX[pointCount - 2].eval(1.0);
		this.points[k].y = this.segmentsY[pointCount - 2].eval(1.0);

	}

	public CubicSplineReal(double[] originalX, double[] originalY, int pointCount, int u)
			throws IllegalArgumentException {
		this.setData(originalX, originalY, pointCount, u);
	}

	/**
	 * Constructor. Interpolates with u = 12.
	 * 
	 * @param originalX
	 * @param originalY
	 * @param pointCount
	 * @throws IllegalArgumentException
	 */
	public CubicSplineReal(double[] originalX, double[] originalY, int pointCount) throws IllegalArgumentException {
		this(originalX, originalY, pointCount, 12);
	}

	public CubicSplineReal() {
	}

	/**
	 * Returns all values of the spline.
	 */
	@Override
	public Point2D[] getLines() {

		return this.points;
	}

	/**
	 * Returns all YValues at the given XValue
	 */
	@Override
	public double[] interpolateYAt(double XValue) {

		ArrayList<Double> yValues = new ArrayList<Double>();

		// Takes each polyline segment whose x span contains XValue, whether ascending or
		// descending. A segment ending exactly at XValue is skipped unless it is the last one, so
		// a shared vertex yields one value, not two. The result is empty when no segment spans
		// XValue, and a single-point spline never enters the loop.
		for (int j = 0; j < this.points.length - 1; j++) {


			if (((points[j].x <= XValue && points[j + 1].x >= XValue)
					|| (points[j].x >= XValue && points[j + 1].x <= XValue && points[j].x > points[j + 1].x))
					&& (points[j + 1].x != XValue || j + 1 == points.length - 1)) {

				// Linear interpolation along the line y = grad*x + org through the segment's two
				// ends.
				double grad = (points[j + 1].y - points[j].y) / (points[j + 1].x - points[j].x);

				double org = points[j].y - grad * points[j].x;

				double y = grad * XValue + org;

				yValues.add(new Double(y));
			}

		}

		double[] ret = new double[yValues.size()];

		for (int i = 0; i < ret.length; i++) {
			ret[i] = yValues.get(i).doubleValue();
		}

		return ret;
	}

	/**
	 * Internally used methode
	 * 
	 * @param intervals The number of intervals to calculate the spline
	 * @param values the original values to interpolate
	 * @return the calculated spline
	 * @throws IllegalArgumentException
	 */
	private Cubic[] computeCubics(int intervals, double[] values)

			throws IllegalArgumentException {

		// Solves for the first derivative at each knot by tridiagonal elimination, with zero
		// second derivative at both ends. gamma holds the elimination factors, firstvector the
		// forward sweep and secondvector the derivatives. For one interval, gamma is 0.5 and 2/3.
		double[] gamma = new double[intervals + 1];
		double[] firstvector = new double[intervals + 1];
		double[] secondvector = new double[intervals + 1];
		gamma[0] = 0.5;
		for (int i = 1; i < intervals; i++)
			gamma[i] = 1 / (4 - gamma[i - 1]);
		gamma[intervals] = 1 / (2 - gamma[intervals - 1]);
		firstvector[0] = 3 * (values[1] - values[0]) * gamma[0];
		for (int i = 1; i < intervals; i++) {
			firstvector[i] = (3 * (values[i + 1] - values[i - 1]) - firstvector[i - 1]) * gamma[i];
		}
		firstvector[intervals] = (3 * (values[intervals] - values[intervals - 1]) - firstvector[intervals - 1])
				* gamma[intervals];
		secondvector[intervals] = firstvector[intervals];

		for (int i = intervals - 1; i >= 0; i--) {
			secondvector[i] = firstvector[i] - gamma[i] * secondvector[i + 1];
		}

		Cubic[] cubics = new Cubic[intervals];
		for (int i = 0; i < intervals; i++) {
			// Hermite form on t in [0, 1]. The four coefficients sum to values[i+1], so eval(1)
			// meets the next knot. The slopes at t = 0 and t = 1 are the solved derivatives, so
			// adjacent pieces join smoothly.
			cubics[i] = new Cubic(values[i], secondvector[i],
					3 * (values[i + 1] - values[i]) - 2 * secondvector[i] - secondvector[i + 1],
					2 * (values[i] - values[i + 1]) + secondvector[i] + secondvector[i + 1]);

		}
		return cubics;
	}

	@Override
	public AbstractSpline clone() throws CloneNotSupportedException {
		// The copy shares the segment and point arrays with this spline.
		CubicSplineReal cubicSplineReal = new CubicSplineReal();

		cubicSplineReal.segmentsX = this.segmentsX;
		cubicSplineReal.segmentsY = this.segmentsY;
		cubicSplineReal.points = this.points;

		return cubicSplineReal;
	}

	/**
	 * Inner class, used in CubicSplineReal.
	 */
	class Cubic {

		/**
		 * Coefficients of this member class, which inside CubicSplineReal hides the package's
		 * top-level Cubic of the same shape. Being non-static, each instance also holds a
		 * reference to its enclosing spline.
		 */
		double constant;
		double linear;
		double quadratic;
		double cubic;

		public Cubic(double a, double b, double c, double d) {

			constant = a;
			linear = b;
			quadratic = c;
			cubic = d;

		}

		public double eval(double u) {
			return (((((cubic * u) + quadratic) * u) + linear) * u) + constant;
		}
	}

}
