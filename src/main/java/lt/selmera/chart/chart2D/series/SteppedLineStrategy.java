/*
 * Draws a series as a staircase of horizontal and vertical segments, built in mapped 0..1 space
 * and projected to the plane. buildPolygons walks the points and fills the shared polygon, firstX,
 * lastX and bottomPolygon arrays with one run per slot. It starts a new slot where the line leaves
 * the 0..1 x range or, if null values are shown, at a null entry. drawLine closes each run into an
 * area, paints its fill and outline, and records the shapes in the chart objects map. When null
 * points are shown, a second pass builds and paints runs from pseudoModel substitute values under
 * the NULL tag.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

/**
 * Draws stepped line.
 *
 */
public class SteppedLineStrategy<ChartProjector extends Projector>
	extends LineStrategy<ChartProjector>
{
	/**
	 * Creates new SteppedLineStrategy with enabled line.
	 */
	public SteppedLineStrategy()
	{
		super();
		isConnected = true;
	}
	
	/**
	 * @see LineStrategy#drawLine(AbstractGraphics, AbstractLineSeries)
	 */
	@Override
	protected void drawLine(AbstractGraphics gr, AbstractLineSeries<ChartProjector> series)
    {
		// Both tags are cleared before drawing so that hit areas from an earlier draw do not
		// remain mapped once the data changes.
		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();	
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.DEFAULT);
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.NULL);
	
		final int pointCount = model.getPointCount();
        if (pointCount == 0) {
            return;
        }
		
		int counter = 0;
		
		// Pass 0 draws real values; pass 1 runs only when showNullPoints() is true and draws the
		// segments through null points.
		int numberOfPolygons = showNullPoints() ? 2:1;
		
		for(int i = 0; i< numberOfPolygons;i++){
			
			boolean isRepetition = i>0 ? true : false;
			
		    // Called at the start of each pass, before buildPolygons refills the shared arrays.
		    initDrawing();
		    int paintIndex = 0;
		    counter = 0;
			// The returned count is the highest slot used plus one, and that last slot can be
			// empty, hence the isEmpty check below.
			paintIndex = buildPolygons(polygon, firstX, lastX, bottomPolygon, isRepetition);
			for (int ind = 0; ind < paintIndex; ind++)
		    {
				if (polygon[ind].isEmpty())
				{
					continue;
				}
				
				Polygon2D linePoly;
				if(cachingEnabled)
				{
					linePoly = cacheLines( polygon[ind].getXpoints(), polygon[ind].getYpoints(),polygon[ind].size());	
				}
				else
				{
				    linePoly = polygon[ind];
				}
				// A separate polygon, so the closing points appended below never become part of
				// the outline painted from linePoly.
				Polygon2D fillPoly = new Polygon2D(linePoly.getXpoints(), linePoly.getYpoints(), linePoly.size());
				if (isStacked())
				{
				    // The bottom edge is appended in reverse, so the shape runs left to right
				    // along the top and back right to left along the bottom, giving one closed
				    // outline.
				    counter = bottomPolygon[ind].size() - 1;
				    while (counter >= 0)
				    {
				    	fillPoly.addPoint(bottomPolygon[ind].getPoint(counter));
				    	counter--;
				    }
				}
				else
				{
				    // Without stacking, the area closes down to the mapped base value, which is
				    // also fed into the value min/max. For example, a run from x 0.2 to 0.7 with a
				    // base mapping to 0 gains (0.7, 0) and then (0.2, 0).
				    double baseValueY = yMapper.map(baseValue);
				    minMaxValues.get(DataColumnType.VALUE).setMinMax(baseValueY);
				    planePoint = projectPoint(projector, tempPoint, planePoint, lastX[ind], baseValueY);
				    fillPoly.addPoint(planePoint);
				    planePoint = projectPoint(projector, tempPoint, planePoint, firstX[ind], baseValueY);
				    fillPoly.addPoint(planePoint);
				}
				fillPoly.close();
				
				// Substitute segments are painted and mapped under the NULL tag, and their fill
				// polygon is always the hit area.
				if(isRepetition){
					ShapePainter.paintFill(gr, SeriesPaintTags.NULL, paintMode, fillPoly, style, -1);
					ShapePainter.paintOutline(gr, SeriesPaintTags.NULL, linePoly, style, -1);
					chartObjectsMap.mapChartObject(series, SeriesPaintTags.NULL, fillPoly);
				}
				else
				{
					boolean isFilled = ShapePainter.paintFill(gr, SeriesPaintTags.DEFAULT, paintMode, fillPoly, style, -1);
					ShapePainter.paintOutline(gr, SeriesPaintTags.DEFAULT, linePoly, style, -1);
					    // map it
			
				    if (!isFilled)
				    {
				        Polygon2D selectionPolygon = ShapePainter.calculateSelection(linePoly);
				        chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, selectionPolygon);
				    }
				    else
				    {
				        chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, fillPoly); 
				    }
				}
			    
				// A style flag "selection" equal to 1 also maps the fill polygon under FOCUS.
				if (style.getFlag("selection") == 1)
				{	
			        chartObjectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, fillPoly);
				}
			    
		    }
			
		}
				
		
    }
	
	
	/**
	 * Fills plgns with top edges, bttm with bottom edges (stacked only), and fx and lx with each
	 * run's first and last mapped x. The slot index returned by formNewPolygon becomes the current
	 * slot.
	 */
	private int buildPolygons(Polygon2D[] plgns, double[] fx, double[] lx, Polygon2D[] bttm, boolean isRepetition)
	{
		final int pointCount = model.getPointCount();

		int start = 0;
		int end = 0;
        // previous point's value position and previous point's bottom position
        double xOldY = 0., xOldBottomY = 0.;

        // Inverted data walks indices backwards: with 5 points, loop position 0 reads index 4.
        boolean reverseOrder = isDataInverted();
		boolean isNeedToStartNewPolygon = true;
		int index = 0;
        int counter = 0;
        int polygonCounter = 0;
        // Slot 0 is prepared before the loop, because the first point may be added without
        // formNewPolygon having run.
        plgns[polygonCounter] = new Polygon2D();
        if (isStacked())
        {
            bttm[polygonCounter] = new Polygon2D();
        }
        fx[polygonCounter] = 0;
        lx[polygonCounter] = 0;
        index = 0;
        start = this.getStartIndex();
        end = this.getEndIndex();
        
        for (int i = start; i <= end; i++)
        {
        	index = reverseOrder ? (pointCount - i - 1):i;
        	Object vxObj = getX(index);
            Object vyObj = getY(index);
            
            // On the repetition pass, a point with a null key or value takes its missing parts
            // from pseudoModel. It is skipped if pseudoModel marks its value null or a substitute
            // is still null.
            if(isRepetition && (pseudoModel.containsNulls(DataColumnType.KEY, index) || pseudoModel.containsNulls(DataColumnType.VALUE, index))){               
            	if(pseudoModel.isValueNull(index)) continue;
            	if(pseudoModel.containsNulls(DataColumnType.KEY, index)){
            		vxObj = pseudoModel.getValueAt(DataColumnType.KEY, index);
            	}
            	if(pseudoModel.containsNulls(DataColumnType.VALUE, index)){
            		vyObj = pseudoModel.getValueAt(DataColumnType.VALUE, index);
            	}
            	if(vxObj == null || vyObj == null) continue;
            	isNeedToStartNewPolygon = false;
            }else if(isRepetition && (vxObj != null) && (vyObj != null)){
            	int indBefore = reverseOrder ? index + 1:index - 1;
            	int indAfter =  reverseOrder ? index - 1:index + 1;
            	if(isNeedToStartNewPolygon && indAfter >= start && indAfter < end && (pseudoModel.containsNulls(DataColumnType.KEY, indAfter) || pseudoModel.containsNulls(DataColumnType.VALUE, indAfter)) || !isNeedToStartNewPolygon && indBefore >= start && indBefore < end && (pseudoModel.containsNulls(DataColumnType.KEY, indBefore) || pseudoModel.containsNulls(DataColumnType.VALUE, indBefore))){
            		if (isNeedToStartNewPolygon)
            	    {
            	        counter = 0;
            	        polygonCounter = formNewPolygon(plgns, fx, lx, bttm, polygonCounter);
            	    }
            		
            		// The flag flips to false after a run starts. It flips back to true at a point
            		// that ends a null run, unless that point's next neighbour is null too, in
            		// which case the run continues.
            		if(isNeedToStartNewPolygon || indAfter < start || indAfter >= end || (!(pseudoModel.containsNulls(DataColumnType.KEY, indAfter) || pseudoModel.containsNulls(DataColumnType.VALUE, indAfter))))
            			isNeedToStartNewPolygon = !isNeedToStartNewPolygon;
            	}else{
            		counter = 0;
            		polygonCounter = formNewPolygon(plgns, fx, lx, bttm, polygonCounter);
            		continue;
            	}
            }else if((!isRepetition) && (pseudoModel.containsNulls(DataColumnType.KEY, i) || pseudoModel.containsNulls(DataColumnType.VALUE, i))){
            	if(showNullValues){
            		counter = 0;
            		polygonCounter = formNewPolygon(plgns, fx, lx, bttm, polygonCounter);
            		continue;
            	}else{
            		continue;
            	}
            }

            double xP = xMapper.map(vxObj);
            double yP = getPointPosition(index).y;
            // xYP is the point's own height, so yP - xYP is its bottom edge in a stack.
            double xYP = getDataValueMappingHeight(vyObj,index);
            minMaxValues.get(DataColumnType.KEY).setMinMax(xP);
            minMaxValues.get(DataColumnType.VALUE).setMinMax(yP);
            
            // The first in-range point of an empty slot sets fx. If earlier points exist, the run
            // re-enters from outside, so it starts at the edge given by lx (0 when lx <= 0, else
            // 1) at the previous y.
            if ((xP >= 0) && (xP <= 1) && (plgns[polygonCounter].isEmpty()))
            {
                fx[polygonCounter] = xP;
                if (counter != 0)
                { 
                    double xx = (lx[polygonCounter] <= 0.0) ? 0 : 1;
                    double yy = xOldY;                    
                    fx[polygonCounter] = xx;
                    
                    projectPoint(projector, tempPoint, planePoint, xx, yy); 
                    plgns[polygonCounter].addPoint(planePoint.x, planePoint.y);	 
                    if (isStacked())
                    {
                        planePoint = projectPoint(projector, tempPoint, planePoint, xx, xOldBottomY); 
                        bttm[polygonCounter].addPoint(planePoint);
					}
                }
            }
            else if (((xP < 0) || (xP > 1)) && (!plgns[polygonCounter].isEmpty()))
            {
                double xx = (xP < 0) ? 0 : 1;
                double yy = xOldY;

                projectPoint(projector, tempPoint, planePoint, xx, yy); 
                plgns[polygonCounter].addPoint(planePoint.x, planePoint.y);	 
                if (isStacked())
                {
                    planePoint = projectPoint(projector, tempPoint, planePoint, xx, xOldBottomY); 
                    bttm[polygonCounter].addPoint(planePoint);
				}
                lx[polygonCounter] = xx;
				counter = 0;
				polygonCounter = formNewPolygon(plgns, fx, lx, bttm, polygonCounter);
				if(isSortedSeries)
					break;  
            }
            else if (((xP < 0) || (xP > 1)) && (plgns[polygonCounter].isEmpty()) && 
            		((counter != 0 && lx[polygonCounter] < 0 && xP > 1) || (lx[polygonCounter] > 1 && xP < 0)))
            {
            	double xx = (lx[polygonCounter] <= 0.0) ? 0 : 1;
                double yy = xOldY;                    
                fx[polygonCounter] = xx;
                
                projectPoint(projector, tempPoint, planePoint, xx, yy); 
                plgns[polygonCounter].addPoint(planePoint.x, planePoint.y);	  

                if (isStacked())
                {
                    projectPoint(projector, tempPoint, planePoint, xx, xOldBottomY); 
                    bttm[polygonCounter].addPoint(planePoint.x, planePoint.y);
				}

                xx = (xP < 0) ? 0 : 1;
                yy = xOldY;

                projectPoint(projector, tempPoint, planePoint, xx, yy); 
                plgns[polygonCounter].addPoint(planePoint.x, planePoint.y);	  
                if (isStacked())
                {
                    projectPoint(projector, tempPoint, planePoint, xx, xOldBottomY); 
                    bttm[polygonCounter].addPoint(planePoint.x, planePoint.y);
				}
                lx[polygonCounter] = xx;
			    counter = 0;
			    polygonCounter = formNewPolygon(plgns, fx, lx, bttm, polygonCounter);
			    if(isSortedSeries)
					break;
            }
            if ((xP >= 0) && (xP <= 1))
            {
            	// Every point after the first in a run adds a tread, then a riser. For example,
            	// previous (0.2, 0.5) and current (0.4, 0.8) add (0.4, 0.5), then (0.4, 0.8).
            	if(!plgns[polygonCounter].isEmpty())
            	{
            		projectPoint(projector, tempPoint, planePoint, xP, xOldY); 
            		plgns[polygonCounter].addPoint(planePoint.x, planePoint.y);	 
            		if (isStacked())
            		{
            			planePoint = projectPoint(projector, tempPoint, planePoint, xP, xOldBottomY); 
            			bttm[polygonCounter].addPoint(planePoint.x, planePoint.y);
            		}
            	}
            	projectPoint(projector, tempPoint, planePoint, xP, yP); 
            	plgns[polygonCounter].addPoint(planePoint.x, planePoint.y);	    
            	if (isStacked())
            	{
            		planePoint = projectPoint(projector, tempPoint, planePoint, xP, yP - xYP); 
            		bttm[polygonCounter].addPoint(planePoint.x, planePoint.y);
            	}
            }
           
			// lx takes xP at the last point, or when the next index in walk order has a non-null x
			// or y.
			if((i == pointCount-1) || (getX(reverseOrder ? index-1 : index+1) != null) || (getY(reverseOrder ? index-1 : index+1) != null))
				lx[polygonCounter] = xP;
            // The previous level and bottom are kept for the next point's horizontal segment.
            xOldY = yP;
            xOldBottomY = yP - xYP;
            
            counter++; // takes into account valid points
			
        }			  
		return polygonCounter+1;
	}

	/** {@inheritDoc} */
	@Override
	public Point2D getLinePointByX(double x)
	{
		Point2D point = null;
		double yProj = 0.;

		int i = 0;

		int pointCount = getModel().getPointCount();
		int start = 0;
		int end = pointCount - 1;
		Object xObj;
		// A binary search keeps start at an index whose mapped x is <= x and end at one whose
		// mapped x is > x, and stops when they are adjacent. It is valid only when mapped x grows
		// with index. For example, with mapped x 0, .25, .5, .75, 1 and x = .6, the search ends
		// with start 2 and end 3.
		while (true)
		{	
			if(end - start > 1){
				i = (end + start) / 2;
				xObj = getX(i);
				if (xMapper.map(xObj) > x) {
					end = i;
				} else {
					start = i;
				}
			}else{
				break;
			}
		}
		i = start;
		
		double xProj1 = 0; 
		xObj = getX(i);
		xProj1 = xMapper.map(xObj);
		xObj = getX(end);
		double xProj2 = 0;
		xProj2 = xMapper.map(xObj);

		// At an exact hit on end its level is used. Between start and end, the step holds start's
		// level, so .6 in the example gives index 2's y. Outside the range the result is null.
		if (DoubleComparator.equals(xProj2, x))
		{
			yProj = yMapper.map(getY(end));
			point = new Point2D(x, yProj);
		}
		else if ((xProj1 <= x) && (xProj2 > x))
		{
			yProj = yMapper.map(getY(i));
			point = new Point2D(x, yProj);
		}

		return point;
	}	

}
