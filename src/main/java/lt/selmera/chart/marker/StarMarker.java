/*
 * Builds a star polygon for PolygonMarker. Outer tips sit at radius markerSize and inner vertices
 * at radius edgeLength, alternating. The number of tips and the rotation come from the inherited
 * getPointsCount and getRotationAngle. The setters keep edgeLength at most half the marker size.
 */
package lt.selmera.chart.marker;

import lt.selmera.math.geom.Polygon2D;

/**
 * Represents a star-like marker
 */
public class StarMarker extends PolygonMarker {
	// /////////////////////////////////////////
	// VARIABLES
	// /////////////////////////////////////////
	private double edgeLength = 3;

	// /////////////////////////////////////////
	// CONSTRUCTOR
	// /////////////////////////////////////////
	public StarMarker() {
		// Size 8 leaves the default edge length of 3 in place, since 3 is not above 4.
		setMarkerSize(8);
	}

	// /////////////////////////////////////////
	// PUBLIC METHODS
	// /////////////////////////////////////////
	@Override
	public void setMarkerSize(double markerSize) {
		super.setMarkerSize(markerSize);
		// Shrinking the size can leave the edge too long; passing markerSize lets setEdgeLength
		// clamp it to half. For example, size 4 turns an edge of 3 into 2.
		if (edgeLength > markerSize / 2) {
			setEdgeLength(markerSize);
		}
	}

	/**
	 * length of the star's concavity edge
	 * 
	 * @return edge length
	 */
	public double getEdgeLength() {
		return edgeLength;
	}

	/**
	 * length of the star's concavity edge
	 * 
	 * @param edgeLength edge length
	 */
	public void setEdgeLength(double edgeLength) {
		if (edgeLength < 0) {
			// A negative length is replaced by a third of the size, for example about 2.67 for
			// size 8.
			edgeLength = markerSize / 3;
			this.edgeLength = edgeLength;
			return;
		}

		if (edgeLength > markerSize / 2) {
			edgeLength = markerSize / 2;
		}

		this.edgeLength = edgeLength;
	}

	@Override
	protected Polygon2D getMarkerPolygon(double x, double y) {
		// With 5 points, tips are 72° apart and each inner vertex sits halfway between them, at
		// 36°.
		double deltaAngle = Math.toRadians(360.0 / getPointsCount());
		Polygon2D polygon = new Polygon2D();
		// Starting at -90° puts the first tip straight up when y grows downward, before rotation.
		double angle = Math.toRadians(-90) + getRotationAngle();
		for (int i = 0; i < getPointsCount(); i++) {
			double x1 = markerSize * (StrictMath.cos(angle));
			double y1 = markerSize * (StrictMath.sin(angle));

			double x2 = edgeLength * (StrictMath.cos(angle + deltaAngle / 2));
			double y2 = edgeLength * (StrictMath.sin(angle + deltaAngle / 2));
			polygon.addPoint(x + x1, y + y1);
			polygon.addPoint(x + x2, y + y2);
			angle += deltaAngle;
		}
		// The polygon holds two vertices per point, tip then inner vertex, and is closed back to
		// the first tip.
		polygon.close();
		return polygon;
	}
}
