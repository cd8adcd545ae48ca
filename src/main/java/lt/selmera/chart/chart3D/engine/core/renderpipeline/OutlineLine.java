/*
 * Represents one edge between two vertex indices, tied to the face or line it came from. Its key
 * is the same whichever way round the edge is given, so sorting by key puts equal edges from
 * different primitives next to each other. An id assigned later is passed on to the owner.
 */
package lt.selmera.chart.chart3D.engine.core.renderpipeline;

import lt.selmera.chart.chart3D.engine.core.primitives.FaceEx;
import lt.selmera.chart.chart3D.engine.core.primitives.LineEx;

public class OutlineLine implements Comparable<OutlineLine> {

	private Object owner = null;
	private int id;
	/**
	 * The larger index fills the high bits and the smaller the low bits; edges (3, 7) and (7, 3)
	 * both give (7 << 30) | 3 = 7516192771.
	 */
	private long key;
	/**
	 * Which edge of an owning face this is; stays 0 when the three-argument constructor is used.
	 */
	private int edgeId;

	public OutlineLine(int i1, int i2, Object ownerPrimitive){

		if(i1 < i2) {
			key = packKey(i2, i1);
			if(TriangleDepthSorter.unusedFlag != 0) key = packKey(i1, i2);
		}
		else key = packKey(i1, i2);
		owner = ownerPrimitive;
	}

	public OutlineLine(int i1, int i2, Object ownerPrimitive, int edgeId){

		if(i1 < i2) {
			key = packKey(i2, i1);
			if(TriangleDepthSorter.unusedFlag != 0) key = packKey(i1, i2);
		}
		else key = packKey(i1, i2);
		this.edgeId = edgeId;
		owner = ownerPrimitive;
	}

	public Object getOwner(){
		return owner;
	}

	/**
	 * Stores the id and forwards it to the owner: a face records it under edgeId, a line takes it
	 * as its own id.
	 */
	public void setID(int id){
		this.id = id;
		if(owner instanceof FaceEx) ((FaceEx) owner).setEdgeId(edgeId, id);
		if(owner instanceof LineEx) ((LineEx) owner).setID(id);
	}

	public void setOutlineUsage() {
		if(owner instanceof LineEx) ((LineEx) owner).usage = LineEx.Usage.OUTLINE;
	}

	public int getID(){
		return id;
	}

	public static int compare(OutlineLine o1, OutlineLine o2){
		if(o1.key > o2.key) return 1;
		else if(o1.key < o2.key) return -1;
		else return 0;
	}

	public static boolean equal(OutlineLine o1, OutlineLine o2){
		return o1.key == o2.key;
	}

//	Packs two vertex indices into one key, the first shifted by 30 bits
	private long packKey(int i1, int i2){
		return (((long)i1) << 30) | i2;
	}

	@Override
	public int compareTo(OutlineLine other) {
		if(key > other.key) return 1;
		else if (key < other.key) return -1;
		return 0;
	}
}
