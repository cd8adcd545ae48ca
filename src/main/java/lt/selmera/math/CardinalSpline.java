/*
 * Turns a sequence of points into a smooth curve. It joins each pair of neighbouring points with a
 * cubic Bezier segment whose inner control points come from the points on either side, and samples
 * it at precomputed weights. The constructor copies the points into padded arrays and tabulates
 * the weights. interpolate() must then run to set the ghost end points and fill the output lists,
 * which the getters read afterwards. Results are kept both as one continuous point list and as one
 * list per segment.
 */
package lt.selmera.math;

import java.util.ArrayList;

import lt.selmera.chart.util.DoubleComparator;

public class CardinalSpline {

	/**
	 * Input points sit at indices 1..pointCount. Indices 0 and pointCount+1 hold ghost neighbours
	 * set by interpolate(), so the first and last segments also have a point on each side.
	 */
	private double[] paddedX, paddedY;
	private double tension;
	private int stepsPerSegment;
	private int pointCount;
	private double spacingThreshold;
	private ArrayList<Double> wholeX, wholeY;
	private ArrayList<ArrayList<Double>> partialX, partialY;
	/**
	 * Cubic Bernstein weights for t = j/stepsPerSegment. For example, with 4 steps t runs 0, 0.25,
	 * 0.5, 0.75, and at t = 0 the weights are 1, 0, 0, 0, so each segment's first sample equals
	 * its start point.
	 */
	private double[] basis0,basis1,basis2,basis3;



	public CardinalSpline(double[] originalX, double[] originalY, int pointCount, double tension, int density, double spacingThreshold) {


		if(pointCount < 2) throw new IllegalArgumentException("Invalid spline data");
		this.pointCount = pointCount;

		if(density < 1) throw new IllegalArgumentException("Illegal interpolation frequency");
		this.tension = tension;

		this.stepsPerSegment = density;
		if(spacingThreshold < 0) throw new IllegalArgumentException("Illegal spline data");
		this.spacingThreshold = spacingThreshold;

		paddedX = new double[pointCount+2];
		paddedY = new double[pointCount+2];

		wholeX = new ArrayList<Double>();
		wholeY = new ArrayList<Double>();
		partialX = new ArrayList<ArrayList<Double>>();
		partialY = new ArrayList<ArrayList<Double>>();

		for(int i=0;i<pointCount;i++){
			paddedX[i+1] = originalX[i];
			paddedY[i+1] = originalY[i];	
		}

		basis0 = new double[stepsPerSegment];
		basis1 = new double[stepsPerSegment];
		basis2 = new double[stepsPerSegment];
		basis3 = new double[stepsPerSegment];

		double p = 0.0;

		for (int j = 0; j < this.stepsPerSegment; j++) {
			double npp = 1 - p;
			double np2 = npp * npp;
			double p2 = p * p;

			basis0[j] = npp * np2;
			basis1[j] = 3.0 * p * np2;
			basis2[j] = 3.0 * p2 * npp;
			basis3[j] = p * p2;

			p += 1.0 / stepsPerSegment;
		}	

	}

	public void interpolate() {

		// When the first and last points match, the curve is treated as closed and the ghosts wrap
		// to the point before the end and the point after the start. Otherwise each ghost mirrors
		// its neighbour, e.g. x values 0 and 2 give a ghost at -2.
		if (DoubleComparator.equals(paddedX[1], paddedX[pointCount])
				&& DoubleComparator.equals(paddedY[1], paddedY[pointCount])) {
			paddedX[0] = paddedX[pointCount-1];
			paddedY[0] = paddedY[pointCount-1];

			paddedX[pointCount+1] = paddedX[2];
			paddedY[pointCount+1] = paddedY[2]; 
		} 
		else {
			paddedX[0] = paddedX[1] - (paddedX[2]-paddedX[1]);  
			paddedY[0] = paddedY[1] - (paddedY[2]-paddedY[1] );

			paddedX[pointCount+1] = paddedX[pointCount] + (paddedX[pointCount]-paddedX[pointCount-1]);
			paddedY[pointCount+1] = paddedY[pointCount] + (paddedY[pointCount]-paddedY[pointCount-1]);
		}


		for (int m = 1; m < pointCount; m++) {
			double distance = Math.sqrt((paddedX[m + 1] - paddedX[m]) * (paddedX[m + 1] - paddedX[m])
					+ (paddedY[m + 1] - paddedY[m]) * (paddedY[m + 1] - paddedY[m]));
			int steps = stepsPerSegment;


			// Short segments get fewer samples, since steps works out to
			// stepsPerSegment*distance/(6*spacingThreshold). For example, 12 steps, threshold 10
			// and distance 5 give 1. A zero-length segment with a positive threshold gives 0,
			// which is raised to 1.
			if (distance < 2 * spacingThreshold) {
				steps = (int) ((stepsPerSegment / ((2 * spacingThreshold / distance))) / 3);
			}
			if (steps == 0) {
				steps = 1;
			}

			ArrayList<Double> partX = new ArrayList<Double>();
			ArrayList<Double> partY = new ArrayList<Double>();

			for ( int j=0;j<steps;j++) {

				// The inner control points are P[m] plus, and P[m+1] minus, the chord between
				// their neighbours divided by tension. A larger tension shortens these handles,
				// and a tension of 6 reproduces the Catmull-Rom curve.
				double x = paddedX[m] * basis0[j]
						+ (paddedX[m] + (paddedX[m + 1] - paddedX[m - 1]) / tension) * basis1[j]
						+ (paddedX[m + 1] - (paddedX[m + 2] - paddedX[m]) / tension) * basis2[j] + paddedX[m + 1] * basis3[j];

				double y = paddedY[m] * basis0[j]
						+ (paddedY[m] + (paddedY[m + 1] - paddedY[m - 1]) / tension) * basis1[j]
						+ (paddedY[m + 1] - (paddedY[m + 2] - paddedY[m]) / tension) * basis2[j] + paddedY[m + 1] * basis3[j];


				wholeX.add(x);
				wholeY.add(y);

				partX.add(x);
				partY.add(y);		
			}

			partialX.add(partX);
			partialY.add(partY);
		}
		// Samples stop short of t = 1, so the last input point is appended once to end both the
		// whole curve and the last segment list. Each call adds to the existing lists.
		wholeX.add( paddedX[pointCount]);
		wholeY.add( paddedY[pointCount]);

		partialX.get(partialX.size()-1).add(paddedX[pointCount]);
		partialY.get(partialY.size()-1).add(paddedY[pointCount]);

	}

	public Double[] getWholeSplinePointsX() {
		return wholeX.toArray(new Double[wholeX.size()]);
	}

	public Double[] getWholeSplinePointsY() {
		return wholeY.toArray(new Double[wholeY.size()]);
	}

	/**
	 * Returns the internal lists, so changes made by the caller alter this object's results. The
	 * whole-curve getters instead return new arrays.
	 */
	public ArrayList<ArrayList<Double>> getPartialSplinePointsX() {
		return partialX;
	}

	public ArrayList<ArrayList<Double>> getPartialSplinePointsY() {
		return partialY;
	}
}
