/*
 * Draws the stretches of x where the first of two line series lies above, or below when firstAbove
 * is false, the second series. On each draw, buildCrossingModel walks both series index by index
 * and builds a new model. Points inside an exceeding run get one constant height derived from
 * limit, run edges get the interpolated crossing x, and points outside get a null value that
 * breaks the line. That model replaces model and is wrapped in pseudoModel. drawLine then uses
 * initDrawing and fillPolygons to cut it into plane-clipped polygons, fills each one down to the
 * base value or the stacked bottom, paints it and registers its hotspots.
 */
package lt.selmera.chart.spc;

import java.util.Date;
import java.util.List;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.chart2D.series.AbstractLineSeries;
import lt.selmera.chart.chart2D.series.AbstractLineStrategy;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

public class SPCLinesExceedStrategy<ChartProjector extends Projector> extends AbstractLineStrategy<ChartProjector> {
	/**
	 * The compared pair: buildCrossingModel reads the data models and mappers of both series and
	 * uses the same index i in each, so the two are walked in step.
	 */
	private LineSeries firstSeries, secondSeries;
	/**
	 * When true a point counts as exceeding if the first series maps higher than the second; when
	 * false, if it maps lower.
	 */
	private boolean firstAbove=true;
	/**
	 * Mapped height given to every exceeding point. buildCrossingModel stores
	 * yMapper.mapBack(limit) as the value, so all drawn segments share one height.
	 */
	private double limit = 0.98;

    /**
     * Orientation of line in logical coordinates.
     */
    protected Orientation lineOrientation = Orientation.HORIZONTAL; 

    /**
     * When true, fillPolygons stops scanning as soon as the line leaves the plane.
     */
    protected boolean isSortedSeries = false;

    // basic polygon points are formed from this points and added to Polygon2D
    // objects
    protected double[] firstX;
    /**
     * Per polygon, firstX holds the mapped x where it starts and lastX the mapped x where it ends.
     * drawLine uses both to close the fill down to the base value.
     */
    protected double[] lastX;

    // dynamic polygon object used to draw line and fill with fill color
    protected Polygon2D[] polygon;

    // line shape to fill elements position
    protected Polygon2D[] bottomPolygon;

    /**
     * Wraps the crossing model with the current mappers; fillPolygons, getPointPosition and
     * getDataValueMappingHeight ask it which cells hold nulls and what to use in their place.
     */
    protected PseudoArrayDataModel pseudoModel;

    /**
     * series1 is the series being tested and series2 the limit it is compared with; firstAbove
     * picks the direction of the comparison.
     */
    public SPCLinesExceedStrategy(LineSeries series1, LineSeries series2, boolean firstAbove) {
    	this.firstSeries=series1;
    	this.secondSeries=series2;
    	this.firstAbove=firstAbove;
        isConnected = true;
    }

    /**
     * Drops the references to the drawing state only while dirty is set, then clears dirty, so a
     * second call does nothing until dirty is set again.
     */
    @Override
    public void dispose() {
        if (dirty) {
            metaModel = null;
            model = null;
            style = null;
            xMapper = null;
            yMapper = null;

            firstX = null;
            lastX = null;
            polygon = null;
            bottomPolygon = null;

            dirty = false;
        }
    }
    
    /**
     * Binary search on mapped x, which expects mapped x to rise with the index. It narrows to two
     * neighbouring points that bracket x, then interpolates y linearly between them. Example:
     * neighbours at x 0.2 and 0.6 with y 0.1 and 0.5, query x=0.3, gives 0.75*0.1 + 0.25*0.5 =
     * 0.2. It returns null if x lies outside the bracket. It throws if both bracket points have
     * the same x, which includes a one-point model queried at that point's x.
     */
    @Override
    public Point2D getLinePointByX(double x) {
		int startIndex = 0;
		int endIndex = getModel().getPointCount() - 1;
		while (endIndex - startIndex > 1) {
			int index = (endIndex + startIndex) / 2;
			double valueX = xMapper.map(getX(index));
			if (valueX > x) {
				endIndex = index;
			} else {
				startIndex = index;
			}
		}
		double y1x = xMapper.map(getX(startIndex));
		double y2x = xMapper.map(getX(endIndex));
		if (y1x <= x && y2x >= x) {
			double y1 = yMapper.map(getY(startIndex));
			double y2 = yMapper.map(getY(endIndex));
			double dxTotal = y2x - y1x;
			if (dxTotal == 0)
				throw new IllegalArgumentException("Invalid line data");
			double y = ((y2x - x) / dxTotal * y1 + (x - y1x) / dxTotal * y2);
			return new Point2D(x,y);
		}
		return null;
	}

    /**
     * Determine line orientation (horizontal or vertical)
     */
    protected void determineLineDirection() {
        // Only the first ten points are examined, giving up to nine consecutive pairs. Pairs with
        // equal mapped x, or with a null x, change nothing.
        int n = model.getPointCount();
        // direction of the first X change: true when ascending, false when descending
        Boolean xAscending = null;
        lineOrientation = Orientation.HORIZONTAL;

        // The first strict change in x fixes the expected direction. Any later change against it
        // means the line doubles back in x, and the orientation becomes VERTICAL. If no such
        // change is found, it stays HORIZONTAL.
        for (int j = 1; j < n && j < 10; j++) {
            if (getX(j) != null && getX(j - 1) != null) {
                if (xMapper.map(getX(j)) < xMapper.map(getX(j - 1))) {
                    if (xAscending == null) {
                        xAscending = false;
                    }
                    if (xAscending) {
                        lineOrientation = Orientation.VERTICAL;
                        return;
                    }
                }
                if (xMapper.map(getX(j)) > xMapper.map(getX(j - 1))) {
                    if (xAscending == null) {
                        xAscending = true;
                    }
                    if (!xAscending) {
                        lineOrientation = Orientation.VERTICAL;
                        return;
                    }
                }
            }
        }
        return;
    }

    /**
     * Check if line data is inverted, i.e. the last non-null X value is
     * mapped to the left of the first non-null X value.
     * 
     * @return boolean true if inverted
     */
    protected boolean isDataInverted() {
        // Compares the first and last non-null x after mapping. With no points, or with all x
        // null, both stay 0 and the result is false.
        int n = model.getPointCount();
        if (n == 0) {
            return false;
        }
        Object x = null;
        double firstValueX = 0;
        double lastValueX = 0;

        for (int i = 0; i < n; i++) {
            x = getX(i);
            if (x != null) {
                firstValueX = xMapper.map(getX(i));
                break;
            }
        }
        for (int i = n - 1; i > -1; i--) {
            x = getX(i);
            if (x != null) {
                lastValueX = xMapper.map(getX(i));
                break;
            }
        }

        return lastValueX < firstValueX;
    }

    /**
     * super.draw runs first. Its model is then replaced by the crossing model, and pseudoModel is
     * built over the new model. The order matters: drawLine and fillPolygons read both fields.
     */
    @Override
    public void draw(AbstractGraphics g, ChartProjector projector, PlaneMapper plane, HotSpotMap objectsMap, boolean beginning, Style style, Object properties,
            AbstractLineSeries<ChartProjector> series) {
        super.draw(g, projector, plane, objectsMap, beginning, style, properties, series);
        model=this.buildCrossingModel();
        pseudoModel = new PseudoArrayDataModel(model, xMapper, yMapper);
    	drawLine(g, series);
    }
    
    /**
     * Each index yields up to two rows with columns KEY and VALUE. The KEY holds x as mapped by
     * the first series' x mapper. Example with firstAbove true, mapped first values 0.2, 0.6, 0.7,
     * 0.3 and limit values all 0.5: the rows are (x0,null), (crossing,L), (x1,L), (x2,L),
     * (crossing,L) and (x3,null), where L is yMapper.mapBack(limit).
     */
    private ChartDataModel buildCrossingModel() {
    	ChartDataModel crossingModel=new ChartDataModel();
    	Integer rangeOutset=null;
    	DataColumnType[] cols=new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE};
    	// FIXME: make sure the series have the same samples
    	ChartDataModel dataModel=(ChartDataModel)firstSeries.getDataModel();
    	// FIXME: make sure it is ChartDataModel 
    	ChartDataModel limitModel=(ChartDataModel)secondSeries.getDataModel();
    	// FIXME: make sure they are the same length!!!
    	for (int i=0, l=dataModel.getPointCount(); i<l; i++) {
    		// Both sides are compared in their own series' mapped coordinates, not in raw data
    		// units.
    		double value=firstSeries.getYMapper().map(dataModel.getValueAt(DataColumnType.VALUE, i));
    		double limitValue=secondSeries.getYMapper().map(limitModel.getValueAt(DataColumnType.VALUE, i));
    		
    		// && binds tighter than ||, so this is the two whole direction cases joined by or.
    		if (firstAbove && value>limitValue || !firstAbove && value<limitValue) {
    			// A null rangeOutset means the previous index was not exceeding, so this index
    			// starts a run and the crossing point is inserted before it.
    			if (rangeOutset==null) {
					rangeOutset=i;
    				if (i>0) {
    					// use the previous value, for gradual entrance to the range
    					Point2D crossing=intersectSegments(
    							firstSeries.getXMapper().map(dataModel.getValueAt(DataColumnType.KEY, i-1)),
    							firstSeries.getYMapper().map(dataModel.getValueAt(DataColumnType.VALUE, i-1)),
    							firstSeries.getXMapper().map(dataModel.getValueAt(DataColumnType.KEY, i)),
    							firstSeries.getYMapper().map(dataModel.getValueAt(DataColumnType.VALUE, i)),
    							secondSeries.getXMapper().map(limitModel.getValueAt(DataColumnType.KEY, i-1)),
    							secondSeries.getYMapper().map(limitModel.getValueAt(DataColumnType.VALUE, i-1)),
    							secondSeries.getXMapper().map(limitModel.getValueAt(DataColumnType.KEY, i)),
    							secondSeries.getYMapper().map(limitModel.getValueAt(DataColumnType.VALUE, i)));
    					if (crossing!=null) {
    						// The crossing is computed on segments i-1 to i of both series. If
    						// they are parallel or miss, no entry point is added and the run
    						// starts at x of i.
    						crossingModel.add(cols, new Object[]{Double.valueOf(crossing.x), yMapper.mapBack(limit)});
    					}
    				}
    			}
				// Each exceeding point is added at the constant limit height, whatever its real
				// value.
				crossingModel.add(cols, 
						new Object[]{Double.valueOf(firstSeries.getXMapper().map(dataModel.getValueAt(DataColumnType.KEY, i))),
								yMapper.mapBack(limit)});
    		} else {
    			// A non-null rangeOutset means the run has just ended at this index. The crossing
    			// is added first so the segment reaches the exit point before the null row breaks
    			// it.
    			if (rangeOutset!=null) {
    				// just exceeded the range
					rangeOutset=null;
    				if (i>0) {
    					// use previous value, for steep slope out of range
    					// FIXME: check limit between current and previous values
    					Point2D crossing=intersectSegments(
    							firstSeries.getXMapper().map(dataModel.getValueAt(DataColumnType.KEY, i-1)),
    							firstSeries.getYMapper().map(dataModel.getValueAt(DataColumnType.VALUE, i-1)),
    							firstSeries.getXMapper().map(dataModel.getValueAt(DataColumnType.KEY, i)),
    							firstSeries.getYMapper().map(dataModel.getValueAt(DataColumnType.VALUE, i)),
    							secondSeries.getXMapper().map(limitModel.getValueAt(DataColumnType.KEY, i-1)),
    							secondSeries.getYMapper().map(limitModel.getValueAt(DataColumnType.VALUE, i-1)),
    							secondSeries.getXMapper().map(limitModel.getValueAt(DataColumnType.KEY, i)),
    							secondSeries.getYMapper().map(limitModel.getValueAt(DataColumnType.VALUE, i)));
    					// The null value row follows for every index that is not exceeding, so the
    					// line has gaps between runs.
    					if (crossing!=null)
    						crossingModel.add(cols, new Object[]{Double.valueOf(crossing.x), yMapper.mapBack(limit)});
    				}
    			}
				// break the line outside the range
				crossingModel.add(cols,
						new Object[]{Double.valueOf(firstSeries.getXMapper().map(dataModel.getValueAt(DataColumnType.KEY, i))), null});
			}
    	}
    	return crossingModel;
    }
    
    /**
     * Intersects the infinite lines through the two segments. It then keeps the point only if it
     * lies inside the bounding box of the second segment, compared with DoubleComparator. Example:
     * (0,0)-(1,1) against (0,0.5)-(1,0.5) gives denominator -1 and u = -0.5/-1 = 0.5, so the point
     * is (0.5,0.5).
     */
    private Point2D intersectSegments(double xs1, double ys1, double xe1, double ye1, double xs2, double ys2, double xe2, double ye2) {
    	// Cross product of the two direction vectors. Zero means parallel or degenerate lines,
    	// which have no single intersection.
    	double u=((ye2-ys2)*(xe1-xs1)-(xe2-xs2)*(ye1-ys1));
    	if (u==0)
    		return null;
    	// u becomes the parameter along the first segment, so u=0 is its start point and u=1 its
    	// end point.
    	u=((xe2-xs2)*(ys1-ys2)-(ye2-ys2)*(xs1-xs2))/u;
    	double xc=xs1+u*(xe1-xs1);
    	double yc=ys1+u*(ye1-ys1);
    	// Each pair of clauses handles one ordering of the second segment's end points, for x and
    	// then for y. An axis with equal end points requires the point to match that coordinate.
    	if (DoubleComparator.lessOrEqual(xs2, xe2) && (DoubleComparator.lessThan(xc, xs2)||DoubleComparator.greaterThan(xc, xe2))
    			|| DoubleComparator.lessOrEqual(xe2, xs2) && (DoubleComparator.lessThan(xc, xe2)||DoubleComparator.greaterThan(xc, xs2))
    			|| DoubleComparator.lessOrEqual(ys2, ye2) && (DoubleComparator.lessThan(yc, ys2)||DoubleComparator.greaterThan(yc, ye2))
    			|| DoubleComparator.lessOrEqual(ye2, ys2) && (DoubleComparator.lessThan(yc, ye2)||DoubleComparator.greaterThan(yc, ys2)))
    		return null;
    	else
    		return new Point2D(xc, yc);
    }

    /**
     * Draws in two passes when null points are shown: pass 0 handles regular data with the DEFAULT
     * tag, and pass 1 handles null-substituted data with the NULL tag. Each pass rebuilds the
     * polygon arrays through initDrawing and fillPolygons. The series' old hotspots for all three
     * tags are cleared first, so a redraw does not pile up stale areas.
     */
    protected synchronized void drawLine(AbstractGraphics g, AbstractLineSeries<ChartProjector> series) {
        ChartObjectsMap objectsMap = series.getChart().container().getChartObjectsMap();
        objectsMap.clearChartObject(series, SeriesPaintTags.DEFAULT);
        objectsMap.clearChartObject(series, SeriesPaintTags.NULL);
        objectsMap.clearChartObject(series, SeriesPaintTags.FOCUS);

        if (model.getPointCount() == 0) {
            return;
        }

        // showNullPoints needs both a null style colour and showNullValues.
        int iter = showNullPoints() ? 2 : 1;

        for (int j = 0; j < iter; j++) {
            boolean nullsOnly = j > 0;
            // arrays containing basic line points
            initDrawing();

            // n counts the used polygon slots; the last slot may be empty and is skipped below.
            int n = fillPolygons(polygon, firstX, lastX, bottomPolygon, nullsOnly);

            for (int i = 0; i < n; i++) {
                if (polygon[i].isEmpty()) {
                    continue;
                }

                Polygon2D line;
                // With caching on, cacheLines collapses runs of points that share one coordinate.
                // The fill is then built from the reduced outline.
                if (!cachingEnabled) {
                    line = polygon[i];
                } else {
                    line = cacheLines(polygon[i].getXpoints(), polygon[i].getYpoints(), polygon[i].size());
                }
                // clone line to form fill polygon
                Polygon2D fill = new Polygon2D(line.getXpoints(), line.getYpoints(), line.size());
                // Stacked fills append the bottom polygon in reverse, so the outline runs along
                // the top and back along the bottom as one closed band.
                if (isStacked()) {
                    for (int pi = bottomPolygon[i].size() - 1; pi >= 0; --pi) {
                        fill.addPoint(bottomPolygon[i].getPoint(pi));
                    }
                    fill.close();
                } else {
                    // The base value is clamped to the plane, [0,1] in mapped units. The fill then
                    // closes by going down at lastX and back at firstX, which keeps its bottom
                    // edge visible.
                    double mappedBaseValue = yMapper.map(baseValue);
                    mappedBaseValue = Math.max(Math.min(mappedBaseValue, 1.0), 0.0);

                    minMaxValues.get(DataColumnType.VALUE).setMinMax(mappedBaseValue);

                    planePoint = projectPoint(projector, tempPoint, planePoint, lastX[i], mappedBaseValue);
                    fill.addPoint(planePoint);
                    planePoint = projectPoint(projector, tempPoint, planePoint, firstX[i], mappedBaseValue);
                    fill.addPoint(planePoint);
                    fill.close();
                }

                // The null pass paints with the NULL style and registers the fill as the NULL
                // hotspot.
                if (nullsOnly) {
                    // draw NULL points
                    ShapePainter.paintFill(g, SeriesPaintTags.NULL, this.paintMode, fill, style, -1);
                    ShapePainter.paintOutline(g, SeriesPaintTags.NULL, line, style, -1);

                    // map null fill objects
                    objectsMap.mapChartObject(series, SeriesPaintTags.NULL, fill);
                } else {
                    // paintFill's result decides the hotspot. If no fill was painted, a selection
                    // shape derived from the line outline is mapped, so the bare line can still be
                    // picked.
                    boolean isDrawFill = ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, this.paintMode, fill, style, -1);
                    ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, line, style, -1);

                    // modify hotspots for generating better selection
                    if (!isDrawFill) {
                        Polygon2D selection = ShapePainter.calculateSelection(line);
                        objectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, selection);
                    } else {
                        objectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, fill);
                    }
                }

                // Map fill as whole object (not line)
                if (style.getFlag("selection") == 1) {
                    objectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, fill);
                }
            }
        }
    }

    /**
     * In HORIZONTAL mode it collapses runs of consecutive points with equal x to the first point,
     * the run's max and min y, and then the next point. Example: (5,1),(5,4),(5,3),(5,2),(6,3)
     * becomes (5,1),(5,4),(5,2),(6,3). The max and min are written only when a later point with a
     * different x arrives. A max equal to the run's first y, or a min equal to the next point's y,
     * is skipped.
     */
    protected Polygon2D cacheLines(List<Double> xs, List<Double> ys, int size) {
        Polygon2D cachedLine = new Polygon2D();

        double lastEqualCoord = 0.0;
        double prevVal = 0.0;
        int counter = 0;

        if (lineOrientation == Orientation.HORIZONTAL) {
            // Integer extremes act as start values, so the first Math.max and Math.min in a run
            // take the run's value.
            double max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    lastEqualCoord = xs.get(i).doubleValue();
                    prevVal = ys.get(i).doubleValue();
                } else if (DoubleComparator.equals(lastEqualCoord, xs.get(i).doubleValue())) {
                    max = Math.max(max, ys.get(i).doubleValue());
                    min = Math.min(min, ys.get(i).doubleValue());
                    ++counter;
                    continue;
                } else {
                    // counter > 0 means at least one point was absorbed into the run since the
                    // last emitted point.
                    if (counter > 0) {
                        if (!DoubleComparator.equals(prevVal, max))
                            cachedLine.addPoint(lastEqualCoord, max);
                        if (!DoubleComparator.equals(ys.get(i).doubleValue(), min))
                            cachedLine.addPoint(lastEqualCoord, min);

                        max = Integer.MIN_VALUE;
                        min = Integer.MAX_VALUE;
                        counter = 0;
                    }
                    lastEqualCoord = xs.get(i).doubleValue();
                    prevVal = ys.get(i).doubleValue();
                }
                cachedLine.addPoint(lastEqualCoord, prevVal);
            }
            return cachedLine;
        }
        // VERTICAL
        double max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
        // Same reduction with the axes swapped: runs of equal y collapse to their max and min x.
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                lastEqualCoord = xs.get(i).doubleValue();
                prevVal = ys.get(i).doubleValue();
            } else if (DoubleComparator.equals(prevVal, ys.get(i).doubleValue())) {
                max = Math.max(max, xs.get(i).doubleValue());
                min = Math.min(min, xs.get(i).doubleValue());
                ++counter;
                continue;
            } else {
                if (counter > 0) {
                    if (!DoubleComparator.equals(lastEqualCoord, max))
                        cachedLine.addPoint(max, prevVal);
                    if (!DoubleComparator.equals(xs.get(i).doubleValue(), min))
                        cachedLine.addPoint(min, prevVal);
                    max = Integer.MIN_VALUE;
                    min = Integer.MAX_VALUE;
                    counter = 0;
                }
                lastEqualCoord = xs.get(i).doubleValue();
                prevVal = ys.get(i).doubleValue();
            }
            cachedLine.addPoint(lastEqualCoord, prevVal);
        }

        return cachedLine;
    }

    /**
     * Allocates one slot per model point for the polygons and their firstX and lastX. The bottom
     * polygons get slots only when stacked, and a zero-length array otherwise. An empty model
     * leaves the arrays from the previous call untouched.
     */
    protected void initDrawing() {
        int n = model.getPointCount();
        if (n == 0) {
            return;
        }

        polygon = new Polygon2D[n];

        firstX = new double[n];
        lastX = new double[n];

        if (isStacked()) {
            bottomPolygon = new Polygon2D[n];
        } else {
            bottomPolygon = new Polygon2D[0];
        }

        // Orientation is refreshed only when caching is on, so cacheLines sees the shape of the
        // current data.
        if (cachingEnabled) {
            determineLineDirection();
        }
    }

    /**
     * Get iteration start index.
     * 
     * @return int
     */
    protected int getStartIndex() {
        // fillPolygons walks indices from getStartIndex inclusive to getEndIndex exclusive; here
        // that is the whole model.
        return 0;
    }

    /**
     * Get iteration end index.
     * 
     * @return int
     */
    protected int getEndIndex() {
        return model.getPointCount();
    }

    /**
     * Simple binary search on numerical objects. If data not found, greater key
     * position returned.
     * 
     * @param key
     *            Object
     * @return int
     * @deprecated Not used
     */
    @Deprecated
    protected int binarySearch(Object key) {
        // Searches on x, or on y in VERTICAL orientation, through getValue. Number keys are
        // compared with DoubleComparator and Date keys by getTime. Keys of any other type, and
        // empty models, return 0.
        int l = 0;
        int p = 0;

        if (model.getPointCount() > 0) {
            if (key instanceof Number) {
                int u = model.getPointCount() - 1;
                Number test;

                while (l <= u) {
                    p = (int) Math.floor((u - l) / 2.0) + l;
                    test = (Number) getValue(p);

                    // A null value in the probed slot ends the search with the point count.
                    if (test == null) {
                        p = model.getPointCount();
                        break;
                    }

                    if (DoubleComparator.equals(((Number) key).doubleValue(), test.doubleValue())) {
                        return p;
                    }

                    if (((Number) key).doubleValue() < test.doubleValue()) {
                        u = p - 1;
                    } else {
                        l = p + 1;
                    }

                    // After each step p follows l, so a key that is not found returns its
                    // insertion point. Example: values 1, 3, 5 and key 4 give l=2 and return 2.
                    p = l;
                }
            } else if (key instanceof Date) {
                int u = model.getPointCount() - 1;
                Date test;

                while (l <= u) {
                    p = (int) Math.floor((u - l) / 2.0) + l;
                    test = (Date) getValue(p);
                    if (test == null) {
                        p = model.getPointCount();
                        break;
                    }

                    if (((Date) key).getTime() == test.getTime()) {
                        return p;
                    }

                    if (((Date) key).getTime() < test.getTime()) {
                        u = p - 1;
                    } else {
                        l = p + 1;
                    }

                    p = l;
                }
            }
        }
        return p;
    }

    /**
     * Chooses the value column that binarySearch orders by, according to lineOrientation.
     */
    protected Object getValue(int i) {
        if (lineOrientation == Orientation.VERTICAL) {
            return this.getY(i);
        }
        return this.getX(i);
    }

    /**
     * Turns model points into plane-clipped polygons and returns how many slots were used. x1 and
     * x2 are the firstX and lastX arrays. wasNullChecked marks the null pass: it draws only
     * null-substituted points and the real points that touch them. The regular pass skips null
     * points and, when showNullValues is set, breaks the polygon at them.
     */
    private int fillPolygons(Polygon2D[] polygon, double[] x1, double[] x2, Polygon2D[] bottomPolygon, boolean wasNullChecked) {
        int n = model.getPointCount();
        double prevY = 0.0;
        double prevBottomY = 0.0;
        // Inverted data is walked from the last index back, so the points go into the polygons in
        // rising mapped x.
        boolean invertedDataModel = isDataInverted();
        int pointIndex = 0;

        int data_index = 0;

        // number of points already added to the current polygon
        int pointsInPolygon = 0;

        int startIndex = 0;

        // Slot 0 is always prepared, even before any point is seen.
        polygon[data_index] = new Polygon2D();

        if (isStacked()) {
            bottomPolygon[data_index] = new Polygon2D();
        }

        x1[data_index] = 0.0;
        x2[data_index] = 0.0;

        boolean firstPoint = true;

        startIndex = getStartIndex();
        int endIndex = getEndIndex();

        for (int i = startIndex; i < endIndex; i++) {
            if (invertedDataModel) {
                pointIndex = n - i - 1;
            } else {
                pointIndex = i;
            }

            Object xObj = getX(pointIndex);
            Object yObj = getY(pointIndex);

            // In the null pass a point with null cells takes its substitute values from
            // pseudoModel. It is skipped if pseudoModel reports the value null or no substitute
            // exists.
            if (wasNullChecked && (pseudoModel.containsNulls(DataColumnType.KEY, pointIndex) || pseudoModel.containsNulls(DataColumnType.VALUE, pointIndex))) {
                if (pseudoModel.isValueNull(pointIndex)) {
                    continue;
                }

                if (pseudoModel.containsNulls(DataColumnType.KEY, pointIndex)) {
                    xObj = pseudoModel.getValueAt(DataColumnType.KEY, pointIndex);
                }

                if (pseudoModel.containsNulls(DataColumnType.VALUE, pointIndex)) {
                    yObj = pseudoModel.getValueAt(DataColumnType.VALUE, pointIndex);
                }

                if (xObj == null || yObj == null) {
                    continue;
                }

                firstPoint = false;
            } else if (wasNullChecked && xObj != null && yObj != null) {
                // In normal order nextIndex is pointIndex-1 and previousIndex is pointIndex+1;
                // inverted data swaps them.
                int nextIndex = invertedDataModel ? pointIndex + 1 : pointIndex - 1;
                int previousIndex = invertedDataModel ? pointIndex - 1 : pointIndex + 1;

                // A real point is kept in the null pass only if it borders null data. While
                // firstPoint holds, the neighbour checked is previousIndex, where a null run
                // starts. Otherwise it is nextIndex, where the run ended. This lets each null
                // segment join its real neighbours.
                if (firstPoint && previousIndex >= startIndex && previousIndex < endIndex
                        && (pseudoModel.containsNulls(DataColumnType.KEY, previousIndex) || pseudoModel.containsNulls(DataColumnType.VALUE, previousIndex))
                        || !firstPoint && nextIndex >= startIndex && nextIndex < endIndex
                        && (pseudoModel.containsNulls(DataColumnType.KEY, nextIndex) || pseudoModel.containsNulls(DataColumnType.VALUE, nextIndex))) {
                    if (firstPoint) {
                        pointsInPolygon = 0;
                        data_index = formNewPolygon(polygon, x1, x2, bottomPolygon, data_index);
                    }

                    if (firstPoint || previousIndex < startIndex || previousIndex >= endIndex
                            || !pseudoModel.containsNulls(DataColumnType.KEY, previousIndex)
                            && !pseudoModel.containsNulls(DataColumnType.VALUE, previousIndex)) {
                        firstPoint = !firstPoint;
                    }
                } else {
                    // Real points away from null data end the current null polygon and are not
                    // drawn in this pass.
                    pointsInPolygon = 0;
                    data_index = formNewPolygon(polygon, x1, x2, bottomPolygon, data_index);

                    continue;
                }
            } else if (!wasNullChecked && (pseudoModel.containsNulls(DataColumnType.KEY, pointIndex) || pseudoModel.containsNulls(DataColumnType.VALUE, pointIndex))) {
                // Breaking the polygon at a null point leaves a visible gap when null values are
                // shown. Otherwise the point is simply skipped and the line joins across it.
                if (showNullValues) {
                    pointsInPolygon = 0;
                    data_index = formNewPolygon(polygon, x1, x2, bottomPolygon, data_index);
                }
                continue;
            }

            double x = xMapper.map(xObj);
            double y = getPointPosition(pointIndex).y;
            double dataValueHeight = getDataValueMappingHeight(yObj, pointIndex);

            minMaxValues.get(DataColumnType.KEY).setMinMax(x);
            minMaxValues.get(DataColumnType.VALUE).setMinMax(y);

            // start new polygon
            if (x >= 0.0 && x <= 1.0 && polygon[data_index].isEmpty()) {
                // Entering the plane after points that lay outside it: the line starts at the
                // crossed border, 0 or 1. Its height is interpolated between the previous point
                // (x2, prevY) and this one. Example: x2=-0.5, prevY=0.2, x=0.5, y=0.6 give entryY
                // = 0.2 + 0.4/1.0*0.5 = 0.4 at x 0.
                x1[data_index] = x;

                // pointsInPolygon counts off-plane points too, so non-zero here means the line
                // arrives from outside the plane.
                if (pointsInPolygon != 0) {
                    x1[data_index] = x2[data_index] <= 0 ? 0 : 1;

                    double entryY = prevY + (y - prevY) / (x - x2[data_index]) * (x1[data_index] - x2[data_index]);

                    projectPoint(projector, tempPoint, planePoint, x1[data_index], entryY);

                    polygon[data_index].addPoint(planePoint.x, planePoint.y);

                    if (isStacked()) {
                        double bottomLineHeight = prevBottomY + (y - dataValueHeight - prevBottomY) / (x - x2[data_index]) * (x1[data_index] - x2[data_index]);

                        planePoint = projectPoint(projector, tempPoint, planePoint, x1[data_index], bottomLineHeight);

                        bottomPolygon[data_index].addPoint(planePoint);
                    }
                }
            } else if ((x < 0.0 || x > 1.0) && !polygon[data_index].isEmpty()) {
                // Leaving the plane: the polygon is closed at the border with an interpolated
                // height. Example: x2=0.8, prevY=0.5, x=1.2, y=0.9 give exitY = 0.5 + 0.4/0.4*0.2
                // = 0.7 at x 1.
                double borderX = x < 0 ? 0 : 1;

                double exitY = prevY + (y - prevY) / (x - x2[data_index]) * (borderX - x2[data_index]);

                projectPoint(projector, tempPoint, planePoint, borderX, exitY);

                polygon[data_index].addPoint(planePoint.x, planePoint.y);

                if (isStacked()) {
                    double bottomLineHeight = prevBottomY + (y - dataValueHeight - prevBottomY) / (x - x2[data_index]) * (borderX - x2[data_index]);

                    planePoint = projectPoint(projector, tempPoint, planePoint, borderX, bottomLineHeight);

                    bottomPolygon[data_index].addPoint(planePoint);
                }

                x2[data_index] = borderX;

                pointsInPolygon = 0;
                data_index = formNewPolygon(polygon, x1, x2, bottomPolygon, data_index);

                if (isSortedSeries) {
                    break;
                }
            } else if ((x < 0.0 || x > 1.0) && polygon[data_index].isEmpty()
                    && (pointsInPolygon != 0 && x2[data_index] < 0 && x > 1.0 || x2[data_index] > 1.0 && x < 0.0)) {
                // The segment jumps right over the plane between two off-plane points. Both an
                // entry point and an exit point are added. Example: x2=-1, prevY=0, x=2, y=3 give
                // (0,1) and (1,2), and a new polygon follows.
                x1[data_index] = x2[data_index] <= 0 ? 0 : 1;

                // continued line movement from points that are not mapped
                // from left point to nearest plain border point
                double entryY = prevY + (y - prevY) / (x - x2[data_index]) * (x1[data_index] - x2[data_index]);

                projectPoint(projector, tempPoint, planePoint, x1[data_index], entryY);

                polygon[data_index].addPoint(planePoint.x, planePoint.y);

                if (isStacked()) {
                    double bottomLineHeight = prevBottomY + (y - dataValueHeight - prevBottomY) / (x - x2[data_index]) * (x1[data_index] - x2[data_index]);

                    projectPoint(projector, tempPoint, planePoint, x1[data_index], bottomLineHeight);

                    bottomPolygon[data_index].addPoint(planePoint.x, planePoint.y);
                }

                double borderX = x < 0 ? 0 : 1;

                double exitY = prevY + (y - prevY) / (x - x2[data_index]) * (borderX - x2[data_index]);

                projectPoint(projector, tempPoint, planePoint, borderX, exitY);

                polygon[data_index].addPoint(planePoint.x, planePoint.y);

                if (isStacked()) {
                    double bottomLineHeight = prevBottomY + (y - dataValueHeight - prevBottomY) / (x - x2[data_index]) * (borderX - x2[data_index]);

                    projectPoint(projector, tempPoint, planePoint, borderX, bottomLineHeight);

                    bottomPolygon[data_index].addPoint(planePoint.x, planePoint.y);
                }

                x2[data_index] = borderX;

                pointsInPolygon = 0;
                data_index = formNewPolygon(polygon, x1, x2, bottomPolygon, data_index);

                if (isSortedSeries) {
                    break;
                }
            }

            if (x >= 0.0 && x <= 1.0) {
                // we do projection only for visible data points
                projectPoint(projector, tempPoint, planePoint, x, y);

                polygon[data_index].addPoint(planePoint.x, planePoint.y);

                if (this.isStacked()) {
                    planePoint = projectPoint(projector, tempPoint, planePoint, x, y - dataValueHeight);

                    bottomPolygon[data_index].addPoint(planePoint.x, planePoint.y);
                }
            }

            // The count rises for every processed point, visible or not.
            pointsInPolygon++;

            // The i == n-1 test comes first so the neighbour lookup never runs past the end. x2 is
            // updated only when the following point has some non-null coordinate.
            if (i == n - 1 || getX(invertedDataModel ? pointIndex - 1 : pointIndex + 1) != null || getY(invertedDataModel ? pointIndex - 1 : pointIndex + 1) != null) {
                x2[data_index] = x;
            }

            // prevY and prevBottomY are the start of the next segment, used by the border
            // interpolation above.
            prevY = y;
            prevBottomY = y - dataValueHeight;
        }

        // data_index is the last slot used, so adding one gives the slot count.
        ++data_index;

        return data_index;
    }

    /**
     * Returns mapped (x,y) for complete points. If a point has a null value, the substitute value
     * from pseudoModel is used with the point's own x. It returns null when that substitute is
     * missing or only the key is null.
     */
    protected Point2D getPointPosition(int index) {
        if (pseudoModel.containsNulls(DataColumnType.KEY, index) || pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
            if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
                Object value = pseudoModel.getValueAt(DataColumnType.VALUE, index);
                if (value != null) {
                    return new Point2D(xMapper.map(getX(index)), yMapper.map(value));
                }
                return null;
            }
            return null;
        }
        return new Point2D(xMapper.map(getX(index)), yMapper.map(getY(index)));
    }

    /**
     * Moves to a fresh slot only if the current one has points, so repeated breaks never leave
     * empty slots between polygons. The new slot's x1 and x2 are reset to 0.
     */
    protected int formNewPolygon(Polygon2D[] polygon, double[] x1, double[] x2, Polygon2D[] bottomPolygon, int index) {
        if (!polygon[index].isEmpty()) {
            index++;

            polygon[index] = new Polygon2D();

            if (isStacked()) {
                bottomPolygon[index] = new Polygon2D();
            }

            x1[index] = 0.0;
            x2[index] = 0.0;
        }

        return index;
    }

    /**
     * Returns the mapped height between the point and its bottom line; fillPolygons places the
     * bottom line at y minus this height. For Log and Math mappers the height is measured from
     * mapped zero, or from the mapped bottom value when stacked. Example: zero maps to 0.2 and the
     * value to 0.7, so the height is 0.5. Null-substituted points read their bottom from the
     * bottom pseudo model.
     */
    protected double getDataValueMappingHeight(Object value, int index) {
        double dataValueHeight = 0;

        if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper) {
            double valueZero = yMapper.map(0.0);

            if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
                if (!isStacked()) {
                    return yMapper.map(value) - valueZero;
                }
                Object bottomValue = pseudoModel.getBottomPseudoModel().getValueAt(DataColumnType.VALUE, index);
                if (bottomValue != null) {
                    valueZero = yMapper.map(bottomValue);
                }
                return yMapper.map(value) - valueZero;
            }

            if (isStacked()) {
                valueZero = yMapper.map(((StackedDataModel) model).getBottomValueAt(DataColumnType.VALUE, index));
            }

            return yMapper.map(value) - valueZero;
        }

        // For any other mapper the height is the mapped value itself, measured from 0.
        dataValueHeight += yMapper.map(value);

        return dataValueHeight;
    }

    /**
     * A StackedDataModel without a bottom model is drawn as unstacked.
     */
    protected boolean isStacked() {
        return model instanceof StackedDataModel && ((StackedDataModel) model).getBottomModel() != null;
    }

    /**
     * Both conditions must hold: a null foreground or background in the style, and showNullValues
     * set.
     */
    protected boolean showNullPoints() {
        return (style.getForeground("null") != null || style.getBackground("null") != null) && showNullValues;
    }
    
}
