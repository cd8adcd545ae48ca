/*
 * Two-vertex segment with a packed int colour, compared by its endpoints regardless of their
 * order.
 */
package lt.selmera.chart.chart3D.engine.core.primitives;

public class Line implements Primitive3d {
	public int ID;

	protected Vertex[] vertices;

	protected int color;

	public Line() {
		vertices = new Vertex[2];
	}

	public Line(Vertex v1, Vertex v2, int color) {
		vertices = new Vertex[2];
		vertices[0] = v1;
		vertices[1] = v2;
		this.color = color;
	}

	public Vertex getVertex(int i) {
		return vertices[i];
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return this.color;
	}

	public void setVertices(Vertex v1, Vertex v2) {
		vertices[0] = v1;
		vertices[1] = v2;
	}

	/**
	 * Copies both vertices deeply and keeps the colour, but the copy's ID is left at its default.
	 */
	public Line getCopy() {
		Line copy = new Line();
		copy.setColor(this.color);
		copy.setVertices(vertices[0].getCopy(), vertices[1].getCopy());
		return copy;
	}

	@Override
	public double maxZ() {
		if (vertices[0].vec.z > vertices[1].vec.z) {
			return vertices[0].vec.z;
		} else {
			return vertices[1].vec.z;
		}
	}

	/**
	 * Membership uses Vertex.equals, so a point within 0.001 of an endpoint counts as contained.
	 */
	public boolean contains(Vertex p) {
		for (int i = 0; i < vertices.length; i++) {
			if (p.equals(getVertex(i))) {
				return true;
			}
			if (Face.checkFlag != 0) {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Line) {
			return equals((Line) obj);
		}
		return super.equals(obj);
	}

	/**
	 * Each endpoint of the other line must lie near one of this line's endpoints, so (A, B) equals
	 * (B, A). Two lines whose vertices are both null also match each other.
	 */
	public boolean equals(Line line) {
		if (line == null) {
			return false;
		}
		if (isEmpty() && line.isEmpty()) {
			return true;
		}
		return (contains(line.getVertex(0)) && contains(line.getVertex(1)));
	}

	public boolean isEmpty() {
		return getVertex(0) == null && getVertex(1) == null;
	}

}
