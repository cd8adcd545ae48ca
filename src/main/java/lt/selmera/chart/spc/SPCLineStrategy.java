package lt.selmera.chart.spc;

import java.util.Date;
import java.util.List;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.chart2D.series.AbstractLineSeries;
import lt.selmera.chart.chart2D.series.AbstractLineStrategy;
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
 * The ChartProjector type is passed through to AbstractLineStrategy and is the projector type that
 * draw receives.
 */
public class SPCLineStrategy<ChartProjector extends Projector> extends AbstractLineStrategy<ChartProjector> {

	/**
	 * HORIZONTAL unless determineLineDirection finds the mapped keys changing direction. It
	 * selects which coordinate cacheLines merges on and which column getValue reads.
	 */
	protected Orientation lineOrientation = Orientation.HORIZONTAL;

	/**
	 * When true, buildPolygons stops scanning as soon as a segment that had points leaves the 0..1
	 * key window.
	 */
	protected boolean isSortedSeries = false;

	/**
	 * Normalized key where each segment starts and ends, indexed like polygon. buildPolygons
	 * writes them and drawLine reads them to place the base edge.
	 */
	protected double[] firstX;
	protected double[] lastX;

	/**
	 * One outline per segment in projected coordinates. bottomPolygon holds the matching lower
	 * edges for stacked models and is an empty array otherwise.
	 */
	protected Polygon2D[] polygon;
	protected Polygon2D[] bottomPolygon;

	/**
	 * Rebuilt on every draw, so its null substitutions always match the current model and mappers.
	 */
	protected PseudoArrayDataModel pseudoModel;

	public SPCLineStrategy() {
		super();

		isConnected = true;
	}

	@Override
	public void dispose() {
		// References are released only while dirty is set. Clearing the flag makes repeated calls
		// do nothing until dirty is set again.
		if (dirty) {

			this.metaModel = null;
			this.model = null;
			this.style = null;
			this.xMapper = null;
			this.yMapper = null;
			this.firstX = null;
			this.lastX = null;
			this.polygon = null;
			this.bottomPolygon = null;

			dirty = false;
		}
	}

	@Override
	public void draw(AbstractGraphics g, ChartProjector projector, PlaneMapper mapper, HotSpotMap hotSpotMap, boolean modify, Style style, Object referenceObject, AbstractLineSeries<ChartProjector> series) {
		super.draw(g, projector, mapper, hotSpotMap, modify, style, referenceObject, series);

		// Built after super.draw, so it wraps the model and mappers of this draw. buildPolygons,
		// getPointPosition and getDataValueMappingHeight all read it.
		pseudoModel = new PseudoArrayDataModel(model, xMapper, yMapper);

		drawLine(g, series);
	}

	/**
	 * Binary search over mapped keys that assumes they ascend with the index, narrowing the
	 * bracket [t2, t1] to two neighbouring points, then interpolating y linearly between them. It
	 * returns null when x lies outside the bracket. Two neighbours with the same mapped key throw
	 * IllegalArgumentException, and so does a single-point model queried at exactly its key.
	 */
	@Override
	public Point2D getLinePointByX(double x) {
		int i = 0;

		int t1 = getModel().getPointCount() - 1;
		int t2 = 0;
		// Loop keeps the mapped key at t2 <= x < the mapped key at t1 whenever x is inside the
		// data range, stopping once the two indexes are adjacent.
		while (t1 - t2 > 1) {
			int d = (t1 + t2) / 2;
			double v = xMapper.map(getX(d));
			if (v > x) {
				t1 = d;
			} else {
				t2 = d;
			}
		}
		i = t2;

		double x1 = xMapper.map(getX(i));
		double x2 = xMapper.map(getX(t1));

		if (x1 <= x && x2 >= x) {
			double y1 = yMapper.map(getY(i));
			double y2 = yMapper.map(getY(t1));

			double dx = x2 - x1;
			if (dx == 0)
				throw new IllegalArgumentException("Invalid line data");
			// Example: keys 0.2 and 0.6 with y 0.1 and 0.5, and x = 0.3, give dx = 0.4, so y =
			// 0.75 * 0.1 + 0.25 * 0.5 = 0.2.
			return new Point2D(x, (x2 - x) / dx * y1 + (x - x1) / dx * y2);
		}
		return null;
	}

	/**
	 * Looks at only the first ten points and skips pairs with a null key. Equal neighbours change
	 * nothing. Example: mapped keys 0.1, 0.3, 0.2 set ascending at i = 1, then the drop at i = 2
	 * makes the line VERTICAL.
	 */
	protected void determineLineDirection() {
		int count = model.getPointCount();
		lineOrientation = Orientation.HORIZONTAL;
		Boolean ascending = null;
		I: for (int i = 1; i < count && i < 10; i++) {
			if (getX(i) == null || getX(i - 1) == null) {
				continue;
			}
			if (xMapper.map(getX(i)) < xMapper.map(getX(i - 1))) {
				if (ascending == null) {
					ascending = false;
				}
				if (ascending) {
					lineOrientation = Orientation.VERTICAL;
					break I;
				}
			}
			if (xMapper.map(getX(i)) > xMapper.map(getX(i - 1))) {
				if (ascending == null) {
					ascending = true;
				}
				if (!ascending) {
					lineOrientation = Orientation.VERTICAL;
					break I;
				}
			}
		}
	}

	/**
	 * Compares the mapped keys of the first and last non-null points. If every key is null, both
	 * stay 0 and the result is false. Example: first 0.9 and last 0.1 give true, so buildPolygons
	 * walks the points from the end.
	 */
	protected boolean isDataInverted() {
		boolean isInverted = false;
		int count = model.getPointCount();
		if (count == 0) {
			return false;
		}
		Object o;
		int i;
		// first non-null key from the start
		double j = 0;
		for (i = 0; i < count; i++) {
			o = getX(i);
			if (o != null) {
				j = xMapper.map(getX(i));
				break;
			}
		}
		// first non-null key from the end
		double k = 0;
		for (i = count - 1; i > -1; i--) {
			o = getX(i);
			if (o != null) {
				k = xMapper.map(getX(i));
				break;
			}
		}
		if (k < j) {
			isInverted = true;
		}
		return isInverted;
	}

	/**
	 * Old DEFAULT, NULL and FOCUS regions are cleared before the empty-model return, so an empty
	 * series leaves no stale hit regions behind.
	 */
	protected synchronized void drawLine(AbstractGraphics g, AbstractLineSeries<ChartProjector> series) {
		ChartObjectsMap chartMap = series.getChart().container().getChartObjectsMap();
		chartMap.clearChartObject(series, SeriesPaintTags.DEFAULT);
		chartMap.clearChartObject(series, SeriesPaintTags.NULL);
		chartMap.clearChartObject(series, SeriesPaintTags.FOCUS);

		if (model.getPointCount() == 0) {
			return;
		}

		// Pass 0 draws real points. Pass 1 exists only when showNullPoints is true and draws the
		// substituted runs under the NULL tag.
		int N = showNullPoints() ? 2 : 1;

		for (int i = 0; i < N; i++) {
			boolean isNull = i > 0;
			// Each pass gets fresh arrays because buildPolygons overwrites them from index 0.
			initDrawing();

			// count of needed polygons
			int k = buildPolygons(polygon, firstX, lastX, bottomPolygon, isNull);
			// k is the last segment index plus one. A segment can still be empty when the scan
			// ends right after a break, so empty ones are skipped.
			for (int j = 0; j < k; j++) {
				if (polygon[j].isEmpty()) {
					continue;
				}
				Polygon2D outline = polygon[j];
				if (cachingEnabled) {
					// Collapses runs of points that share one coordinate before painting, using
					// the direction found in initDrawing.
					outline = cacheLines(polygon[j].getXpoints(), polygon[j].getYpoints(), polygon[j].size());
				}
				// A copy is made so the base or bottom points added below close only the fill
				// path. The outline is stroked without them.
				Polygon2D path = new Polygon2D(outline.getXpoints(), outline.getYpoints(), outline.size());

				// set outline and bottom polygons
				{
					if (!isStacked()) {
						// prepare base polygon:
						double baseHeight = yMapper.map(baseValue);
						baseHeight = Math.max(Math.min(baseHeight, 1.0), 0.0);
						minMaxValues.get(DataColumnType.VALUE).setMinMax(baseHeight);
						planePoint = projectPoint(projector, tempPoint, planePoint, lastX[j], baseHeight);
						path.addPoint(planePoint);
						planePoint = projectPoint(projector, tempPoint, planePoint, firstX[j], baseHeight);
						path.addPoint(planePoint);
					} else {
						// Bottom points are added in reverse, so the path runs forward along the
						// top and back along the bottom into one closed ring.
						for (int c = bottomPolygon[j].size() - 1; c >= 0; c--) {
							path.addPoint(bottomPolygon[j].getPoint(c));
						}
					}
					path.close();
				}
				// paint outline
				{
					if (isNull) {
						ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, path, style, -1);
						ShapePainter.paintOutline(g, SeriesPaintTags.NULL, outline, style, -1);
						chartMap.mapChartObject(series, SeriesPaintTags.NULL, path);
					} else {
						// When paintFill returns false, the hit region is a selection shape
						// computed around the outline. Otherwise the filled path itself is
						// registered.
						boolean dontCalculateSelection = ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, path, style, -1);
						ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, outline, style, -1);
						if (!dontCalculateSelection) {
							Polygon2D outlineSelection = ShapePainter.calculateSelection(outline);
							chartMap.mapChartObject(series, SeriesPaintTags.DEFAULT, outlineSelection);
							if (DataFormatException.debugMode) {
								chartMap.mapChartObject(series, SeriesPaintTags.DEFAULT, path);
							}
						} else {
							chartMap.mapChartObject(series, SeriesPaintTags.DEFAULT, path);
						}
					}

					// A style flag "selection" equal to 1 also registers the whole path as the
					// focus region.
					if (style.getFlag("selection") == 1) {
						chartMap.mapChartObject(series, SeriesPaintTags.FOCUS, path);
					}
				}
			}
		}
	}

	/**
	 * In HORIZONTAL mode, a run of points with equal x keeps its first point, then, when x
	 * changes, adds the run's max and min y. Each is skipped if it equals the run's first y or the
	 * next point's y. The Integer extremes act as reset sentinels. Example:
	 * (1,5),(1,9),(1,2),(2,4) give (1,5),(1,9),(1,2),(2,4). The VERTICAL branch mirrors this with
	 * x and y swapped.
	 */
	protected Polygon2D cacheLines(List<Double> xPoints, List<Double> yPoints, int size) {
		Polygon2D p = new Polygon2D();
		double x = 0, y = 0, xmax = Integer.MIN_VALUE, xmin = Integer.MAX_VALUE, ymax = Integer.MIN_VALUE, ymin = Integer.MAX_VALUE;
		int c = 0;
		if (lineOrientation == Orientation.HORIZONTAL) {
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					x = xPoints.get(i);
					y = yPoints.get(i);
					p.addPoint(x, y);
				} else if (DoubleComparator.equals(x, xPoints.get(i))) {
					ymax = Math.max(ymax, yPoints.get(i));
					ymin = Math.min(ymin, yPoints.get(i));
					c++;
				} else {
					if (c > 0) {
						if (!DoubleComparator.equals(y, ymax)) {
							p.addPoint(x, ymax);
						}
						if (!DoubleComparator.equals(yPoints.get(i), ymin)) {
							p.addPoint(x, ymin);
						}
						ymax = Integer.MIN_VALUE;
						ymin = Integer.MAX_VALUE;
						c = 0;
					}
					x = xPoints.get(i);
					y = yPoints.get(i);
					p.addPoint(x, y);
				}
			}
		} else {
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					x = xPoints.get(i);
					y = yPoints.get(i);
					p.addPoint(x, y);
				} else if (DoubleComparator.equals(y, yPoints.get(i))) {
					xmax = Math.max(xmax, xPoints.get(i));
					xmin = Math.min(xmin, xPoints.get(i));
					c++;
				} else {
					if (c > 0) {
						if (!DoubleComparator.equals(x, xmax)) {
							p.addPoint(xmax, y);
						}
						if (!DoubleComparator.equals(xPoints.get(i), xmin)) {
							p.addPoint(xmin, y);
						}
						xmax = Integer.MIN_VALUE;
						xmin = Integer.MAX_VALUE;
						c = 0;
					}
					x = xPoints.get(i);
					y = yPoints.get(i);
					p.addPoint(x, y);
				}
			}
		}
		return p;
	}

	/**
	 * The arrays are sized to the point count, and formNewPolygon advances at most once per point
	 * that added to a segment. Non-stacked models get an empty bottom array because buildPolygons
	 * touches it only when stacked. lineOrientation is recomputed only when caching is on;
	 * otherwise it keeps its previous value.
	 */
	protected void initDrawing() {
		int count = model.getPointCount();
		if (count == 0) {
			return;
		}

		polygon = new Polygon2D[count];
		firstX = new double[count];
		lastX = new double[count];

		if (isStacked()) {

			bottomPolygon = new Polygon2D[count];
			if (DataFormatException.debugMode) {
				bottomPolygon = new Polygon2D[0];
			}

		} else {
			bottomPolygon = new Polygon2D[0];
		}
		if (cachingEnabled) {
			determineLineDirection();
		}
	}

	/**
	 * buildPolygons scans the half-open range from getStartIndex to getEndIndex, which is the
	 * whole model here.
	 */
	protected int getStartIndex() {
		return 0;
	}

	protected int getEndIndex() {
		return model.getPointCount();
	}

	// index of element that is greater or equal to value
	@Deprecated
	protected int binarySearch(Object value) {
		boolean k = DataFormatException.debugMode;
		if (model.getPointCount() > 0) {
			if (value instanceof Number) {
				int min = 0;
				/* accessable elements */
				int max = model.getPointCount() - 1;
				/* gap between accessable elements */
				int gap = 0;
				/* index of a pivot in accessable elements */
				int index = 0;
				/* result */
				int result = 0;
				// With debugMode off, this halves the range over the column chosen by getValue. A
				// match returns its index. Otherwise result holds min after the last step, the
				// insertion index. Example: values 1, 3, 5 searched for 4 give index 1 (4 > 3, min
				// = 2), then index 2 (4 < 5, max = 1), and return 2. A null pivot returns the
				// point count.
				while (min <= max) {
					gap = (max - min) / 2;
					index = min + (int) Math.floor(gap);
					if (k)
						return index;
					Number pivotValue = (Number) getValue(index);
					if (pivotValue == null) {
						return model.getPointCount();
					}
					if (DoubleComparator.equals(((Number) value).doubleValue(), pivotValue.doubleValue())) {
						return index;
					}
					if (((Number) value).doubleValue() < pivotValue.doubleValue()) {
						max = index - 1;
						if (k)
							min = index + 1;
					} else {
						min = index + 1;
					}
					result = min;
					if (k)
						break;
				}
				return result;
			} else if (value instanceof Date) {
				int min = 0;
				/* accessable elements */
				int max = model.getPointCount() - 1;
				/* gap between accessable elements */
				int gap = 0;
				/* index of a pivot in accessable elements */
				int index = 0;
				/* result */
				int result = 0;
				while (min <= max) {
					gap = (max - min) / 2;
					index = min + (int) Math.floor(gap);
					if (k)
						return index;
					Date pivotValue = (Date) getValue(index);
					if (pivotValue == null) {
						return model.getPointCount();
					}
					// Dates are compared by their millisecond times. Apart from that, the steps
					// are the same as the Number branch.
					if (((Date) value).getTime() == pivotValue.getTime()) {
						return index;
					}
					if (((Date) value).getTime() < pivotValue.getTime()) {
						max = index - 1;
						if (k)
							min = index + 1;
					} else {
						min = index + 1;
					}
					result = min;
					if (k)
						break;
				}
				return result;
			}
		}
		return 0;
	}

	/**
	 * VERTICAL lines search on the value column, all others on the key column.
	 */
	protected Object getValue(int i) {
		if (lineOrientation == Orientation.VERTICAL) {
			return getY(i);
		}
		return getX(i);
	}

	/**
	 * Walks the points in key order, reversed when the data is inverted. Each point is mapped to
	 * normalized coordinates and clipped to the 0..1 key window, with interpolated edge points
	 * where the line crosses it. A new segment starts at every gap or window exit. Returns the
	 * number of segments used.
	 */
	private int buildPolygons(Polygon2D[] p, double[] firsts, double[] lasts, Polygon2D[] bottom, boolean isNull) {
		int count = model.getPointCount();
		double ylast = 0;
		double bottomYlast = 0;
		boolean inverted = isDataInverted();
		int counter = 0;
		int j = 0;
		p[j] = new Polygon2D();
		if (isStacked()) {
			bottom[j] = new Polygon2D();
		}
		firsts[j] = 0;
		lasts[j] = 0;
		boolean first = true;

		int start = getStartIndex();
		int stop = getEndIndex();

		I: for (int i = start; i < stop; i++) {
			// c is the model index read for this step. When the data is inverted, i = 0 reads the
			// last point.
			int c = inverted ? count - i - 1 : i;
			Object x = getX(c);
			Object y = getY(c);

			// if we use pseudo model and this pseudo model contains values that replace null values on particular positions then those parts will be replaced in below block of code

			if (isNull && (pseudoModel.containsNulls(DataColumnType.KEY, c) || pseudoModel.containsNulls(DataColumnType.VALUE, c))) {
				// A null with no substitute cannot be drawn even in the null pass.
				if (pseudoModel.isValueNull(c)) {
					continue I;
				}

				if (pseudoModel.containsNulls(DataColumnType.KEY, c)) {
					x = pseudoModel.getValueAt(DataColumnType.KEY, c);
				}
				if (pseudoModel.containsNulls(DataColumnType.VALUE, c)) {
					y = pseudoModel.getValueAt(DataColumnType.VALUE, c);
				}

				if (x == null || y == null) {
					continue I;
				}

				// After a substituted point, the next real point is treated as the closing anchor
				// of the run.
				first = false;
			} else if (isNull && x != null && y != null) {
				// A real point joins the null pass only when its neighbour on the far side (ciprev
				// while first is set) or near side (cinext otherwise) holds a substitute. This
				// anchors each substituted run to the real points around it. Any other real point
				// closes the current segment and is skipped.
				int cinext = inverted ? c + 1 : c - 1;
				int ciprev = inverted ? c - 1 : c + 1;

				if ((first && ciprev >= start && ciprev < stop && (pseudoModel.containsNulls(DataColumnType.KEY, ciprev) || pseudoModel.containsNulls(DataColumnType.VALUE, ciprev)))
						|| (!first && cinext >= start && cinext < stop && (pseudoModel.containsNulls(DataColumnType.KEY, cinext) || pseudoModel
								.containsNulls(DataColumnType.VALUE, cinext)))) {
					if (first) {
						counter = 0;
						j = formNewPolygon(p, firsts, lasts, bottom, j);
					}
					if (first || !(ciprev >= start && ciprev < stop && (pseudoModel.containsNulls(DataColumnType.KEY, ciprev) || pseudoModel
							.containsNulls(DataColumnType.VALUE, ciprev)))) {
						first = !first;
					}
				} else {
					counter = 0;
					j = formNewPolygon(p, firsts, lasts, bottom, j);
					continue I;
				}
			} else if (!isNull && (pseudoModel.containsNulls(DataColumnType.KEY, c) || pseudoModel.containsNulls(DataColumnType.VALUE, c))) {
				// In the regular pass, null points are never drawn. With showNullValues set, the
				// line is also broken at the gap instead of bridging it.
				if (showNullValues) {
					counter = 0;
					j = formNewPolygon(p, firsts, lasts, bottom, j);
				}
				continue I;
			}

			// valuesY is mapped from y, which already holds the substituted value when present.
			// deltaY is the height of the band that reaches down to the bottom edge.
			double valuesX = xMapper.map(x);
			double valuesY = yMapper.map(y);
			double deltaY = getDataValueMappingHeight(y, c);

			minMaxValues.get(DataColumnType.KEY).setMinMax(valuesX);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(valuesY);

			EVAL: {
				// X is in the window, and polygon has no points in window
				if (valuesX >= 0 && valuesX <= 1 && p[j].isEmpty()) {
					firsts[j] = valuesX;
					// if this IF condition was met for more than one model point this means that we have to make intermediate points to supplement the outline
					if (counter != 0) {
						// Entering the window after earlier points: an edge point is interpolated
						// on the side where the previous point lay. Example: previous at key -0.5
						// with y 0.2 and current at 0.5 with y 0.6 give newX 0 and newY = 0.4 /
						// 1.0 * 0.5 + 0.2 = 0.4.
						double newX = lasts[j] <= 0 ? 0 : 1;
						// getting new Y coordinate:
						double newY = (valuesY - ylast) / (valuesX - lasts[j]) * (newX - lasts[j]) + ylast;
						firsts[j] = newX;
						// if there are no points in polygon and this is the first polygon then this means that there is no outline at all so we need at least one point so we can start from zero point
						if (p[j].size() == 0 && j == 0) {
							projectPoint(projector, tempPoint, planePoint, 0, newY);
							p[j].addPoint(planePoint.x, planePoint.y);
						}
						projectPoint(projector, tempPoint, planePoint, newX, newY);
						p[j].addPoint(planePoint.x, planePoint.y);

						if (isStacked()) {
							double bottomY = (valuesY - deltaY - bottomYlast) / (valuesX - lasts[j]) * (newX - lasts[j]) + bottomYlast;
							// same thing we do for stacked model:
							planePoint = projectPoint(projector, tempPoint, planePoint, newX, bottomY);
							bottom[j].addPoint(planePoint);
						}
					}
					// The current point itself is added by the in-window block below.
					break EVAL;
				}
				// X is out of window, but polygon intersects it
				if (valuesX < 0 || valuesX > 1) {
					if (!p[j].isEmpty()) {
						// Leaving the window: an edge point is interpolated at 0 or 1, the
						// segment's last key is set to that edge, and a new segment is opened.
						double newX = valuesX < 0 ? 0 : 1;
						// getting new Y coordinate:
						double newY = (valuesY - ylast) / (valuesX - lasts[j]) * (newX - lasts[j]) + ylast;
						// if there are no points in polygon and this is the first polygon then this means that there is no outline at all so we need at least one point so we can start from zero point
						if (p[j].size() == 0 && j == 0) {
							projectPoint(projector, tempPoint, planePoint, 0, newY);
							p[j].addPoint(planePoint.x, planePoint.y);
						}
						projectPoint(projector, tempPoint, planePoint, newX, newY);
						p[j].addPoint(planePoint.x, planePoint.y);
						if (isStacked()) {
							double bottomY = (valuesY - deltaY - bottomYlast) / (valuesX - lasts[j]) * (newX - lasts[j]) + bottomYlast;
							// same thing we do for stacked model:
							planePoint = projectPoint(projector, tempPoint, planePoint, newX, bottomY);
							bottom[j].addPoint(planePoint);
						}
						lasts[j] = newX;
						counter = 0;
						j = formNewPolygon(p, firsts, lasts, bottom, j);
						if (isSortedSeries) {
							break I;
						}
						break EVAL;
					}
				}
				// X is out of window, and polygon has no points in window
				if (valuesX < 0 || valuesX > 1) {
					// The whole step jumps over the window, so both edge crossings are added and
					// the segment is closed. Because && binds tighter than ||, the second
					// alternative checks neither emptiness nor counter.
					if (p[j].isEmpty() && (counter != 0 && lasts[j] < 0 && valuesX > 1 || lasts[j] > 1 && valuesX < 0)) { // if previous point was on the other side
						double newX = lasts[j] <= 0 ? 0 : 1;
						// getting new Y coordinate:
						double newY = (valuesY - ylast) / (valuesX - lasts[j]) * (newX - lasts[j]) + ylast;
						firsts[j] = newX;
						// if there are no points in polygon and this is the first polygon then this means that there is no outline at all so we need at least one point so we can start from zero point
						if (p[j].size() == 0 && j == 0) {
							projectPoint(projector, tempPoint, planePoint, 0, newY);
							p[j].addPoint(planePoint.x, planePoint.y);
						}
						projectPoint(projector, tempPoint, planePoint, newX, newY);
						p[j].addPoint(planePoint.x, planePoint.y);
						if (isStacked()) {
							double bottomY = (valuesY - deltaY - bottomYlast) / (valuesX - lasts[j]) * (newX - lasts[j]) + bottomYlast;
							projectPoint(projector, tempPoint, planePoint, newX, bottomY);
							// same thing we do for stacked model:
							bottom[j].addPoint(planePoint.x, planePoint.y);
						}
						newX = valuesX < 0 ? 0 : 1;
						newY = (valuesY - ylast) / (valuesX - lasts[j]) * (newX - lasts[j]) + ylast;
						projectPoint(projector, tempPoint, planePoint, newX, newY);
						p[j].addPoint(planePoint.x, planePoint.y);
						if (isStacked()) {
							double bottomY = (valuesY - deltaY - bottomYlast) / (valuesX - lasts[j]) * (newX - lasts[j]) + bottomYlast;
							projectPoint(projector, tempPoint, planePoint, newX, bottomY);
							// same thing we do for stacked model:
							bottom[j].addPoint(planePoint.x, planePoint.y);
						}
						lasts[j] = newX;
						counter = 0;
						j = formNewPolygon(p, firsts, lasts, bottom, j);
						if (isSortedSeries) {
							break I;
						}
					}
				}
			}
			// X is in the window
			if (valuesX >= 0 && valuesX <= 1) {
				// The very first segment gets a leading point at key 0 with the same y, so its
				// shape starts at the window's left edge.
				if (p[j].size() == 0 && j == 0) {
					projectPoint(projector, tempPoint, planePoint, 0, valuesY);
					p[j].addPoint(planePoint.x, planePoint.y);
				}
				projectPoint(projector, tempPoint, planePoint, valuesX, valuesY);
				p[j].addPoint(planePoint.x, planePoint.y);
				if (isStacked()) {
					planePoint = projectPoint(projector, tempPoint, planePoint, valuesX, valuesY - deltaY);
					// same thing we do for stacked model:
					bottom[j].addPoint(planePoint.x, planePoint.y);
				}
			}
			// The short-circuit on i == count - 1 keeps the read of the next model index from
			// going past the data.
			if (i == count - 1 || (getX(inverted ? c - 1 : c + 1) != null || getY(inverted ? c - 1 : c + 1) != null)) {
				lasts[j] = valuesX;
			}

			// The previous top and bottom heights feed the interpolation of the next edge
			// crossing. counter counts points seen since the last break.
			ylast = valuesY;
			bottomYlast = valuesY - deltaY;
			counter++;
		}
		int s = j;
		// Every non-empty segment, from last to first, is extended to key 1 at the y of its last
		// non-null point. The projected point is used only for its x.
		for (; s >= 0; s--) {
			int size = p[s].size();
			boolean zero = false;
			if (size > 0) {
				for (int b = p[s].size() - 1; b >= 0; b--) {
					Point2D point2d = p[s].getPoint(b);
					if (point2d != null) {
						projectPoint(projector, tempPoint, planePoint, 1, 0);
						p[s].addPoint(new Point2D(planePoint.x, point2d.y));
						break;
					}
				}
				if (zero) {
					break;
				}
			}
		}
		// j is the index of the last segment, so j + 1 is the count that drawLine loops over.
		j++;
		return j;
	}

	/**
	 * Returns normalized (key, value). A null value is replaced by its substitute. It returns null
	 * when the substitute is missing or when only the key was null.
	 */
	protected Point2D getPointPosition(int pointIndex) {
		if (pseudoModel.containsNulls(DataColumnType.KEY, pointIndex) || pseudoModel.containsNulls(DataColumnType.VALUE, pointIndex)) {
			if (pseudoModel.containsNulls(DataColumnType.VALUE, pointIndex)) {
				Object theValue = pseudoModel.getValueAt(DataColumnType.VALUE, pointIndex);
				if (theValue == null) {
					return null;
				}
				return new Point2D(xMapper.map(getX(pointIndex)), yMapper.map(theValue));
			} else {
				return null;
			}
		}
		return new Point2D(xMapper.map(getX(pointIndex)), yMapper.map(getY(pointIndex)));
	}

	/**
	 * Advances only past a non-empty segment, so repeated breaks never leave empty segments
	 * between filled ones. The returned index is the segment to fill next.
	 */
	protected int formNewPolygon(Polygon2D[] p, double[] firsts, double[] lasts, Polygon2D[] bottom, int j) {
		if (!p[j].isEmpty()) {
			j++;
			p[j] = new Polygon2D();
			if (isStacked()) {
				bottom[j] = new Polygon2D();
			}
			firsts[j] = 0;
			lasts[j] = 0;
		}
		return j;
	}

	/**
	 * For log and math mappers, the height is the mapped distance from zero, or from the bottom
	 * value when stacked, to y. Example: map(0) = 0.25 and map(y) = 0.75 give 0.5. A stacked
	 * bottom mapping to 0.5 gives 0.25. Other mappers return map(y) itself. buildPolygons uses
	 * valuesY minus this height as the bottom edge.
	 */
	protected double getDataValueMappingHeight(Object y, int pointIndex) {
		if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper) {
			double zeroYPos = yMapper.map(0.0);
			if (pseudoModel.containsNulls(DataColumnType.VALUE, pointIndex)) {
				if (!isStacked()) {
					return yMapper.map(y) - zeroYPos;
				} else {
					Object theValue = pseudoModel.getBottomPseudoModel().getValueAt(DataColumnType.VALUE, pointIndex);
					if (theValue != null) {
						zeroYPos = yMapper.map(theValue);
					}
					return yMapper.map(y) - zeroYPos;
				}
			}
			if (isStacked()) {
				zeroYPos = yMapper.map(((StackedDataModel) model).getBottomValueAt(DataColumnType.VALUE, pointIndex));
			}
			return yMapper.map(y) - zeroYPos;
		} else {
			return 0 + yMapper.map(y);
		}
	}

	/**
	 * A StackedDataModel without a bottom model is drawn like a plain series.
	 */
	protected boolean isStacked() {
		return model instanceof StackedDataModel && ((StackedDataModel) model).getBottomModel() != null;
	}

	/**
	 * A null pass needs both a null foreground or background in the style and showNullValues set.
	 */
	protected boolean showNullPoints() {
		return (style.getForeground("null") != null || style.getBackground("null") != null) && showNullValues;
	}
}
