/*
 * Lays out 3D pie labels inside their slice when they fit, and hands the rest to an outside
 * layouter. For each entry it projects a point midway across the slice's ring at its middle angle,
 * plus the explode radius. It centres the label box on that point and tests it against the slice's
 * first 2D shape. Labels that do not fit are gathered and sent to the outside layouter in one
 * call.
 */
package lt.selmera.chart.chart3D.series;

import java.awt.Dimension;
import java.awt.Shape;
import java.util.ArrayList;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;

public class Pie3DLabelsAutoLayouter extends AbstractPie3DLabelsLayouter  {

    private static final long serialVersionUID = -5458172594387529923L;
    
    private Pie3DLabelsOutsideLayouter outsideLayouter;

	public Pie3DLabelsAutoLayouter(Pie3DLabelsOutsideLayouter outsideLayouter) {
        this.outsideLayouter = outsideLayouter;
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void layout(ArrayList<Pie3DSliceLabelEntry> pieLabelList, Projector projector) {
		this.pieLabelList = pieLabelList;	
		ArrayList<Pie3DSliceLabelEntry> outside = new ArrayList<Pie3DSliceLabelEntry>();

    	for (Pie3DSliceLabelEntry entry : this.pieLabelList) {  
    		Point3D pointA = null;
    		Dimension d = entry.getFullSize();
			double height = d.getHeight();
    		double width = d.getWidth();
    		// For a ring the anchor sits midway between inner and outer radius, e.g. inner 0.2 and
    		// radius 0.4 give 0.3. A full slice uses half the radius.
    		if (entry.getInner() != 0.0) {
    			pointA = (Point3D)projector.project(
    					calculateLabelPosition((entry.getRadius() +	entry.getInner()) / 2.0 + entry.getExplodeRadius(), entry.getStartAngle() + entry.getHalfAngle(), entry.getCenter(), entry.getHeight()));
    		} else {
    			pointA = (Point3D)projector.project(
    					calculateLabelPosition(entry.getRadius() /	2.0 + entry.getExplodeRadius(), entry.getStartAngle() + entry.getHalfAngle(), entry.getCenter(), entry.getHeight()));
    		}

    		// The box is centred on the anchor, e.g. a 40×10 label at projected (100, 50) covers x
    		// 80–120 and y 45–55.
    		pointA.x = pointA.x - width / 2.0;
    		pointA.y = pointA.y + height / 2.0;
    		Rectangle2D labelBounds = new Rectangle2D(pointA.x,	pointA.z, width, height);
    		labelBounds = new Rectangle2D(
    			labelBounds.x, 
    			pointA.y - labelBounds.height, 
    			labelBounds.width, 
    			labelBounds.height); 
    		
    		// labels that fit inside their slice stay there, the rest go to the outside layouter
    		if (outsideLayouter != null) {
				if (entry.getSliceShapes2D() != null && entry.getSliceShapes2D().size() > 0 &&
						entry.getSliceShapes2D().get(0).contains(labelBounds)) {
					// The stored position uses z for the second coordinate, and the projected y
					// becomes the label's depth.
					entry.setLabelPosition(new Rectangle2D(pointA.x, pointA.z, width, height));
					entry.setZPosition(pointA.y);
					entry.setLine(null);
					entry.setOutsideLabel(false);
				} else {
					outside.add(entry);
				}
			} else {
				outside.add(entry);				
			}
    	}		
    	
    	if (outside.size() > 0) {
    		outsideLayouter.layout(outside, projector);
    	}
	}
	
	@Override
	public void setPieLabelAlignment(Pie3DLabelAlignment labelAlignment) {
		super.setPieLabelAlignment(labelAlignment);
		this.outsideLayouter.setPieLabelAlignment(labelAlignment);
	}
}
