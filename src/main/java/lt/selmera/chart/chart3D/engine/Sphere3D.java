/*
 * Builds the polygon mesh of a sphere, or of an ellipsoid when the box is not a cube, fitted to
 * the inherited bounds box and stored in shapeList. initShape clears shapeList and then branches
 * on the type fixed at construction. The UV path places rings of points at equal latitude steps
 * and joins them into band polygons, plus triangle fans at the two poles. The ICO path starts from
 * golden-ratio triangles on the unit sphere, splits them at edge midpoints, and finally maps every
 * vertex onto the bounds box. The counts are plain fields read only when initShape runs, so
 * setters must be called before it to take effect.
 */
package lt.selmera.chart.chart3D.engine;

import java.util.ArrayList;

import lt.selmera.math.geom.Point3D;

/**
 * A 3D model of a sphere.
 * Allows creating various types of spheres.
 *
 *
 */
public class Sphere3D extends Shape3D<Projector3D> {

	/**
	 * Selects the builder in initShape: UV_SPHERE reads only ringCount and segmentCount, and
	 * ICO_SPHERE reads only iterationCount.
	 */
	public enum SphereType {
		UV_SPHERE,
		ICO_SPHERE
	}

	/**
	 * Always replaced by the constructor argument; a null type makes the switch in initShape throw
	 * NullPointerException.
	 */
	private SphereType sphereType = SphereType.UV_SPHERE;
	/**
	 * Latitude divisions: ringCount - 1 point rings lie strictly between the poles, so the default
	 * 7 gives 6 rings and 5 bands between them.
	 */
	private int ringCount = 7;
	/**
	 * Points per ring, spaced 2π/segmentCount apart in longitude; the default 7 gives 7 quads per
	 * band and 7 triangles at each pole.
	 */
	private int segmentCount = 7;
	/**
	 * initShape runs iterationCount - 1 subdivision passes, each turning every triangle into four;
	 * the default 2 means one pass, and 1 or less keeps the seed triangles as they are.
	 */
	private int iterationCount = 2;
	
	/**
	 * Only the type is fixed here; the counts keep their defaults until a setter changes them.
	 */
	public Sphere3D(SphereType sphereType) {
		this.sphereType = sphereType;
	}

	@Override
	protected void initShape() {
		// Clearing first makes repeated calls rebuild rather than append, and leaves the list
		// empty when the UV builder rejects its counts.
		shapeList.clear();
		
		switch (sphereType) {
		case UV_SPHERE:
			buildUvSphere(ringCount, segmentCount);
			break;
		case ICO_SPHERE:
			buildIcoSphere(iterationCount);
			break;
		}
	}

	/**
	 * No validation; it affects only ICO_SPHERE and only on the next initShape.
	 */
	public void setIterationCount(int iterationCount) {
		this.iterationCount = iterationCount;
	}

	/**
	 * No validation; values below 3 make the UV builder add nothing.
	 */
	public void setRingCount(int ringCount) {
		this.ringCount = ringCount;
	}

	/**
	 * No validation; values below 4 make the UV builder add nothing.
	 */
	public void setSegmentCount(int segmentCount) {
		this.segmentCount = segmentCount;
	}

	/**
	 * Samples points on the ellipsoid around the bounds centre, with theta the angle from the +y
	 * axis and phi the azimuth in the x-z plane. It then emits ringCount - 2 band polygons and 2 *
	 * segmentCount pole triangles; with the defaults 7 and 7 that is 5 + 14 = 19 polygons.
	 */
	private void buildUvSphere(int ringCount, int segmentCount) {
		// Require at least 2 rings
		if (ringCount < 3) {
			// Returning early adds nothing, so shapeList stays as initShape left it, empty.
			return;
		}
		
		if (segmentCount < 4) {
			return;
		}
		
		double x, y, z, xy; // Vertex position because we have polar coordinates as input
		double phi= 0.0;
		double prePhi = 0;
		double theta = 0.0;
		double preTheta = 0.0;
		
		// The half-extents of the bounds box act as semi-axes, so a non-cubic box yields an
		// ellipsoid touching the middle of each face.
		double a = (bounds.x2 - bounds.x) * 0.5;
		double b = (bounds.y2 - bounds.y) * 0.5;
		double c = (bounds.z2 - bounds.z) * 0.5;
		
		// The poles sit on the centres of the top and bottom faces of the box, matching theta = 0
		// and theta = π, which the ring loop itself never reaches.
		Point3D topPole = new Point3D(bounds.x + a, bounds.y2, bounds.z + c);
		Point3D bottomPole = new Point3D(bounds.x + a, bounds.y, bounds.z + c);
		Point3D sphereCenter = new Point3D(bounds.x + a, bounds.y + b, bounds.z + c);
		
		// Example: ringCount 7 gives a latitude step of π/7, and segmentCount 7 an azimuth step of
		// 2π/7, about 51.4 degrees.
		preTheta = Math.PI/ringCount;
		prePhi = 2 * Math.PI/segmentCount;
		
		// Generate the group of rings for the sphere
		Point3D[][] ringPoints = new Point3D[ringCount -1][segmentCount];
		for(int ring = 0; ring < ringCount - 1;ring++) {
			// phi restarts at 0 for every ring, so point k of each ring has the same longitude and
			// neighbouring rings can be joined index by index.
			phi = 0.0;
			// theta is advanced before use, so with 7 rings ring 0 lies at π/7 and the last ring
			// at 6π/7, never at a pole.
			theta += preTheta;

			// A positive cos(theta) puts ring 0 above the centre, next to topPole; sin(theta) sets
			// the ring's radius in x and z.
			y = StrictMath.cos(theta) * b;
			xy = StrictMath.sin(theta);
			for(int segment = 0; segment < segmentCount; segment++) {
				x = StrictMath.cos(phi) * xy * a;
				z = StrictMath.sin(phi) * xy * c;
				phi += prePhi;
				// Coordinates are computed relative to the centre, so the centre is added here to
				// place each point inside the bounds box.
				ringPoints[ring][segment] = new Point3D(x + sphereCenter.x, y + sphereCenter.y, z + sphereCenter.z);
			}
		}
		
		Polygon polygon = null;
		
		// Define the faces for the sphere: one polygon per band between two neighbouring rings
		for(int ring=0;ring<ringCount-2;ring++) {
			// One Polygon holds the whole band: each segment appends two points from this ring and
			// two from the next, giving 4 * segmentCount points per band.
			polygon = new Polygon();
			for(int segment=0;segment<segmentCount;segment++) {
				int segment1 = segment;
				int segment2 = segment+1;
				// The last segment pairs index 0 with segmentCount - 1 to close the gap between
				// the final and first longitude; with 7 segments, segment 6 uses indices 0 and 6
				// instead of 6 and 7, which would be past the end of the ring.
				if(segment == segmentCount-1) {
					segment1 = 0;
					segment2 = segment;
				}
				polygon.addPoint(ringPoints[ring][segment1]);
				polygon.addPoint(ringPoints[ring+1][segment1]);
				polygon.addPoint(ringPoints[ring][segment2]);
				polygon.addPoint(ringPoints[ring+1][segment2]);
			}
			shapeList.add(polygon);
		}
		
		// Add a triangle mesh for each pole of the sphere
		for(int segment=0;segment<segmentCount;segment++) {
			// Each step emits two triangles over the same longitude pair: one fanning from topPole
			// to ring 0, and one from bottomPole to the last ring, index ringCount - 2.
			int segment1 = segment;
			int segment2 = segment+1;
			// Uses the same wrap as the bands, so both fans close around their pole without
			// reading past the ring array.
			if(segment == segmentCount-1) {
				segment1 = 0;
				segment2 = segment;
			}
			polygon = new Polygon();
			polygon.addPoint(topPole);
			polygon.addPoint(ringPoints[0][segment1]);
			polygon.addPoint(ringPoints[0][segment2]);
			shapeList.add(polygon);
			polygon = new Polygon();
			polygon.addPoint(bottomPole);
			polygon.addPoint(ringPoints[ringCount-2][segment1]);
			polygon.addPoint(ringPoints[ringCount-2][segment2]);
			shapeList.add(polygon);
		}
	}

	/**
	 * Works on the unit sphere and scales to the bounds only at the end. Triangles live in two
	 * lists: each pass splits every triangle of the active list into four and puts them in the
	 * inactive list, then the two lists swap roles.
	 */
	private void buildIcoSphere(int iterationCount) {
		double x;
		double y;
		double z;
		double delta = 0.0;
		
		double a = (bounds.x2 - bounds.x) * 0.5;
		double b = (bounds.y2 - bounds.y) * 0.5;
		double c = (bounds.z2 - bounds.z) * 0.5;
		
		Point3D sphereCenter = new Point3D(bounds.x + a, bounds.y + b, bounds.z + c);
		
		TriangleList[] trianglesLists = new TriangleList[2];
		int activeTriangleList = 0;
		int inactiveTriangleList = 1;
		trianglesLists[0] = new TriangleList();
		trianglesLists[1] = new TriangleList();
		
		// golden is about 1.618 and singleRadius = 2 / sqrt(10 + 2√5), about 0.5257, so
		// (singleRadius, singleGolden, 0) ≈ (0.5257, 0.8507, 0) has length 1, since 0.2764 +
		// 0.7236 = 1.
		double golden = (1.0 + Math.sqrt(5.0)) * 0.5;
		double singleRadius = 2.0 / Math.sqrt(10.0 + (2.0 * Math.sqrt(5.0)));
		double singleGolden = golden * singleRadius;
		Triangle triangle = null;

		// Seed vertices are the cyclic permutations of (±singleRadius, ±singleGolden, 0), all of
		// unit length, which lets the midpoint normalisation later keep every vertex on the unit
		// sphere.
		triangle = new Triangle();
		x = singleRadius;
		y = singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = singleGolden;
		y = 0;
		z = singleRadius;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = singleGolden;
		y = 0;
		z = -singleRadius;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);
		
		triangle = new Triangle();
		x = -singleRadius;
		y = singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = -singleGolden;
		y = 0;
		z = singleRadius;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = -singleGolden;
		y = 0;
		z = -singleRadius;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);		
		
		triangle = new Triangle();
		x = -singleRadius;
		y = -singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = -singleGolden;
		y = 0;
		z = singleRadius;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = -singleGolden;
		y = 0;
		z = -singleRadius;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);		
		
		triangle = new Triangle();
		x = singleRadius;
		y = -singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = singleGolden;
		y = 0;
		z = singleRadius;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = singleGolden;
		y = 0;
		z = -singleRadius;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);			
		
		triangle = new Triangle();
		x = 0;
		y = singleRadius;
		z = singleGolden;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = singleRadius;
		y = singleGolden;
		z = 0;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = singleGolden;
		y = 0;
		z = singleRadius;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);			
		
		triangle = new Triangle();
		x = singleRadius;
		y = singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = -singleRadius;
		y = singleGolden;
		z = 0;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = singleRadius;
		z = singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);			
		
		triangle = new Triangle();
		x = -singleGolden;
		y = 0;
		z = singleRadius;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = -singleRadius;
		y = singleGolden;
		z = 0;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = singleRadius;
		z = singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);		
		
		triangle = new Triangle();
		x = -singleGolden;
		y = 0;
		z = -singleRadius;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = 0;
		y = singleRadius;
		z = -singleGolden;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = -singleRadius;
		z = -singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);		
		
		triangle = new Triangle();
		x = singleGolden;
		y = 0;
		z = -singleRadius;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = 0;
		y = singleRadius;
		z = -singleGolden;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = -singleRadius;
		z = -singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);		
		
		triangle = new Triangle();
		x = singleGolden;
		y = 0;
		z = -singleRadius;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = singleRadius;
		y = -singleGolden;
		z = 0;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = -singleRadius;
		z = -singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);				
		
		triangle = new Triangle();
		x = -singleRadius;
		y = -singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = singleRadius;
		y = -singleGolden;
		z = 0;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = -singleRadius;
		z = -singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);	
		
		triangle = new Triangle();
		x = -singleRadius;
		y = -singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = -singleGolden;
		y = 0;
		z = -singleRadius;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = -singleRadius;
		z = -singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);				
		
		triangle = new Triangle();
		x = -singleRadius;
		y = singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = 0;
		y = singleRadius;
		z = -singleGolden;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = -singleGolden;
		y = 0;
		z = -singleRadius;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);					
		
		triangle = new Triangle();
		x = -singleRadius;
		y = singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = 0;
		y = singleRadius;
		z = -singleGolden;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = singleRadius;
		y = singleGolden;
		z = 0;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);					
		
		triangle = new Triangle();
		x = singleRadius;
		y = singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = singleGolden;
		y = 0;
		z = -singleRadius;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = singleRadius;
		z = -singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);					
		
		triangle = new Triangle();
		x = singleGolden;
		y = 0;
		z = singleRadius;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = 0;
		y = singleRadius;
		z = singleGolden;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = -singleRadius;
		z = singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);				
		
		triangle = new Triangle();
		x = -singleGolden;
		y = 0;
		z = singleRadius;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = 0;
		y = singleRadius;
		z = singleGolden;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = -singleRadius;
		z = singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);				
		
		triangle = new Triangle();
		x = -singleGolden;
		y = 0;
		z = singleRadius;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = -singleRadius;
		y = -singleGolden;
		z = 0;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = -singleRadius;
		z = singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);				
		
		triangle = new Triangle();
		x = singleRadius;
		y = -singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = -singleRadius;
		y = -singleGolden;
		z = 0;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = -singleRadius;
		z = singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);				
		
		triangle = new Triangle();
		x = singleRadius;
		y = -singleGolden;
		z = 0;
		triangle.vertices[0] = new Point3D(x, y, z);
		x = singleGolden;
		y = 0;
		z = singleRadius;
		triangle.vertices[1] = new Point3D(x, y, z);
		x = 0;
		y = -singleRadius;
		z = singleGolden;
		triangle.vertices[2] = new Point3D(x, y, z);
		trianglesLists[activeTriangleList].triangles.add(triangle);		
		
		// The seed list counts as the first level, so only iterationCount - 1 passes run; with the
		// default 2, one pass turns each seed triangle into four.
		for (int iteration = 0; iteration < iterationCount - 1; ++iteration) {
			// The target list must be cleared because, after a swap, it still holds the triangles
			// from two passes ago.
			trianglesLists[inactiveTriangleList].triangles.clear();
			
			for (int triangleIdx = 0; triangleIdx < trianglesLists[activeTriangleList].triangles.size(); ++triangleIdx) {
				Triangle currTriangle = trianglesLists[activeTriangleList].triangles.get(triangleIdx);
				
				// The halved sums below are edge midpoints, which lie inside the sphere; normalize
				// pushes them back out to unit length, which is what makes each pass rounder than
				// the flat faces before it.
				Point3D p1 = add(currTriangle.vertices[1], currTriangle.vertices[0]);
				Point3D p2 = add(currTriangle.vertices[2], currTriangle.vertices[1]);
				Point3D p3 = add(currTriangle.vertices[0], currTriangle.vertices[2]);

				Point3D p12 = scale(p1, 0.5);
				Point3D p23 = scale(p2, 0.5);
				Point3D p31 = scale(p3, 0.5);

				Point3D v12 = normalize(p12, delta);
				Point3D v23 = normalize(p23, delta);
				Point3D v31 = normalize(p31, delta);

				// The three corner triangles each keep one original vertex, and the centre
				// triangle t4 uses only the new midpoints; the midpoint objects are shared among
				// the four by reference.
				Triangle t1 = new Triangle();
				t1.vertices[0] = currTriangle.vertices[0];
				t1.vertices[1] = v12;
				t1.vertices[2] = v31;
				trianglesLists[inactiveTriangleList].triangles.add(t1);					

				Triangle t2 = new Triangle();
				t2.vertices[0] = currTriangle.vertices[1];
				t2.vertices[1] = v23;
				t2.vertices[2] = v12;
				trianglesLists[inactiveTriangleList].triangles.add(t2);					

				Triangle t3 = new Triangle();
				t3.vertices[0] = currTriangle.vertices[2];
				t3.vertices[1] = v31;
				t3.vertices[2] = v23;
				trianglesLists[inactiveTriangleList].triangles.add(t3);					

				Triangle t4 = new Triangle();
				t4.vertices[0] = v12;
				t4.vertices[1] = v23;
				t4.vertices[2] = v31;
				trianglesLists[inactiveTriangleList].triangles.add(t4);					
			}
			
			// Switch lists
			activeTriangleList = 1 - activeTriangleList;
			inactiveTriangleList = 1 - inactiveTriangleList;
		}
		
		// After the loop, activeTriangleList names the newest list, which is the one turned into
		// polygons below.
		Polygon polygon = null;

		// Setup polygons
		for (int triangleIdx = 0; triangleIdx < trianglesLists[activeTriangleList].triangles.size(); ++triangleIdx) {
			polygon = new Polygon();
			// Each unit-sphere coordinate is multiplied by its semi-axis and shifted to the box
			// centre; for example (0.5257, 0.8507, 0) becomes (centre.x + 0.5257a, centre.y +
			// 0.8507b, centre.z).
			polygon.addPoint(new Point3D(trianglesLists[activeTriangleList].triangles.get(triangleIdx).vertices[0].x * a + sphereCenter.x, trianglesLists[activeTriangleList].triangles.get(triangleIdx).vertices[0].y * b + sphereCenter.y, trianglesLists[activeTriangleList].triangles.get(triangleIdx).vertices[0].z * c + sphereCenter.z));
			polygon.addPoint(new Point3D(trianglesLists[activeTriangleList].triangles.get(triangleIdx).vertices[1].x * a + sphereCenter.x, trianglesLists[activeTriangleList].triangles.get(triangleIdx).vertices[1].y * b + sphereCenter.y, trianglesLists[activeTriangleList].triangles.get(triangleIdx).vertices[1].z * c + sphereCenter.z));
			polygon.addPoint(new Point3D(trianglesLists[activeTriangleList].triangles.get(triangleIdx).vertices[2].x * a + sphereCenter.x, trianglesLists[activeTriangleList].triangles.get(triangleIdx).vertices[2].y * b + sphereCenter.y, trianglesLists[activeTriangleList].triangles.get(triangleIdx).vertices[2].z * c + sphereCenter.z));
			shapeList.add(polygon);				
		}
	}

	/**
	 * Returns a new point and leaves both inputs unchanged, which matters because vertices are
	 * shared between triangles.
	 */
	private Point3D add(Point3D l, Point3D r) {
		return new Point3D(l.x + r.x, l.y + r.y, l.z + r.z);
	}

	private Point3D scale(Point3D l, double s) {
		return new Point3D(l.x * s, l.y * s, l.z * s);
	}

	/**
	 * Divides by the Euclidean length, giving a point at distance 1 from the origin in the same
	 * direction.
	 */
	private Point3D normalize(Point3D p, double delta) {
		return scale(p, 1.0 / Math.sqrt(p.x * p.x + p.y * p.y + p.z * p.z));
	}
	
	/**
	 * Wraps a list so that the two buffers can sit in one array and be swapped by index.
	 */
	private static class TriangleList {
		public ArrayList<Triangle> triangles = new ArrayList<Triangle>();
	}
			
	/**
	 * Holds three vertex references; triangles made by subdivision share Point3D objects with
	 * their neighbours.
	 */
	private static class Triangle {
		public Point3D[] vertices = new Point3D[3];
	}


}
