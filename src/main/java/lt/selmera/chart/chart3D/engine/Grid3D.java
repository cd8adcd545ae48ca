/*
 * Draws one face of a 3D chart's unit cube as a filled grid panel with lines at the axis marks.
 * draw first clears this object's old hit regions. Only when the chart's projector is a
 * Projector3D does it pick one of three private methods by orientation. Each method builds a
 * GridPolygon3D from the four corners projected onto its face and adds one projected line per mark
 * of each non-null mapper, plus optional border edges. It then paints the polygon and registers
 * its 2D form under both the DEFAULT and OUTLINE tags. With clipSeries on and a Graphics3D target,
 * it also appends two clip planes, one for the grid face and one for the opposite face.
 */
package lt.selmera.chart.chart3D.engine;

import java.awt.Color;

import lt.selmera.chart.chart3D.engine.vecmath.Plane;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.GridPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GridPolygon3D;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;

/**
 * Implements multi faced grid for 3D.
 * If no axisMapper is specified than no lines for that axis are drawn.
 */
public class Grid3D extends AbstractChartObject<GridPaintTags> {
  /**
   * Index 0 supplies marks for the face's first coordinate and index 1 for its second. A null
   * entry skips that set of lines, so a grid may show lines in one direction or none.
   */
  private AxisMapper[] axisMappers = null;
  private GridOrientation orientation;
  /**
   * Fallback colour for mark lines whose HORIZONTAL or VERTICAL foreground is null. Each draw
   * method reloads it from the DEFAULT foreground before using it.
   */
  private Color gridColor = Color.BLACK;
  /**
   * Unit square in face coordinates, listed (0,0), (1,0), (0,1), (1,1). Each draw method places
   * the pair on its own face, and the YZ face puts the first value in z and the second in y.
   */
  private double[][] corners = new double[4][2];
  private boolean clipSeries = false;

  public enum GridOrientation {
    XY,
    XZ,
    YZ
  }

  public Grid3D(AxisMapper axisMapper1, AxisMapper axisMapper2, GridOrientation orientation) {
    style.setTag("chart3D.grid");
    axisMappers = new AxisMapper[2];
    this.axisMappers[0] = axisMapper1;
    this.axisMappers[1] = axisMapper2;
    this.orientation = orientation;

    corners[0][0] = 0;
    corners[0][1] = 0;
    corners[1][0] = 1;
    corners[1][1] = 0;
    corners[2][0] = 0;
    corners[2][1] = 1;
    corners[3][0] = 1;
    corners[3][1] = 1;
  }

  public void draw(AbstractGraphics g) {
    ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
    // Old hit regions are removed before the projector check, so when the projector is not a
    // Projector3D the grid ends up with no mapped region and nothing painted.
    chartObjectsMap.clearChartObject(this, GridPaintTags.DEFAULT);
    chartObjectsMap.clearChartObject(this, GridPaintTags.OUTLINE);

    if (getChart().projector() instanceof Projector3D) {
      Projector projector = getChart().projector();

      gridColor = style.getForeground("grid.outline");

      // orientation is fixed by the constructor; switching on a null value throws
      // NullPointerException.
      switch (orientation) {
        case XY:
          drawXYGrid(g, projector);
          break;
        case XZ:
          drawXZGrid(g, projector);
          break;
        case YZ:
          drawYZGrid(g, projector);
          break;
      }

    }
  }

  /**
   * The XY face lies on z = 1, and the clip stripe below uses z = 0. First-mapper marks set x and
   * second-mapper marks set y.
   */
  private void drawXYGrid(AbstractGraphics g, Projector projector) {

    ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();

    GridPolygon3D grid = new GridPolygon3D();
    for (int i = 0; i < 4; i++) {
      grid.addPoint((Point3D) projector.project(new Point3D(corners[i][0],corners[i][1],1)));
    }
    // Only the XY face sets a normal, built as a vector from the projected image of point
    // (0,0,-1).
    grid.setNormal(new Vector3d((Point3D) projector.project(new Point3D(0,0,-1))));
    gridColor = paintStyle.getForeground(GridPaintTags.DEFAULT);

    AxisScale axisScale = null;
    Line3D localLine;

    if (axisMappers[0] != null) {
      axisScale = axisMappers[0].getScale();

      // One line per axis mark. The mapped value is used directly as a coordinate alongside the
      // 0..1 corners, so a mark mapped to 0.25 yields a line from (0.25,0,1) to (0.25,1,1) before
      // projection.
      for (int i = 0; i < axisScale.getMarkCount(); i++) {
        double markPosition = axisScale.mapMark(i);

        Point3D p3D1 = new Point3D(markPosition,0,1);
        Point3D p3D2 = new Point3D(markPosition,1,1);
        localLine = new Line3D((Point3D)projector.project(p3D1),(Point3D)projector.project(p3D2));

        // Lines from the first mapper take the HORIZONTAL foreground when one is set and otherwise
        // the DEFAULT colour. The second mapper uses VERTICAL the same way.
        if(paintStyle.getForeground(GridPaintTags.HORIZONTAL)!=null) {
          localLine.setColor(paintStyle.getForeground(GridPaintTags.HORIZONTAL));
        }else{
          localLine.setColor(gridColor);
        }
        grid.addLine3D(localLine);
      }
    }

    if (axisMappers[1] != null) {
      axisScale = axisMappers[1].getScale();

      for (int i = 0; i < axisScale.getMarkCount(); i++) {
        double markPosition = axisScale.mapMark(i);

        Point3D p3D1 = new Point3D(0,markPosition,1);
        Point3D p3D2 = new Point3D(1,markPosition,1);
        localLine = new Line3D((Point3D)projector.project(p3D1),(Point3D)projector.project(p3D2));

        if(paintStyle.getForeground(GridPaintTags.VERTICAL)!=null) {
          localLine.setColor(paintStyle.getForeground(GridPaintTags.VERTICAL));
        }else{
          localLine.setColor(gridColor);
        }
        grid.addLine3D(localLine);
      }
    }

    Point3D p1,p2,p3,p4;;
    // Corners listed around the perimeter, (0,0) to (0,1) to (1,1) to (1,0) on z = 1, so
    // consecutive points share an edge.
    p1 = (Point3D) projector.project(new Point3D(0,0,1));
    p2 = (Point3D) projector.project(new Point3D(0,1,1));
    p3 = (Point3D) projector.project(new Point3D(1,1,1));
    p4 = (Point3D) projector.project(new Point3D(1,0,1));

    Polygon3D outline = new Polygon3D();
    outline.addPoint(p1);
    outline.addPoint(p2);
    outline.addPoint(p3);
    outline.addPoint(p4);
    outline.close();

    // Border edges are added only when an OUTLINE foreground exists. A null colour leaves the
    // border undrawn, apart from any mark lines that fall exactly on 0 or 1.
    Color oulineColor = paintStyle.getForeground(GridPaintTags.OUTLINE);
    if(oulineColor!=null){
      Line3D line3D;
      line3D = new Line3D(p1,p2);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
      line3D = new Line3D(p4,p3);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
      line3D = new Line3D(p1,p4);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
      line3D = new Line3D(p2,p3);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
    }

    // The projected centre of the unit cube is stored on the polygon; all three orientations use
    // the same point.
    grid.setChartCenter((Point3D) projector.project(new Point3D(0.5, 0.5, 0.5)));

    // Every mark and border line is attached before this call, so the painter receives the
    // complete grid.
    ShapePainter.paintFill(g, GridPaintTags.DEFAULT, PaintMode.FILL_PAINT, grid, style);

    // The projected polygon is flattened using the chart's x and y offsets and registered under
    // both tags, so a hit on the panel or on its border resolves to the same region.
    Polygon2D grid2D = grid.transformTo2D(getChart().getX(), getChart().getY());
    chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, grid2D);
    chartObjectsMap.mapChartObject(this, GridPaintTags.OUTLINE, grid2D);

    if(g instanceof Graphics3D ){
      // Clipping is set up only for a Graphics3D target with clipSeries on. Two planes are
      // appended, one through the grid face and one through the opposite z = 0 face. Nothing here
      // removes them, so each draw adds another pair.
      if (clipSeries) {
        Graphics3D g3D = (Graphics3D) g;
        g3D.getClipPlanes().add(new Plane(grid,0,1,2));

        GridPolygon3D stripe = new GridPolygon3D();

        for(int i =0;i<4;i++){
          stripe.addPoint((Point3D) projector.project(new Point3D(corners[i][0],corners[i][1],0)));
        }

         g3D.getClipPlanes().add(new Plane(stripe,3,1,2));
      }
    }


  }

  /**
   * The XZ face lies on y = 0, with the clip stripe on y = 1. First-mapper marks set x with lines
   * running along z, and second-mapper marks set z with lines running along x.
   */
  private void drawXZGrid(AbstractGraphics g, Projector projector) {

    ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();

    GridPolygon3D grid = new GridPolygon3D();

    for (int i = 0; i < 4; i++) {
      grid.addPoint((Point3D) projector.project(new Point3D(corners[i][0], 0, corners[i][1])));
    }

    gridColor = paintStyle.getForeground(GridPaintTags.DEFAULT);

    AxisScale axisScale = null;
    Line3D localLine;

    if (axisMappers[0] != null) {
      axisScale = axisMappers[0].getScale();

      for (int i = 0; i < axisScale.getMarkCount(); i++) {
        double markPosition = axisScale.mapMark(i);

        Point3D p3D1 = new Point3D(markPosition, 0, 0);
        Point3D p3D2 = new Point3D(markPosition, 0, 1);
        localLine = new Line3D((Point3D) projector.project(p3D1), (Point3D) projector.project(p3D2));

        if (paintStyle.getForeground(GridPaintTags.HORIZONTAL) != null) {
          localLine.setColor(paintStyle.getForeground(GridPaintTags.HORIZONTAL));
        } else {
          localLine.setColor(gridColor);
        }
        grid.addLine3D(localLine);
      }
    }

    if (axisMappers[1] != null) {
      axisScale = axisMappers[1].getScale();

      for (int i = 0; i < axisScale.getMarkCount(); i++) {
        double markPosition = axisScale.mapMark(i);

        Point3D p3D1 = new Point3D(0, 0, markPosition);
        Point3D p3D2 = new Point3D(1, 0, markPosition);
        localLine = new Line3D((Point3D) projector.project(p3D1), (Point3D) projector.project(p3D2));

        if (paintStyle.getForeground(GridPaintTags.VERTICAL) != null) {
          localLine.setColor(paintStyle.getForeground(GridPaintTags.VERTICAL));
        } else {
          localLine.setColor(gridColor);
        }
        grid.addLine3D(localLine);
      }
    }

    Point3D p1, p2, p3, p4;
    ;
    // These points are not in perimeter order. The outline walks p1, p2, p4, p3, and the four
    // edges pair them the same way.
    p1 = (Point3D) projector.project(new Point3D(0, 0, 0));
    p2 = (Point3D) projector.project(new Point3D(1, 0, 0));
    p3 = (Point3D) projector.project(new Point3D(0, 0, 1));
    p4 = (Point3D) projector.project(new Point3D(1, 0, 1));

    Polygon3D outline = new Polygon3D();
    outline.addPoint(p1);
    outline.addPoint(p2);
    outline.addPoint(p4);
    outline.addPoint(p3);
    outline.close();

    Color oulineColor = paintStyle.getForeground(GridPaintTags.OUTLINE);
    if (oulineColor != null) {
      Line3D line3D;
      line3D = new Line3D(p1, p2);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
      line3D = new Line3D(p3, p4);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
      line3D = new Line3D(p1, p3);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
      line3D = new Line3D(p2, p4);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
    }

    grid.setChartCenter((Point3D) projector.project(new Point3D(0.5, 0.5, 0.5)));

    ShapePainter.paintFill(g, GridPaintTags.DEFAULT, PaintMode.FILL_PAINT, grid, style);

    Polygon2D grid2D = grid.transformTo2D(getChart().getX(), getChart().getY());
    chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, grid2D);
    chartObjectsMap.mapChartObject(this, GridPaintTags.OUTLINE, grid2D);

    if(g instanceof Graphics3D ){
      if (clipSeries) {
        Graphics3D g3D = (Graphics3D) g;
        g3D.getClipPlanes().add(new Plane(grid,0,1,2));

        GridPolygon3D stripe = new GridPolygon3D();

        for (int i = 0; i < 4; i++) {
          stripe.addPoint((Point3D) projector.project(new Point3D(corners[i][0], 1, corners[i][1])));
        }

        g3D.getClipPlanes().add(new Plane(stripe, 3, 1, 2));
      }
    }
  }


  /**
   * The YZ face lies on x = 0, with the clip stripe on x = 1. First-mapper marks set y with lines
   * along z, and second-mapper marks set z with lines along y.
   */
  private void drawYZGrid(AbstractGraphics g, Projector projector) {

    ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();

    GridPolygon3D grid = new GridPolygon3D();
    for (int i = 0; i < 4; i++) {
      // Corner pairs are swapped here: the second value becomes y and the first becomes z.
      grid.addPoint((Point3D) projector.project(new Point3D(0, corners[i][1], corners[i][0])));
    }

    gridColor = paintStyle.getForeground(GridPaintTags.DEFAULT);

    AxisScale axisScale = null;
    Line3D localLine;

    if (axisMappers[0] != null) {
      axisScale = axisMappers[0].getScale();

      for (int i = 0; i < axisScale.getMarkCount(); i++) {
        double markPosition = axisScale.mapMark(i);

        Point3D p3D1 = new Point3D(0,markPosition, 0);
        Point3D p3D2 = new Point3D(0, markPosition, 1);
        localLine = new Line3D((Point3D) projector.project(p3D1), (Point3D) projector.project(p3D2));

        if (paintStyle.getForeground(GridPaintTags.HORIZONTAL) != null) {
          localLine.setColor(paintStyle.getForeground(GridPaintTags.HORIZONTAL));
        } else {
          localLine.setColor(gridColor);
        }
        grid.addLine3D(localLine);
      }
    }

    if (axisMappers[1] != null) {
      axisScale = axisMappers[1].getScale();

      for (int i = 0; i < axisScale.getMarkCount(); i++) {
        double markPosition = axisScale.mapMark(i);

        Point3D p3D1 = new Point3D(0, 0, markPosition);
        Point3D p3D2 = new Point3D(0, 1, markPosition);
        localLine = new Line3D((Point3D) projector.project(p3D1), (Point3D) projector.project(p3D2));

        if (paintStyle.getForeground(GridPaintTags.VERTICAL) != null) {
          localLine.setColor(paintStyle.getForeground(GridPaintTags.VERTICAL));
        } else {
          localLine.setColor(gridColor);
        }
        grid.addLine3D(localLine);
      }
    }

    Point3D p1, p2, p3, p4;
    ;
    p1 = (Point3D) projector.project(new Point3D(0, 0, 0));
    p2 = (Point3D) projector.project(new Point3D(0, 0, 1));
    p3 = (Point3D) projector.project(new Point3D(0, 1, 0));
    p4 = (Point3D) projector.project(new Point3D(0, 1, 1));

    Polygon3D outline = new Polygon3D();
    outline.addPoint(p1);
    outline.addPoint(p2);
    outline.addPoint(p4);
    outline.addPoint(p3);
    outline.close();

    Color oulineColor = paintStyle.getForeground(GridPaintTags.OUTLINE);
    if (oulineColor != null) {
      Line3D line3D;
      line3D = new Line3D(p1, p2);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
      line3D = new Line3D(p3, p4);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
      line3D = new Line3D(p1, p3);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
      line3D = new Line3D(p2, p4);
      line3D.setColor(oulineColor);
      grid.addLine3D(line3D);
    }

    grid.setChartCenter((Point3D) projector.project(new Point3D(0.5, 0.5, 0.5)));

    ShapePainter.paintFill(g, GridPaintTags.DEFAULT, PaintMode.FILL_PAINT, grid, style);

    Polygon2D grid2D = grid.transformTo2D(getChart().getX(), getChart().getY());

    chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, grid2D);
    chartObjectsMap.mapChartObject(this, GridPaintTags.OUTLINE, grid2D);

    if (g instanceof Graphics3D) {
      if (clipSeries) {
        Graphics3D g3D = (Graphics3D) g;
        g3D.getClipPlanes().add(new Plane(grid, 0, 1, 2));

        GridPolygon3D stripe = new GridPolygon3D();

        for (int i = 0; i < 4; i++) {
          stripe.addPoint((Point3D) projector.project(new Point3D(1,corners[i][1], corners[i][0])));
        }

        g3D.getClipPlanes().add(new Plane(stripe, 3, 1, 2));
      }
    }
  }

  public boolean isClipSeries() {
    return clipSeries;
  }

  /**
   * Each draw method reads this flag when it runs, so a change applies from the next draw.
   */
  public void setClipSeries(boolean clipSeries) {
    this.clipSeries = clipSeries;
  }
}
