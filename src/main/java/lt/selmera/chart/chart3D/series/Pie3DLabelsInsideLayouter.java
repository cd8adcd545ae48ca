/*
 * Places every 3D pie label inside its slice and never sets a leader line. Each label is anchored
 * at the middle angle, at mid radius, or midway across the ring when there is an inner radius,
 * plus the explode radius, and then projected. The ROTATED alignment keeps the anchor as the box
 * corner and turns the label to follow the slice direction. Other alignments centre the box
 * horizontally.
 */
package lt.selmera.chart.chart3D.series;

import java.awt.Dimension;
import java.util.ArrayList;

import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;

public class Pie3DLabelsInsideLayouter extends AbstractPie3DLabelsLayouter {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void layout(ArrayList<Pie3DSliceLabelEntry> pieLabelList, Projector projector) {
		this.pieLabelList = pieLabelList;
		
		if (labelAlignment == Pie3DLabelAlignment.ROTATED)
		{
			positionRotatedLabels(projector);
			return;
		}
		
		positionLabels(projector);
	}

	private void positionLabels(Projector projector) {
		for (Pie3DSliceLabelEntry entry : this.pieLabelList) {  
    		Point3D pointA = null;
    		Dimension d = entry.getFullSize();			
			double height = d.getHeight();
    		double width = d.getWidth();

    		// The anchor is raised by half the reciprocal of the label's pixel height, e.g. height
    		// 10 adds 0.05 to the slice height.
    		if (entry.getInner() != 0.0) {
    			pointA = (Point3D)projector.project(					
        				calculateLabelPosition(
        					(entry.getRadius() +	entry.getInner()) / 2.0 + entry.getExplodeRadius(), 
        					entry.getStartAngle() + entry.getHalfAngle(),
        					entry.getCenter(), 
        					entry.getHeight() + 1/(double)height / 2.0));				
        		
    		} else {
    			pointA = (Point3D)projector.project(
    					calculateLabelPosition(
    						entry.getRadius() /	2.0 + entry.getExplodeRadius(), 
    						entry.getStartAngle() + entry.getHalfAngle(), 
    						entry.getCenter(), 
    						entry.getHeight() + 1/(double)height / 2.0));
    		}
    		entry.setLabelPosition(new Rectangle2D(pointA.x - width / 2.0, pointA.z, width, height));
    		entry.setZPosition(pointA.y);
    		entry.setLine(null);
    		entry.setOutsideLabel(false);
    	}		
	}

	private void positionRotatedLabels(Projector projector) {
		for (Pie3DSliceLabelEntry entry : this.pieLabelList) {  
    		Point3D pointA = null;

    		if (entry.getInner() != 0.0) {
    			pointA = (Point3D)projector.project(					
        				calculateLabelPosition(
        					(entry.getRadius() + entry.getInner()) / 2.0 + entry.getExplodeRadius(), 
        					entry.getStartAngle() + entry.getHalfAngle(),
        					entry.getCenter(), 
        					entry.getHeight()));				
        		
    		} else {
    			pointA = (Point3D)projector.project(
    					calculateLabelPosition(
    						entry.getRadius() /	2.0 + entry.getExplodeRadius(), 
    						entry.getStartAngle() + entry.getHalfAngle(), 
    						entry.getCenter(), 
    						entry.getHeight()));
    		}
    		Dimension d = entry.getFullSize();			
			double height = d.getHeight();
    		double width = d.getWidth();
    		
    		// rotation follows the slice's middle angle, scaled by the sine of the elevation
    		double rotationAngle = ((SimpleProjector3D) projector).getElevationAngle();
    		// The angle from labelRotationAngle is converted from degrees to radians and scaled by
    		// the sine of the elevation, so with a sine of 0 the label stays level.
    		rotationAngle = Math.sin(rotationAngle) * 
    				labelRotationAngle(entry.getStartAngle(), entry.getHalfAngle()) / 180 * Math.PI;
    		
    		entry.setRotate(rotationAngle);
    		entry.setLabelPosition(new Rectangle2D(pointA.x, pointA.z, width, height));
    		entry.setZPosition(pointA.y);
    		entry.setLine(null);
    		entry.setOutsideLabel(false);
    	}		
	}
	
	/**
	 * Maps the slice's middle angle into (-90, 90] so rotated text is never upside down, e.g. 45
	 * gives -45, 135 gives 45, 200 gives -20 and 300 gives 60. Only one 360 is subtracted, so
	 * values of 720 or more and negative values fall through and are returned as they are.
	 */
	private double labelRotationAngle(double startAngle, double halfAngle) {
		double angle = startAngle + halfAngle;
		if (angle >= 360 ) {
			angle = angle - 360;
		}
		if (angle >= 0 && angle < 90) {
			return -angle;
		}
		if (angle >= 90 && angle < 180) {
			return 180 - angle;
		}
		if (angle >= 180 && angle < 270) {
			return 180 - angle;
		}
		if (angle >= 270 && angle < 360) {
			return 360 - angle;
		}		

		return angle;
	}

}
