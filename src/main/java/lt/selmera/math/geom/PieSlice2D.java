/*
 * Builds a pie or ring slice as a GeneralPath from an outer arc and an optional inner arc, and
 * answers shape queries by delegating to that path. The inner arc runs from the end angle back to
 * the start, so the outline goes along the inner arc, out to the outer arc's start and along the
 * outer arc. Every setter updates the arcs and then calls rebuildPath, which replaces the path
 * object, so a path taken from get() goes stale after any change.
 */
package lt.selmera.math.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

public class PieSlice2D implements Primitive2D {

    /**
     * Open arc at the outer radius from angleStart across angleExtent, in degrees as Arc2D uses.
     */
    private Arc2D.Double outerArc = null;
    /**
     * Null when the slice has no hole; otherwise traces the inner radius in the reverse direction.
     */
    private Arc2D.Double innerArc = null;
    private double radius = 0;
    private double innerRadius = 0;
    private double angleStart = 0;
    private double angleExtent = 0;
    private double centerX = 0;
    private double centerY = 0;
    private GeneralPath path = null; 
    /**
     * Set by close() and never cleared, so every later rebuilt path is closed too.
     */
    protected boolean isClosed = false;

    public PieSlice2D(double centerX, double centerY, double radius, double angleStart, double angleExtent) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.angleStart = angleStart;
        this.angleExtent = angleExtent;
        outerArc = new Arc2D.Double();
        outerArc.setArcByCenter(centerX, centerY, radius, angleStart, angleExtent, Arc2D.OPEN);
       
        rebuildPath();
    }

    public PieSlice2D(double centerX, double centerY, double r, double innerR, double angleStart, double angleExtent) {
        this(centerX, centerY, r, angleStart, angleExtent);
        // An inner radius of zero keeps the solid wedge built by the delegated constructor;
        // otherwise the path is rebuilt to include the inner arc.
        if (innerR != 0) {            
            this.innerRadius = innerR;
            innerArc = new Arc2D.Double();
            // Example: start 30 and extent 60 give an inner arc from 90 back to 30 degrees.
            innerArc.setArcByCenter(centerX, centerY, innerR, angleStart + angleExtent, -angleExtent, Arc2D.OPEN);           

            rebuildPath();
        }
    }

    public Point2D getStartPoint() {        
        return new Point2D(outerArc.getStartPoint().getX(), outerArc.getStartPoint().getY());
    }

    public Point2D getEndPoint() {
               
        return new Point2D(outerArc.getEndPoint().getX(), outerArc.getEndPoint().getY());
    }

    public double getAngleStart() {
        return angleStart;
    }

    public void setAngleStart(double angleStart) {
        this.angleStart = angleStart;
        outerArc.setAngleStart(this.angleStart);
        if (innerArc != null) {
            // The inner arc begins at the slice's end angle, using the stored extent.
            this.innerArc.setAngleStart(this.angleStart + angleExtent);
        }
       
        rebuildPath();
    }

    public double getAngleExtent() {
        // Read from the outer arc, which holds the same value as the field after the constructor
        // and each setter.
        return outerArc.getAngleExtent();
    }

    public void setAngleExtent(double angleExtent) {
        this.angleExtent = angleExtent;
        outerArc.setAngleExtent(this.angleExtent);
        
        if (innerArc != null) {
            // Both inner-arc values change because the reversed arc begins at the new end angle.
            this.innerArc.setAngleStart(this.angleStart + this.angleExtent);
            this.innerArc.setAngleExtent(-this.angleExtent);
        }
       
        rebuildPath();
    }

    public Point2D getCenterPoint() {
        return new Point2D(centerX, centerY);
    }

    public void setCenterPoint(Point2D p) {
        this.centerX = p.x;
        this.centerY = p.y;
        // The frame runs from the center to a corner one radius away on each axis, so the circle
        // keeps its size while moving; angles are kept.
        outerArc.setFrameFromCenter(centerX, centerY, centerX + this.radius, centerY + this.radius);
        if (innerArc != null) {
            this.innerArc.setFrameFromCenter(centerX, centerY, centerX + this.innerRadius, centerY + this.innerRadius);
        }
       
        rebuildPath();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        // Only the outer arc changes; the inner radius and inner arc are left as they are.
        this.outerArc.setFrameFromCenter(centerX, centerY, centerX + this.radius, centerY + this.radius);
       
        rebuildPath();
    }

    public double getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(double innerRadius) {
        this.innerRadius = innerRadius;

        // Zero drops the inner arc, turning the ring back into a solid wedge.
        if (innerRadius == 0 ) {
            innerArc = null;
            if (Point2D.flag) {
                this.innerArc.setFrameFromCenter(centerX, centerY, centerX + innerRadius, centerY + innerRadius);
            }

        } else {
            // A ring made from a solid wedge gets a new reversed inner arc at the current angles.
            if (innerArc == null) {
                innerArc = new Arc2D.Double();
                innerArc.setArcByCenter(centerX, centerY, innerRadius, angleStart + angleExtent, -angleExtent, Arc2D.OPEN);
            }
            this.innerArc.setFrameFromCenter(centerX, centerY, centerX + innerRadius, centerY + innerRadius);
        }
        
        rebuildPath();
    }

    public void close() {
        isClosed = true;
        // Closes the current path directly; later rebuilds close it again because isClosed stays
        // set.
        path.closePath();
    }

    public GeneralPath get() {
        return path;
    }

    public Rectangle getBounds() {     
        return path.getBounds();
    }

    public PathIterator getPathIterator(AffineTransform at) {
     
        return path.getPathIterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
     
        return path.getPathIterator(at, flatness);
    }

    public boolean contains(double x, double y) {
     
        return path.contains(x, y);
    }

    public boolean contains(double x, double y, double w, double h) {       
        return path.contains(x, y, w, h);
    }

    public boolean contains(java.awt.geom.Point2D p) {        
        return path.contains(p);
    }

    public boolean contains(java.awt.geom.Rectangle2D r) {      
        return path.contains(r);
    }

    public boolean intersects(double x, double y, double w, double h) {       
        return path.intersects(x, y, w, h);
    }

    public boolean intersects(java.awt.geom.Rectangle2D r) {      
        return path.intersects(r);
    }

    public void dispose() {
        // After dispose, any shape query or setter throws a NullPointerException since the path
        // and arcs are null.
        path = null;
        outerArc = null;
        innerArc = null;
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    @Override
    public String toString() {
        return "PieSlice2D";
    }

    public List<Point2D> get2DPoints() {
        return new ArrayList<Point2D>();
    }

    public Primitive3D tranformTo3D() {
        // This slice has no 3D form, so callers get null.
        return null;
    }

    public java.awt.geom.Rectangle2D getBounds2D() {
        // Bounds come from a fresh pie arc at the outer radius, so they include the center point
        // and do not depend on the built path.
        Arc2D arc = new Arc2D.Double();
        arc.setArcByCenter(centerX, centerY, radius, angleStart, angleExtent, Arc2D.PIE);
        return arc.getBounds2D();
    }

    private void rebuildPath() {
        boolean isDebug = Point2D.flag;
        this.path = new GeneralPath();
        // A full turn or more skips the radial edges: the inner arc is appended, the outer arc
        // starts a separate subpath, and isClosed is not applied.
        if (angleExtent >= 360) {
          if( innerArc != null ) {
              path.append(innerArc, true);
          }
          path.append(outerArc, false);
          return;
        }
        // With a hole the path starts along the inner arc; without one it starts at the center,
        // giving a wedge.
        if( innerArc != null ) {
            path.append(innerArc, true);            
            if( isDebug ) {
                path.moveTo((float) centerX, (float) centerY);
            }
        } else {
            path.moveTo((float) centerX, (float) centerY);
        }
        // Draws the radial edge from the current point, the inner arc's end or the center, to the
        // outer arc's start.
        path.lineTo((float) outerArc.getStartPoint().getX(), (float) outerArc.getStartPoint().getY());
        // Passing true joins the outer arc to that edge instead of starting a new subpath.
        this.path.append(outerArc, true);

        if (isClosed) {
            path.closePath();
        }
    }
}
