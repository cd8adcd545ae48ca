/*
 * Matches standalone lines against the edges of polygon faces, so that a line lying on a face edge
 * is drawn with a face instead of on its own. feed must run first. It gives every equal edge one
 * shared id, marks each line as OUTLINE, FREE or DISCARD, and returns the FREE lines. It also
 * builds the id-indexed tables and use counts. getLines then reads those tables per face and
 * returns the edge lines that face should draw, optionally shifted off the face; reset clears the
 * fed flag, so getLines returns an empty list until the next feed.
 */
package lt.selmera.chart.chart3D.engine.core.renderpipeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import lt.selmera.chart.chart3D.engine.core.primitives.FaceEx;
import lt.selmera.chart.chart3D.engine.core.primitives.LineEx;
import lt.selmera.chart.chart3D.engine.core.primitives.Vertex;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public class Outliner
{
    /**
     * Per line id, the number of face edges carrying that id; getLines counts it down as faces ask
     * for the line.
     */
    private int[] usageCounts = null;
    private OutlineLine[] outlineById = null;
    private LineEx[] linesById = null;
    /**
     * Ids carried by at least one line; an id above the largest line id is never set, which keeps
     * getLines from indexing past usageCounts and linesById.
     */
    private BitSet outlineIds = null;
    private int[] faceOutlineIds = null;
    private boolean fed = false;
    private int outlineCount = 0;
    /**
     * Shared by every instance: how far along the face normal offsetLine moves a line.
     */
    private static double offsetDistance = 0.55;
    public boolean doOffsetOutlines = false;
    /**
     * An offset that would put either endpoint's x at or past this value is not applied.
     */
    public double horizontalLimit = Double.MAX_VALUE;

    public void reset()
    {
        fed = false;
        outlineCount = 0;
    }

    public List<LineEx> feed(List<FaceEx> faces, List<LineEx> lines)
    {
        // A null list yields null and an empty one is returned as is; in both cases fed and the
        // tables from an earlier feed are left untouched.
        if (lines == null)
            return null;
        if (lines.isEmpty())
            return lines;

        if (outlineIds != null)
            outlineIds.clear();
        // Face edge slots are sized by the total vertex count, and only faces reporting 3 or 4
        // possible outlines are copied into them.
        int vm = 0;
        for (FaceEx f : faces)
        {
            vm += f.v.length;
        }
        OutlineLine[] lol = new OutlineLine[lines.size()];
        OutlineLine[] fol = new OutlineLine[vm];
        int lk = 0;
        int fk = 0;
        for (LineEx l : lines)
        {
            lol[lk++] = l.getPossibleOutline();
        }
        for (FaceEx f : faces)
        {
            OutlineLine[] ol = f.getPossibleOutlines();
            if (ol.length == 3)
            {
                fol[fk] = ol[0];
                fol[fk + 1] = ol[1];
                fol[fk + 2] = ol[2];
                fk += 3;
            } //end if
            if (ol.length == 4)
            {
                fol[fk] = ol[0];
                fol[fk + 1] = ol[1];
                fol[fk + 2] = ol[2];
                fol[fk + 3] = ol[3];
                fk += 4;
            } //end if
        }
        OutlineLine[] ao = new OutlineLine[lol.length + fol.length];
        System.arraycopy(lol, 0, ao, 0, lol.length);
        System.arraycopy(fol, 0, ao, lol.length, fol.length);
        // Sorting brings equal lines and edges next to each other, so one pass can number them.
        Arrays.sort(ao);

        // equal outline lines share one id
        int sc = 0;
        // Each element takes the current id, and the counter advances only when the next element
        // differs; for example, sorted a, a, b gets 0, 0, 1. The last element is numbered after
        // the loop.
        for (int s = 0; s < ao.length - 1; s++)
        {
            ao[s].setID(sc);
            if (!OutlineLine.equal(ao[s + 1], ao[s]))
            {
                sc++;
            }
        }
        ao[ao.length - 1].setID(sc);
        int[] ids = new int[lol.length];
        for (int i = 0; i < lol.length; i++)
        {
            ids[i] = lol[i].getID();
        }
        faceOutlineIds = new int[fol.length];
        for (int i = 0; i < fol.length; i++)
        {
            faceOutlineIds[i] = fol[i].getID();
        }

        int mx = 0;
        for (int n : ids)
            if (n > mx)
                mx = n;
        int mox = 0;
        for (int n : faceOutlineIds)
            if (n > mox)
                mox = n;
        // mx is the largest line id, so every line-indexed array holds mx + 1 slots.
        outlineIds = new BitSet(mx + 1);
        for (int n : ids)
        {
            outlineIds.set(n);
        }
        BitSet outlines = new BitSet(mox + 1);
        for (int n : faceOutlineIds)
        {
            outlines.set(n);
        }
        List<LineEx> outlinedLines = new ArrayList<LineEx>();
        BitSet usedOutline = new BitSet(ids.length);
        outlineCount = 0;

        // Filled from every line here, then overwritten below with the first line of each id in
        // list order.
        LineEx[] lineById = new LineEx[mx + 1];
        for (OutlineLine o : lol)
        {
            lineById[o.getID()] = (LineEx) o.getOwner();
        }

        for (int i = 0; i < ids.length; i++)
        {
            int n = ids[i];
            LineEx line = (LineEx) lol[i].getOwner();
            // A later line whose id was already seen is a duplicate and is discarded. The first
            // line with an id becomes OUTLINE if some face edge has that id; otherwise it becomes
            // FREE and is returned for separate drawing.
            if (usedOutline.get(n))
            {
                line.usage = LineEx.Usage.DISCARD;
            } else if (outlines.get(n))
            {
                line.usage = LineEx.Usage.OUTLINE;
                lineById[n] = line;
                usedOutline.set(n);
                outlineCount++;
            } else
            {
                line.usage = LineEx.Usage.FREE;
                lineById[n] = line;
                usedOutline.set(n);
                outlinedLines.add(line);
            }
        }

        outlineById = new OutlineLine[mx + 1];
        for (OutlineLine o : lol)
        {
            outlineById[o.getID()] = o;
        }

        usageCounts = new int[mx + 1];
        for (int i = 0; i < usageCounts.length; i++)
        {
            usageCounts[i] = 0;
        }
        // Only face edges matching some line are counted; for example, an edge shared by two faces
        // that also matches a line gives 2.
        for (int definitelyOid : faceOutlineIds)
        {
            if (outlineIds.get(definitelyOid))
            {
                usageCounts[definitelyOid]++;
            }
        }
        fed = true;
        linesById = lineById;
        return outlinedLines;
    }

    public int getOutlineCount()
    {
        return outlineCount;
    }


    private LineEx offsetLine(FaceEx f, LineEx l)
    {
        // The shift is the face normal scaled by offsetDistance, plus 1.01 in z. Both endpoints
        // get new vectors on the given line, which is itself returned.
        Vector3d d = Vector3d.scale(offsetDistance, f.normal);
        d.z += 1.01;
        Vertex v0 = l.getVertex(0);
        Vertex v1 = l.getVertex(1);
        if (v0.vec.x + d.x < horizontalLimit && v1.vec.x + d.x < horizontalLimit)
        {
            v0.vec = Vector3d.add(v0.vec, d);
            v1.vec = Vector3d.add(v1.vec, d);
        }
        return l;
    }

    public List<LineEx> getLines(FaceEx f)
    {
        List<LineEx> list = new ArrayList<LineEx>();
        if (!fed)
            return list;
        // The face's edge ids are looked up in the tables from feed, and ids no line carries are
        // skipped.
        int[] oi = f.getPossibleOutlineIds();
        for (int id : oi)
        {
            if (outlineIds.get(id))
            {
                // With a count of k, the first k - 1 matching edges only decrement it. The count
                // then stays at 1, so the k-th edge that asks, and any after it, get the line.
                if (usageCounts[id] == 1)
                {
                    list.add(doOffsetOutlines ? offsetLine(f, linesById[id]) : linesById[id]);
                } else
                {
                    usageCounts[id]--;
                }
            }
        }
        return list;
    }

    public boolean isFed()
    {
        return fed;
    }
}
