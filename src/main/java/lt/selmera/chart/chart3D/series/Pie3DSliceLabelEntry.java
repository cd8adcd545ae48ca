/*
 * Holds the label data for one slice of a 3D pie, adding to the 2D label entry a pie height, a z
 * position, a 3D leader line and the slice outlines. refreshSliceLabelEntry fills the inherited
 * fields through the 2D refresh, then stores height, centre and shapes here. getCenter and getLine
 * return these local fields instead of the inherited ones.
 */
package lt.selmera.chart.chart3D.series;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Shape;
import java.util.List;

import lt.selmera.chart.chart2D.series.PieSliceLabelEntry;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;

public class Pie3DSliceLabelEntry extends PieSliceLabelEntry {
	
	/**
	 * Set through refreshSliceLabelEntry or setHeight; stays 0 otherwise.
	 */
	protected double height = 0;
	
	private Point3D center2 = null;
	private Polygon3D line2 = null;
	private double zPosition = 0.0;
	private List<Shape> sliceShapes = null;

	public Pie3DSliceLabelEntry(String text, double x, double y, double fw, double fh, double pieAngle,
								Point3D pieCenter, FontMetrics fmetrics, double labelAngle, double pieHeight, List<Shape> sliceShapes) {
		super();
		// Passes a null image to the refresh.
		refreshSliceLabelEntry(text, x, y, fw, fh, pieAngle, pieCenter, fmetrics, labelAngle, pieHeight, sliceShapes, null);
	}
	
	public Pie3DSliceLabelEntry(String text, double x, double y, double fw, double fh, double pieAngle,
								Point3D pieCenter, FontMetrics fmetrics, double labelAngle, double pieHeight) {
		this(text, x, y, fw, fh, pieAngle, pieCenter, fmetrics, labelAngle, pieHeight, null);
	}
	
	/**
	 * Leaves every field at its default, so getCenter and getLine return null until
	 * refreshSliceLabelEntry and setLine are called.
	 */
	public Pie3DSliceLabelEntry() {
		
	}

	public void refreshSliceLabelEntry(String text, double x, double y, double fw, double fh,
			double pieAngle, Point3D pieCenter, FontMetrics fmetrics, double labelAngle, double height, List<Shape> sliceShapes, Image img) {
		refreshSliceLabelEntry(text, x, y, fw, fh, pieAngle, pieCenter, fmetrics, labelAngle, img);
		this.height = height;
		this.center2 = pieCenter;
		this.sliceShapes = sliceShapes;
	}

	@Override
	public Point3D getCenter() {
		return center2;
	}

	@Override
	public Polygon3D getLine() {
		return line2;
	}
	
	
	public void setLine(Polygon3D line) {
		this.line2 = line;
	}
	
	public double getHeight() {
		return height;
	}
	
	public void setHeight(double height) {
		this.height = height;
	}
	
	public double getZPosition() {
		return zPosition;
	}
	
	public void setZPosition(double pos) {
		this.zPosition = pos;
	}
	
	public List<Shape> getSliceShapes2D() {
		return sliceShapes;
	}
	
	@Override
	public Dimension getFullSize() {
		// Width is the text's pixel width and height the font's line height, both from the
		// inherited fmetrics; the label angle plays no part.
		return new Dimension(fmetrics.stringWidth(getText()), fmetrics.getHeight());
	}

}
