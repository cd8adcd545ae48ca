/*
 * Line with parallel VertexEx endpoints, an id, user data and a Usage state, feeding the outline
 * stage of the render pipeline. Callers update the endpoint packets first; getPossibleOutline then
 * wraps both packets together with this line.
 */
package lt.selmera.chart.chart3D.engine.core.primitives;

import lt.selmera.chart.chart3D.engine.core.renderpipeline.OutlineLine;

public class LineEx extends Line {

	private VertexEx[] verticesEx = null;

	public Usage usage = Usage.FREE;

	private int userData = 0;

	/**
	 * Separate from the public ID field inherited from Line; getID and setID read and write only
	 * this one.
	 */
	private int id = 0;

	public LineEx() {
		super();
		verticesEx = new VertexEx[2];
	}

	public LineEx(Vertex v1, Vertex v2, int color) {
		super(v1, v2, color);
		verticesEx = new VertexEx[2];
	}

	public VertexEx getVertexEx(int i) {
		return verticesEx[i];
	}

	public void setVerticesEx(VertexEx v1, VertexEx v2) {
		verticesEx[0] = v1;
		verticesEx[1] = v2;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getID() {
		return this.id;
	}

	public void setUserData(int data) {
		userData = data;
	}

	public int getUserData() {
		return this.userData;
	}

	public void setUsage(Usage usage) {
		this.usage = usage;
	}

	/**
	 * Unlike Line.getCopy, this keeps id, user data and usage. Both endpoint arrays must be
	 * filled, or copying throws.
	 */
	@Override
	public LineEx getCopy() {
		LineEx copy = new LineEx();
		copy.setColor(this.color);
		copy.setID(this.id);
		copy.setUserData(this.userData);
		copy.setUsage(this.usage);
		copy.setVertices(vertices[0].getCopy(), vertices[1].getCopy());
		copy.setVerticesEx(verticesEx[0].getCopy(), verticesEx[1].getCopy());
		return copy;
	}

	public OutlineLine getPossibleOutline() {
		return new OutlineLine(verticesEx[0].getPacket(), verticesEx[1].getPacket(), this);
	}

	public void updateVertexExPackets() {
		verticesEx[0].updatePacket();
		verticesEx[1].updatePacket();
	}

	public enum Usage {
		FREE, OUTLINE, SIMPLE, DISCARD
	}

}
