package lt.selmera.math;

import lt.selmera.math.geom.Point2D;

/**
 * Natural cubic spline interpolation of 2D points
 */
public class NaturalCubicSpline {
	//interpolated points of the spline
	private Point2D[] lines;
	
	/**
	   * Compute coefficients for a natural cubic spline.
	   * This is a natural cubic spline, meaning that the function
	   * at the end points looks linear (with zero 2nd derivative).
	   * @param n the number of polynomials
	   * @param x the values of x.  This is an array with a length
	   *      of at least n+1.
	   * @return cubics coefficients for the splines.  This is an 
	   *      array of length n.
	   * @see Cubic
	   */
	  Cubic[] computeCubics (int n, double[] x) {
	    //
	    // Set up the vector b[] with the forward elimination factors
	    // of the tridiagonal system
	    //
	    double[] b = new double[n + 1];
	    b[0] = 0.5;
	    for (int i = 1; i < n; i++) {
	    	b[i] = 1 / (4 - b[i - 1]);
	    }
	    b[n] = 1 / (2 - b[n - 1]);
	    //
	    // Set up the vector solved[].  This vector holds the result of the
	    // forward elimination.
	    //
	    double[] solved = new double[n + 1];
	    solved[0] = 3 * (x[1] - x[0]) * b[0];
	    for (int i = 1; i < n; i++) {
	    	solved[i] = (3 * (x[i + 1] - x[i - 1]) - solved[i - 1]) * b[i];
	    }
	    solved[n] = (3 * (x[n] - x[n - 1]) - solved[n - 1]) * b[n];
	    //
	    // Back substitution: b[] is reused to hold the derivatives
	    // at the knots.
	    //
	    b[n] = solved[n];
	    for (int i = n - 1; i >= 0; i--) {
	    	b[i] = solved[i] - b[i] * b[i + 1];
	    }
	    //
	    // We have enough information, now construct and return the Cubic object
	    //
	    Cubic cubics[] = new Cubic[n];
	    for (int i = 0; i < n; i++) {
	      cubics[i] = new Cubic (x[i], b[i], 3.0 * (x[i + 1] - x[i]) -
	                                 2.0 * b[i] - b[i + 1], 2.0 * 
	                                  (x[i] - x[i + 1]) + b[i] + b[i + 1]);
	    }
	    return cubics;
	  }

	/**
	 * Sets {@code x} x values, {@code y} values as y values
	 * @param x x values
	 * @param y y values
	 * @param n = size of x
	 * @param resolution is a number of steps for interpolation. more is smoother but slower
	 */
	public void setData(double[] x, double[] y, int n, int resolution) {
		if(n < 2) return;
		
		//computes cubic functions in x axis
		Cubic[] cubicX = computeCubics(n - 1, x);
		//computes cubic functions in y axis
		Cubic[] cubicY = computeCubics(n - 1, y);
		
		lines =  new Point2D[(n - 1) * resolution + 1];//interpolated cubic points here
		//interpolating for each calculated element
		int index = 0;
		lines[index++] = new Point2D(cubicX[0].eval(0), cubicY[0].eval(0));//start
		for (int i = 0; i < cubicX.length; i++) {
			for (int k = 1; k <= resolution; k++) {
				double u = k / (double) resolution;
				lines[index++]= new Point2D(cubicX[i].eval(u), cubicY[i].eval(u));
			}
		}
	}
	
	/**
	 * Returns interpolated points
	 * @return interpolated points, or null if no data was set
	 */
	public Point2D[] getLines() {
		return lines;
	}
}
