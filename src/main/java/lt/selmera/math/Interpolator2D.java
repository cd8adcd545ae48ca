/*
 * Declares an estimator of a value at a point (x, y). Point holds one x, y, z sample, and PointSet
 * collects samples in a growable array.
 */
package lt.selmera.math;

import java.io.Serializable;

/**
 * Interpolator as is defined in numerical analysis.
 * {@link lt.selmera.math.Interpolator2D} estimates a value at the given x and y.
 */
public interface Interpolator2D
{
	public double interpolateAt(double x, double y);

	public class PointSet
	{
		private Point[] points;
		private int count;

		public PointSet(Point[] points)
		{
			this.points = points;
			this.count = this.points.length;
		}

		public PointSet()
		{
			this.points = new Point[0];
			this.count = 0;
		}

		public void addPoint(Point point)
		{
			// Grows by 50 slots when full; a set built from an array starts full, so its first add
			// copies that array.
			if (this.points.length == this.count)
			{
				this.points = this.realloc(this.points, this.count + 50);
			}
			this.points[this.count++] = point;
		}

		public Point[] getPoints()
		{
			// Returns a copy cut to the number of added points, without the unused padded slots.
			return realloc(this.points, this.count);
		}

		protected static Point[] realloc(Point[] oldPoints, int newSize)
		{
			Point[] newPoints = new Point[newSize];
			// Copies up to the shorter length, so shrinking drops the tail and growing leaves null
			// slots.
			System.arraycopy(oldPoints, 0, newPoints, 0, Math.min(newSize, oldPoints.length));
			return newPoints;
		}
	}

	public class Point implements Serializable
	{
		public final double x;
		public final double y;
		public final double z;

		public Point(double x, double y, double z)
		{
			this.x = x;
			this.y = y;
			this.z = z;
		}

		@Override
		public String toString()
		{
			// Prints only x and y; z is left out.
			return "(" + this.x + ", " + this.y + ')';
		}
	}
}
