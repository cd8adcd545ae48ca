/*
 * Face extended with parallel VertexEx corners, a caller-supplied tag and per-edge outline ids,
 * producing candidate outline edges for the render pipeline. Callers fill vEx alongside the base
 * vertices and call updateVertexExPackets so each corner's packet is current. getPossibleOutlines
 * then builds one OutlineLine per edge from those packets.
 */
package lt.selmera.chart.chart3D.engine.core.primitives;

import lt.selmera.chart.chart3D.engine.core.renderpipeline.OutlineLine;

public class FaceEx extends Face {

	public boolean marked = false;

	public boolean moved = false;

	public VertexEx[] vEx = null;

	private int[] outlineIds = null;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	private Object tag = null;

	/**
	 * vEx and outlineIds are sized to the requested corner count. outlineIds is never resized, so
	 * setEdgeId with index 3 throws on a face built with 3 slots.
	 */
	public FaceEx(int size) {
		super(size);
		vEx = new VertexEx[size];
		outlineIds = new int[size];
	}

	/**
	 * vEx is reallocated only when switching from the four-slot size; the four-corner overload
	 * does the reverse.
	 */
	public void setVerticesEx(VertexEx v1, VertexEx v2, VertexEx v3) {
		if (vEx.length == 4) {
			vEx = new VertexEx[3];
		}

		vEx[0] = v1;
		vEx[1] = v2;
		vEx[2] = v3;
	}

	public void setVerticesEx(VertexEx v1, VertexEx v2, VertexEx v3, VertexEx v4) {
		if (vEx.length == 3) {
			vEx = new VertexEx[4];
		}

		vEx[0] = v1;
		vEx[1] = v2;
		vEx[2] = v3;
		vEx[3] = v4;
	}

	/**
	 * The edge count follows v.length, not vEx, so the two arrays must agree in size. Edge i joins
	 * corner i to corner i+1, wrapping back to corner 0, and any other size returns null.
	 */
	public OutlineLine[] getPossibleOutlines() {
		OutlineLine[] lines = null;
		if (v.length == 3) {
			lines = new OutlineLine[3];
			lines[0] = new OutlineLine(vEx[0].getPacket(), vEx[1].getPacket(), this, 0);
			lines[1] = new OutlineLine(vEx[1].getPacket(), vEx[2].getPacket(), this, 1);
			lines[2] = new OutlineLine(vEx[2].getPacket(), vEx[0].getPacket(), this, 2);

		} else if (v.length == 4) {
			lines = new OutlineLine[4];
			lines[0] = new OutlineLine(vEx[0].getPacket(), vEx[1].getPacket(), this, 0);
			lines[1] = new OutlineLine(vEx[1].getPacket(), vEx[2].getPacket(), this, 1);
			lines[2] = new OutlineLine(vEx[2].getPacket(), vEx[3].getPacket(), this, 2);
			lines[3] = new OutlineLine(vEx[3].getPacket(), vEx[0].getPacket(), this, 3);
		}
		return lines;
	}

	public void setEdgeId(int edgeIndex, int id) {
		outlineIds[edgeIndex] = id;
	}

	public int[] getPossibleOutlineIds() {
		return outlineIds;
	}

	public void updateVertexExPackets() {
		if (vEx.length == 3) {
			vEx[0].updatePacket();
			vEx[1].updatePacket();
			vEx[2].updatePacket();
			return;
		}
		if (vEx.length == 4) {
			vEx[0].updatePacket();
			vEx[1].updatePacket();
			vEx[2].updatePacket();
			vEx[3].updatePacket();
		}
	}

}
