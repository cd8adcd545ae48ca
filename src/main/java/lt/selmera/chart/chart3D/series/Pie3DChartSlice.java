/*
 * Models and draws one slice of a 3D pie in chart units with y as the vertical axis. Height,
 * explode radius and centre set where the slice sits. draw first calls calculateAngles, then
 * buildSlice, which projects the outer arc, and the inner arc when innerRadius is positive, into
 * the bottom, top and side polygons and the edge lines. Those shapes are filled and outlined, and
 * the top outline is turned into hit-test polygons. The polygons are fields rebuilt on each draw,
 * so getSlice3D and getOutlines reflect the last draw call.
 */
package lt.selmera.chart.chart3D.series;

import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Shape;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.series.PieChartSlice;
import lt.selmera.chart.chart2D.series.PieSliceLabelEntry;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.PieSlice3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;

public class Pie3DChartSlice extends PieChartSlice implements Serializable {
	private double height = .1;
	/**
	 * Degrees between the arc samples that buildArc takes.
	 */
	private double angleStep = 2;
	
	private Point3D centerPoint = new Point3D(.5, .5, .5);	
	/**
	 * Keeps the centre the slice had before it was exploded, so each new explode radius is
	 * measured from that point and not from an already moved centre.
	 */
	private Point3D baseCenterPoint = new Point3D(.5, .5, .5);
	private Point3D topCenterPoint = new Point3D(
		centerPoint.getX(), 
		centerPoint.getY() + height, 
		centerPoint.getZ());
	
	private PieSlice3D slice3D = null;
	
	private Polygon3D topFace = new Polygon3D();
	private Polygon3D topOutline = new Polygon3D();
	private Polygon3D bottomFace = new Polygon3D();
	private Polygon3D bottomOutline = new Polygon3D();
	private Polygon3D sideOutline = new Polygon3D();
	private Polygon3D innerBottomFace;
	private Polygon3D innerTopFace;
	private Line3D radialLine = new Line3D();
	private Line3D startEdge = new Line3D();
	private Line3D endEdge = new Line3D();
	private Line3D innerEndLine = null;
	private ArrayList<Shape> outlines = new ArrayList<Shape>();
	
	private Chart3D chart = null;
	
	public Pie3DChartSlice(Chart3D chart) {
		this.chart = chart;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setExplodeRadius(double rad) {
		double oldRadius = explodeRadius;
		// The radius is clamped to [0, 0.4], so 0.6 becomes 0.4 and -1 becomes 0.
		if(rad<0) {
			explodeRadius = 0;
		} else if(rad > .4) {
			explodeRadius = .4;
		} else {
			explodeRadius = rad;
		}
		if(explodeRadius!=0) {
			// On the first move away from 0 the current centre is copied into baseCenterPoint.
			// Later changes reset to the base first, so calculateHalfSlicePoint offsets from the
			// unexploded centre.
			if(oldRadius==0) {
				baseCenterPoint.setX(centerPoint.getX());
				baseCenterPoint.setY(centerPoint.getY());
				baseCenterPoint.setZ(centerPoint.getZ());
			} else {
				setCenterPoint(baseCenterPoint);
			}

			setCenterPoint(calculateHalfSlicePoint(explodeRadius));
		} else {
			setCenterPoint(baseCenterPoint);
		}
	}
	
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	/**
	 * topCenterPoint is derived from the new centre and the current height, so setHeight alone
	 * does not move it until the centre is set again.
	 */
	public void setCenterPoint(Point3D centerPoint) {
		this.centerPoint = centerPoint;
		this.topCenterPoint.setX(this.centerPoint.getX());
		this.topCenterPoint.setY(this.centerPoint.getY() + height);
		this.topCenterPoint.setZ(this.centerPoint.getZ());
	}
	
	@Override
	public Point3D getCenterPoint() {
		// Returns a copy, so callers cannot move the slice through the returned point.
		return new Point3D(centerPoint.getX(), centerPoint.getY(), centerPoint.getZ());
	}

	@Override
	public Point3D calculateHalfSlicePoint(double r) {
		calculateAngles();
		double xPos = this.centerPoint.getX() + r * StrictMath.cos(Math.toRadians(startAngle + sliceHalfAngle));
		double zPos = this.centerPoint.getZ() + r * StrictMath.sin(Math.toRadians(startAngle + sliceHalfAngle));
		double yPos = this.centerPoint.getY();
		return new Point3D(xPos, yPos, zPos);
	}

	/**
	 * Samples angles from start to end in angleStep steps, including end when it falls on a step;
	 * it runs once when start equals end. Faces get a fan of outer points joined to the centre, or
	 * to the inner point when there is a hole. sideOutline gets bottom/top pairs.
	 */
	private void buildArc(double start, double end, Projector projector,
			boolean isInnerExists, Point3D center, Point3D topCenter) {
		Point3D p1 = new Point3D(); //outer bottom point
		Point3D p2 = new Point3D(); //outer top point
		Point3D p11 = new Point3D(); //inner bottom point
		Point3D p22 = new Point3D(); //inner top point
		for (double angle = start; angle <= end; angle += angleStep) {
			if (isInnerExists) {
				p11.setX(centerPoint.getX() + (innerRadius * StrictMath.cos(Math.toRadians(angle))));
				p11.setZ(centerPoint.getZ() + (innerRadius * StrictMath.sin(Math.toRadians(angle))));
				p11.setY(centerPoint.getY());
				p22.setX(p11.getX());
				p22.setY(p11.getY() + height);
				p22.setZ(p11.getZ());
				p11 = (Point3D) projector.project(p11);
				p22 = (Point3D) projector.project(p22);
			}
			p1.setX(centerPoint.getX() + (sliceRadius * StrictMath.cos(Math.toRadians(angle))));
			p1.setZ(centerPoint.getZ() + (sliceRadius * StrictMath.sin(Math.toRadians(angle))));
			p1.setY(centerPoint.getY());

			p2.setX(p1.getX());
			p2.setY(p1.getY() + height);
			p2.setZ(p1.getZ());
			p1 = (Point3D) projector.project(p1);
			p2 = (Point3D) projector.project(p2);
			
			bottomOutline.addPoint(p1);
			bottomFace.addPoint(p1);
			topOutline.addPoint(p2);
			topFace.addPoint(p2);

			if (isInnerExists) {
				bottomFace.addPoint(p11);
				topFace.addPoint(p22);
				innerBottomFace.addPoint(p11);
				innerTopFace.addPoint(p22);
			} else {
				bottomFace.addPoint(center);
				topFace.addPoint(topCenter);
			}

			sideOutline.addPoint(p1);
			sideOutline.addPoint(p2);
		}		
	}
	
	private void buildSlice(Projector projector) {
		topFace.clear();
		topOutline.clear();
		bottomFace.clear();
		bottomOutline.clear();
		sideOutline.clear();
		innerBottomFace = new Polygon3D();
		innerTopFace = new Polygon3D();

		boolean isInnerExists = innerRadius > 0;

		Point3D center = (Point3D) projector.project(centerPoint);
		Point3D topCenter = (Point3D) projector.project(this.topCenterPoint);
		
		if(!isInnerExists) {
			bottomOutline.addPoint(center);
			topOutline.addPoint(topCenter);
		}
		
		Point3D b2d2, t2d2;

		buildArc(startAngle, endAngle, projector, isInnerExists, center, topCenter);
		// With a span of 45 and a step of 2 this gives 22.5. The loop stops at 44, so the second
		// call adds the single point at 45.
		double radAngle = (endAngle - startAngle) / angleStep;
		// add the end angle explicitly when the step does not land on it
		if (!DoubleComparator.equals(Math.floor(radAngle), radAngle)) {
			buildArc(endAngle, endAngle, projector, isInnerExists, center, topCenter);
		}
		
		// The first two and last two side points are the bottom/top pairs at the start and end
		// angles.
		startEdge.setLine(sideOutline.getPoint(0), sideOutline.getPoint(1));
		endEdge.setLine(sideOutline.getPoint(sideOutline.size() - 1), sideOutline.getPoint(sideOutline.size() - 2));
		
		if (isInnerExists) {
			radialLine.setLine(innerBottomFace.getPoint(0), innerTopFace.getPoint(0));
			innerEndLine = new Line3D(innerBottomFace.getPoint(innerBottomFace.size()-1), innerTopFace.getPoint(innerTopFace.size()-1));

			Point3D t1, t2, b1, b2;
			// Inner points are added in reverse, so each outline runs out along the outer arc and
			// back along the inner arc, then closes on the first outer points.
			for (int i = innerBottomFace.size() - 1; i >= 0; i--) {

				b1 = innerBottomFace.getPoint(i);
				t1 = innerTopFace.getPoint(i);
				sideOutline.addPoint(b1);
				sideOutline.addPoint(t1);
				bottomOutline.addPoint(b1);
				topOutline.addPoint(t1);
		
			}
			
			b2 = bottomFace.getPoint(0);
			t2 = this.topFace.getPoint(0);
			sideOutline.addPoint(b2);
			sideOutline.addPoint(t2);	
			
		} else {
			radialLine.setLine(topCenter, center);
			sideOutline.addPoint(center);
			sideOutline.addPoint(topCenter);
			b2d2 = bottomFace.getPoint(0);
			t2d2 = this.topFace.getPoint(0);
			sideOutline.addPoint(b2d2);
			sideOutline.addPoint(t2d2);			
		}
		// Repeating the first point closes both outlines.
		bottomOutline.addPoint(bottomOutline.getPoint(0));
		topOutline.addPoint(topOutline.getPoint(0));		
	}

	@Override
	public List<Shape> draw(AbstractGraphics g, int index, Style style, Projector projector, PaintMode mode) {
		calculateAngles();
		
		buildSlice(projector);
		slice3D = new PieSlice3D(bottomFace, topFace, sideOutline);
		
		// The three faces are filled before any outline is stroked, so the outlines stay on top of
		// the fills.
		ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, mode, this.bottomFace, style, index);
		ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, mode, this.topFace, style, index);
		ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, mode, this.sideOutline, style, index);
		ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, bottomOutline, style,index);
		ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, topOutline, style,index);
		ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, radialLine, style,index);
		ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, startEdge, style,index);
		ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, endEdge, style,index);
		if (innerEndLine != null) {
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, innerEndLine, style,index);
		}
		
		ArrayList<Shape> result = new ArrayList<Shape>();
		outlines.clear();
		Polygon outline = new Polygon();
		Polygon2D outline2d = new Polygon2D();
		Point3D prev = null;
		// Builds two copies of the top outline and skips consecutive duplicate points. The screen
		// polygon uses int pixels offset by the chart position, and the 2D polygon keeps the
		// unshifted doubles.
		for (Point3D p :topOutline.get3DPoints()) {
			int x = (int)p.x + (int)this.chart.getX();
			int y = (int)p.y + (int)this.chart.getY();
			if (outline.npoints == 0 || outline.xpoints[outline.npoints - 1] != x || outline.ypoints[outline.npoints - 1] != y) outline.addPoint(x, y);
			if (prev == null || prev.x != p.x || prev.y != p.y) outline2d.addPoint(p.x, p.y);
			prev = p;
		}
		result.add(outline);
		outlines.add(outline2d);
		return result;
	}
	
	public PieSlice3D getSlice3D() {
		return this.slice3D;
	}
	
	@Override
	public PieSliceLabelEntry getSliceLabelEntry(String key,double a1, double a2, double s1, double s2, double s3, Point2D p, FontMetrics fontMetrics, double boundLineLength, Image tag) {
		// The point must actually be a Point3D, or the cast throws ClassCastException.
		return getSliceLabelEntry(key, a1, a2, s1, s2, s3, (Point3D) p, fontMetrics, boundLineLength, 0, null, tag);
	}
	
	public Pie3DSliceLabelEntry getSliceLabelEntry(String key,double a1, double a2, double s1, double s2, double s3, Point3D pointA, FontMetrics fontMetrics, double boundLineLength, double r, List<Shape> slices, Image tag) {
		// One label entry per slice is created lazily and refreshed on each call, so callers share
		// the same object.
		if (sliceLabelEntry == null) {
			sliceLabelEntry = new Pie3DSliceLabelEntry();
		}
		((Pie3DSliceLabelEntry)sliceLabelEntry).refreshSliceLabelEntry(key,a1, a2, s1, s2, s3, pointA, fontMetrics, boundLineLength, r, slices, tag);
		return (Pie3DSliceLabelEntry)sliceLabelEntry;		
	}

	public ArrayList<Shape> getOutlines() {
		return outlines;
	}
	
}
