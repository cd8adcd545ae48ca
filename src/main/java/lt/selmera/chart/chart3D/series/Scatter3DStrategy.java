/*
 * Shows a 3D line series as scatter dots. After the inherited draw runs, it attaches one reusable
 * dot marker to the series, coloured from the series style. It does nothing when the style already
 * supplies a marker.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.marker.DotMarker3D;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;

/***
 * DESCRIPTION:
 * Implementation class for 3D scatter chart drawing.
 * It is used by an instance of Line3DSeries
 */
public class Scatter3DStrategy extends AbstractLine3DStrategy
{
    /**
     * The scatter size parameter.
     */
    private double scatterSize = .03;
    
    /**
     * Created on the first draw that needs it and reused after that, so the same instance is added
     * to the series on every draw.
     */
    private DotMarker3D marker = null;

    @Override
    public void dispose() 
    {
    	// References are cleared only while dirty is set. Clearing the flag makes any later call a
    	// no-op.
    	if(dirty)
    	{    		
    	    metaModel = null;
    	    model = null;
    	    style = null;
    	    xMapper = null;
    	    yMapper = null;
    		zMapper = null;
    		dirty = false;
    	}
    }
    
    @Override
    public void draw(AbstractGraphics g, Projector p, PlaneMapper3D pm, HotSpotMap hotSpotMap, boolean asPartOfLegend, Style style, Object registryEntry, Line3DSeries series)
    {
		super.draw(g, p, pm, hotSpotMap, asPartOfLegend, style, registryEntry, series);
    	    	    	
    	//a marker set in the style takes precedence, so the dot marker is not set
    	if(style.getObject("marker") != null)
    		return; 
    			
    	//get the marker for this series 
    	if(marker == null)
    		marker = new DotMarker3D();
    	// The size is applied again on every draw, so a later setScatterSize call takes effect on
    	// the next draw.
    	marker.setMarkerSize( scatterSize );
    	//set the color; a series coloured only by its foreground fills the dots with it
    	marker.getPaintStyle().setBackground(style.getBackground() != null ? style.getBackground() : style.getForeground());
    	marker.getPaintStyle().setForeground(style.getForeground());

    	// Copies the NULL-tag colours as well, so null points are painted with the style's null
    	// colours rather than the default ones.
    	marker.getPaintStyle().setBackground(SeriesPaintTags.NULL, style.getBackground(SeriesPaintTags.NULL.getTag()));
    	marker.getPaintStyle().setForeground(SeriesPaintTags.NULL, style.getForeground(SeriesPaintTags.NULL.getTag()));

    	series.addMarker(marker);
    }
    
    public DotMarker3D getMarker() 
    {
    	return marker;
	}
    
    public void setMarker(DotMarker3D marker) 
    {
    	this.marker = marker;
	}
	
	public double getScatterSize()
    {
        return scatterSize;
    }
    
    /**
     * Sets the scatter size used as the dot marker size.
     * @param scatterSize
     */
    public void setScatterSize(double scatterSize)
    {
        this.scatterSize = scatterSize;
    }
}
