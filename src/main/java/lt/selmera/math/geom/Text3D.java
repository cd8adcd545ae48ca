/*
 * Holds a text label anchored at a 3D position, with color, font and rotation, and exposes that
 * position as a single 3D or 2D point. compute2DPolygon turns the label into a rotated four-corner
 * screen box. It measures the string with the font's metrics on a given Graphics2D and rotates
 * each corner by the stored angle. It then shifts the corners by the position's x and y plus an
 * extra offset.
 */
package lt.selmera.math.geom;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public class Text3D implements Primitive3D, Primitive2D {

	private static final long serialVersionUID = 3421105570028228830L;
	public String text;
    public Point3D position;
    /**
     * Angle in radians, as passed to StrictMath.cos and sin; 0 keeps the text box horizontal along
     * +x.
     */
    private double rotation = 0.0;
    private Color color;
    private Font font;
    private Point2D anchorPoint =  new Point2D(0.0,0.0);
    
    public Text3D(String text, Point3D p) {
        this.text = text;
        this.position = p;
    }

    /**
     * Builds a new point from the position each time, so changing the returned point does not move
     * the label.
     */
    public List<Point3D> get3DPoints() {
        List<Point3D> points = new ArrayList<Point3D>();
        points.add(new Point3D(position.x, position.y, position.z));
        return points;
    }
    
    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    /**
     * Projects the position to 2D by dropping z; the list holds exactly one point.
     */
    public java.util.List<Point2D>get2DPoints() {
        List<Point2D> points = new ArrayList<Point2D>();
        points.add(new Point2D(position.x, position.y));
        return points;
    }

    public Primitive3D tranformTo3D() {
        return this;
    }

    /**
     * compute2DPolygon measures text, so it must not be called after this has cleared it.
     */
    public void dispose() {
        text = null;
    }

    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    public java.awt.geom.Rectangle2D getBounds2D() {
        return new Rectangle2D(0.0, 0.0, 0.0, 0.0);
    }

    public String toString() {
        return super.toString() + '=' + text;
    }

	public double getRotation() {
		return this.rotation;
	}

	public void setRotation(double alpha) {
		this.rotation = alpha;	
	}
	
	public Point2D getAnchorPoint() {
		return this.anchorPoint;
	}
	
	public void setAnchorPoint(Point2D anchorPoint) {
		this.anchorPoint = anchorPoint;
	}
	
	
	public Vector3d getNormal() {
		return null;
	}

	public boolean contains(java.awt.geom.Point2D p) {
		return false;
	}

	public boolean contains(java.awt.geom.Rectangle2D r) {
		return false;
	}

	public boolean contains(double x, double y) {
		return false;
	}

	public boolean contains(double x, double y, double w, double h) {
		return false;
	}

	public Rectangle getBounds() {
		return null;
	}

	public PathIterator getPathIterator(AffineTransform at) {
		return null;
	}

	public PathIterator getPathIterator(AffineTransform at, double flatness) {
		return null;
	}

	public boolean intersects(java.awt.geom.Rectangle2D r) {
		return false;
	}

	public boolean intersects(double x, double y, double w, double h) {
		return false;
	}

	/**
	 * Needs font set and text non-null before the call, since both are read through the font's
	 * metrics. The box spans 0 to width horizontally and -ascent to descent around the baseline,
	 * so y grows downward. Metrics are truncated to ints, e.g. a width of 42.7 becomes 42. Corners
	 * go top-left, top-right, bottom-right, bottom-left.
	 */
	public Polygon2D compute2DPolygon(Graphics2D g, double x, double y){
		g.setFont(font);
		FontRenderContext frc = g.getFontRenderContext();
		int textWidth = (int)font.getStringBounds(text, frc).getWidth();
		int fontHeight =(int)font.getLineMetrics(text, frc).getAscent();
		int yOffset = (int)font.getLineMetrics(text, frc).getDescent(); 

		int left = 0;
		int right = textWidth;
		int top = -fontHeight;
	    int bottom = yOffset;
		
	    Polygon2D p = new Polygon2D();
		
	    p.addPoint(rotateAndTranslate(left, top, x, y));
	    p.addPoint(rotateAndTranslate(right, top, x ,y));
	    p.addPoint(rotateAndTranslate(right, bottom, x, y));
	    p.addPoint(rotateAndTranslate(left, bottom, x ,y));
	    p.close();
		
		return p;
	}
	
	/**
	 * Rotates (px, py) about the baseline start, then adds the position and (tx, ty). With
	 * rotation π/2 the corner (40, -10) gives x = 40·0 + (-10)·(-1) = 10 and y = 40·1 + (-10)·0 =
	 * 40 before the shifts, turning from +x toward +y.
	 */
	private Point2D rotateAndTranslate(double px, double py, double tx, double ty) {
	    double x, y;
	    x = px*StrictMath.cos(rotation) + py*(-StrictMath.sin(rotation)) + position.x + tx;
	    y = px*StrictMath.sin(rotation) + py*(StrictMath.cos(rotation)) + position.y + ty;
	    return new Point2D(x,y);
	}
	
}
