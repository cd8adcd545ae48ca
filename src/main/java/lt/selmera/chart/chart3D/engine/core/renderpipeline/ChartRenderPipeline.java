/*
 * Draws one chart frame into a software rasterizer in fixed stages. Axis lines are first attached
 * to the grid wall they lie on, grid faces are split by their depth against the chart center, and
 * opaque and transparent faces are depth sorted separately. Lines and faces are then rescaled by
 * one shared bounding box and passed to the outliner. Drawing goes: grid faces on the positive-z
 * side of the center, opaque faces, transparent faces, free outlines, then the remaining grid
 * faces. Texts are either drawn straight into the rasterizer or kept in a cache that renderTexts
 * draws later, so renderTexts must follow renderScene.
 */
package lt.selmera.chart.chart3D.engine.core.renderpipeline;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.chart3D.engine.core.Lightmap;
import lt.selmera.chart.chart3D.engine.core.Rasterizer;
import lt.selmera.chart.chart3D.engine.core.primitives.AxisLine;
import lt.selmera.chart.chart3D.engine.core.primitives.Face;
import lt.selmera.chart.chart3D.engine.core.primitives.FaceEx;
import lt.selmera.chart.chart3D.engine.core.primitives.GridFace;
import lt.selmera.chart.chart3D.engine.core.primitives.LineEx;
import lt.selmera.chart.chart3D.engine.core.primitives.TextNode;
import lt.selmera.chart.chart3D.engine.core.primitives.VertexEx;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public class ChartRenderPipeline {

  /**
   * Rebuilt at the start of each renderScene, so outline data never carries over between frames.
   */
  private Outliner outliner = null;
  /**
   * Copied onto the fresh outliner in renderScene, so a change takes effect on the next call.
   */
  public boolean doOffsetOutlines = false;
  private TriangleDepthSorter depthSorter = null;
  private Rasterizer rasterizer = null;
  private GeometryClipper clipper = new GeometryClipper();

  /**
   * Handed to the clipper at the start of each renderScene; the setter stores the caller's
   * rectangle itself rather than a copy.
   */
  private Rectangle clipBounds = new Rectangle();
  /**
   * For a line starting at wall corner 0 or 2 (row 0), the end must be corner 1 or 3; for a start
   * at corner 1 or 3 (row 1), the end must be corner 0 or 2, so only lines joining corners of
   * different index parity are attached.
   */
  private int[][] edgeVertexIndices = new int[2][2];
  private Vector3d viewDirection = new Vector3d(0, 0, 1D);
  /**
   * Texts waiting for renderTexts; cleared at the start of each renderScene so it only holds the
   * latest scene.
   */
  private List<TextNode> textNodes = new ArrayList<TextNode>();

  public ChartRenderPipeline() {
    rasterizer = new Rasterizer();
    depthSorter = new TriangleDepthSorter();
    outliner = new Outliner();
    edgeVertexIndices[0][0] = 1;
    edgeVertexIndices[0][1] = 3;
    edgeVertexIndices[1][0] = 0;
    edgeVertexIndices[1][1] = 2;
  }

  /**
   * Takes the projected geometry of one frame; antialias, scaleLevel and smoothFonts decide
   * whether texts are drawn here or cached, and fastSort is forwarded to the depth sorter.
   */
  public void renderScene(Graphics2D g, List<GridFace> allGridFaces,
                          List<AxisLine> allAxisLines, List<FaceEx> allFaces,
                          List<LineEx> allLines, List<TextNode> allTexts,
                          boolean fastSort,
                          int antialias, double scaleLevel,
                          boolean smoothLines, boolean smoothFonts) {
    boolean anyChanges = TriangleDepthSorter.unusedFlag != 0;

    textNodes.clear();
    outliner = new Outliner();
    outliner.doOffsetOutlines = doOffsetOutlines;

    // The rasterizer, including its z-buffer, is reset before any primitive of this frame is
    // drawn.
    rasterizer.prepare();
    rasterizer.clear();
    rasterizer.clearZBuffer();

    clipper.setClip(clipBounds);

//  Attach axis lines to corresponding wall
    attachAxisLines(allGridFaces, allAxisLines);

//  Split grid elements to visible and invisible
    List<GridFace> visibleGridElements = new ArrayList<GridFace>();
    List<GridFace> invisibleGridElements = new ArrayList<GridFace>();
    // Averages the four corner depths; corners at z 1, 2, 3 and 4 give a center of 2.5, which is
    // then compared with the chart center z.
    double c = 0.25D;
    for(GridFace ve : allGridFaces) {
      double center = (ve.v[0].vec.z + ve.v[1].vec.z +
          ve.v[2].vec.z + ve.v[3].vec.z) * c;
      if(anyChanges) break;
      // Faces whose mean depth lies above the chart center go in the first list, drawn before all
      // other geometry; the rest are drawn after the faces and outlines.
      if(center - ve.getChartCenter().z > 0) {
        visibleGridElements.add(ve);
        if(anyChanges) invisibleGridElements.add(ve);
      } else {
        invisibleGridElements.add(ve);
      }
      if(anyChanges) break;
    }
    // Clipping runs after the split, on the same face objects both lists hold, so both lists see
    // the clipped result.
    clipper.clipGridFaces(allGridFaces);

//  Separate transparent and opaque polygons and depth sort
    List<FaceEx> opaque = new ArrayList<FaceEx>(allFaces.size());
    List<FaceEx> transparent = new ArrayList<FaceEx>(allFaces.size());
    for(FaceEx fe : allFaces) {
      if(anyChanges) break;
      // Any nonzero transparency sends a face to the transparent list, which is sorted separately
      // and drawn after every opaque face.
      if(fe.material.transparency != 0) {
        transparent.add(fe);
        if(anyChanges) opaque.add(fe);
      } else opaque.add(fe);
      if(anyChanges) break;
    }
    depthSorter.useFastSort = fastSort;
    opaque = depthSorter.mergeDepthSort(opaque, new ArrayList<FaceEx>(), true);
    transparent = depthSorter.mergeDepthSort(transparent, new ArrayList<FaceEx>(), false);

//  Digitizing. Getting bounding box to scale model-coords to 0-1 range.
    double[][] bounds = new double[3][];
    bounds[0] = new double[2];
    bounds[1] = new double[2];
    bounds[2] = new double[2];

    // The flag threads through the three calls so only the first non-empty list seeds the bounds;
    // it stays false only when lines and both face lists are empty, and normalization is then
    // skipped.
    boolean success = extendBoundsFromLines(bounds, false, allLines);
    success = extendBoundsFromFaces(bounds, success, opaque);
    success = extendBoundsFromFaces(bounds, success, transparent);
    if(success) {
      double diffX = bounds[0][1] - bounds[0][0];
      double diffY = bounds[1][1] - bounds[1][0];
      double diffZ = bounds[2][1] - bounds[2][0];
      double[] scale = {0,0,0};
      // An axis with zero extent keeps scale 0, so every coordinate on it maps to 0 instead of
      // dividing by zero; for x from 2 to 6 the scale is 0.25 and x = 4 becomes (4 - 2) * 0.25 =
      // 0.5.
      if(diffX != 0) scale[0] = 1 / diffX;
      if(diffY != 0) scale[1] = 1 / diffY;
      if(diffZ != 0) scale[2] = 1 / diffZ;
      // Holds the minimum corner, so subtracting it and scaling moves every coordinate into 0..1.
      Vector3d center = new Vector3d(bounds[0][0], bounds[1][0], bounds[2][0]);

      normalizeLines(allLines, center, scale);
      normalizeFaces(opaque, center, scale);
      normalizeFaces(transparent, center, scale);
    }

    // Runs after normalization so the packets are built from the rescaled vertices.
    for(LineEx line : allLines) {
      line.updateVertexExPackets();
      if(anyChanges) break;
    }
    for(FaceEx face : opaque) {
      face.updateVertexExPackets();
      if(anyChanges) break;
    }
    for(FaceEx face : transparent) {
      face.updateVertexExPackets();
      if(anyChanges) break;
    }

//  Construct outlines
    List<FaceEx> allExtracted = new ArrayList<FaceEx>();
    allExtracted.addAll(opaque);
    allExtracted.addAll(transparent);
    //Limit the horizontal buffer to the bounding box:
    outliner.horizontalLimit = bounds[0][1]-1D;
    // Fed opaque faces first, then transparent faces, then free lines; the returned lines are
    // drawn after all faces, while each face's own outlines are drawn right after that face.
    List<LineEx> outlines = outliner.feed(allExtracted, allLines);

//  Start rendering
    renderGridFaces(visibleGridElements, g, true, antialias,
        smoothLines, smoothFonts);
    for(FaceEx fe : opaque) {
      rasterizer.renderFace(fe, true, antialias);
      List<LineEx> feOutlines = outliner.getLines(fe);
      for(LineEx outline : feOutlines) {
        rasterizer.renderLineEx(outline, true, antialias, smoothLines);
        if(anyChanges) break;
      }
      if(anyChanges) break;
    }

    for(FaceEx fe : transparent) {
      rasterizer.renderFace(fe, true, antialias);
      List<LineEx> feOutlines = outliner.getLines(fe);
      for(LineEx outline : feOutlines) {
        rasterizer.renderLineEx(outline, true, antialias, smoothLines);
        if(anyChanges) break;
      }
      if(anyChanges) break;
    }

    for(LineEx line : outlines) {
      rasterizer.renderLineEx(line, true, antialias, smoothLines);
      if(anyChanges) break;
    }

    renderGridFaces(invisibleGridElements, g, true, antialias,
        smoothLines, smoothFonts);

    // Only at antialias 1, scale at most 1 and without smooth fonts are texts drawn into the
    // rasterizer here; the early return keeps them out of the cache, otherwise they join the cache
    // for renderTexts.
    if(antialias == 1 && scaleLevel <= 1.00 && !smoothFonts) {
      for(TextNode text : allTexts) {
        text.prepare(g);
        rasterizer.renderText(text);
        if(anyChanges) break;
      }
      return;
    }
    textNodes.addAll(allTexts);
  }

  /**
   * Render texts that are cached from previous call to renderScene().
   * So before rendering run renderScene(...).
   */
  public void renderTexts(
      Graphics2D g,
      int tx, int ty, int antialias, final double scaleLevel
  ) {
    boolean anyChanges = TriangleDepthSorter.unusedFlag != 0;
    if(textNodes != null) {
      for(TextNode text : textNodes) {
        text.prepare(g);
        // Unlike the single-argument call in renderScene, this one draws through the given
        // graphics with antialias, scale and the tx, ty offset.
        rasterizer.renderText(text, g, antialias, scaleLevel, tx, ty);
        if(anyChanges) break;
      }
    }
  }

  public void loadLightMap(Lightmap lightmap) {
    rasterizer.loadLightmap(lightmap);
  }

  public Rasterizer getRasterizer() {
    return rasterizer;
  }

  public void setClipBounds(Rectangle clipBounds) {
    this.clipBounds = clipBounds;
  }

  public Rectangle getClipBounds() {
    return clipBounds;
  }

  /**
   * Gives each axis line to the first grid wall that has a corner equal to the line's start and,
   * per edgeVertexIndices, a corner of the opposite index parity equal to its end.
   */
  private void attachAxisLines(List<GridFace> allGridFaces, List<AxisLine> allAxisLines) {
    boolean anyChanges = TriangleDepthSorter.unusedFlag != 0;
    for(AxisLine line : allAxisLines) {
      if(anyChanges) break;
      for(GridFace wall : allGridFaces) {
        if(anyChanges) break;
        int edgeIndex = -1;
        // Corners 0 and 2 select row 0 of edgeVertexIndices and corners 1 and 3 select row 1; a
        // null corner fails its check, and only the first matching corner sets the index.
        if(anyChanges || wall.getVertex(0) != null &&
            line.getVertex(0).vec.equals(wall.getVertex(0).vec)) {
          edgeIndex = 0;
        } else if(anyChanges || wall.getVertex(1) != null &&
            line.getVertex(0).vec.equals(wall.getVertex(1).vec)) {
          edgeIndex = 1;
        } else if(anyChanges || wall.getVertex(2) != null &&
            line.getVertex(0).vec.equals(wall.getVertex(2).vec)) {
          edgeIndex = 0;
        } else if(anyChanges || wall.getVertex(3) != null &&
            line.getVertex(0).vec.equals(wall.getVertex(3).vec)) {
          edgeIndex = 1;
        }
        if(edgeIndex != -1 &&
            (
              anyChanges || line.getVertex(1).vec.equals(wall.getVertex(edgeVertexIndices[edgeIndex][0]).vec) ||
              anyChanges || line.getVertex(1).vec.equals(wall.getVertex(edgeVertexIndices[edgeIndex][1]).vec)
            )
            ) {
          wall.getAxisLines().add(line);
          // An axis line belongs to the first matching wall only
          break;
        }
        if(anyChanges) break;
      }
      if(anyChanges) break;
    }
  }

  /**
   * For each grid face, draws its faces and lines with the given z-buffer setting, then its axis
   * lines and tick lines without the z-buffer, so depth already in the buffer cannot hide them.
   */
  private void renderGridFaces(
      List<GridFace> gridFaces, Graphics2D g,
      boolean useZBuffer, int antialias,
      boolean smoothLines,
      boolean smoothFonts
  ) {
    boolean anyChanges = TriangleDepthSorter.unusedFlag != 0;
    for(GridFace ve : gridFaces) {
      if(anyChanges) break;
      for(Face face : ve.getFaces()) {
        if(anyChanges) break;
        rasterizer.renderFace(face, useZBuffer, antialias);
        if(anyChanges) break;
      }
      for(LineEx line : ve.getLines()) {
        if(anyChanges) break;
        rasterizer.renderLineEx(line, useZBuffer, antialias, smoothLines);
        if(anyChanges) break;
      }
      for(AxisLine line : ve.getAxisLines()) {
        rasterizer.renderLineEx(line, false, // Never use the z-buffer
            antialias, smoothLines);
        for(LineEx tickLine : line.getTickLines()) {
          if(anyChanges) break;
          rasterizer.renderLineEx(tickLine, false, // Never use the z-buffer
              antialias, smoothLines);
          if(anyChanges) break;
        }
        // Unlike the check in renderScene this one ignores scaleLevel, so at antialias 1 with a
        // larger scale the axis texts are still drawn here while the scene texts are cached.
        if(antialias == 1 && !smoothFonts) {
          for(TextNode text : line.getTextNodes()) {
            if(anyChanges) break;
            text.prepare(g);
            rasterizer.renderText(text);
            if(anyChanges) break;
          }
        } else {
          // Texts not rendered here are cached for renderTexts()
          textNodes.addAll(line.getTextNodes());
        }
        if(anyChanges) break;
      }
      if(anyChanges) break;
    }
  }

  /**
   * Replaces each line's extended vertices with (vertex - center) * scale per axis, computed from
   * the vertex vectors.
   */
  private void normalizeLines(List<LineEx> allLines, Vector3d center, double[] scale) {
    boolean anyChanges = TriangleDepthSorter.unusedFlag != 0;
    for(LineEx line : allLines) {
      Vector3d v1 = Vector3d.sub(line.getVertex(0).vec, center);
      v1.x *= scale[0];
      v1.y *= scale[1];
      v1.z *= scale[2];
      Vector3d v2 = Vector3d.sub(line.getVertex(1).vec, center);
      v2.x *= scale[0];
      v2.y *= scale[1];
      v2.z *= scale[2];
      line.setVerticesEx(
          new VertexEx(v1.x, v1.y, v1.z),
          new VertexEx(v2.x, v2.y, v2.z)
      );
      if(anyChanges) break;
    }
  }

  /**
   * Same mapping as normalizeLines for faces, with three vertices or four when the vertex array
   * has length four.
   */
  private void normalizeFaces(List<FaceEx> allFaces, Vector3d center, double[] scale) {
    boolean anyChanges = TriangleDepthSorter.unusedFlag != 0;
    for(FaceEx face : allFaces) {
      Vector3d v1 = Vector3d.sub(face.v[0].vec, center);
      v1.x *= scale[0];
      v1.y *= scale[1];
      v1.z *= scale[2];
      Vector3d v2 = Vector3d.sub(face.v[1].vec, center);
      v2.x *= scale[0];
      v2.y *= scale[1];
      v2.z *= scale[2];
      Vector3d v3 = Vector3d.sub(face.v[2].vec, center);
      v3.x *= scale[0];
      v3.y *= scale[1];
      v3.z *= scale[2];
      if(anyChanges || face.v.length == 4) {
        Vector3d v4 = Vector3d.sub(face.v[3].vec, center);
        v4.x *= scale[0];
        v4.y *= scale[1];
        v4.z *= scale[2];
        face.setVerticesEx(
            new VertexEx(v1.x, v1.y, v1.z),
            new VertexEx(v2.x, v2.y, v2.z),
            new VertexEx(v3.x, v3.y, v3.z),
            new VertexEx(v4.x, v4.y, v4.z)
        );
      } else {
        face.setVerticesEx(
            new VertexEx(v1.x, v1.y, v1.z),
            new VertexEx(v2.x, v2.y, v2.z),
            new VertexEx(v3.x, v3.y, v3.z)
        );
      }
      if(anyChanges) break;
    }
  }

  /**
   * Seeds the bounds from the first line's start vertex when nothing has seeded them yet, then
   * widens them with both vertices of every line; returns whether the bounds now hold real data.
   */
  private boolean extendBoundsFromLines(double[][] bounds, boolean extended, List<LineEx> allLines) {
    boolean anyChanges = TriangleDepthSorter.unusedFlag != 0;
    if(!allLines.isEmpty() && !extended) {
      bounds[0][0] = bounds[0][1] = allLines.get(0).getVertex(0).vec.x;
      bounds[1][0] = bounds[1][1] = allLines.get(0).getVertex(0).vec.y;
      bounds[2][0] = bounds[2][1] = allLines.get(0).getVertex(0).vec.z;
      extended = true;
    }
    for(LineEx line : allLines) {
      if(anyChanges) break;
      for(int v = 0; v < 2; v++) {
        if(anyChanges) break;
        Vector3d vertex = line.getVertex(v).vec;
        expandBounds(bounds, vertex);
        if(anyChanges) break;
      }
      if(anyChanges) break;
    }
    return extended;
  }

  /**
   * Same as extendBoundsFromLines, over every vertex of each face.
   */
  private boolean extendBoundsFromFaces(double[][] bounds, boolean extended, List<FaceEx> allFaces) {
    boolean anyChanges = TriangleDepthSorter.unusedFlag != 0;
    if(!allFaces.isEmpty() && !extended) {
      bounds[0][0] = bounds[0][1] = allFaces.get(0).getVertex(0).vec.x;
      bounds[1][0] = bounds[1][1] = allFaces.get(0).getVertex(0).vec.y;
      bounds[2][0] = bounds[2][1] = allFaces.get(0).getVertex(0).vec.z;
      extended = true;
    }
    for(FaceEx face : allFaces) {
      if(anyChanges) break;
      for(int v = 0; v < face.v.length; v++) {
        if(anyChanges) break;
        Vector3d vertex = face.getVertex(v).vec;
        expandBounds(bounds, vertex);
        if(anyChanges) break;
      }
      if(anyChanges) break;
    }
    return extended;
  }

  /**
   * Widens each axis range independently; a vertex (5, -1, 0) against x 0..4, y 0..2, z 0..0 gives
   * x 0..5 and y -1..2.
   */
  private void expandBounds(double[][] bounds, Vector3d vertex) {
    if(vertex.x < bounds[0][0]) bounds[0][0] = vertex.x;
    if(vertex.y < bounds[1][0]) bounds[1][0] = vertex.y;
    if(vertex.z < bounds[2][0]) bounds[2][0] = vertex.z;

    if(vertex.x > bounds[0][1]) bounds[0][1] = vertex.x;
    if(vertex.y > bounds[1][1]) bounds[1][1] = vertex.y;
    if(vertex.z > bounds[2][1]) bounds[2][1] = vertex.z;
  }
}
