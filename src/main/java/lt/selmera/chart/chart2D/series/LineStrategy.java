/*
 * Renders a line series as one or more polygons and registers them as hot spots. draw builds a
 * PseudoArrayDataModel over the model and both mappers, then drawLine runs one pass, or two when
 * null points have a style. Each pass calls initDrawing to reallocate the shared polygon, firstX,
 * lastX and bottomPolygon arrays, then buildPolygons to walk the points, clip them to the 0..1
 * mapped x range and split the line at gaps. Each polygon is closed into a fill shape, down to the
 * mapped base value or back along the stacked bottom line, then painted and mapped in the chart
 * objects map.
 */
package lt.selmera.chart.chart2D.series;

import java.util.Date;
import java.util.List;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

/**
 * This class represents Line Rendering Strategy. It builds one or more polygons from the series data and paints them.
 */
public class LineStrategy<ChartProjector extends Projector> extends AbstractLineStrategy<ChartProjector> {

	/**
	 * Reset to HORIZONTAL by determineLineDirection, which switches it to VERTICAL when the first
	 * ten mapped x values change direction; cacheLines and getValue pick their axis from it.
	 */
	protected Orientation lineOrientation; // Defines direction of the line (horizontal or vertical)
	/**
	 * When true, buildPolygons stops at the first point that leaves the 0..1 x range. The
	 * constructor sets it false.
	 */
	protected boolean isSortedSeries; // Defines if values in the main axis are sorted
	/**
	 * Mapped x of the first and last point of each polygon, indexed like polygon. drawLine closes
	 * non-stacked fills at these x positions, and buildPolygons interpolates edge crossings from
	 * lastX.
	 */
	protected double[] firstX, lastX; // x-axis coordinates used in polygon creation

	/**
	 * Line outlines filled by buildPolygons, one per continuous run, in an array sized to the
	 * point count by initDrawing.
	 */
	protected Polygon2D[] polygon;

	// extra storage needed to support stacked series
	protected Polygon2D[] bottomPolygon;

	/**
	 * Created in draw before drawLine runs; buildPolygons, getPointPosition and
	 * getDataValueMappingHeight use it to test for nulls and read substitute values.
	 */
	protected PseudoArrayDataModel pseudoModel; // a DataModel instance adapted to the need to access raw and scaled
												// values of a DataModel instance

	/**
	 * Class constructor
	 */
	public LineStrategy() {
		super();
		this.lineOrientation = Orientation.HORIZONTAL;
		this.isSortedSeries = false;
		this.isConnected = true;
	}

	/**
	 * Called when disposing all objects of this series. Free any allocated resources.
	 */
	@Override
	public void dispose() {
		// Clears references only while dirty is set, then resets the flag, so a second call does
		// nothing.
		if (this.dirty) {
			metaModel = null;
			model = null;
			style = null;
			xMapper = null;
			yMapper = null;

			firstX = null;
			lastX = null;
			polygon = null;
			bottomPolygon = null;
			this.dirty = false;
		}
	}

	/**
	 * Draws this line strategy into graphics bounded by the rect specified. This method is used for rendering on
	 * AbstractGraphics.
	 */
	@Override
	public void draw(AbstractGraphics graphics, ChartProjector projector, PlaneMapper mapper, HotSpotMap map,
			boolean paintHotSpots, Style style, Object baseValue, AbstractLineSeries<ChartProjector> referenceSeries) {
		super.draw(graphics, projector, mapper, map, paintHotSpots, style, baseValue, referenceSeries);
		// Rebuilt on every draw so null checks in buildPolygons use the current model and mappers.
		pseudoModel = new PseudoArrayDataModel(model, xMapper, yMapper);
		drawLine(graphics, referenceSeries);
	}

	/**
	 * Binary-searches for neighbouring indexes lower and upper whose mapped x values bracket x,
	 * assuming mapped x rises with index, then interpolates mapped y linearly. Example: lx=0.2,
	 * ly=0.4, rx=0.6, ry=0.8, x=0.3 gives rating1=0.25, rating2=0.75 and y=0.4*0.75+0.8*0.25=0.5.
	 * Returns null when x lies outside the bracket and throws when both points share one mapped x.
	 */
	@Override
	public Point2D getLinePointByX(double x) {
		int guardFlag = MarkerDecorableSeries.guardFlag;
		int lower = 0, upper = this.getModel().getPointCount() - 1, middle;
		double lx, rx;

		// trying to find nearest values
		while (true) {
			// With guardFlag at zero, the range [lower, upper] is halved until the two indexes are
			// adjacent.
			if (upper - lower > 1) {
				middle = (upper + lower) / 2;
				lx = this.xMapper.map(this.getX(middle));
				if (guardFlag != 0) {
					break;
				}
				if (lx > x) {
					upper = middle;
					if (guardFlag != 0) {
						lower = middle;
					}
				} else {
					lower = middle;
				}
				if (guardFlag == 0) {
					continue;
				}
			}
			lx = this.xMapper.map(this.getX(lower));
			break;
		}
		rx = this.xMapper.map(this.getX(upper));

		// x outside the final pair, such as left of the first point, has no point on the line.
		if (!(rx >= x && lx <= x)) {
			return null;
		}

		double ly = this.yMapper.map(this.getY(lower));
		double ry = this.yMapper.map(this.getY(upper));

		double diff = rx - lx;
		if (diff == 0) {
			throw new IllegalArgumentException("Invalid line data");
		}
		double rating1 = (x - lx) / (rx - lx);
		double rating2 = (rx - x) / (rx - lx);
		return new Point2D(x, ly * rating2 + ry * rating1);
	}

	/**
	 * Determines the line direction type used to render this strategy. This direction depends on data that series
	 * display and is calculated only on 10 first data points. All other data points are ignored.
	 */
	protected void determineLineDirection() {
		// Starts from HORIZONTAL and compares mapped x of neighbouring points at indexes 0..9,
		// skipping pairs with a null key. The first rise or fall fixes the direction, and a later
		// step in the other direction sets VERTICAL. Example: mapped x 0.1, 0.3, 0.2 rises and
		// then falls, so the result is VERTICAL. Equal values change nothing.
		this.lineOrientation = Orientation.HORIZONTAL;
		int pointCount = this.model.getPointCount();
		Boolean isAscending = null;
		for (int i = 1; i < pointCount && i < 10; i++) {
			if (this.getX(i) == null || this.getX(i - 1) == null) {
				continue;
			}
			if (this.xMapper.map(this.getX(i)) < this.xMapper.map(this.getX(i - 1))) {
				if (isAscending == null) {
					isAscending = Boolean.valueOf(false);
				}
				if (isAscending != null && isAscending) {
					this.lineOrientation = Orientation.VERTICAL;
					return;
				}
			}

			if (xMapper.map(this.getX(i)) > xMapper.map(this.getX(i - 1))) {
				if (isAscending == null) {
					isAscending = Boolean.valueOf(true);
				}
				if (isAscending != null && !isAscending) {
					this.lineOrientation = Orientation.VERTICAL;
					return;
				}
			}
		}
	}

	/**
	 * Checks if this strategy's series displays inverted values, in other words, whether ordinal axis displays values
	 * inverted (right-to-left). This may be used to determine order, in which series' data points are to be displayed.
	 */
	protected boolean isDataInverted() {
		// Compares the mapped x of the first and the last non-null key. If every key is null, both
		// stay 0 and the result is false. Example: first 0.9, last 0.1 gives true, and
		// buildPolygons then walks the points from the end.
		int pointCount = model.getPointCount();
		if (pointCount == 0) { // no data available
			return false;
		}

		// retrieve the first data index
		int i = 0;
		double first = 0;
		Object fx = null;
		while (i < pointCount) {
			fx = getX(i);
			if (fx != null) {
				first = xMapper.map(getX(i));
				break;
			}
			i++;
		}
		i = pointCount - 1;

		// retrieve the last data index
		double last = 0;
		Object lx = null;
		while (i > -1) {
			lx = getX(i);
			if (lx != null) {
				last = xMapper.map(getX(i));
				break;
			}
			i--;
		}

		// determine if data is inverted
		boolean isInverted = false;
		if (last < first) {
			// points are inverted, we inverse everything here...
			isInverted = true;
		}
		return isInverted;
	}

	/**
	 * Draws line on the graphics and registers the painted shapes in the chart objects map.
	 */
	protected synchronized void drawLine(AbstractGraphics graphics, AbstractLineSeries<ChartProjector> referenceSeries) {
		// Stale DEFAULT, NULL and FOCUS objects for the series are cleared before the empty-model
		// check, so an empty series also drops its old hot spots.
		int guardFlag = MarkerDecorableSeries.guardFlag;
		ChartObjectsMap hotPointMap = (referenceSeries.getChart()).container().getChartObjectsMap();
		hotPointMap.clearChartObject(referenceSeries, SeriesPaintTags.DEFAULT);
		hotPointMap.clearChartObject(referenceSeries, SeriesPaintTags.NULL);
		hotPointMap.clearChartObject(referenceSeries, SeriesPaintTags.FOCUS);
		if (model.getPointCount() == 0) {
			return;
		}

		// The second pass repaints only null points with the "null" style, on top of the first
		// pass.
		int passCount = showNullPoints() ? 2 : 1;
		for (int pass = 0; pass < passCount; pass++) {
			boolean paintEmptyValues = pass > 0;

			// Called on each pass, so the two passes never share polygons or edge arrays.
			initDrawing();

			// build all polygons
			int numPolys = buildPolygons(polygon, firstX, lastX, bottomPolygon, paintEmptyValues);
			// now draw all polygons
			for (int i = 0; i < numPolys; i++) {
				if (polygon[i].isEmpty()) {
					continue;
				}
				// With caching on, runs of points that share one coordinate are collapsed first;
				// only the outline path is affected.
				Polygon2D ppath = (cachingEnabled) ? cacheLines(polygon[i].getXpoints(), polygon[i].getYpoints(),
						polygon[i].size()) : polygon[i];
				// A copy is taken so that the closing points added below change only the fill
				// shape, not the outline painted from ppath.
				Polygon2D fillPath = new Polygon2D(ppath.getXpoints(), ppath.getYpoints(), ppath.size());
				if (!isStacked()) {
					// For a non-stacked series the fill runs along the line, then to (lastX, base)
					// and (firstX, base), so the area under the line down to the mapped baseValue
					// is filled. The base also widens the VALUE min/max range.
					double baseValueY = this.yMapper.map(baseValue);
					baseValueY = Math.max(Math.min(baseValueY, 1.0d), 0.0d);
					minMaxValues.get(DataColumnType.VALUE).setMinMax(baseValueY);
					planePoint = projectPoint(projector, tempPoint, planePoint, this.lastX[i], baseValueY);
					fillPath.addPoint(planePoint);
					planePoint = projectPoint(projector, tempPoint, planePoint, this.firstX[i], baseValueY);
					fillPath.addPoint(planePoint);
				} else { // add bottom path to form the fill shape
					// The bottom line points are appended in reverse, so the shape goes forward
					// along the top and back along the bottom without crossing itself.
					for (int ii = bottomPolygon[i].size() - 1; ii >= 0; --ii) {
						fillPath.addPoint(this.bottomPolygon[i].getPoint(ii));
						if (guardFlag != 0) {
							break;
						}
					}
				}
				fillPath.close();

				// Paint parts, null points pass uses the null style
				if (paintEmptyValues) {
					ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, paintMode, fillPath, style, -1);
					ShapePainter.paintOutline(graphics, SeriesPaintTags.NULL, ppath, style, -1);
					// register the hot spot
					hotPointMap.mapChartObject(referenceSeries, SeriesPaintTags.NULL, fillPath);
				} else {
					// When paintFill returns false, the selection contour around the outline
					// becomes the hot spot instead of the fill shape.
					boolean isFilledSelectedStyle = ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, paintMode,
							fillPath, style, -1);
					ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, ppath, style, -1);

					if (!isFilledSelectedStyle) {
						Polygon2D selectionContour = ShapePainter.calculateSelection(ppath);
						hotPointMap.mapChartObject(referenceSeries, SeriesPaintTags.DEFAULT, selectionContour);
						if (guardFlag != 0) {
							hotPointMap.mapChartObject(referenceSeries, SeriesPaintTags.DEFAULT, fillPath);
						}
					} else { // register the hot spot
						hotPointMap.mapChartObject(referenceSeries, SeriesPaintTags.DEFAULT, fillPath);
					}
				}

				// The focus hot spot is registered only when the style's "selection" flag is 1.
				if (style.getFlag("selection") == 1) {
					// register the focus hot spot
					hotPointMap.mapChartObject(referenceSeries, SeriesPaintTags.FOCUS, fillPath);
				}
			}
		}
	}

	/**
	 * Caches one dimension of coordinates, collapsing runs of points that share the same coordinate in that dimension.
	 * 
	 * @param coordinatesX x coordinates.
	 * @param coordinatesY y coordinates.
	 * @param count how many coordinates should be cached.
	 */
	protected Polygon2D cacheLines(List<Double> coordinatesX, List<Double> coordinatesY, int count) {
		// caching to only one dimension of coordinates
		// assuming that coordinates are sorted and the other dimension fluctuates
		int guardFlag = MarkerDecorableSeries.guardFlag;

		// In HORIZONTAL orientation, a run of points with equal x (per DoubleComparator) keeps its
		// first point plus the largest and smallest y of the rest. The largest is dropped when it
		// equals the run's first y, and the smallest when it equals the next point's y. Example:
		// (1,5),(1,9),(1,2),(2,4): leaving the run at (2,4) adds (1,9) and (1,2), giving
		// (1,5),(1,9),(1,2),(2,4). Integer.MIN_VALUE and MAX_VALUE seed the max and min.
		Polygon2D polygon = new Polygon2D();
		double lowValue, highValue, lowEdge = 0, highEdge = 0;
		int duplicates = 0;

		// when series are going from one side to another (vertically in some cases)
		// we need to check if the series are sorted in inverted order
		if (this.lineOrientation == Orientation.HORIZONTAL) {
			// when the first Dimension are involved coordinate 1 is Y
			highValue = Integer.MIN_VALUE;
			lowValue = Integer.MAX_VALUE;
			for (int i = 0; i < count; i++) {
				if (i == 0) {
					lowEdge = coordinatesX.get(i);
					highEdge = coordinatesY.get(i);
				} else if (DoubleComparator.equals(lowEdge, coordinatesX.get(i))) {
					// inside boundary
					highValue = Math.max(highValue, coordinatesY.get(i));
					lowValue = Math.min(lowValue, coordinatesY.get(i));
					duplicates++;
					continue;
				} else {
					// now outside the boundary
					if (duplicates > 0) { // if came from inside....
						if (!DoubleComparator.equals(highEdge, highValue)) {
							polygon.addPoint(lowEdge, highValue);
						}
						if (!DoubleComparator.equals(coordinatesY.get(i), lowValue)) {
							polygon.addPoint(lowEdge, lowValue);
						}
						highValue = Integer.MIN_VALUE;
						lowValue = Integer.MAX_VALUE;
						duplicates = 0;
					} // end duplicates
					lowEdge = coordinatesX.get(i);
					highEdge = coordinatesY.get(i);
				} // end outside the boundary
				polygon.addPoint(lowEdge, highEdge);
				if (guardFlag != 0) {
					break;
				}
			}
			if (guardFlag == 0) { // if other cases
				return polygon;
			}
		}

		// when reaching this place the second dimension is involved
		// therefore coordinate 0 is Y

		highValue = Integer.MIN_VALUE;
		lowValue = Integer.MAX_VALUE;
		// Mirror of the loop above for VERTICAL orientation: runs with equal y keep their first
		// point plus the largest and smallest x.
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				lowEdge = coordinatesX.get(i);
				highEdge = coordinatesY.get(i);
			}
			// inside
			else if (DoubleComparator.equals(highEdge, coordinatesY.get(i))) {
				highValue = Math.max(highValue, coordinatesX.get(i));
				lowValue = Math.min(lowValue, coordinatesX.get(i));
				duplicates++;
				continue;
			} // now outside the boundary
			else {
				if (duplicates > 0) { // if came from inside....
					if (!DoubleComparator.equals(lowEdge, highValue)) {
						polygon.addPoint(highValue, highEdge);
					}
					if (!DoubleComparator.equals(coordinatesX.get(i), lowValue)) {
						polygon.addPoint(lowValue, highEdge);
					}
					highValue = Integer.MIN_VALUE;
					lowValue = Integer.MAX_VALUE;
					duplicates = 0;
				} // end duplicates
				lowEdge = coordinatesX.get(i);
				highEdge = coordinatesY.get(i);
			} // end outside boundary
			polygon.addPoint(lowEdge, highEdge);
			if (guardFlag != 0) {
				break;
			}
		}
		return polygon;
	}

	/**
	 * Prepares line drawing strategy for a new drawing iteration of its series. This method allocates needed temporary
	 * objects and recalculates data window boundaries.
	 */
	protected void initDrawing() {
		// An empty model leaves the previous arrays in place; drawLine has already returned in
		// that case.
		int size = this.model.getPointCount();
		if (size == 0) {
			return;
		}
		// main line polygon
		polygon = new Polygon2D[size];
		// allocating needed memory
		firstX = new double[size];
		lastX = new double[size];
		if (isStacked()) {
			bottomPolygon = new Polygon2D[size];
		} else {
			// A zero-length bottom array marks the non-stacked case; buildPolygons and drawLine
			// never index it then, because they check isStacked first.
			bottomPolygon = new Polygon2D[0];
		}
		// determining line direction, every time since the data may
		// change continuously in model
		if (cachingEnabled) {
			// Direction is recomputed on each pass, but only when caching is on.
			determineLineDirection();
		}
	}

	/**
	 * Get the start index for iterating over values.
	 * 
	 * @return the start index
	 */
	protected int getStartIndex() {
		// buildPolygons iterates from this index inclusive to getEndIndex exclusive; here that is
		// the whole model.
		return 0;
	}

	/**
	 * Get end index for iterating over values.
	 * 
	 * @return the end index
	 */
	protected int getEndIndex() {
		return model.getPointCount();
	}

	/**
	 * Performs an optimized binary search over data model for the specified value
	 * 
	 * @param value the value to search the location of
	 * @return location inside the data model if the value is found, or where it should be placed if not found
	 */
	@Deprecated
	protected int binarySearch(Object value) {
		// Searches the values from getValue, assumed ascending. Numbers are compared with
		// DoubleComparator and Dates by milliseconds; a null candidate returns the point count.
		// Any other type, or an empty model, returns 0. Example: values 1,3,5 and target 4: i=1
		// sees 3, low becomes 2; i=2 sees 5, high becomes 1; the result is 2, the insertion point.
		int guardFlag = MarkerDecorableSeries.guardFlag;
		if (model.getPointCount() > 0) {
			if (value instanceof Number) {
				int i, low = 0, high = model.getPointCount() - 1;

				while (low <= high) {
					i = (int) Math.floor((high - low) / 2d) + low;
					if (guardFlag != 0) {
						return i;
					}
					Number candidate = (Number) getValue(i);
					if (candidate == null) {
						return model.getPointCount();
					}
					if (DoubleComparator.equals(((Number) value).doubleValue(), candidate.doubleValue())) {
						return i; // if found!
					}
					if (((Number) value).doubleValue() < candidate.doubleValue()) {
						high = i - 1;
						if (guardFlag != 0) {
							low = i + 1;
						}
					} else {
						low = i + 1;
					}
					if (guardFlag != 0) {
						break;
					}
				}

				return low;
			} else if (value instanceof Date) {
				int i, low = 0, high = model.getPointCount() - 1;

				while (low <= high) {
					i = (int) Math.floor((high - low) / 2d) + low;
					if (guardFlag != 0) {
						return i;
					}
					Date candidate = (Date) getValue(i);
					if (candidate == null) {
						return model.getPointCount();
					}
					if (((Date) value).getTime() == candidate.getTime()) {
						return i; // if found!
					}
					if (((Date) value).getTime() < candidate.getTime()) {
						high = i - 1;
						if (guardFlag != 0) {
							low = i + 1;
						}
					} else {
						low = i + 1;
					}
					if (guardFlag != 0) {
						break;
					}
				}

				return low;
			}
		}
		return 0;
	}

	/**
	 * Retrieves either x or y data value at specified data model's index.
	 * 
	 * @param index the index to retrieve value at
	 * @return x or y data value at specified data model's index.
	 */
	protected Object getValue(int index) {
		// Follows lineOrientation, so a VERTICAL line is searched by y values.
		return (lineOrientation == Orientation.VERTICAL) ? getY(index) : getX(index);
	}

	// polygon building

	private int buildPolygons(Polygon2D polygon[], double firstX[], double lastX[], Polygon2D bottomPolygon[],
			boolean paintEmpty) {
		// Fills the arrays and returns how many polygons were used. polycount indexes the polygon
		// being built; lastValueY and lastBottomValueY hold the previous mapped point so crossings
		// at x=0 and x=1 can be interpolated.
		int guardFlag = MarkerDecorableSeries.guardFlag;
		int pointCount = model.getPointCount();
		double lastValueY, lastBottomValueY;
		double valueX = 0d, valueY = 0d, bottomValue = 0d;
		int polycount;
		boolean inverted;
		Object[] rawPoint;
		int realIndex;

		lastValueY = 0;
		lastBottomValueY = 0;
		// For inverted data, points are read from the end, so polygons are built with mapped x
		// increasing.
		inverted = isDataInverted();

		polycount = 0;

		// initializing polygon
		polygon[polycount] = new Polygon2D();
		if (isStacked()) {
			bottomPolygon[polycount] = new Polygon2D();
		}

		firstX[polycount] = 0;
		lastX[polycount] = 0;

		boolean isFirstNonEmpty = true;

		// data point number, not accounting for empty points
		// used to keep continuity of the polygon
		int adjustedIndex = 0;
		int startIndex = getStartIndex();
		int endIndex = getEndIndex();
		for (int index = startIndex; index < endIndex; index++) {
			if (inverted) {
				realIndex = pointCount - index - 1;
				if (guardFlag != 0) {
					realIndex = index;
				}
			} else {
				realIndex = index;
			}
			rawPoint = new Object[] { getX(realIndex), getY(realIndex) };

			// In the null pass, a point with a null key or value takes substitute values from
			// pseudoModel; it is skipped when the value is marked null or a substitute is still
			// missing.
			if (paintEmpty && (pseudoModel.containsNulls(DataColumnType.KEY, realIndex)
					|| pseudoModel.containsNulls(DataColumnType.VALUE, realIndex))) {
				// null value point
				if (pseudoModel.isValueNull(realIndex)) {
					continue;
				}
				if (pseudoModel.containsNulls(DataColumnType.KEY, realIndex)) {
					rawPoint[0] = pseudoModel.getValueAt(DataColumnType.KEY, realIndex);
				}
				if (pseudoModel.containsNulls(DataColumnType.VALUE, realIndex)) {
					rawPoint[1] = pseudoModel.getValueAt(DataColumnType.VALUE, realIndex);
				}
				if (rawPoint[0] == null || rawPoint[1] == null) {
					continue;
				}
				if (isFirstNonEmpty) {
					isFirstNonEmpty = false;
				}
			} else if (paintEmpty && rawPoint[0] != null && rawPoint[1] != null) {
				// non-null value point
				int previousIndex = inverted ? realIndex + 1 : realIndex - 1;
				int nextIndex = inverted ? realIndex - 1 : realIndex + 1;

				if ((isFirstNonEmpty && nextIndex >= startIndex && nextIndex < endIndex
						&& (pseudoModel.containsNulls(DataColumnType.KEY, nextIndex)
								|| pseudoModel.containsNulls(DataColumnType.VALUE, nextIndex)))
						|| (!isFirstNonEmpty && previousIndex >= startIndex && previousIndex < endIndex
								&& (pseudoModel.containsNulls(DataColumnType.KEY, previousIndex)
										|| pseudoModel.containsNulls(DataColumnType.VALUE, previousIndex)))) {
					if (isFirstNonEmpty) { // start new polygon
						adjustedIndex = 0;
						polycount = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polycount);
					}
					if (isFirstNonEmpty || !(nextIndex >= startIndex && nextIndex < endIndex
							&& (pseudoModel.containsNulls(DataColumnType.KEY, nextIndex)
									|| pseudoModel.containsNulls(DataColumnType.VALUE, nextIndex)))) {
						isFirstNonEmpty = !isFirstNonEmpty;
					}
				} else {
					// start new polygon
					adjustedIndex = 0;
					polycount = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polycount);
					continue;
				}
			} else if (!paintEmpty && (pseudoModel.containsNulls(DataColumnType.KEY, realIndex)
					|| pseudoModel.containsNulls(DataColumnType.VALUE, realIndex))) {
				// null value point without null values showing
				if (!showNullValues) {
					continue;
				}

				// start new polygon
				adjustedIndex = 0;
				polycount = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polycount);
				continue;
			}

			// common code
			valueX = this.xMapper.map(rawPoint[0]);
			Point2D pointPosition = this.getPointPosition(realIndex);
			valueY = (pointPosition != null) ? pointPosition.y : this.yMapper.map(rawPoint[1]);
			bottomValue = getDataValueMappingHeight(rawPoint[1], realIndex);

			minMaxValues.get(DataColumnType.KEY).setMinMax(valueX);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(valueY);

			// handle values that are just moved inside from outside
			// (left and right axes)
			if ((valueX >= 0d && valueX <= 1d) && polygon[polycount].isEmpty()) {
				firstX[polycount] = valueX;
				if (adjustedIndex > 0) { // place the first point
					double newX = (lastX[polycount] <= 0) ? 0 : 1;
					double newY = ((valueY - lastValueY) / (valueX - lastX[polycount]))
							* (newX - lastX[polycount]) + lastValueY;
					firstX[polycount] = newX;
					projectPoint(projector, tempPoint, planePoint, newX, newY);
					polygon[polycount].addPoint(planePoint.x, planePoint.y);
					if (isStacked()) {
						newY = ((valueY - bottomValue - lastBottomValueY) / (valueX - lastX[polycount]))
								* (newX - lastX[polycount]) + lastBottomValueY;
						planePoint = projectPoint(projector, tempPoint, planePoint, newX, newY);
						bottomPolygon[polycount].addPoint(planePoint);
					}
				}
			}

			// handle values that are just moved outside from inside
			// (left and right axes)
			if ((valueX < 0 || valueX > 1d) && !polygon[polycount].isEmpty()) {
				double newX = (valueX < 0) ? 0 : 1;
				double newY = ((valueY - lastValueY) / (valueX - lastX[polycount])) * (newX - lastX[polycount])
						+ lastValueY;
				projectPoint(projector, tempPoint, planePoint, newX, newY);
				polygon[polycount].addPoint(planePoint.x, planePoint.y);
				if (isStacked()) {
					newY = ((valueY - bottomValue - lastBottomValueY) / (valueX - lastX[polycount]))
							* (newX - lastX[polycount]) + lastBottomValueY;
					planePoint = projectPoint(projector, tempPoint, planePoint, newX, newY);
					bottomPolygon[polycount].addPoint(planePoint);
				}
				lastX[polycount] = newX;
				adjustedIndex = 0;
				// start new polygon
				polycount = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polycount);
				if (isSortedSeries) {
					break;
				}
			}

			// zoom-out
			if ((valueX < 0 || valueX > 1) && polygon[polycount].isEmpty()
					&& ((adjustedIndex > 0 && lastX[polycount] < 0 && (valueX > 1))
							|| (lastX[polycount] > 1 && (valueX < 0)))) {

				double newX = (lastX[polycount] <= 0) ? 0 : 1;
				double newY = ((valueY - lastValueY) / (valueX - lastX[polycount])) * (newX - lastX[polycount])
						+ lastValueY;
				firstX[polycount] = newX;
				projectPoint(projector, tempPoint, planePoint, newX, newY);
				polygon[polycount].addPoint(planePoint.x, planePoint.y);

				if (isStacked()) {
					newY = ((valueY - bottomValue - lastBottomValueY) / (valueX - lastX[polycount]))
							* (newX - lastX[polycount]) + lastBottomValueY;
					projectPoint(projector, tempPoint, planePoint, newX, newY);
					bottomPolygon[polycount].addPoint(planePoint.x, planePoint.y);
				}

				// add a point on another bordering axis
				newX = (valueX < 0) ? 0 : 1;
				newY = ((valueY - lastValueY) / (valueX - lastX[polycount])) * (newX - lastX[polycount]) + lastValueY;
				projectPoint(projector, tempPoint, planePoint, newX, newY);
				polygon[polycount].addPoint(planePoint.x, planePoint.y);
				if (isStacked()) {
					newY = ((valueY - bottomValue - lastBottomValueY) / (valueX - lastX[polycount]))
							* (newX - lastX[polycount]) + lastBottomValueY;
					projectPoint(projector, tempPoint, planePoint, newX, newY);
					bottomPolygon[polycount].addPoint(planePoint.x, planePoint.y);
				}
				lastX[polycount] = newX;
				adjustedIndex = 0;
				polycount = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polycount);
				if (isSortedSeries) {
					break;
				}
			}

			// within the bounds
			if (valueX >= 0d && valueX <= 1d) {
				projectPoint(projector, tempPoint, planePoint, valueX, valueY);
				polygon[polycount].addPoint(planePoint.x, planePoint.y);
				if (isStacked()) {
					planePoint = projectPoint(projector, tempPoint, planePoint, valueX, valueY - bottomValue);
					bottomPolygon[polycount].addPoint(planePoint.x, planePoint.y);
				}
			}
			// lastX advances at the last index, or when the next index has a non-null x or y.
			if (index == pointCount - 1 || getX(index + 1) != null || getY(index + 1) != null) {
				// keeping last n path point depending on this line strategy
				// for quick line plot calculation
				lastX[polycount] = valueX;
			}

			// remember last point
			lastValueY = valueY;
			lastBottomValueY = valueY - bottomValue;
			// next point in polygon
			adjustedIndex++;
		}
		// increasing polycount to show a new available new polygon in drawing
		polycount++;
		return polycount;
	}

	/**
	 * Maps a point to plane coordinates. A null value with a substitute in pseudoModel uses that
	 * substitute; a missing substitute or a null key gives null.
	 */
	protected Point2D getPointPosition(int index) {
		if (!pseudoModel.containsNulls(DataColumnType.KEY, index)
				&& !pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
			return new Point2D(this.xMapper.map(this.getX(index)), this.yMapper.map(this.getY(index)));
		}
		if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
			Object mayBeNull = pseudoModel.getValueAt(DataColumnType.VALUE, index);
			if (mayBeNull == null) {
				return null;
			}
			return new Point2D(this.xMapper.map(this.getX(index)), this.yMapper.map(mayBeNull));
		}
		return null;
	}

	/**
	 * Advances only when the current polygon has points, so repeated breaks reuse one empty
	 * polygon instead of leaving empty entries.
	 */
	protected int formNewPolygon(Polygon2D[] poly, double[] firstX, double[] lastX, Polygon2D[] polyBottom,
			int polycount) {
		if (!poly[polycount].isEmpty()) {
			poly[++polycount] = new Polygon2D();
			if (isStacked()) {
				polyBottom[polycount] = new Polygon2D();
			}
			firstX[polycount] = 0;
			lastX[polycount] = 0;
		}
		return polycount;
	}

	/**
	 * With LogAxisMapper or MathAxisMapper, returns mapped vy minus a mapped base: 0, or the
	 * stacked bottom value. Example with y/10 mapping: value 5 over bottom 3 gives 0.5-0.3=0.2, so
	 * the bottom line sits at valueY-0.2. Other mappers return mapped vy itself.
	 */
	protected double getDataValueMappingHeight(Object vy, int index) {
		int guardFlag = MarkerDecorableSeries.guardFlag;
		double bottomValueY = 0d;
		if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper) {
			double baseValueY = this.yMapper.map(0d);
			if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
				if (!isStacked()) {
					return this.yMapper.map(vy) - baseValueY;
				}
				// if null, keep the zero base
				Object mayBeNull = pseudoModel.getBottomPseudoModel().getValueAt(DataColumnType.VALUE, index);
				if (mayBeNull != null) {
					baseValueY = this.yMapper.map(mayBeNull);
				}
				if (guardFlag == 0) {
					return this.yMapper.map(vy) - baseValueY;
				}
			}
			if (isStacked()) {
				baseValueY = this.yMapper.map(((StackedDataModel) model).getBottomValueAt(DataColumnType.VALUE, index));
			}
			bottomValueY = this.yMapper.map(vy) - baseValueY;
		} else { // just get the y value normally
			bottomValueY = bottomValueY + yMapper.map(vy);
		}
		return bottomValueY;
	}

	/**
	 * Stacking needs both a StackedDataModel and a non-null bottom model.
	 */
	protected boolean isStacked() {
		return (model instanceof StackedDataModel) && (((StackedDataModel) model).getBottomModel() != null);
	}

	/**
	 * Checks if null values are to be rendered with some style
	 */
	protected boolean showNullPoints() {
		// Null points get a second pass only when showNullValues is set and the style defines a
		// "null" foreground or background.
		return (style.getForeground("null") != null || style.getBackground("null") != null)
				&& showNullValues;
	}
}
