/*
 * Subclasses build a 3D shape as a list of polygon and line parts in shapeList. setBounds stores
 * the bounds, disposes the old parts and calls initShape to add new ones. draw works on a clone of
 * each part: it applies the optional draw transformation with its offsets, projects it and paints
 * it. Lines are painted as outlines and other parts as fills, and copies of the projected polygons
 * are returned. setBounds must run before draw, or there is nothing to paint.
 */
package lt.selmera.chart.chart3D.engine;

import java.awt.Shape;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle3D;

/**
 * 3D shape built from projectable polygons and lines.
 */
public abstract class Shape3D<ChartProjector extends Projector> implements Serializable
{
  /**
   * Ordered point list; project and transform replace each point at its own index, so the point
   * order that defines the outline is kept.
   */
  protected class Polygon
      implements ProjectableShape<Projector3D>
  {
    protected ArrayList<Point3D> list;

    public Polygon()
    {
      list = new ArrayList<Point3D>();
    }

    public Polygon(int size)
    {
      list = new ArrayList<Point3D>(size);
    }

    /**
     * Collections.addAll adds the array's point references, so the points are shared with the
     * caller until project or transform replaces them.
     */
    public Polygon(Point3D[] pts)
    {
      list = new ArrayList<Point3D>(pts.length);
      Collections.addAll(list, pts);
    }

    public void addPoint(Point3D p)
    {
      list.add(p);
    }

    /**
     * Goes through projectPoint, so with a null projector every point stays as it was.
     */
    public void project(Projector3D projector)
    {
      for(int i = 0; i < list.size(); i++)
      {
        Point3D p = list.get(i);
        p = projectPoint(p, projector);
        list.set(i, p);
      }
    }

    public void transform(Transformation3D transformation, double xOffset,
      double yOffset, double zOffset)
    {
      for(int i = 0; i < list.size(); i++)
      {
        Point3D p = list.get(i);
        p = transformation.transform(p, xOffset, yOffset, zOffset);
        list.set(i, p);
      }
    }

    public void dispose()
    {
      list.clear();
    }

    /**
     * Builds a new Polygon3D on each call from the current points, which are projected if project
     * has run.
     */
    public Shape getShape()
    {
      Polygon3D p = new Polygon3D();
      for(Iterator i = list.iterator(); i.hasNext();)
      {
        Point3D pt = (Point3D)i.next();
        p.addPoint(pt);
      }
      return p;
    }

    /**
     * Deep copy: each point is cloned, so transforming or projecting the copy leaves this
     * polygon's points alone.
     */
    public ProjectableShape<Projector3D> clone()
    {
      Polygon p = new Polygon(list.size());
      for(Iterator<Point3D> i = list.iterator(); i.hasNext();)
      {
        Point3D pt = i.next();
        p.addPoint((Point3D)pt.clone());
      }
      return p;
    }
  }

  protected class Line
      implements ProjectableShape<Projector3D>
  {
    protected Point3D pt1, pt2;

    public Line(double x1, double y1, double z1, double x2, double y2,
      double z2)
    {
      pt1 = new Point3D(x1, y1, z1);
      pt2 = new Point3D(x2, y2, z2);
    }

    /**
     * Copies the coordinates into new points, so the caller's points are not shared.
     */
    public Line(Point3D p1, Point3D p2)
    {
      pt1 = new Point3D(p1.x, p1.y, p1.z);
      pt2 = new Point3D(p2.x, p2.y, p2.z);
    }

    public void project(Projector3D projector)
    {
      pt1 = projectPoint(pt1, projector);
      pt2 = projectPoint(pt2, projector);
    }

    public void transform(Transformation3D transformation, double xOffset,
      double yOffset, double zOffset)
    {
      pt1 = transformation.transform(pt1, xOffset, yOffset, zOffset);
      pt2 = transformation.transform(pt2, xOffset, yOffset, zOffset);
    }

    /**
     * After this, getShape and clone throw NullPointerException because both points are null.
     */
    public void dispose()
    {
      pt1 = null;
      pt2 = null;
    }

    public Shape getShape()
    {
      return new Line3D(pt1.x, pt1.y, pt1.z, pt2.x, pt2.y, pt2.z);
    }

    public ProjectableShape<Projector3D> clone()
    {
      return new Line(pt1.x, pt1.y, pt1.z, pt2.x, pt2.y, pt2.z);
    }
  }

  // disposes every shape before the list is emptied
  protected ArrayList<ProjectableShape<Projector3D>> shapeList =
      new ArrayList<ProjectableShape<Projector3D>>()
      {
        private static final long serialVersionUID = 1552446279586692223L;

        public void clear()
        {
          for(Iterator i = iterator(); i.hasNext();)
          { ( (ProjectableShape)i.next()).dispose(); }
          // Each Polygon's dispose also empties its own point list before the references are
          // dropped here.
          super.clear();
        }
      };

  /**
   * Null until setBounds is first called.
   */
  protected Rectangle3D bounds;

  /**
   * While null, draw skips the transform step and only projects.
   */
  private Transformation3D drawTransformation = null;
  private double drawOffsetX, drawOffsetY, drawOffsetZ;

  /**
   * bounds is assigned before initShape runs, and the clear disposes the old parts so they are not
   * painted alongside the new ones.
   */
  public void setBounds(double x, double y, double z, double width,
    double height, double depth)
  {
    bounds = new Rectangle3D(x, y, z, width, height, depth);
    shapeList.clear();
    initShape();
  }

  /**
   * The projector is cast to Projector3D, so any other projector type throws ClassCastException.
   * The returned list holds only polygon results; lines are painted but not returned.
   */
  public List<Shape> draw(int position, AbstractGraphics graphics, ChartProjector projector,
    PlaneMapper mapping, AbstractPaintTags color, Style style, PaintMode mode)
  {
    List<Shape> lp = new ArrayList<Shape>();
    for (ProjectableShape<Projector3D> shape : shapeList)
    {
      // Transform and project replace points in the clone, so the stored part keeps its
      // coordinates across repeated draws.
      ProjectableShape s = shape.clone();
      if (drawTransformation != null)
      {
        s.transform(drawTransformation, drawOffsetX, drawOffsetY, drawOffsetZ);
      }
      s.project( (Projector3D) projector);
      Shape shape2 = s.getShape();
      if(shape2 instanceof Line3D)
      {
        ShapePainter.paintOutline(graphics, color,(Primitive) shape2, style, position);
      } else
      {
        ShapePainter.paintFill(graphics,color,mode,(Primitive) shape2, style, position);
        // A further clone is returned, separate from the shape just handed to the painter.
        if(shape2 instanceof Polygon3D)  lp.add( ((Polygon3D) shape2).clone());

      }
    }
    return lp;
  }

  public Rectangle3D getBounds()
  {
    return bounds;
  }

  /**
   * A null projector passes the point through unchanged.
   */
  protected Point3D projectPoint(Point3D p, Projector3D projector)
  {
    if(projector == null)
    { return p; }
    return (Point3D)projector.project(p);
  }

  /**
   * Kept until replaced and applied on every later draw; passing null turns the step off.
   */
  public void setDrawTransformation(Transformation3D transformation,
    double xOffset, double yOffset, double zOffset)
  {
    drawTransformation = transformation;
    drawOffsetX = xOffset;
    drawOffsetY = yOffset;
    drawOffsetZ = zOffset;
  }


  /**
   * Called by setBounds right after shapeList is emptied; the parts added to shapeList here are
   * what draw paints.
   */
  protected abstract void initShape();

  public void dispose()
  {
    shapeList.clear();

  }

  protected void finalize()
      throws Throwable
  {
    dispose();
    super.finalize();
  }

  /**
   * draw uses these in a fixed order: clone, then transform, project and getShape on the clone.
   */
  protected interface ProjectableShape<ChartProjector extends Projector>
  {
    void project(ChartProjector projector);
    void transform(Transformation3D transformation, double xOffset,
      double yOffset, double zOffset);
    void dispose();
    Shape getShape();
    ProjectableShape<Projector3D> clone();
  }
}
