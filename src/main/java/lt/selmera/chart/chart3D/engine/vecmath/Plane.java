/*
 * Holds a plane as normal n and offset d, with n·p + d = 0 on the plane, and uses that signed
 * value to intersect lines with it.
 */
package lt.selmera.chart.chart3D.engine.vecmath;

import lombok.val;
import lt.selmera.chart.chart3D.engine.core.primitives.Vertex;
import lt.selmera.math.geom.Polygon3D;

public class Plane {
	private Vector3d normal;
	private double distance;

	/**
	 * The normal is the normalized cross product of (P1−P2) and (P1−P3), so swapping p2 and p3
	 * flips it. Collinear points give a zero normal. d is anchored on polygon vertex 0, not on p1.
	 */
	public Plane(Polygon3D polygon, int p1,int p2,int p3) {
		Vector3d v1 = new Vector3d();
		v1.x = polygon.getXpoints().get(p1) - polygon.getXpoints().get(p2);
		v1.y = polygon.getYpoints().get(p1) - polygon.getYpoints().get(p2);
		v1.z = polygon.getZpoints().get(p1) - polygon.getZpoints().get(p2);

		Vector3d v2 = new Vector3d();
		v2.x = polygon.getXpoints().get(p1) - polygon.getXpoints().get(p3);
		v2.y = polygon.getYpoints().get(p1) - polygon.getYpoints().get(p3);
		v2.z = polygon.getZpoints().get(p1) - polygon.getZpoints().get(p3);

		Vector3d n = Vector3d.crossProduct(v1,v2).normalize();
		Vector3d p = new Vector3d(polygon.getXpoints().get(0), polygon.getYpoints().get(0), polygon.getZpoints().get(0));
		double d = -n.x * p.x - n.y * p.y - n.z * p.z;
		
		this.normal = n;
		this.distance = d;
	}

	public Plane(Vector3d normal, double distance) {
		this.normal = normal;
		this.distance = distance;
	}

	public Vector3d getNormal() {
		return normal;
	}

	public void setNormal(Vector3d normal) {
		this.normal = normal;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * This is a true distance only for a unit normal; its sign gives pt's side.
	 */
	public double findDistance(Vector3d pt) {
		return pt.x * this.normal.x + pt.y * this.normal.y + pt.z * this.normal.z + this.distance;
	}

	/**
	 * t reduces to −(n·p1 + d)/(n·dir) on the whole line, not clamped to the segment. A direction
	 * parallel to the plane gives an infinite or NaN t. For plane z = 0 with p1 = (0,0,2) and p2 =
	 * (0,0,−2), t = 0.5 and impact is (0,0,0).
	 */
	public Vertex intersection(Vector3d p1, Vector3d p2) {
		val t1 = this.findDistance(p1);
		val dir = new double[3];
		dir[0] = p2.x - p1.x;
		dir[1] = p2.y - p1.y;
		dir[2] = p2.z - p1.z;
		val dd = dir[0] * this.normal.x + dir[1] * this.normal.y + dir[2] * normal.z;
		val t2 = t1 - this.distance;
		val t = -(this.distance + t2) / dd;
		val impact = new Vector3d();
		impact.x = dir[0] * t + p1.x;
		impact.y = dir[1] * t + p1.y;
		impact.z = dir[2] * t + p1.z;
		val imp = new Vertex();
		imp.vec = impact;
		return imp;
	}
}
