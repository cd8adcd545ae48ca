/*
 * Builds the outlines for a 3D stepped line. Each new point first gets a corner at the new x with
 * the previous y, then the point itself, so the line runs flat and then rises. The data
 * (0,5),(1,8) gives (0,5),(1,5),(1,8). Nulls split the series into separate polygons. When drawn
 * as part of the legend, values missing from the pseudo model are filled in, and only the points
 * around a gap are kept.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;

/**
 * DESCRIPTION:
 * Implementation class for 3D stepped line chart drawing.
 * It is used by an instance of Line3DSeries.
 */
public class SteppedLine3DStrategy extends Line3DStrategy
{  
    public SteppedLine3DStrategy()
    {
        super();
        // Marks the series as connected.
        isConnected = true;
    }
        
    @Override
    protected int buildSeriesPolygons(Polygon3D[] polygon, double[] minX, double[] maxX, Polygon3D[] bottomPolygons, boolean asPartOfLegend)
    {
    	double lastPolyY = 0;
    	double lastBottomPolyY = 0;
    	int count = model.getPointCount();
    	int polygonIndex = 0;
        
        boolean ignoreNextSegment = false;
        boolean isInverted = this.isDataInverted();
        
        //start the first polygon
        polygon[polygonIndex] = new Polygon3D();
        bottomPolygons[polygonIndex] = new Polygon3D();
        minX[polygonIndex] = 0;
        maxX[polygonIndex] = 0;
        
        int startValue = 0;
        int end = model.getPointCount();
        for(int k = startValue; k < end; k++)
        {
            //allow for inverted series
            int index = isInverted ? count - k - 1 : k;

            Object x = getX(index);
            Object y = getY(index);
            Object z = getZ(index);

            if(asPartOfLegend &&
                    ((pseudoModel.containsNulls(DataColumnType.KEY, index) || pseudoModel.containsNulls(DataColumnType.VALUE, index) || pseudoModel.containsNulls(DataColumnType.EXTENT, index))))
            {
                //if the actual value is null, skip the point
                if(pseudoModel.isValueNull(index))
                {
                    continue;
                }

                //take the missing values from the pseudo model
                if(pseudoModel.containsNulls(DataColumnType.KEY, index))
                    x = pseudoModel.getValueAt(DataColumnType.KEY, index);
                if(pseudoModel.containsNulls(DataColumnType.VALUE, index))
                    y = pseudoModel.getValueAt(DataColumnType.VALUE, index);
                if(pseudoModel.containsNulls(DataColumnType.EXTENT, index))
                    z = pseudoModel.getValueAt(DataColumnType.EXTENT, index);

                if(x == null || y == null || z == null)
                {
                    continue;
                }

                // This point was filled in from the pseudo model. The flag makes the next real
                // point check its predecessor rather than its successor.
                ignoreNextSegment = true;
            }
            else if(asPartOfLegend && x != null && y != null && z != null)
            {
                // The previous and next points in draw order, which depend on inversion, are
                // checked for nulls to decide whether this point borders a gap.
                int currentTarget = isInverted ? index + 1 : index - 1;
                int nextTarget = isInverted ? index - 1 : index + 1;

                //are next or previous segments null?
                if((!ignoreNextSegment && (nextTarget >= startValue) && (nextTarget < end) && 
                        (pseudoModel.containsNulls(DataColumnType.KEY, nextTarget) || pseudoModel.containsNulls(DataColumnType.VALUE, nextTarget) || pseudoModel.containsNulls(DataColumnType.EXTENT, nextTarget))) ||
                        (ignoreNextSegment && (currentTarget >= startValue) && (currentTarget < end) && 
                                (pseudoModel.containsNulls(DataColumnType.KEY, currentTarget) || pseudoModel.containsNulls(DataColumnType.VALUE, currentTarget) || pseudoModel.containsNulls(DataColumnType.EXTENT, currentTarget))))
                {
                    if(!ignoreNextSegment)
                    {
                        polygonIndex = formNewPolygon(polygon, minX, maxX, bottomPolygons, polygonIndex);
                    }

                    //keep the state while the next value is still null
                    if(!(ignoreNextSegment && (nextTarget >= startValue) && (nextTarget < end) && (pseudoModel.containsNulls(DataColumnType.KEY, nextTarget) || pseudoModel.containsNulls(DataColumnType.VALUE, nextTarget) || pseudoModel.containsNulls(DataColumnType.EXTENT, nextTarget))))
                    {
                        ignoreNextSegment = !ignoreNextSegment;
                    }
                }
                else
                {
                    // In legend mode, real points that don't border a gap are left out and close
                    // the current polygon, so only the stretches around nulls are drawn.
                    polygonIndex = formNewPolygon(polygon, minX, maxX, bottomPolygons, polygonIndex);
                    continue;
                }
            }
            else if (!asPartOfLegend && (pseudoModel.containsNulls(DataColumnType.KEY, index) || pseudoModel.containsNulls(DataColumnType.VALUE, index) || pseudoModel.containsNulls(DataColumnType.EXTENT, index)))
            {
                // Outside legend mode a null point is always skipped. With showNullValues it also
                // ends the current polygon, which leaves a visible gap instead of bridging it.
                if(showNullValues)
                {
                    //close the current polygon and start a new one
                    polygonIndex = formNewPolygon(polygon, minX, maxX, bottomPolygons, polygonIndex);
                }
                continue;
            }
 
            //values ok, load them in
            double jx = xMapper.map(x);
            Point3D p = getPointPosition(index);
            double jy = p.y;
            double jz = p.z;
            double jb = getDataValueMappingHeight(y, index);
            
            // The corner point at the new x with the previous y. The bottom outline gets its
            // matching point: the previous stack base when stacked, otherwise the mapped base
            // value.
            if(!polygon[polygonIndex].isEmpty())//second point for each x position will go here
            {
                polygon[polygonIndex].addPoint(jx, lastPolyY, jz);
                
                if(isStacked())
                {
                    bottomPolygons[polygonIndex].addPoint(jx, lastBottomPolyY, jz);
                }
                else
                {
                	bottomPolygons[polygonIndex].addPoint(jx, yMapper.map(baseValue), jz);
                }
            }
            polygon[polygonIndex].addPoint(jx, jy, jz);
            if(isStacked())
            {
            	// When stacked, the bottom sits jb below the top, which is the mapped height of
            	// this point's own value.
            	bottomPolygons[polygonIndex].addPoint(jx, jy - jb, jz);
            }
            else
            {
            	bottomPolygons[polygonIndex].addPoint(jx, yMapper.map(baseValue), jz);
            }

            //fix points
            if((k == count - 1) || (getX(k + 1) != null || getY(k + 1) != null || getZ(k + 1) != null) )//if not null
                maxX[polygonIndex] = jx;

            // Kept so the next point can draw its corner at this height.
            lastPolyY = jy;
            lastBottomPolyY = jy - jb;
        }
        
        //return the number of polygons
        polygonIndex++;
        return polygonIndex;
    }
}
