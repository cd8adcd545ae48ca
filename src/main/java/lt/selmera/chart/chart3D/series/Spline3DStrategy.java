/*
 * Draws a 3D line series as a smooth cubic-spline ribbon. Each segment polygon built by the
 * inherited buildSeriesPolygons, top and bottom, is replaced by spline points. XY and XZ are
 * interpolated separately over the shared x values, with step setting how many line points are
 * made. drawAndFill then pairs the top and bottom curves into a fill strip. When lineWidth is
 * non-zero it adds a raised copy and side faces to give the line thickness. It projects
 * everything, paints with the DEFAULT or NULL tag, and registers the painted area in the chart
 * objects map and the hot-spot map.
 */
package lt.selmera.chart.chart3D.series;

import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.CubicSpline;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;

/**
 * Implementation class for 3D spline chart drawing.
 */
public class Spline3DStrategy extends Line3DStrategy
{

    private static final long serialVersionUID = -2415779791076407895L;
    /**
     * Smoothness value passed to both CubicSpline.setData calls as their last argument.
     */
    protected int step = 10;

    @Override
    protected void drawLine(AbstractGraphics graphics, Line3DSeries owner, HotSpotMap hostSpotMap)
    {
    	//clear previous data
        ChartObjectsMap objectsMap = owner.getChart().container().getChartObjectsMap();
        // All three tag registrations are cleared before the empty-model check. An empty series
        // therefore also drops the hit areas left from the previous draw.
        objectsMap.clearChartObject(owner, SeriesPaintTags.DEFAULT);
        objectsMap.clearChartObject(owner, SeriesPaintTags.NULL);
        objectsMap.clearChartObject(owner, SeriesPaintTags.FOCUS);

        //if no contents, leave
        if(model.getPointCount() == 0)
            return;

        // showNullPoints returns false here, so unless a subclass overrides it, every polygon is
        // painted with the DEFAULT tag.
        boolean asPartOfLegend = showNullPoints();
              
        //init key data
        initDrawing();
        // Fills polygon and bottomPolygon with matching top and bottom outlines per unbroken
        // segment and returns how many slots are in use.
        int polygonCount = buildSeriesPolygons(polygon, firstX, lastX, bottomPolygon, asPartOfLegend);

        //find spline point for each polygon
        //draw the polygons individually because of nulls
        for(int k = 0; k < polygonCount; k++)
        {
            //skip empty polygons
            if(polygon[k].isEmpty())
                continue;

            //create spline polygon paint it and fill it
	        drawAndFill(graphics, calculateSpline(polygon[k]), calculateSpline(bottomPolygon[k]), asPartOfLegend, owner, objectsMap, hostSpotMap, k);
        }
    }

    @Override
    protected boolean showNullPoints() {
    	return false;
    }

    /**
     * First moves every point back in z by half the line width. For example, lineWidth 4 turns z
     * 10 into 8, so the thickness added later in drawAndFill is centred on the data. Polygons of
     * two or fewer points come back shifted but not splined.
     */
    protected Polygon3D calculateSpline(Polygon3D polygon)
    {
        if(lineWidth != 0)
        {
            //shift the points back by half of the line width
            Polygon3D poly = new Polygon3D();
            for(int k = 0; k < polygon.size(); k ++)
            {
                poly.addPoint(polygon.getXpoints().get(k).doubleValue(), polygon.getYpoints().get(k).doubleValue(), polygon.getZpoints().get(k).doubleValue() - lineWidth / 2);
            }
            
            polygon = poly;
        }

        if(polygon.size() <= 2)//we must have at least 3 points to find the lines
            return polygon;
        
        int polyCount = polygon.size();//find lines

        // The point count passed is the full polygon size, so every vertex takes part in both
        // splines.
        Point3D[] linePoints = calculateSplinePoints(toDoubleArray(polygon.getXpoints()), toDoubleArray(polygon.getYpoints()), toDoubleArray(polygon.getZpoints()), polyCount);
        Polygon3D splineFill = new Polygon3D();
        for(int k = 0; k < linePoints.length; k++)
        {
            splineFill.addPoint(linePoints[k]);
        }
        
        return splineFill;
    }
    
    private static double[] toDoubleArray(List<Double> list)
    {
        double[] result = new double[list.size()];
        for(int k = 0; k < result.length; k++)
        {
            result[k] = list.get(k);
        }

        return result;
    }
    
    /**
     * Builds full by interleaving bottom and top points pairwise (b0, t0, b1, t1, …), stopping at
     * the shorter of the two lists. With a line width, the other polygons are offsets of these by
     * +lineWidth in z. All of them are built in 3D and projected only just before painting.
     */
    protected void drawAndFill(AbstractGraphics graphics, Polygon3D polygon, Polygon3D bottomPolygon, boolean asPartOfLegend, Line3DSeries owner, ChartObjectsMap objectsMap, HotSpotMap hostSpotMap, int k)
    {
    	Polygon3D shadow = new Polygon3D();
    	Polygon3D shadowBottom = new Polygon3D();
    	Polygon3D polyBottom = new Polygon3D();
    	Polygon3D polyCopy = new Polygon3D();
		Polygon3D full = new Polygon3D();
		
		List<Point3D> points2 = bottomPolygon.get3DPoints();
    	List<Point3D> points3 = polygon.get3DPoints();
    	for (int i=0, l=Math.min(points2.size(), points3.size()); i<l; i++) 
    	{
    		full.addPoint(points2.get(i));
    		full.addPoint(points3.get(i));
		}
    	
    	if(lineWidth != 0)
        {
	        // Walks the top curve backwards and pairs each point with its copy raised by
	        // lineWidth, which forms the front face of the thick line.
	        for(int i=polygon.size()-1; i>=0; i--)
	        {
	        	polyCopy.addPoint(polygon.getXpoints().get(i), polygon.getYpoints().get(i), polygon.getZpoints().get(i) + lineWidth);
	        	polyCopy.addPoint(polygon.get3DPoints().get(i));
	        }
	        polyCopy = projectPolygon(polyCopy);
	        
	        // The raised top line, the raised fill and the end-cap outline are built only when the
	        // style has a background. Otherwise they stay empty and are never painted.
	        if(style.getBackground() != null)
	        {
	        	for (int i=0, l=polygon.size(); i<l; i++)
		        {
	        		polyBottom.addPoint(polygon.getXpoints().get(i), polygon.getYpoints().get(i), polygon.getZpoints().get(i) + lineWidth);
		        }
	        	polyBottom = projectPolygon(polyBottom);
	        	
	        	for (int i=0, l=full.size(); i<l; i++)
	        	{
	        		shadow.addPoint(full.getXpoints().get(i), full.getYpoints().get(i), full.getZpoints().get(i) + lineWidth);
	        	}
	        	shadow = projectPolygon(shadow);
	        	
	        	// The first and last top points close both ends of shadowBottom around the raised
	        	// and unraised bottom curve.
	        	if(polygon.size() > 1)
	        	{
	        		shadowBottom.addPoint(polygon.getXpoints().get(0), polygon.getYpoints().get(0), polygon.getZpoints().get(0) + lineWidth);
	        		shadowBottom.addPoint(polygon.get3DPoints().get(0));	        	
	        	}
	        	
	        	for (int i=0, l=bottomPolygon.size(); i<l; i++) 
	        	{
		        	shadowBottom.addPoint(bottomPolygon.getXpoints().get(i), bottomPolygon.getYpoints().get(i), bottomPolygon.getZpoints().get(i) + lineWidth);
		        	shadowBottom.addPoint(bottomPolygon.get3DPoints().get(i));
				}
	        	
	        	if(polygon.size() > 1)
	        	{
	        		shadowBottom.addPoint(polygon.getXpoints().get(polygon.size() - 1), polygon.getYpoints().get(polygon.size() - 1), polygon.getZpoints().get(polygon.size() - 1) + lineWidth);
	        		shadowBottom.addPoint(polygon.get3DPoints().get(polygon.size() - 1));
	        	}
	        	
	        	shadowBottom = projectPolygon(shadowBottom);
	        }
        }
    	// Projection happens after every offset polygon is built from the unprojected points,
    	// because the offsets are applied in 3D z.
    	polygon = projectPolygon(polygon);
    	full = projectPolygon(full);
    	 
        //paint with the null tags if part of legend
        Area area = new Area();
        SeriesPaintTags tag;
        if(asPartOfLegend)
        {
        	tag = SeriesPaintTags.NULL;
        	ShapePainter.paintOutline(graphics, SeriesPaintTags.NULL, polygon, style, -1);
        	boolean hasFill = ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, this.paintMode, full, style, -1);
            if(hasFill)
                area.add(new Area(full.transformTo2D(owner.getChart().getX(), owner.getChart().getY())));
            if(lineWidth != 0)
            {
            	ShapePainter.paintOutline(graphics, SeriesPaintTags.NULL, polyBottom, style, -1);
            	// In the legend branch the check reads the "null" background, while the DEFAULT
            	// branch reads the plain background.
            	if(this.style.getBackground("null") != null)
            	{
	            	ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, this.paintMode, polyCopy, style, -1);
	                appendSeriesRectangles(owner, polyCopy, area);
	                ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, this.paintMode, shadow, style, -1);
	                area.add(new Area(shadow.transformTo2D(owner.getChart().getX(), owner.getChart().getY())));
	                ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, this.paintMode, shadowBottom, style, -1);
	                appendSeriesRectangles(owner, shadowBottom, area);
            	}
            	else
            	{
            		// Without a background, a temporary style whose background is the null
            		// foreground paints the thickness face in the line colour.
            		Style temp = new Style(this.getClass().getName());
            		temp.setBackground("null", this.style.getForeground("null"));
					ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, this.paintMode, polyCopy, temp, -1);
					appendSeriesRectangles(owner, polyCopy, area);
            	}
            }
            else if(!hasFill)
                area.add(new Area(ShapePainter.calculateSelection(polygon.transformTo2D(owner.getChart().getX(), owner.getChart().getY()))));
        }
        else
        {
        	tag = SeriesPaintTags.DEFAULT;
        	ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, polygon, style, -1);
        	boolean hasFill = ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, this.paintMode, full, style, -1);
            
            // append Area for the fill polygon
            if(hasFill)
                area.add(new Area(full.transformTo2D(owner.getChart().getX(), owner.getChart().getY())));
	
            if(lineWidth != 0)
            {
            	ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, polyBottom, style, -1);
                if(this.style.getBackground() != null)
                {
                	ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, this.paintMode, polyCopy, style, -1);
                    appendSeriesRectangles(owner, polyCopy, area);
                    ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, this.paintMode, shadow, style, -1);
                    area.add(new Area(shadow.transformTo2D(owner.getChart().getX(), owner.getChart().getY())));
                    ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, this.paintMode, shadowBottom, style, -1);
                    appendSeriesRectangles(owner, shadowBottom, area);
                }
                else
                {
                	Style temp = new Style(this.getClass().getName());
                	temp.setBackground(this.style.getForeground());
                    ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, this.paintMode, polyCopy, temp, -1);
                    appendSeriesRectangles(owner, polyCopy,area);
                }
            }
            else if(!hasFill)
                area.add(new Area(ShapePainter.calculateSelection(polygon.transformTo2D(owner.getChart().getX(), owner.getChart().getY()))));
        }
        
        //register
        if(!area.isEmpty())
        {
            objectsMap.mapChartObject(owner, tag, area);
            hostSpotMap.mapEntity(owner, area);
        }
    }
    
    /**
     * Calculates from x point data, y point data, z point data, point count and the step value 
     * the line points for the cubic spline to be drawn as a set of line segments.
     * @param xPoints
     * @param yPoints
     * @param zPoints
     * @param pointCount
     * @return
     */
    protected Point3D[] calculateSplinePoints(double[] xPoints, double[] yPoints, double[] zPoints, int pointCount) 
    {
	    // Both splines use the same x array, so point k of each matches the same x position. The x
	    // of the XY spline is used, and the y of the XZ spline becomes z.
	    CubicSpline cubicSplineXY = new CubicSpline();
	    CubicSpline cubicSplineXZ = new CubicSpline();
	    
	    cubicSplineXY.setData(xPoints, yPoints, pointCount, step);
	    cubicSplineXZ.setData(xPoints, zPoints, pointCount, step);
	    
	    // Linepoint count
	    Point2D[] splineLinePointsXY = cubicSplineXY.getLines();
	    Point2D[] splineLinePointsXZ = cubicSplineXZ.getLines();
	    
	    // The length is the shorter of the two results, so a mismatch in line-point counts never
	    // indexes past either array.
	    Point3D[] splineLinePointsXYZ = new Point3D[Math.min(splineLinePointsXY.length, splineLinePointsXZ.length)];
	    for(int k = 0; k < splineLinePointsXYZ.length; k++)
	    {
	    	splineLinePointsXYZ[k] = new Point3D(splineLinePointsXY[k].x, splineLinePointsXY[k].y, splineLinePointsXZ[k].y);
	    }
	    
	    return splineLinePointsXYZ;
    }
    
    /**
     * returns the curve smoothness
     * @return int
     */
    public int getStep() 
    {
        return step;
    }
    /**
     * Sets the curve smoothness
     * @param step
     */
    public void setStep(int step) 
    {
        this.step = step;
    }
}
