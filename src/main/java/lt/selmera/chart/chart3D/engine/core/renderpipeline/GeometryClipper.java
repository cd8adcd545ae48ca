/*
 * Clips chart geometry against an axis-aligned rectangle in the XY plane, using the corners, edge
 * vectors and bounds that setClip caches. Segments first get Cohen–Sutherland style outcodes for a
 * quick accept or reject; otherwise intersectEdge picks the crossed rectangle edges and their line
 * parameters, which are then applied to the 3D endpoints. Triangles and quads record each edge
 * crossing in a slot array and in a ring of rectangle corners, walk both to collect the clipped
 * outline, and split it into quads and triangles. Grid faces reuse these steps for their faces,
 * lines, axis lines, ticks and labels, and scratch state lives in shared fields.
 */
package lt.selmera.chart.chart3D.engine.core.renderpipeline;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.chart3D.engine.core.Rasterizer;
import lt.selmera.chart.chart3D.engine.core.primitives.AxisLine;
import lt.selmera.chart.chart3D.engine.core.primitives.Face;
import lt.selmera.chart.chart3D.engine.core.primitives.FaceEx;
import lt.selmera.chart.chart3D.engine.core.primitives.GridFace;
import lt.selmera.chart.chart3D.engine.core.primitives.Line;
import lt.selmera.chart.chart3D.engine.core.primitives.LineEx;
import lt.selmera.chart.chart3D.engine.core.primitives.TextNode;
import lt.selmera.chart.chart3D.engine.core.primitives.Vertex;
import lt.selmera.chart.chart3D.engine.core.primitives.VertexEx;
import lt.selmera.chart.chart3D.engine.vecmath.Vector2d;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

/**
 * Keeps the clip rectangle and the per-call scratch state of all clip methods in instance fields,
 * so two clips must not run on one instance at the same time, and clipping results depend on the
 * last setClip.
 */
public class GeometryClipper {

    private short startCode = 0; //Stores starting vertex outcode (bit field)
    private short endCode = 0; //Stores ending vertex outcode (bit field)
    /**
     * Result buffer reused by clipLinesEx; it is cleared at the start of each call and copied into
     * the returned array, so callers never receive this list itself.
     */
    private ArrayList<LineEx> clippedLines = new ArrayList<LineEx>();
    private short[][] edgeVertexOrder = new short[8][4]; // Stores clip corner order for side tests
    private short[][] edgeVertexOrderAlt = new short[8][4]; //Stores clip edge order for intersection computing
    private short[] codeToIndex = new short[11]; //Array for converting outcode values into continuous values from 0 to 7
    private Vector2d[][] clipCorners = new Vector2d[2][4]; //Clip region corners [0] and clip edge direction vectors [1]
    /**
     * Row indexes into clipCorners: cornerRow selects the corner points, edgeRow the edge
     * direction vectors, and clip edge k starts at corner k.
     */
    private static int cornerRow = 0;
    private static int edgeRow = 1;
    /**
     * The same Rectangle object passed to setClip, kept by reference for clipTextNodes; the corner
     * and bound fields are values computed at setClip time, so changing the rectangle afterwards
     * affects only text clipping.
     */
    private Rectangle clipRect = null;
    /**
     * Bounds fed to computeOutcode; a point lying exactly on them counts as inside.
     */
    private double clipMinX, clipMaxX, clipMinY, clipMaxY;
    /**
     * Scratch result of the latest text bounding box intersection.
     */
    private Rectangle clippedBox = null;

    //For the triangle clipper
    private Vertex[] polyVertices = new Vertex[12]; // Stores polygon vertices
    /**
     * Works with polyVertices: slot 3i holds the start vertex of face edge i in walk order, slots
     * 3i+1 and 3i+2 hold up to two crossings of that edge with the rectangle; for a crossing slot
     * this array holds its position in linkTable, and -1 marks slots without a link.
     */
    private int[] vertexLinks = new int[12]; //Stores indexes of the each vertex link byte values in the Links table
    /**
     * Ring of 16 entries, four per clip edge k: entry 4k holds k+1 to name clip corner k, and
     * entries 4k+1 to 4k+3 hold 5 when free or the negated polyVertices slot of a crossing on that
     * edge; reading indexes upward with wraparound follows the rectangle boundary as corner 0,
     * edge 0, corner 1, edge 1 and so on.
     */
    private int[] linkTable = new int[16]; //Stores the vertex links
    /**
     * Ranges 0 to 3 for a region beside a clip corner and 4 to 7 for a region beyond a single
     * boundary.
     */
    private int edgeIndex = 0;  //Stores the outcode table index of the outside vertex
    private Vector2d tmpVec = null;
    private short tmpCode = 0;
    private Vector2d edgeDir = null;
    private IntersectionPoint intersection = null; //Stores the computed intersection parameters values
    private LineEx currentLine = null;
    private Vector2d startPt = null;
    private Vector2d endPt = null;
    int vertexSlot; //Slot of the vertex inserted into polyVertices
    int linkSlot; //Slot of the link inserted into linkTable
    int vertexIndex; //Current slot while walking the polygon
    int linkIndex; //Current slot while walking the link ring
    int edgeSlot; //Face edge of the current polygon slot
    boolean skipNextLink = false; //Next intersection vertex is added without following its link
    /**
     * Set once the inner ring walk has found the crossing to jump to.
     */
    boolean continueLinks = false;
    /**
     * Set when the ring walk arrives back at firstLink, which ends the outline walk.
     */
    boolean linkTail = false;
    private int orientation; //0 if face is CW oriented, 1 if CCW oriented
    private int[][][] triEdgeVerts = new int[2][3][2]; // Stores triangle V0 and V1 vertex indexes
    private int[][][] quadEdgeVerts = new int[2][4][2]; // Stores quad V0 and V1 vertex indexes
    private int[][] triVertOrder = new int[2][3]; //Stores triangle vertex order index
    private int[][] quadVertOrder = new int[2][4]; //Stores quad vertex order index
    /**
     * outcodes[0][i] is the code of the start vertex of face edge i and outcodes[1][i] the code of
     * its end, both in walk order, so outcodes[0] alone covers every face vertex.
     */
    private short[][] outcodes = new short[2][4]; // Stores the outcodes of the edges
    private Vertex[] outVerts = new Vertex[10]; //Stores the vertices of the clipped polygon
    /**
     * Count of valid entries in outVerts for the current face; zero leaves the final split loop
     * with nothing to add.
     */
    private int outCount = 0;
    /**
     * Also the stop marker of the walk: a ring entry leading back to this slot closes the outline.
     */
    private int firstLink = -1; //Slot of the first inserted intersection vertex
    private Vector2d[] planeVerts = new Vector2d[4]; //Stores the vertices of the face in XY plane
    private double baryA, baryB, baryC; //Signed areas for the corner inside test
    private boolean[] cornerInside = new boolean[4]; //Stores false if the face edge does not cross the clip region
    public Rasterizer rasterizer = null;

    /**
     * Fills the fixed lookup tables once; they are not changed afterwards, and setClip must still
     * be called before clipping.
     */
    public GeometryClipper() {
        // Corner codes combine two bits, 10 = left and below, 6 = right and below, 5 = right and
        // above, 9 = left and above (above meaning y > maxY), and map to the clip corner they
        // face, corner 0 being (minX,minY); single-bit codes map to 4 plus the clip edge they lie
        // beyond, e.g. code 4 (x > maxX) gives 5, and clip edge 1 lies on x = maxX.
        codeToIndex[10] = 0; // Supported codes are: 10, 6, 5, 9, 2, 4, 1, 8
        codeToIndex[6] = 1;
        codeToIndex[5] = 2;
        codeToIndex[9] = 3;
        codeToIndex[2] = 4;
        codeToIndex[4] = 5;
        codeToIndex[1] = 6;
        codeToIndex[8] = 7;

        //Stores the clip corner indexes used to test on which side of the line a corner lies
        edgeVertexOrder[0][0] = 1;
        // Row r lists clip corner numbers for the side tests in intersectEdge: for a corner region
        // k it is k+1, k+2, k, k+3 (mod 4); for a region 4+k beyond edge k it is k+1, k+2, k+3, k,
        // so entries 0 and 3 are the two ends of the boundary being crossed.
        edgeVertexOrder[0][1] = 2;
        edgeVertexOrder[0][2] = 0;
        edgeVertexOrder[0][3] = 3;
        edgeVertexOrder[1][0] = 2;
        edgeVertexOrder[1][1] = 3;
        edgeVertexOrder[1][2] = 1;
        edgeVertexOrder[1][3] = 0;
        edgeVertexOrder[2][0] = 3;
        edgeVertexOrder[2][1] = 0;
        edgeVertexOrder[2][2] = 2;
        edgeVertexOrder[2][3] = 1;
        edgeVertexOrder[3][0] = 0;
        edgeVertexOrder[3][1] = 1;
        edgeVertexOrder[3][2] = 3;
        edgeVertexOrder[3][3] = 2;
        edgeVertexOrder[4][0] = 1;
        edgeVertexOrder[4][1] = 2;
        edgeVertexOrder[4][2] = 3;
        edgeVertexOrder[4][3] = 0;
        edgeVertexOrder[5][0] = 2;
        edgeVertexOrder[5][1] = 3;
        edgeVertexOrder[5][2] = 0;
        edgeVertexOrder[5][3] = 1;
        edgeVertexOrder[6][0] = 3;
        edgeVertexOrder[6][1] = 0;
        edgeVertexOrder[6][2] = 1;
        edgeVertexOrder[6][3] = 2;
        edgeVertexOrder[7][0] = 0;
        edgeVertexOrder[7][1] = 1;
        edgeVertexOrder[7][2] = 2;
        edgeVertexOrder[7][3] = 3;

        //Stores the clip edge indexes used to compute the intersection parameter
        edgeVertexOrderAlt[0][0] = 0;
        // Row r lists clip edge numbers whose lines lineParameter intersects: for region 4+k it is
        // k, k+1, k+2, k+3 in boundary order; for corner region k it is k, k-1, k-2, k-3 (mod 4),
        // so entries 0 and 1 are the two edges meeting at corner k.
        edgeVertexOrderAlt[0][1] = 3;
        edgeVertexOrderAlt[0][2] = 2;
        edgeVertexOrderAlt[0][3] = 1;
        edgeVertexOrderAlt[1][0] = 1;
        edgeVertexOrderAlt[1][1] = 0;
        edgeVertexOrderAlt[1][2] = 3;
        edgeVertexOrderAlt[1][3] = 2;
        edgeVertexOrderAlt[2][0] = 2;
        edgeVertexOrderAlt[2][1] = 1;
        edgeVertexOrderAlt[2][2] = 0;
        edgeVertexOrderAlt[2][3] = 3;
        edgeVertexOrderAlt[3][0] = 3;
        edgeVertexOrderAlt[3][1] = 2;
        edgeVertexOrderAlt[3][2] = 1;
        edgeVertexOrderAlt[3][3] = 0;
        edgeVertexOrderAlt[4][0] = 0;
        edgeVertexOrderAlt[4][1] = 1;
        edgeVertexOrderAlt[4][2] = 2;
        edgeVertexOrderAlt[4][3] = 3;
        edgeVertexOrderAlt[5][0] = 1;
        edgeVertexOrderAlt[5][1] = 2;
        edgeVertexOrderAlt[5][2] = 3;
        edgeVertexOrderAlt[5][3] = 0;
        edgeVertexOrderAlt[6][0] = 2;
        edgeVertexOrderAlt[6][1] = 3;
        edgeVertexOrderAlt[6][2] = 0;
        edgeVertexOrderAlt[6][3] = 1;
        edgeVertexOrderAlt[7][0] = 3;
        edgeVertexOrderAlt[7][1] = 0;
        edgeVertexOrderAlt[7][2] = 1;
        edgeVertexOrderAlt[7][3] = 2;

        //Stores vertex indexes for two possible triangle windings
        triEdgeVerts[0][0][0] = 0;
        // Indexed [orientation][edge][end]; orientation 1 walks v0, v2, v1, which turns a negative
        // XY signed area positive, the same sense as the clip corner ring, whose corners 0, 1, 2
        // give width times height.
        triEdgeVerts[0][0][1] = 1;
        triEdgeVerts[0][1][0] = 1;
        triEdgeVerts[0][1][1] = 2;
        triEdgeVerts[0][2][0] = 2;
        triEdgeVerts[0][2][1] = 0;
        triEdgeVerts[1][0][0] = 0;
        triEdgeVerts[1][0][1] = 2;
        triEdgeVerts[1][1][0] = 2;
        triEdgeVerts[1][1][1] = 1;
        triEdgeVerts[1][2][0] = 1;
        triEdgeVerts[1][2][1] = 0;

        //Stores vertex indexes for two possible quad windings
        quadEdgeVerts[0][0][0] = 0;
        // Quad counterpart: orientation 1 walks v0, v3, v2, v1, with the winding judged from v0,
        // v1 and v2 only.
        quadEdgeVerts[0][0][1] = 1;
        quadEdgeVerts[0][1][0] = 1;
        quadEdgeVerts[0][1][1] = 2;
        quadEdgeVerts[0][2][0] = 2;
        quadEdgeVerts[0][2][1] = 3;
        quadEdgeVerts[0][3][0] = 3;
        quadEdgeVerts[0][3][1] = 0;
        quadEdgeVerts[1][0][0] = 0;
        quadEdgeVerts[1][0][1] = 3;
        quadEdgeVerts[1][1][0] = 3;
        quadEdgeVerts[1][1][1] = 2;
        quadEdgeVerts[1][2][0] = 2;
        quadEdgeVerts[1][2][1] = 1;
        quadEdgeVerts[1][3][0] = 1;
        quadEdgeVerts[1][3][1] = 0;

        //Stores vertices of the original triangle in XY plane, for the corner inside test
        triVertOrder[0][0] = 0;
        // Vertex order copied into planeVerts, matching the walk order of triEdgeVerts.
        triVertOrder[0][1] = 1;
        triVertOrder[0][2] = 2;
        triVertOrder[1][0] = 0;
        triVertOrder[1][1] = 2;
        triVertOrder[1][2] = 1;

        //Stores vertices of the original quad in XY plane, for the corner inside test
        quadVertOrder[0][0] = 0;
        quadVertOrder[0][1] = 1;
        quadVertOrder[0][2] = 2;
        quadVertOrder[0][3] = 3;
        quadVertOrder[1][0] = 0;
        quadVertOrder[1][1] = 3;
        quadVertOrder[1][2] = 2;
        quadVertOrder[1][3] = 1;
    }

    /**
     * Caches corners 0 to 3 as (x,y), (x+w,y), (x+w,y+h), (x,y+h) and edge vectors so that edge k
     * starts at corner k and reaches corner k+1. Example: clip (0,0,10,10) gives edge 1 from
     * (10,0) along (0,10), the line x = 10. Must run before any clip call, as the clip methods
     * read these fields but never set them.
     */
    public void setClip(Rectangle clip) {
        clipCorners[0][0] = new Vector2d(clip.x, clip.y);
        clipCorners[0][1] = new Vector2d(clip.x + clip.width, clip.y);
        clipCorners[0][2] = new Vector2d(clip.x + clip.width, clip.y + clip.height);
        clipCorners[0][3] = new Vector2d(clip.x, clip.y + clip.height);
        clipCorners[1][0] = new Vector2d(clip.width, 0);
        clipCorners[1][1] = new Vector2d(0, clip.height);
        clipCorners[1][2] = new Vector2d(-clip.width, 0);
        clipCorners[1][3] = new Vector2d(0, -clip.height);
        clipMinX = clip.x;
        clipMinY = clip.y;
        clipMaxX = clip.x + clip.width;
        clipMaxY = clip.y + clip.height;
        clipRect = clip;
    }

    /**
     * Returns a new list; accepted and partly clipped entries are the input objects themselves,
     * because getLinePart and getLineMiddle move the vertices of the line they get. Example with
     * clip (0,0,10,10): (-5,5)-(5,5) has codes 8 and 0, crosses clip edge 3 at t = 0.5, and vertex
     * 0 moves to (0,5).
     */
    public <GenLine extends Line> List<GenLine> clipLines(List<GenLine> lines) {
        List<GenLine> clippedLines = new ArrayList<GenLine>();
        Vector3d p1 = null;
        Vector3d p2 = null;
        short code1 = 0;
        short code2 = 0;
        IntersectionPoint parametricCoordinates;
        for (GenLine line:lines) {
            p1 = line.getVertex(0).vec;
            p2 = line.getVertex(1).vec;
            code1 = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, p1.x, p1.y);
            code2 = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, p2.x, p2.y);
            // Example: codes 8 and 10 share bit 8, both ends left of minX, so the segment is
            // dropped without any intersection work.
            if ((code1 & code2) != 0) {
                // Trivial reject. Both start- and end vertices of the line are on the out side of the same edge.
                continue;
            }
            if ((code1 | code2) == 0) {
                // Trivial accept. Line completely inside the clip region
                clippedLines.add(line);
                continue;
            }
            // Only the XY projection is intersected; the resulting parameters are applied to the
            // full 3D positions afterwards.
            startPt = new Vector2d(p1.x, p1.y);
            endPt = new Vector2d(p2.x, p2.y);
            parametricCoordinates = intersectEdge(startPt, endPt, code1, code2);
            if (parametricCoordinates.edges[0] == -1) {
                // No intersection occurs. Line is outside clip region (no trivial reject)
                continue;
            }
            // One crossing: params[0] is measured from the outside end, so when the start was the
            // inside end (swapped) it becomes 1 - t from vertex 0, and the last argument names the
            // vertex that stays put.
            if (parametricCoordinates.edges[1] == -1) {
                clippedLines.add(getLinePart(line, parametricCoordinates.swapped ? 1 - parametricCoordinates.params[0] : parametricCoordinates.params[0], parametricCoordinates.swapped ? 0 : 1));
                continue;
            }
            // Two crossings, both measured from vertex 0: params[0] on the entering edge and
            // params[1] on the exiting one. Example: (-5,5)-(15,5) against (0,0,10,10) gives 0.25
            // and 0.75, so the line becomes (0,5)-(10,5).
            clippedLines.add(getLineMiddle(line, parametricCoordinates.params[0], parametricCoordinates.params[1]));
        }
        return clippedLines;
    }

    /**
     * Appends the clipped lines to destination, keeping what it already holds, and returns it.
     * transferLine may become null after a rejection, which does not disturb the next call, since
     * clipLine only assigns its second parameter and never reads it.
     */
    public <GenLine extends LineEx> List<GenLine> clipLines(List<GenLine> lines, List<GenLine> destination) {
        Iterator<GenLine> xs = lines.iterator();
        if (lines.isEmpty() || lines.get(0) instanceof LineEx) {
            LineEx transferLine = new LineEx();
            while (xs.hasNext()) {
                transferLine = clipLine(xs.next(), transferLine);
                if (transferLine == null) {continue;}
                destination.add((GenLine) transferLine);
            }
            return destination;
        } else {
            LineEx tmpLine = (LineEx) new Line();
            while (xs.hasNext()) {
                tmpLine = clipLine((LineEx) xs.next(), tmpLine);
                if (currentLine == null) {continue;}
                destination.add((GenLine) tmpLine);
            }
            return destination;
        }
    }

    /**
     * Returns null when no part of the segment is inside, the input itself when it is fully
     * inside, and otherwise the input with vertices moved by getLinePart or getLineMiddle, so
     * destinationLine only holds the return value. Uses the shared startCode, endCode, startPt,
     * endPt and intersection fields.
     */
    public <GenLine extends LineEx> GenLine clipLine(GenLine clippedLine, GenLine destinationLine) {
        startCode = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedLine.getVertex(0).vec.x, clippedLine.getVertex(0).vec.y);
        endCode = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedLine.getVertex(1).vec.x, clippedLine.getVertex(1).vec.y);
        if ((startCode & endCode) != 0) {
            // Trivial reject. Both start- and end vertices of the line are on the out side of the same edge
            return null;
        }
        if ((startCode | endCode) == 0) {
            // Trivial accept. Line completely inside the clip region
            return clippedLine;
        }

        // These scratch fields are overwritten whenever a line needs cutting.
        startPt = new Vector2d(clippedLine.getVertex(0).vec.x, clippedLine.getVertex(0).vec.y);
        endPt = new Vector2d(clippedLine.getVertex(1).vec.x, clippedLine.getVertex(1).vec.y);
        intersection = intersectEdge(startPt, endPt, startCode, endCode);
        if (intersection.edges[0] == -1) {
            // No intersection occurs. Line is outside clip region (no trivial reject)
            return null;
        }
        if (intersection.edges[1] == -1) {
            //Intersection found. Only one vertex lies inside and one outside the clipRegion so replace point
            destinationLine = (GenLine) getLinePart(clippedLine, intersection.swapped ? 1 - intersection.params[0] : intersection.params[0], intersection.swapped ? 0 : 1);
            return destinationLine;
        }
        //Intersection found in region, replace both vertices
        destinationLine = (GenLine) getLineMiddle(clippedLine, intersection.params[0], intersection.params[1]);
        return destinationLine;
    }

    /**
     * Unlike clipLine, a line that needs cutting is left unchanged and replaced in the result by a
     * new LineEx from getLineExPart or getLineExMiddle; fully inside lines are returned as the
     * same objects. The parameter found from the getVertex XY positions is applied to both the
     * getVertex and getVertexEx pairs.
     */
    public LineEx[] clipLinesEx(LineEx[] lines) {
        // Clearing first keeps lines from an earlier call out of this result.
        clippedLines.clear();
        for (LineEx line:lines) {
            currentLine = line;
            startCode = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, line.getVertex(0).vec.x, line.getVertex(0).vec.y);
            endCode = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, line.getVertex(1).vec.x, line.getVertex(1).vec.y);
            if ((startCode & endCode) != 0) {
                // Trivial reject. Both vertices are on the out side of the same edge
                continue;
            }
            if ((startCode | endCode) == 0) {
                // Trivial accept. Line fully inside the clip region
                clippedLines.add(line);
                continue;
            }
            startPt = new Vector2d(line.getVertex(0).vec.x, line.getVertex(0).vec.y);
            endPt = new Vector2d(line.getVertex(1).vec.x, line.getVertex(1).vec.y);
            intersection = intersectEdge(startPt, endPt, startCode, endCode);
            if (intersection.edges[0] == -1) {
                // No intersection occurs. Line is outside clip region (no trivial reject)
                continue;
            }
            if (intersection.edges[1] == -1) {
                //Intersection found, but only one vertex lies inside the clipping region, so replace the other vertex only
                clippedLines.add(getLineExPart(line, intersection.swapped ? 1 - intersection.params[0] : intersection.params[0], intersection.swapped ? 0 : 1));
            } else {//Intersection found in region, replace both vertices
                clippedLines.add(getLineExMiddle(line, intersection.params[0], intersection.params[1]));
            }
        }
        LineEx[] clipOut = new LineEx[clippedLines.size()];
        clippedLines.toArray(clipOut);
        return clipOut;
    }

    /**
     * Resets slot and link state for one triangle before its edges are scanned, and reads
     * orientation, so windingOf must run first. Crossing slots are emptied, every ring group is
     * reset to its corner entry plus three free entries, and vertexLinks 0 to 8 become -1.
     */
    private void initTriangleSlots(Face clippedTriangle, Vector2d[] clipperPlane) {
		polyVertices[1] = null;
		polyVertices[2] = null;
		polyVertices[4] = null;
		polyVertices[5] = null;
		polyVertices[7] = null;
		polyVertices[8] = null;
		// Slot 3k receives the k-th vertex of the walk order, matching triEdgeVerts so that slot
		// 3i is the start of face edge i.
		if (orientation == 0) {
			polyVertices[0] = clippedTriangle.v[0]; // Faces with clockwise orientation
			polyVertices[3] = clippedTriangle.v[1];
			polyVertices[6] = clippedTriangle.v[2];
		} else {
			polyVertices[0] = clippedTriangle.v[0]; // Faces with counter clockwise orientation
			polyVertices[3] = clippedTriangle.v[2];
			polyVertices[6] = clippedTriangle.v[1];
		}
		
		//Clip corner entries of the link ring
		linkTable[0] = 1;
		linkTable[1] = 5;
		linkTable[2] = 5;
		linkTable[3] = 5;
		linkTable[4] = 2;
		linkTable[5] = 5;
		linkTable[6] = 5;
		linkTable[7] = 5;
		linkTable[8] = 3;
		linkTable[9] = 5;
		linkTable[10] = 5;
		linkTable[11] = 5;
		linkTable[12] = 4;
		linkTable[13] = 5;
		linkTable[14] = 5;
		linkTable[15] = 5;
			
		//For all faces
		for (int i = 0;i<9;i++) {
			vertexLinks[i] = -1;
		}
	}
	
	/**
	 * Quad version of initTriangleSlots: vertices go to slots 0, 3, 6 and 9, all eight crossing
	 * slots are emptied and vertexLinks 0 to 11 reset; it also reads orientation.
	 */
	private void initQuadSlots(Face clippedQuad, Vector2d[] clipperPlane) {
		polyVertices[1] = null;
		polyVertices[2] = null;
		polyVertices[4] = null;
		polyVertices[5] = null;
		polyVertices[7] = null;
		polyVertices[8] = null;
		polyVertices[10] = null;
		polyVertices[11] = null;
		if (orientation == 0) {
			polyVertices[0] = clippedQuad.v[0]; // Faces with clockwise orientation
			polyVertices[3] = clippedQuad.v[1];
			polyVertices[6] = clippedQuad.v[2];
			polyVertices[9] = clippedQuad.v[3];
		} else {
			polyVertices[0] = clippedQuad.v[0]; // Faces with counterclockwise orientation
			polyVertices[3] = clippedQuad.v[3];
			polyVertices[6] = clippedQuad.v[2];
			polyVertices[9] = clippedQuad.v[1];
		}
		
		//Clip corner entries of the link ring
		linkTable[0] = 1;
		linkTable[1] = 5;
		linkTable[2] = 5;
		linkTable[3] = 5;
		linkTable[4] = 2;
		linkTable[5] = 5;
		linkTable[6] = 5;
		linkTable[7] = 5;
		linkTable[8] = 3;
		linkTable[9] = 5;
		linkTable[10] = 5;
		linkTable[11] = 5;
		linkTable[12] = 4;
		linkTable[13] = 5;
		linkTable[14] = 5;
		linkTable[15] = 5;
			
		//For all faces
		for (int i = 0;i<12;i++) {
			vertexLinks[i] = -1;
		}
	}
    
    /**
     * Clips each grid face in place: its face list is refilled with the clipped pieces of the grid
     * face itself, and its lines, its axis lines, their tick lines and their text nodes are
     * replaced by clipped lists. A grid face fully inside is added to its own face list unchanged,
     * since clipFace3 and clipFace4 add the input face itself in that case.
     */
    public void clipGridFaces(List<GridFace> gridFaces) {
        List<LineEx> lines;
        List<LineEx> clippedLineList;
        List<AxisLine> axisLines;
        List<LineEx> clippedTickLines;
        List<TextNode> textNodes;
        List<Face> faceList;
        for (GridFace gridFace:gridFaces) {
            faceList = gridFace.getFaces();
            // Cleared first because clipFace3 and clipFace4 only append.
            faceList.clear();
            if (gridFace.v.length == 4) {
                clipFace4(gridFace, gridFace.getFaces());
            }
            if (gridFace.v.length == 3) {
                clipFace3(gridFace, gridFace.getFaces());
            }
            lines = gridFace.getLines();
            clippedLineList = new ArrayList<LineEx>();
            for (LineEx line : lines) {
                // clipLine returns the input line, possibly with moved vertices, or null; the
                // fresh LineEx argument is not read.
                line = clipLine(line, new LineEx());
                if (line == null) {continue;}
                clippedLineList.add(line);
            }
            gridFace.getLines().clear();
            gridFace.setLines(clippedLineList);

            //Begin axis lines clipping
            axisLines = gridFace.getAxisLines();
            List<AxisLine> clippedAxisLines = new ArrayList<AxisLine>();
            for (AxisLine axisLine:axisLines) {
                // Passing the axis line as both arguments keeps the same AxisLine object, with its
                // tick lines and text nodes; a rejected axis line is dropped together with its
                // ticks and labels.
                AxisLine clippedAxisLine = clipLine(axisLine, axisLine);
                if (clippedAxisLine ==null) {continue;}
                clippedTickLines = clippedAxisLine.getTickLines();
                clippedLineList = new ArrayList<LineEx>();
                for (LineEx line : clippedTickLines) {
                    line = clipLine(line, new LineEx());
                    if (line == null) {continue;}
                    clippedLineList.add(line);
                }
                clippedAxisLine.setTickLines(clippedLineList);
                textNodes = clippedAxisLine.getTextNodes();
                // Labels are clipped by bounding box against clipRect, not by geometry.
                clippedAxisLine.setTextNodes(clipTextNodes(textNodes));
                clippedAxisLines.add(clippedAxisLine);
            }
            gridFace.setAxisLines(clippedAxisLines);
        }
    }

    /**
     * Appends the pieces of every triangle and quad to destinationList and returns it; faces with
     * any other vertex count produce no output.
     */
    public <GenFace extends Face> List<GenFace> clipFaces(List<GenFace> clippedFaces, List<GenFace> destinationList) {
		for (GenFace clippedPolygon:clippedFaces) {
            if (clippedPolygon.v.length == 4) {
                clipFace4(clippedPolygon, destinationList);
                continue;
            }
            if (clippedPolygon.v.length == 3) {
                clipFace3(clippedPolygon, destinationList);
            }
		}
		return destinationList;
	}

    /**
     * Adds the input itself when all three vertices are inside; otherwise records each edge
     * crossing in polyVertices and linkTable, walks the slots, leaving the triangle at each
     * exiting crossing to travel the ring to the next entering one while adding the clip corners
     * passed, lifted onto the triangle's plane, and finally splits the outline into new pieces
     * carrying the input's material. Nothing is added when no edge crosses and clip corner 0 is
     * outside the triangle.
     */
    public <GenFace extends Face> void clipFace3(GenFace clippedPolygon, List<GenFace> destinationList) {
        // Pieces are FaceEx exactly when the input is a FaceEx, plain Face otherwise.
        boolean enablePrecisionEmulation = clippedPolygon instanceof FaceEx;
        cornerInside[0] = true;
        cornerInside[1] = true;
        cornerInside[2] = true;
        // Must precede initTriangleSlots, which reads orientation to order the slots.
        orientation = windingOf(clippedPolygon);
        initTriangleSlots(clippedPolygon, clipCorners[cornerRow]);
        outCount = 0;
        // Codes are taken in walk order through triEdgeVerts, so outcodes[0][i] belongs to the
        // vertex in slot 3i.
        outcodes[0][0] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[triEdgeVerts[orientation][0][0]].vec.x, clippedPolygon.v[triEdgeVerts[orientation][0][0]].vec.y);
        outcodes[1][0] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[triEdgeVerts[orientation][0][1]].vec.x, clippedPolygon.v[triEdgeVerts[orientation][0][1]].vec.y);
        outcodes[0][1] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[triEdgeVerts[orientation][1][0]].vec.x, clippedPolygon.v[triEdgeVerts[orientation][1][0]].vec.y);
        outcodes[1][1] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[triEdgeVerts[orientation][1][1]].vec.x, clippedPolygon.v[triEdgeVerts[orientation][1][1]].vec.y);
        outcodes[0][2] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[triEdgeVerts[orientation][2][0]].vec.x, clippedPolygon.v[triEdgeVerts[orientation][2][0]].vec.y);
        outcodes[1][2] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[triEdgeVerts[orientation][2][1]].vec.x, clippedPolygon.v[triEdgeVerts[orientation][2][1]].vec.y);
        // planeVerts keeps the XY triangle for isTriangleCornerInside, used only when no edge
        // crosses.
        planeVerts[0] = new Vector2d(clippedPolygon.v[triVertOrder[orientation][0]].vec.x, clippedPolygon.v[triVertOrder[orientation][0]].vec.y);
        planeVerts[1] = new Vector2d(clippedPolygon.v[triVertOrder[orientation][1]].vec.x, clippedPolygon.v[triVertOrder[orientation][1]].vec.y);
        planeVerts[2] = new Vector2d(clippedPolygon.v[triVertOrder[orientation][2]].vec.x, clippedPolygon.v[triVertOrder[orientation][2]].vec.y);
        // Testing the start of each edge covers each vertex once.
        if (outcodes[0][0] == 0 && outcodes[0][1] == 0 && outcodes[0][2] == 0) {
            //All vertices are within the clipping region
            destinationList.add(clippedPolygon);
            return;
        }
        // Reset per face; marks the first recorded crossing and later stops the walk.
        firstLink = -1;
        for (int i = 0; i < 3; i++) { // First check for trivial cases
            if ((outcodes[0][i] | outcodes[1][i]) == 0) {
                // Trivial accept. Both vertices of the edge are inside the clipping region
                cornerInside[i] = false;
                continue;
            }
            if ((outcodes[0][i] & outcodes[1][i]) != 0) {
                // Trivial reject. Both vertices of the edge are on the outer side of the same boundary
                cornerInside[i] = false;
                continue;
            }
            startPt = new Vector2d(clippedPolygon.v[triEdgeVerts[orientation][i][0]].vec.x, clippedPolygon.v[triEdgeVerts[orientation][i][0]].vec.y);
            endPt = new Vector2d(clippedPolygon.v[triEdgeVerts[orientation][i][1]].vec.x, clippedPolygon.v[triEdgeVerts[orientation][i][1]].vec.y);
            intersection = intersectEdge(startPt, endPt, outcodes[0][i], outcodes[1][i]);
            if (intersection.edges[0] == -1) {
                // No intersection occurs. Edge is outside clip region (no trivial reject)
                cornerInside[i] = false;
                continue;
            }
            // One end inside, one crossing: it is an entering crossing when the edge start is
            // outside, an exiting one otherwise; the walk tells them apart by the start vertex's
            // outcode.
            if (intersection.edges[1] == -1) {
                // Get vertex at calculated lineParameter
                vertexSlot = i * 3;
                vertexSlot++;
                // Crossings of face edge i use slot 3i+1, then 3i+2 if the first is taken.
                if (polyVertices[vertexSlot] != null) {
                    vertexSlot++;
                }
                //Computes the intersection parameter and inserts the new vertex
                polyVertices[vertexSlot] = getVertexAt(clippedPolygon.v[triEdgeVerts[orientation][i][0]], clippedPolygon.v[triEdgeVerts[orientation][i][1]], (intersection.swapped ? 1 - intersection.params[0] : intersection.params[0])); // Swapped - parameter is measured from the other vertex
                // The ring group of crossed clip edge k starts at 4k+1, and a second crossing on
                // the same clip edge takes 4k+2. Example: a crossing on face edge 1 that hits clip
                // edge 2 lands in polyVertices[4], with linkTable[9] = -4 and vertexLinks[4] = 9.
                linkSlot = intersection.edges[0] * 4;
                linkSlot++;
                if (linkTable[linkSlot] != 5) {
                    linkSlot++;
                }
                // The first crossing is also copied to entry linkSlot+2, the last entry of its
                // group (linkSlot is 4k+1 here because the table was just reset), so a ring walk
                // starting at 4k+2 meets firstLink before leaving the group.
                if (firstLink == -1) {
                    firstLink = vertexSlot;
                    linkTable[linkSlot + 2] = -vertexSlot;
                }
                linkTable[linkSlot] = -vertexSlot;
                vertexLinks[vertexSlot] = linkSlot;
                continue;
            }
            // Both ends outside with two crossings: no swap happens in this case, so both
            // parameters are measured from the edge start, params[0] entering and params[1]
            // exiting.
            vertexSlot = i * 3;
            vertexSlot++;
            if (polyVertices[vertexSlot] != null) {
                vertexSlot++;
            }
            polyVertices[vertexSlot] = getVertexAt(clippedPolygon.v[triEdgeVerts[orientation][i][0]], clippedPolygon.v[triEdgeVerts[orientation][i][1]], intersection.params[0]); // Entering vertex
            linkSlot = intersection.edges[0] * 4;
            linkSlot++;
            if (linkTable[linkSlot] != 5) {
                linkSlot++;
            }
            if (firstLink == -1) {
                firstLink = vertexSlot;
                linkTable[linkSlot + 2] = -vertexSlot;
            }
            vertexLinks[vertexSlot] = linkSlot;
            linkTable[linkSlot] = -vertexSlot;
            // The exiting crossing takes the next slot, so the walk visits the entering crossing
            // first.
            vertexSlot++;
            polyVertices[vertexSlot] = getVertexAt(clippedPolygon.v[triEdgeVerts[orientation][i][0]], clippedPolygon.v[triEdgeVerts[orientation][i][1]], intersection.params[1]); // Exiting vertex
            // Linked into the group of the clip edge it leaves through, edges[1].
            linkSlot = intersection.edges[1] * 4;
            linkSlot++;
            if (linkTable[linkSlot] != 5) {
                linkSlot++;
            }
            vertexLinks[vertexSlot] = linkSlot;
            linkTable[linkSlot] = -vertexSlot;
        }
        // cornerInside[i] is still true only for edges that produced a crossing, so this branch
        // runs when the outline has crossings.
        if (cornerInside[0] || cornerInside[1] || cornerInside[2]) {
            // Walk the polygon slots and follow the links along the clip region corners
            vertexIndex = 0;
            linkIndex = 0;
            skipNextLink = false;
            continueLinks = false;
            linkTail = false;
            outCount = 0;
            // Slots are visited in walk order; an original vertex is added only when inside, a
            // visited crossing is always added.
            while (vertexIndex < 9) {
                if (polyVertices[vertexIndex] == null) {
                    vertexIndex++;
                    continue;
                }
                // Slot 3i is the start of edge i; when it is outside, the next crossing on this
                // edge is an entering one, so skipNextLink makes the walk continue along the face
                // edge instead of following the ring.
                if (vertexIndex % 3 == 0) {
                    edgeSlot = vertexIndex / 3;
                    if (outcodes[0][edgeSlot] != 0) {
                        skipNextLink = true; //Outside vertex, the next one is entering
                    } else {
                        skipNextLink = false;
                        outVerts[outCount] = polyVertices[vertexIndex];
                        outCount++;
                    }
                    vertexIndex++;
                    continue;
                }
                outVerts[outCount] = polyVertices[vertexIndex];
                outCount++;
                // Entering crossing: keep walking along the face.
                if (skipNextLink) {
                    skipNextLink = false;
                    vertexIndex++;
                    continue;
                }
                // Exiting crossing: leave the face outline and move along the ring from this
                // crossing's own entry.
                linkIndex = vertexLinks[vertexIndex];
                if (linkIndex == -1) {
                    continue;
                }
                continueLinks = false;
                // Each step moves one ring entry forward, wrapping 15 to 0; corner entries add
                // that clip corner lifted onto the face plane, free entries are passed, and a
                // crossing entry ends the search.
                while (!continueLinks) {
                    linkIndex++;
                    if (linkIndex == 16) {
                        linkIndex = 0;
                    } //ring buffer
                    if (linkTable[linkIndex] > 0) { // Checks if link has corner vertex
                        if (linkTable[linkIndex] == 5) {
                            continue;
                        }
                        //Compute corner vertex in plane
                        outVerts[outCount] = getVertexOnTrianglePlane_f(clipCorners[cornerRow][linkTable[linkIndex] - 1], clippedPolygon);
                        outCount++;
                        continue;
                    }
                    // When the walk started from firstLink itself, entries holding firstLink (its
                    // own and the copy at the end of its group) are passed over; any other
                    // crossing becomes the target.
                    if (firstLink == vertexIndex) {
                        if (-linkTable[linkIndex] == firstLink) {
                            continue;
                        }
                        continueLinks = true;
                        continue;
                    }
                    // From any other crossing, the crossing entry met is the target unless it is
                    // firstLink: then the outline is closed, linkTail is set and both loops end.
                    continueLinks = true;
                    if (-linkTable[linkIndex] != firstLink) {
                        continue;
                    }
                    linkTail = true;
                    break; // All links traversed, finish loop
                }
                if (linkTail) {
                    break;
                } //Exit outer loop
                // Jump to the target's slot; with skipNextLink set it is added and the walk
                // continues along its face edge without following its link again.
                vertexIndex = (-linkTable[linkIndex]);
                skipNextLink = true;
            }
        } else {
            // No face edge crosses the clip region. If the clip region lies inside the face, produce a clip region copy on the face plane
            if (isTriangleCornerInside(clipCorners[cornerRow][0])) {
                // Reached when clip corner 0 lies inside the triangle: with no recorded crossing
                // and some vertex outside, the rectangle is treated as inside the triangle or
                // apart from it, and when the test fails outCount stays 0. The four corners in
                // boundary order form the outline, each with the z of the triangle's plane at that
                // XY.
                outVerts[0] = getVertexOnTrianglePlane_f(clipCorners[cornerRow][0], clippedPolygon);
                outVerts[1] = getVertexOnTrianglePlane_f(clipCorners[cornerRow][1], clippedPolygon);
                outVerts[2] = getVertexOnTrianglePlane_f(clipCorners[cornerRow][2], clippedPolygon);
                outVerts[3] = getVertexOnTrianglePlane_f(clipCorners[cornerRow][3], clippedPolygon);
                outCount = 4;
            }
        }
        // Splits outVerts from both ends inward: i rises from 1 and j falls from outCount-2, each
        // step taking a quad j, j+1, i-1, i, and a triangle j+1, i-1, i when i meets j. Example: 5
        // outline vertices give quad 3,4,0,1 then triangle 3,1,2; 4 give quad 2,3,0,1; 3 give
        // triangle 2,0,1; 0 to 2 give nothing.
        boolean moreVertices = true;
        Face clippedTri;
        int i = 0;
        int j = outCount - 1;
        if (orientation == 0) {
            while (moreVertices) {
                i++;
                j--;
                if (i > j) {moreVertices = false; continue;}
                if (i != j) {
                    clippedTri = null;
                    if (enablePrecisionEmulation) {
                        clippedTri = new FaceEx(4);
                    } else {
                        clippedTri = new Face(4);
                    }
                    // When setVertices returns false the piece is skipped and the loop moves on.
                    if (!clippedTri.setVertices(outVerts[j], outVerts[j + 1], outVerts[i - 1], outVerts[i])) {continue;}
                    clippedTri.setMaterial(clippedPolygon.getMaterial());
                    destinationList.add((GenFace)clippedTri);
                }

                if (i == j) {
                    clippedTri = null;
                    if (enablePrecisionEmulation) {
                        clippedTri = new FaceEx(3);
                    } else {
                        clippedTri = new Face(3);
                    }
                    // The middle triangle is the last piece.
                    if (!clippedTri.setVertices(outVerts[j + 1], outVerts[i - 1], outVerts[i])) {continue;}
                    clippedTri.setMaterial(clippedPolygon.getMaterial());
                    destinationList.add((GenFace)clippedTri);
                    break;
                }
            }
        } else {//Begin counter clockwise oriented triangle
            // Orientation 1 outlines were gathered in reversed vertex order, so the pieces list
            // their vertices backwards, giving them the input triangle's winding.
            while (moreVertices) {
                i++;
                j--;
                if (i > j) {moreVertices = false; continue;}
                if (i != j) {
                    clippedTri = null;
                    if (enablePrecisionEmulation) {
                        clippedTri = new FaceEx(4);
                    } else {
                        clippedTri = new Face(4);
                    }
                    if (!clippedTri.setVertices(outVerts[i - 1], outVerts[j + 1], outVerts[j], outVerts[i])) {continue;}
                    clippedTri.setMaterial(clippedPolygon.getMaterial());
                    destinationList.add((GenFace) clippedTri);
                }

                if (i == j) {
                    clippedTri = null;
                    if (enablePrecisionEmulation) {
                        clippedTri = new FaceEx(3);
                    } else {
                        clippedTri = new Face(3);
                    }
                    if (!clippedTri.setVertices(outVerts[i - 1], outVerts[j + 1], outVerts[j])) {continue;}
                    clippedTri.setMaterial(clippedPolygon.getMaterial());
                    destinationList.add((GenFace) clippedTri);
                    break;
                }
            }
        }
    }

    /**
     * Follows clipFace3 step by step with four edges, slots 0 to 11 and quadEdgeVerts. Corner
     * points are lifted with getVertexOnTrianglePlane_f, which reads only v[0], v[1] and v[2], so
     * they lie on the plane through the first three vertices.
     */
    public <GenFace extends Face> void clipFace4(GenFace clippedPolygon, List<GenFace> destinationList) {
        boolean enablePrecisionEmulation = clippedPolygon instanceof FaceEx;
        cornerInside[0] = true;
        cornerInside[1] = true;
        cornerInside[2] = true;
        cornerInside[3] = true;
        // Winding is judged from v0, v1 and v2 only.
        orientation = windingOf(clippedPolygon);
        initQuadSlots(clippedPolygon, clipCorners[cornerRow]);
        outCount = 0;
        outcodes[0][0] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[quadEdgeVerts[orientation][0][0]].vec.x, clippedPolygon.v[quadEdgeVerts[orientation][0][0]].vec.y);
        outcodes[1][0] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[quadEdgeVerts[orientation][0][1]].vec.x, clippedPolygon.v[quadEdgeVerts[orientation][0][1]].vec.y);
        outcodes[0][1] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[quadEdgeVerts[orientation][1][0]].vec.x, clippedPolygon.v[quadEdgeVerts[orientation][1][0]].vec.y);
        outcodes[1][1] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[quadEdgeVerts[orientation][1][1]].vec.x, clippedPolygon.v[quadEdgeVerts[orientation][1][1]].vec.y);
        outcodes[0][2] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[quadEdgeVerts[orientation][2][0]].vec.x, clippedPolygon.v[quadEdgeVerts[orientation][2][0]].vec.y);
        outcodes[1][2] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[quadEdgeVerts[orientation][2][1]].vec.x, clippedPolygon.v[quadEdgeVerts[orientation][2][1]].vec.y);
        outcodes[0][3] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[quadEdgeVerts[orientation][3][0]].vec.x, clippedPolygon.v[quadEdgeVerts[orientation][3][0]].vec.y);
        outcodes[1][3] = computeOutcode(clipMinX, clipMinY, clipMaxX, clipMaxY, clippedPolygon.v[quadEdgeVerts[orientation][3][1]].vec.x, clippedPolygon.v[quadEdgeVerts[orientation][3][1]].vec.y);
        planeVerts[0] = new Vector2d(clippedPolygon.v[quadVertOrder[orientation][0]].vec.x, clippedPolygon.v[quadVertOrder[orientation][0]].vec.y);
        planeVerts[1] = new Vector2d(clippedPolygon.v[quadVertOrder[orientation][1]].vec.x, clippedPolygon.v[quadVertOrder[orientation][1]].vec.y);
        planeVerts[2] = new Vector2d(clippedPolygon.v[quadVertOrder[orientation][2]].vec.x, clippedPolygon.v[quadVertOrder[orientation][2]].vec.y);
        planeVerts[3] = new Vector2d(clippedPolygon.v[quadVertOrder[orientation][3]].vec.x, clippedPolygon.v[quadVertOrder[orientation][3]].vec.y);
        if (outcodes[0][0] == 0 && outcodes[0][1] == 0 && outcodes[0][2] == 0 && outcodes[0][3] == 0) {
            //All vertices are within the clipping region
            destinationList.add(clippedPolygon);
            return;
        }
        firstLink = -1;
        for (int i = 0; i < 4; i++) { // First check for trivial cases
            if ((outcodes[0][i] | outcodes[1][i]) == 0) {
                // Trivial accept. Both vertices of the edge are inside the clipping region
                cornerInside[i] = false;
                continue;
            }
            if ((outcodes[0][i] & outcodes[1][i]) != 0) {
                // Trivial reject. Both vertices of the edge are on the outer side of the same boundary
                cornerInside[i] = false;
                continue;
            }
            startPt = new Vector2d(clippedPolygon.v[quadEdgeVerts[orientation][i][0]].vec.x, clippedPolygon.v[quadEdgeVerts[orientation][i][0]].vec.y);
            endPt = new Vector2d(clippedPolygon.v[quadEdgeVerts[orientation][i][1]].vec.x, clippedPolygon.v[quadEdgeVerts[orientation][i][1]].vec.y);
            intersection = intersectEdge(startPt, endPt, outcodes[0][i], outcodes[1][i]);
            if (intersection.edges[0] == -1) {
                // No intersection occurs. Edge is outside clip region (no trivial reject)
                cornerInside[i] = false;
                continue;
            }
            // Same slot and link bookkeeping as in clipFace3: face edge i uses slots 3i+1 and
            // 3i+2, clip edge k uses ring entries from 4k+1, and the first crossing is copied to
            // the end of its group.
            if (intersection.edges[1] == -1) {
                // Get vertex at calculated lineParameter
                vertexSlot = i * 3;
                vertexSlot++;
                if (polyVertices[vertexSlot] != null) {
                    vertexSlot++;
                }
                //Computes the intersection parameter and inserts the new vertex
                polyVertices[vertexSlot] = getVertexAt(clippedPolygon.v[quadEdgeVerts[orientation][i][0]], clippedPolygon.v[quadEdgeVerts[orientation][i][1]], (intersection.swapped ? 1 - intersection.params[0] : intersection.params[0])); // Swapped - parameter is measured from the other vertex
                linkSlot = intersection.edges[0] * 4;
                linkSlot++;
                if (linkTable[linkSlot] != 5) {
                    linkSlot++;
                }
                if (firstLink == -1) {
                    firstLink = vertexSlot;
                    linkTable[linkSlot + 2] = -vertexSlot;
                }
                linkTable[linkSlot] = -vertexSlot;
                vertexLinks[vertexSlot] = linkSlot;
                continue;
            }
            vertexSlot = i * 3;
            vertexSlot++;
            if (polyVertices[vertexSlot] != null) {
                vertexSlot++;
            }
            polyVertices[vertexSlot] = getVertexAt(clippedPolygon.v[quadEdgeVerts[orientation][i][0]], clippedPolygon.v[quadEdgeVerts[orientation][i][1]], intersection.params[0]); // Entering vertex
            linkSlot = intersection.edges[0] * 4;
            linkSlot++;
            if (linkTable[linkSlot] != 5) {
                linkSlot++;
            }
            if (firstLink == -1) {
                firstLink = vertexSlot;
                linkTable[linkSlot + 2] = -vertexSlot;
            }
            vertexLinks[vertexSlot] = linkSlot;
            linkTable[linkSlot] = -vertexSlot;
            vertexSlot++;
            polyVertices[vertexSlot] = getVertexAt(clippedPolygon.v[quadEdgeVerts[orientation][i][0]], clippedPolygon.v[quadEdgeVerts[orientation][i][1]], intersection.params[1]); // Exiting vertex
            linkSlot = intersection.edges[1] * 4;
            linkSlot++;
            if (linkTable[linkSlot] != 5) {
                linkSlot++;
            }
            vertexLinks[vertexSlot] = linkSlot;
            linkTable[linkSlot] = -vertexSlot;
        }
        // Walks 12 slots instead of 9; the link rules match clipFace3.
        if (cornerInside[0] || cornerInside[1] || cornerInside[2] || cornerInside[3]) {
            // Walk the polygon slots and follow the links along the clip region corners
            vertexIndex = 0;
            linkIndex = 0;
            skipNextLink = false;
            continueLinks = false;
            linkTail = false;
            outCount = 0;
            while (vertexIndex < 12) {
                if (polyVertices[vertexIndex] == null) {
                    vertexIndex++;
                    continue;
                }
                if (vertexIndex % 3 == 0) {
                    edgeSlot = vertexIndex / 3;
                    if (outcodes[0][edgeSlot] != 0) {
                        skipNextLink = true; //Outside vertex, the next one is entering
                    } else {
                        skipNextLink = false;
                        outVerts[outCount] = polyVertices[vertexIndex];
                        outCount++;
                    }
                    vertexIndex++;
                    continue;
                }
                outVerts[outCount] = polyVertices[vertexIndex];
                outCount++;
                if (skipNextLink) {
                    skipNextLink = false;
                    vertexIndex++;
                    continue;
                }
                linkIndex = vertexLinks[vertexIndex];
                if (linkIndex == -1) {
                    continue;
                }
                continueLinks = false;
                while (!continueLinks) {
                    linkIndex++;
                    if (linkIndex == 16) {
                        linkIndex = 0;
                    } //ring buffer
                    if (linkTable[linkIndex] > 0) { // Checks if link has corner vertex
                        if (linkTable[linkIndex] == 5) {
                            continue;
                        }
                        outVerts[outCount] = getVertexOnTrianglePlane_f(clipCorners[cornerRow][linkTable[linkIndex] - 1], clippedPolygon);
                        outCount++;
                        continue;
                    }
                    if (firstLink == vertexIndex) {
                        if (-linkTable[linkIndex] == firstLink) {
                            continue;
                        }
                        continueLinks = true;
                        continue;
                    }
                    continueLinks = true;
                    if (-linkTable[linkIndex] != firstLink) {
                        continue;
                    }
                    linkTail = true;
                    break; // All links traversed, then finish loop
                }
                if (linkTail) {
                    break;
                } //Exit outer loop
                vertexIndex = (-linkTable[linkIndex]);
                skipNextLink = true;
            }
        } else {
            // No face edge crosses the clip region. If the clip region lies inside the face, produce a clip region copy on the face plane
            if (isQuadCornerInside(clipCorners[cornerRow][0])) {
                // isQuadCornerInside counts a corner lying exactly on a quad edge as inside,
                // unlike the triangle test.
                outVerts[0] = getVertexOnTrianglePlane_f(clipCorners[cornerRow][0], clippedPolygon);
                outVerts[1] = getVertexOnTrianglePlane_f(clipCorners[cornerRow][1], clippedPolygon);
                outVerts[2] = getVertexOnTrianglePlane_f(clipCorners[cornerRow][2], clippedPolygon);
                outVerts[3] = getVertexOnTrianglePlane_f(clipCorners[cornerRow][3], clippedPolygon);
                outCount = 4;
            }
        }
        boolean moreVertices = true;
        Face clippedTri;
        int i = 0;
        int j = outCount - 1;
        // Quads list the outline vertices as j+1, i-1, i, j, a rotation of the order used in
        // clipFace3, so both trace the same cycle.
        if (orientation == 0) {
            while (moreVertices) {
                i++;
                j--;
                if (i > j) {moreVertices = false; continue;}
                if (i != j) {
                    clippedTri = null;
                    if (enablePrecisionEmulation) {
                        clippedTri = new FaceEx(4);
                    } else {
                        clippedTri = new Face(4);
                    }
                    // A piece whose setVertices returns false is dropped.
                    if (!clippedTri.setVertices(outVerts[j + 1], outVerts[i - 1], outVerts[i], outVerts[j])) {continue;}
                    clippedTri.setMaterial(clippedPolygon.getMaterial());
                    destinationList.add((GenFace)clippedTri);
                }

                if (i == j) {
                    clippedTri = null;
                    if (enablePrecisionEmulation) {
                        clippedTri = new FaceEx(3);
                    } else {
                        clippedTri = new Face(3);
                    }
                    if (!clippedTri.setVertices(outVerts[j + 1], outVerts[i - 1], outVerts[i])) {continue;}
                    clippedTri.setMaterial(clippedPolygon.getMaterial());
                    destinationList.add((GenFace)clippedTri);
                    break;
                }
            }
        } else {
            //Begin counter clockwise quad copy
            while (moreVertices) {
                i++;
                j--;
                if (i > j) {moreVertices = false; continue;}
                if (i != j) {
                    clippedTri = null;
                    if (enablePrecisionEmulation) {
                        clippedTri = new FaceEx(4);
                    } else {
                        clippedTri = new Face(4);
                    }
                    // For orientation 1 the outline was gathered in reversed order, so i-1, j+1,
                    // j, i lists the quad backwards and restores the input quad's winding.
                    if (!clippedTri.setVertices(outVerts[i - 1], outVerts[j + 1], outVerts[j], outVerts[i])) {continue;}
                    clippedTri.setMaterial(clippedPolygon.getMaterial());
                    destinationList.add((GenFace)clippedTri);
                }

                if (i == j) {
                    clippedTri = null;
                    if (enablePrecisionEmulation) {
                        clippedTri = new FaceEx(3);
                    } else {
                        clippedTri = new Face(3);
                    }
                    if (!clippedTri.setVertices(outVerts[i - 1], outVerts[j + 1], outVerts[j])) {continue;}
                    clippedTri.setMaterial(clippedPolygon.getMaterial());
                    destinationList.add((GenFace)clippedTri);
                    break;
                }
            }
        }
    }
    
    /**
     * Keeps each text node whose bounding box overlaps clipRect and trims its box to the overlap,
     * changing the node itself; nodes with no overlap are left out. Example: clip (0,0,100,50) and
     * box (90,40,20,20) leave box (90,40,10,10). Needs setClip first, since clipRect starts null.
     */
    public List<TextNode> clipTextNodes(List<TextNode> clippedTextNodes) {
        List<TextNode> clippedText = new ArrayList<TextNode>();
        for (TextNode textNode:clippedTextNodes) {
            clippedBox = clipRect.intersection(textNode.getBoundingBox());
            if (clippedBox.isEmpty()) {continue;}
            textNode.setBoudingBox(clippedBox);
            clippedText.add(textNode);
        }
        return clippedText;
    }
	
	/**
	 * Tests clipCorners[0][0] against the three edges of planeVerts: it is inside when all three
	 * signed areas share a sign, for either winding; a zero area, a corner on an edge line, counts
	 * as outside.
	 */
	private boolean isTriangleCornerInside(Vector2d clipRegionCorner) {
		//Check if the first clip corner lies on the same side of all triangle edges
		baryA = signedArea(planeVerts[0], planeVerts[2], clipCorners[cornerRow][0]);
		baryB = signedArea(planeVerts[2], planeVerts[1], clipCorners[cornerRow][0]);
		baryC = signedArea(planeVerts[1], planeVerts[0], clipCorners[cornerRow][0]);
		if ((baryA > 0 && baryB > 0 && baryC > 0) || (baryA < 0 && baryB < 0 && baryC < 0)) {
			return true;
		}
			return false;
	}
	
	/**
	 * Splits the quad along the diagonal planeVerts[0] to planeVerts[2] into triangles 0,2,1 and
	 * 0,2,3, reusing baryA for the shared diagonal, and reports inside if clip corner 0 is in
	 * either; zero areas count as inside here.
	 */
	private boolean isQuadCornerInside(Vector2d clipRegionCorner) {
		//Check if the first clip corner lies inside one of the two quad triangles
		//Check first triangle 0,2,1
		baryA = signedArea(planeVerts[0], planeVerts[2], clipCorners[cornerRow][0]);
		baryB = signedArea(planeVerts[2], planeVerts[1], clipCorners[cornerRow][0]);
		baryC = signedArea(planeVerts[1], planeVerts[0], clipCorners[cornerRow][0]);
		if ((baryA >= 0 && baryB >= 0 && baryC >= 0) || (baryA <= 0 && baryB <= 0 && baryC <= 0)) {
			return true;
		}
		//Check second triangle 0,2,3
		baryB = signedArea(planeVerts[2], planeVerts[3], clipCorners[cornerRow][0]);
		baryC = signedArea(planeVerts[3], planeVerts[0], clipCorners[cornerRow][0]);
		if ((baryA >= 0 && baryB >= 0 && baryC >= 0) || (baryA <= 0 && baryB <= 0 && baryC <= 0)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Callers exclude both-inside and shared-bit pairs first. Parameters are fractions of pt1 to
	 * pt2 found by lineParameter on the lines of the chosen clip edges, and edges holds those edge
	 * numbers. With one end inside, edges[0] and params[0] give the single crossing measured from
	 * the outside end and swapped tells whether the ends were exchanged; with both outside, index
	 * 0 is the entering crossing and index 1 the exiting one, or both edges are -1 when the
	 * segment passes by.
	 */
	private IntersectionPoint intersectEdge(Vector2d pt1, Vector2d pt2, short pt1OutCode, short pt2OutCode) {
        IntersectionPoint intersection = new IntersectionPoint();
        // If pt1 is the inside end the ends are exchanged, so the parameter is then measured from
        // the original end point.
        if (pt1OutCode == 0 || pt2OutCode == 0) {
            //Only one vertex lies inside a clipping region, swap vertices if needed so that pt1 is the outside one
            intersection.swapped = false;
            if (pt1OutCode==0) {
                tmpCode = pt1OutCode;
                pt1OutCode = pt2OutCode;
                pt2OutCode = tmpCode;
                tmpVec = pt1;
                pt1 = pt2;
                pt2 = tmpVec;
                intersection.swapped = true;
            }
            // Retrieve clipping edge indexes
            edgeIndex = codeToIndex[pt1OutCode];
            // Direction from the outside end toward the inside end.
            edgeDir = new Vector2d(pt2.getX() - pt1.getX(), pt2.getY() - pt1.getY());
            // Beyond one boundary only, the segment has to cross it: clip edge k for region 4+k.
            // Example: (15,5) beyond x = 10 of clip (0,0,10,10), heading to (5,5), gives edge 1
            // and t = 0.5.
            if (edgeIndex >= 4) {
                // Outside of a single boundary
                intersection.params[0] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][0]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][0]], pt1, edgeDir);
                intersection.edges[0] = edgeVertexOrderAlt[edgeIndex][0];
                intersection.edges[1] = -1;
                return intersection;
            } else {
                // Outside of a corner - selects the crossed boundary
                if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][2]], pt2) > 0) {
                    // Beside corner k the segment crosses edge k-1 when corner k lies on the
                    // positive side and corner k-1 on the negative side, since those are the ends
                    // of edge k-1; otherwise it crosses edge k when corner k+1 is positive.
                    if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][3]], pt2) < 0) {
                        intersection.params[0] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][1]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][1]], pt1, edgeDir);
                        intersection.edges[0] = edgeVertexOrderAlt[edgeIndex][1];
                        intersection.edges[1] = -1;
                        return intersection;
                    }
                    return intersection;
                }
                if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][0]], pt2) > 0) {
                    intersection.params[0] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][0]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][0]], pt1, edgeDir);
                    intersection.edges[0] = edgeVertexOrderAlt[edgeIndex][0];
                    intersection.edges[1] = -1;
                    return intersection;
                }
                return intersection;
            }
        }
        // Both vertices are outside, find the entering and the exiting boundary
        edgeIndex = codeToIndex[pt1OutCode];
        // Both ends outside: no swap, and parameters are measured from pt1.
        edgeDir = new Vector2d(pt2.getX() - pt1.getX(), pt2.getY() - pt1.getY());
        if (edgeIndex >= 4) { // Outside of a single boundary
            // Beyond boundary k the segment enters through edge k when its end corners k+1 and k
            // lie strictly on the positive and negative sides. It exits through edge k+1 if corner
            // k+2 is negative, else edge k+2 if corner k+3 is negative, else edge k+3. Example:
            // (-5,5)-(15,5) with clip (0,0,10,10) enters edge 3 at 0.25 and, with corner 1
            // positive and corner 2 negative, exits edge 1 at 0.75.
            if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][0]], pt2) > 0 && -signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][3]], pt2) > 0) {
                //Entering vertex
                intersection.params[0] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][0]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][0]], pt1, edgeDir);
                intersection.edges[0] = edgeVertexOrderAlt[edgeIndex][0];
                //Exiting vertex
                if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][1]], pt2) < 0) {
                    intersection.params[1] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][1]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][1]], pt1, edgeDir);
                    intersection.edges[1] = edgeVertexOrderAlt[edgeIndex][1];
                    return intersection;
                }
                if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][2]], pt2) < 0) {
                    intersection.params[1] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][2]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][2]], pt1, edgeDir);
                    intersection.edges[1] = edgeVertexOrderAlt[edgeIndex][2];
                    return intersection;
                }
                intersection.params[1] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][3]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][3]], pt1, edgeDir);
                intersection.edges[1] = edgeVertexOrderAlt[edgeIndex][3];
                return intersection;
            }
            // The line passes by the clipping region
            intersection.edges[0] = -1;
            intersection.edges[1] = -1;
            return intersection;
        } else {// Outside of a corner
            // Entering boundary
            if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][2]], pt2) > 0) {
                // Beside corner k, entry is found as in the one-inside case: edge k-1 for corner k
                // positive and corner k-1 negative, edge k for corner k+1 positive; if neither
                // holds the segment passes by.
                if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][3]], pt2) < 0) {
                    intersection.params[0] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][1]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][1]], pt1, edgeDir);
                    intersection.edges[0] = edgeVertexOrderAlt[edgeIndex][1];
                } else {
                    intersection.edges[0] = -1;
                    intersection.edges[1] = -1;
                    return intersection;
                }
            } else {
                if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][0]], pt2) > 0) {
                    intersection.params[0] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][0]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][0]], pt1, edgeDir);
                    intersection.edges[0] = edgeVertexOrderAlt[edgeIndex][0];
                } else {
                    intersection.edges[0] = -1;
                    intersection.edges[1] = -1;
                    return intersection;
                }
            }
            // Exiting boundary
            if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][1]], pt2) > 0) {
                // Exit is edge k+2 when corner k+2 is positive and corner k+3 negative, or edge
                // k+1 when corner k+2 is not positive and corner k+1 is.
                if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][3]], pt2) < 0) {
                    intersection.params[1] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][2]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][2]], pt1, edgeDir);
                    intersection.edges[1] = edgeVertexOrderAlt[edgeIndex][2];
                }
                return intersection;
            }
            if (signedArea(pt1, clipCorners[cornerRow][edgeVertexOrder[edgeIndex][0]], pt2) > 0) {
                intersection.params[1] = lineParameter(clipCorners[cornerRow][edgeVertexOrderAlt[edgeIndex][3]], clipCorners[edgeRow][edgeVertexOrderAlt[edgeIndex][3]], pt1, edgeDir);
                intersection.edges[1] = edgeVertexOrderAlt[edgeIndex][3];
            }
            return intersection;
        }
    }

    /**
     * Example with bounds 0 to 10: (12,-3) gives 4|2 = 6, the region beside clip corner 1, while
     * (10,0) gives 0 because the comparisons are strict.
     */
    private short computeOutcode(double clipX1, double clipY1, double clipX2, double clipY2, double x, double y) {
        short outCode = 0;
        // Vertices on the clipping region boundary are treated as inside
        if (y > clipY2) {
            outCode |= 1; /* beyond the top clip boundary */
        }
        if (y < clipY1) {
            outCode |= 2; /* below bottom clip boundary */
        }
        if (x > clipX2) {
            outCode |= 4; /* beyond right clip boundary */
        }
        if (x < clipX1) {
            outCode |= 8; /* beyond left clip boundary */
        }
        return outCode;
    }

    /**
     * Solves pt3 + t*lineDir = pt1 + s*pt2 for t with 2D cross products, t = ((pt1-pt3) x pt2) /
     * (lineDir x pt2), where pt1 and pt2 are a clip edge's start corner and edge vector and pt3
     * the segment start. Example: edge from (0,10) along (0,-10) and segment from (-5,5) along
     * (10,0) give -50 / -100 = 0.5. A zero divisor, parallel lines, yields -1.
     */
    private double lineParameter(Vector2d pt1, Vector2d pt2, Vector2d pt3, Vector2d lineDir) {
        // Calculate the starting and direction values for the line
        Vector2d pt1pt3 = new Vector2d(pt1.getX() - pt3.getX(), pt1.getY() - pt3.getY());
        double direction = (lineDir.getX() * pt2.getY() - pt2.getX() * lineDir.getY());
		if (direction==0) {
			return -1;
		} //Lines are parallel
		double lineParameter = (pt1pt3.getX() * pt2.getY() - pt2.getX() * pt1pt3.getY()) / direction;
        // The line parameter.
        return lineParameter;
    }
    
    /**
     * Cross product of vec2-vec1 and vec3-vec1, twice the signed triangle area: positive when vec3
     * is left of vec1 to vec2 with y pointing up, e.g. (0,0), (1,0), (0,1) gives 1, and zero when
     * the points are collinear.
     */
    private double signedArea(Vector2d vec1, Vector2d vec2, Vector2d vec3) {
		return ((vec2.getX()-vec1.getX())*(vec3.getY()-vec1.getY())-(vec2.getY()-vec1.getY())*(vec3.getX()-vec1.getX()));
    }
	
	/**
	 * Returns 1 when v0, v1, v2 have a negative XY signed area, else 0, collinear included; for
	 * quads the remaining vertex has no say.
	 */
	private int windingOf(Face face) {
		Vector2d v1 = new Vector2d(face.v[1].vec.x, face.v[1].vec.y); 
		Vector2d v2 = new Vector2d(face.v[2].vec.x, face.v[2].vec.y); 
		Vector2d v0 = new Vector2d(face.v[0].vec.x, face.v[0].vec.y);
		if (signedArea(v0,v1,v2)<0) { //triangle in counterClockWise winding order
			return 1;
		}
		return 0;
	}

    /**
     * Moves one vertex to the point at lineParameter from vertex 0 along vertex 0 to vertex 1, in
     * x, y and z, and keeps the other; replacedVertex names the vertex that stays, so 1 moves
     * vertex 0. The line passed in is changed and returned. Example: (0,0,0)-(10,0,2), t = 0.3 and
     * replacedVertex 1 put vertex 0 at (3,0,0.6).
     */
    public <GenLine extends Line> GenLine getLinePart(GenLine clippedLine, double lineParameter, int replacedVertex) {
        // returns line part from the specified point
        Vector3d lineDir = Vector3d.sub(clippedLine.getVertex(1).vec, clippedLine.getVertex(0).vec);
        clippedLine.getVertex(1 - replacedVertex).vec = Vector3d.add(clippedLine.getVertex(0).vec, Vector3d.scale(lineParameter, lineDir));
        return clippedLine;
    }

    /**
     * Builds a new LineEx with the input's color and leaves the input unchanged; the same
     * parameter interpolates the getVertex pair and the getVertexEx pair, each measured from its
     * own vertex 0, and the interpolated vertices get only a position.
     */
    public LineEx getLineExPart(LineEx clippedLine, double lineParameter, int replacedVertex) {
        // returns line part from the specified point
        LineEx convertedLine = new LineEx();
        convertedLine.setColor(clippedLine.getColor());
        Vector3d lineDir = Vector3d.sub(clippedLine.getVertex(1).vec, clippedLine.getVertex(0).vec);
        Vector3d lineDirEx = Vector3d.sub(clippedLine.getVertexEx(1).vec, clippedLine.getVertexEx(0).vec);
        if (replacedVertex == 0) {
            Vertex vertex0 = clippedLine.getVertex(0).getCopy();
            Vertex vertex1 = new Vertex();
            VertexEx vertexEx0 = clippedLine.getVertexEx(0).getCopy();
            VertexEx vertexEx1 = new VertexEx();
            vertex1.setPosition(Vector3d.add(clippedLine.getVertex(0).vec, Vector3d.scale(lineParameter, lineDir)));
            vertexEx1.setPosition(Vector3d.add(clippedLine.getVertexEx(0).vec, Vector3d.scale(lineParameter, lineDirEx)));
            convertedLine.setVertices(vertex0, vertex1);
            convertedLine.setVerticesEx(vertexEx0, vertexEx1);
            return convertedLine;
        }
        // Mirror case: a new vertex 0 at the parameter and a copy of vertex 1.
        if (replacedVertex == 1) {
            Vertex vertex0 = new Vertex();
            Vertex vertex1 = clippedLine.getVertex(1).getCopy();
            VertexEx vertexEx0 = new VertexEx();
            VertexEx vertexEx1 = clippedLine.getVertexEx(1).getCopy();
            vertex0.setPosition(Vector3d.add(clippedLine.getVertex(0).vec, Vector3d.scale(lineParameter, lineDir)));
            vertexEx0.setPosition(Vector3d.add(clippedLine.getVertexEx(0).vec, Vector3d.scale(lineParameter, lineDirEx)));
            convertedLine.setVertices(vertex0, vertex1);
            convertedLine.setVerticesEx(vertexEx0, vertexEx1);
        }
        // A replacedVertex other than 0 or 1 reaches this return with a LineEx that has only its
        // color set.
        return convertedLine;
    }

    /**
     * Moves both vertices of the given line to the points at the two parameters and returns the
     * same line.
     */
    public <GenLine extends Line> GenLine getLineMiddle(GenLine clippedLine, double lineParameter1, double lineParameter2) {
        // Replaces both vertices, using interpolation
        Vector3d lineDir = Vector3d.sub(clippedLine.getVertex(1).vec, clippedLine.getVertex(0).vec);
        // Vertex 1 is set first because both positions are measured from the old vertex 0; with
        // (0,0)-(10,0) and 0.2, 0.8 this order gives (2,0)-(8,0), while updating vertex 0 first
        // would give (2,0)-(10,0).
        clippedLine.getVertex(1).vec = Vector3d.add(clippedLine.getVertex(0).vec, Vector3d.scale(lineParameter2, lineDir));
        clippedLine.getVertex(0).vec = Vector3d.add(clippedLine.getVertex(0).vec, Vector3d.scale(lineParameter1, lineDir));
        return clippedLine;
    }

    /**
     * Builds a new LineEx with the same color and new vertices at both parameters for both vertex
     * pairs; the input is only read, so the update order that getLineMiddle needs does not matter
     * here.
     */
    public LineEx getLineExMiddle(LineEx clippedLine, double lineParameter1, double lineParameter2) {
        // Replaces both vertices, using interpolation
        LineEx convertedLine = new LineEx();
        convertedLine.setColor(clippedLine.getColor());
        Vector3d lineDir = Vector3d.sub(clippedLine.getVertex(1).vec, clippedLine.getVertex(0).vec);
        Vector3d lineDirEx = Vector3d.sub(clippedLine.getVertexEx(1).vec, clippedLine.getVertexEx(0).vec);
        Vertex vertex0 = new Vertex();
        Vertex vertex1 = new Vertex();
        VertexEx vertexEx0 = new VertexEx();
        VertexEx vertexEx1 = new VertexEx();
        vertex0.setPosition(Vector3d.add(clippedLine.getVertex(0).vec, Vector3d.scale(lineParameter1, lineDir)));
        vertex1.setPosition(Vector3d.add(clippedLine.getVertex(0).vec, Vector3d.scale(lineParameter2, lineDir)));
        vertexEx0.setPosition(Vector3d.add(clippedLine.getVertexEx(0).vec, Vector3d.scale(lineParameter1, lineDirEx)));
        vertexEx1.setPosition(Vector3d.add(clippedLine.getVertexEx(0).vec, Vector3d.scale(lineParameter2, lineDirEx)));
        convertedLine.setVertices(vertex0, vertex1);
        convertedLine.setVerticesEx(vertexEx0, vertexEx1);
        return convertedLine;
    }

    /**
     * Returns a new Vertex at vertex1 + t*(vertex2 - vertex1) with only its position set. Example:
     * (0,0,0), (10,0,4) and t = 0.25 give (2.5,0,1).
     */
    public Vertex getVertexAt(Vertex vertex1, Vertex vertex2, double lineParameter) {
        // Compute the vertex, lying at the edge, using the interpolation
        Vertex source = new Vertex();
        Vector3d lineDir = Vector3d.sub(vertex2.vec, vertex1.vec);
        source.setPosition(Vector3d.add(vertex1.vec, Vector3d.scale(lineParameter, lineDir)));
        return source;
    }

    /**
     * Writes the XY point as v0 + l1*(v1-v0) + l2*(v2-v0) by Cramer's rule in XY, then applies l1
     * and l2 to the 3D edges, placing the result on the plane through v[0], v[1], v[2]. Example:
     * v0 (0,0,0), v1 (10,0,10), v2 (0,10,20) and corner (5,5) give l1 = l2 = 0.5 and (5,5,15).
     */
    public Vertex getVertexOnTrianglePlane_f(Vector2d clippingCorner, Face face) {
        // Compute the vertex on the face plane at the given XY position
        Vertex vertex = new Vertex();
        double denominator = 0;
        Vector2d alt_pt = new Vector2d(clippingCorner.getX() - face.v[0].vec.x, clippingCorner.getY() - face.v[0].vec.y);
        Vector2d alt_edge1 = new Vector2d(face.v[1].vec.x - face.v[0].vec.x, face.v[1].vec.y - face.v[0].vec.y);
        Vector2d alt_edge2 = new Vector2d(face.v[2].vec.x - face.v[0].vec.x, face.v[2].vec.y - face.v[0].vec.y);
        // Twice the signed XY area of v0, v1, v2; zero when they are collinear in XY.
        denominator = (alt_edge1.getX() * alt_edge2.getY() - alt_edge2.getX() * alt_edge1.getY());
        double lambda1 = (alt_pt.getX() * alt_edge2.getY() - alt_edge2.getX() * alt_pt.getY()) / denominator;
        double lambda2 = (alt_edge1.getX() * alt_pt.getY() - alt_pt.getX() * alt_edge1.getY()) / denominator;
        // Interpolate within triangle
        Vector3d edge2 = Vector3d.sub(face.v[1].vec, face.v[0].vec);
        Vector3d edge3 = Vector3d.sub(face.v[2].vec, face.v[0].vec);
        vertex.setPosition(Vector3d.add(Vector3d.add(face.v[0].vec.getCopy(), Vector3d.scale(lambda1, edge2)), Vector3d.scale(lambda2, edge3)));
        return vertex;
    }

    /**
     * Result of one intersectEdge call, created new each time so results held by callers are not
     * overwritten by later calls.
     */
    private static class IntersectionPoint {
        public double[] params = new double[2]; //Stores the line parameters of the intersections
        public int[] edges = new int[2]; //Stores the indexes of the crossed clip edges, -1 if none
        public boolean swapped = false; // True if the line vertices were swapped because the start vertex lies inside the clipping region
    }
}
