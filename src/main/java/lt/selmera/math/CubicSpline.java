/*
 * Fits a natural cubic spline through points ordered by their independent coordinate and samples
 * it into a polyline. setData stores the arrays, solves for second derivatives with zero curvature
 * at both ends, then evaluates evenly spaced positions through interpolateYAt. Under a
 * non-horizontal orientation the axes are swapped on input and swapped back on output, so the
 * orientation must be set before setData. The range checks and clone use the stored arrays, which
 * are the caller's own arrays, not copies.
 */
package lt.selmera.math;

import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Point2D;

/**
 * This implementation of AbstractSpline is a Cubic Spline, It can be set data,
 * interpolate values and have a orientation.
 */
public class CubicSpline implements AbstractSpline {

	protected double[] xa;
	protected double[] ya;
	protected double[] y2;

	protected Point2D[] xy = null;
	protected Orientation orientation = Orientation.HORIZONTAL;

	/**
	 * Sets the spline data
	 * 
	 * @param xa an array of x values
	 * @param ya an array of y values
	 * @param n length of x and y array
	 * @param u resolution
	 **/
	@SuppressWarnings("unused")
	@Override
	public void setData(double xa[], double ya[], int n, int u) {

		if (n < 1) {
			throw new IllegalArgumentException("Invalid spline data");
		}
		if (xa == null || xa.length < n || ya == null || ya.length < n) {
			throw new IllegalArgumentException("Invalid array length. Array is shorter than expected length.");
		}

		if (orientation.equals(Orientation.HORIZONTAL)) {
			this.xa = xa;
			this.ya = ya;
		} else {
			this.xa = ya;
			this.ya = xa;
		}

		// A single point needs no solve. A y2 of length 1 makes interpolateYAt return that point's
		// value.
		if (n == 1) {
			this.xy = new Point2D[1];
			this.xy[0] = new Point2D(this.xa[0], this.ya[0]);
			this.y2 = new double[1];
			return;
		}

		double decomposed[] = new double[n];
		double sig;
		y2 = new double[n];

		// Forward sweep of the tridiagonal system. y2[0] and decomposed[0] stay zero, which fixes
		// zero curvature at the first point.
		for (int i = 1; i <= n - 2; i++) {
			sig = (this.xa[i] - this.xa[i - 1]) / (this.xa[i + 1] - this.xa[i - 1]);
			if (DoubleComparator.equals(this.xa[i], this.xa[i - 1])) {
				throw new IllegalArgumentException("Invalid spline data");
			}
			double p = sig * y2[i - 1] + 2.0;
			y2[i] = (sig - 1.0) / p;
			decomposed[i] = (this.ya[i + 1] - this.ya[i]) / (this.xa[i + 1] - this.xa[i]) - (this.ya[i] - this.ya[i - 1])
					/ (this.xa[i] - this.xa[i - 1]);
			decomposed[i] = (6.0 * decomposed[i] / (this.xa[i + 1] - this.xa[i - 1]) - sig * decomposed[i - 1]) / p;
		}

		// Back substitution starts from y2[n-1] = 0, the zero curvature at the last point.
		for (int k = n - 2; k >= 0; k--) {
			y2[k] = y2[k] * y2[k + 1] + decomposed[k];
		}

		// For example, n = 3 and u = 4 give m = 8 and nine samples, with sample 4 at the midpoint
		// of the x range. The clamping keeps rounding from stepping past the ends.
		int m = (n - 1) * u;

		xy = new Point2D[m + 1];

		for (int i = 0; i <= m; i += 1) {
			double x = this.xa[0] + (this.xa[n - 1] - this.xa[0]) * i / m;

			if (x < this.xa[0])
				x = this.xa[0];
			if (x > this.xa[n - 1])
				x = this.xa[n - 1];
			double y = this.interpolateYAt(x)[0];

			if (orientation.equals(Orientation.HORIZONTAL))
				xy[i] = new Point2D(x, y);
			else
				xy[i] = new Point2D(y, x);
		}

	}

	@Override
	public Point2D[] getLines() {
		return xy;
	}

	public double[] interpolateYAt(double x0) {

		int lo = 0; // index of start point

		// The point count comes from y2, which has length n, because the stored arrays may be
		// longer than n. The bisection assumes xa is ascending and leaves lo and hi on the
		// bracketing interval. Values outside the range use the end interval and are extrapolated.
		int k = y2.length;
		double[] xa_ = this.xa;
		double ya_[] = this.ya;
		double y2a_[] = this.y2;

		int hi = k - 1; // index of end point

		if (k == 1) {
			return new double[] { ya_[0] };
		}

		while (hi - lo > 1) {
			int i = (hi + lo) / 2;
			if (xa_[i] > x0) {
				hi = i;
			} else {
				lo = i;
			}
		}

		double h = xa_[hi] - xa_[lo];
		if (h == 0.0) {
			throw new IllegalArgumentException("Invalid spline data");
		}
		double A = (xa_[hi] - x0) / h;
		double B = (x0 - xa_[lo]) / h;

		// A and B are the linear weights within the interval. The second-derivative term bends
		// that line and vanishes at both knots, where A or B is zero, so the result passes through
		// ya[lo] and ya[hi].
		double result = A * ya_[lo] + B * ya_[hi] + ((A * A * A - A) * y2a_[lo] + (B * B * B - B) * y2a_[hi]) * (h * h)
				/ 6;

		return new double[] { result };
	}

	/**
	 * Compares against the min and max of the whole stored array, which includes any elements past
	 * n. After a vertical swap, this array holds the caller's x values.
	 */
	public boolean isYValueInRange(double yValue) {
		if (this.ya == null || this.ya.length <= 0)
			return false;

		double startY = Double.MAX_VALUE;
		double endY = -Double.MAX_VALUE;

		for (int i = 0; i < this.ya.length; i++) {
			startY = Math.min(this.ya[i], startY);
			endY = Math.max(this.ya[i], endY);

		}
		if (yValue < startY || yValue > endY)
			return false;

		return true;

	}

	public boolean isXValueInRange(double xValue) {
		if (this.xa == null || this.xa.length <= 0)
			return false;

		double startX = Double.MAX_VALUE;
		double endX = -Double.MAX_VALUE;

		for (int i = 0; i < this.xa.length; i++) {
			startX = Math.min(this.xa[i], startX);
			endX = Math.max(this.xa[i], endX);

		}
		if (xValue < startX || xValue > endX)
			return false;

		return true;

	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	@Override
	public AbstractSpline clone() throws CloneNotSupportedException {
		// The copy shares its arrays with this spline rather than duplicating them.
		CubicSpline cubicSpline = new CubicSpline();

		cubicSpline.orientation = this.orientation;
		cubicSpline.xa = this.xa;
		cubicSpline.ya = this.ya;
		cubicSpline.xy = this.xy;
		cubicSpline.y2 = this.y2;

		return cubicSpline;
	}

}
