/*
 * 3D point with a colour and a visibility flag, compared by Euclidean distance: two vertices are
 * equal when they lie closer than 0.001. The constructors and setPosition copy coordinates into
 * the vertex's own vector instead of sharing the source object.
 */
package lt.selmera.chart.chart3D.engine.core.primitives;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.math.geom.Point3D;

public class Vertex {
	private static final double epsilon = 0.001d;

	public Vector3d vec = new Vector3d();

	public int color;

	protected boolean isVisible = true;

	public Vertex() {
	}

	public Vertex(Vertex p) {
		setPosition(p.vec);
	}

	public Vertex(Point3D p_Point) {
		setPosition(p_Point);
	}

	public Vertex(Point3D p_Point, int color) {
		setPosition(p_Point);
		this.color = color;
	}

	public Vertex(double x, double y, double z) {
		setPosition(x, y, z);
	}

	public void setPosition(double x, double y, double z) {
		vec.x = x;
		vec.y = y;
		vec.z = z;
	}

	public void setPosition(Vector3d p_Vector) {
		vec.x = p_Vector.x;
		vec.y = p_Vector.y;
		vec.z = p_Vector.z;
	}

	public void setPosition(Point3D p_Point) {
		vec.x = p_Point.x;
		vec.y = p_Point.y;
		vec.z = p_Point.z;
	}

	public Vector3d vec() {
		return vec;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean value) {
		isVisible = value;
	}

	public Vertex getCopy() {
		Vertex vertex = new Vertex();
		vertex.setVisible(isVisible);
		vertex.setPosition(vec);
		vertex.color = color;
		return vertex;
	}

	@Override
	public String toString() {
		return vec.toString();
	}

	public double getDistance(Vertex pt) {
		return Vertex.getDistance(this, pt);
	}

	public static double getDistance(Vertex p1, Vertex p2) {
		return Math.sqrt((p1.vec.x - p2.vec.x) * (p1.vec.x - p2.vec.x) + (p1.vec.y - p2.vec.y) * (p1.vec.y - p2.vec.y)
				+ (p1.vec.z - p2.vec.z) * (p1.vec.z - p2.vec.z));
	}

	/**
	 * This overloads Object.equals rather than overriding it, so only calls whose argument is
	 * typed as Vertex use the distance test.
	 */
	public boolean equals(Vertex p) {
		return Vertex.equals(this, p);
	}

	/**
	 * The tolerance is not transitive. Points 0.0006 apart chain so that A matches B and B matches
	 * C, while A and C, 0.0012 apart, do not match.
	 */
	public static boolean equals(Vertex p1, Vertex p2) {
		return getDistance(p1, p2) < Vertex.epsilon;
	}
}
