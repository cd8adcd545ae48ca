package lt.selmera.math;

/**
 * Inverse distance weighted interpolation
 */
public class NeighbourInterpolator implements Interpolator2D {
  //contains all data points, interpolation searches between them
  private Point[] points = new Point[] {};
   
  /**
   * @param points containing 'x', 'y', and 'z' data for interpolation
   */
  public NeighbourInterpolator(Point[] points) {
    this.points = points;
  }

  /**
   * Returns interpolated z data for {@code x} and {@code y} coordinates
   * 
   * @param x axis
   * @param y axis
   * @return z axis
   */
	public double interpolateAt(final double x, final double y) {
	  double weightSum = 0;
	  double weightedSum = 0;
	  for (int i = points.length - 1; i >= 0; i--) {// checks 1 by 1
	    final double dx = points[i].x - x;
	    final double dy = points[i].y - y;
	    if (dx == 0 && dy == 0) {
	      return points[i].z;//found
	    } else {
	      final double squaredDistance = dx * dx + dy * dy;
	      final double distanceToFourth = squaredDistance * squaredDistance;
	      // each point is weighted by 1 / distance^4
	      weightSum += 1 / distanceToFourth;
	      weightedSum += points[i].z / distanceToFourth;
	    }
	  }
	  
	  //returns interpolated z value for xy position
	  return weightedSum / weightSum;
	}
}
