/*
 * Draws a series as a 3D line. draw builds a pseudo model for null substitutes once, then drawLine
 * runs a regular pass and, when null styling is on, a second pass for substituted points. In each
 * pass, buildSeriesPolygons splits the points into top-line and base polygons per segment, walking
 * backwards when mapped X falls. drawLine can give each segment depth along Z, projects the
 * polygons, paints them, and registers the painted areas with the chart objects map and hot-spot
 * map. The segment arrays and pseudo model stay on the instance until dispose clears them.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.PseudoArrayDataModel3D;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;

/**
 * Line chart implementation
 * 
 */

public class Line3DStrategy extends AbstractLine3DStrategy {

	private static final long serialVersionUID = -8629984341125659769L;

	protected boolean isSortedSeries = false;

	/**
	 * Reset to 0 whenever a segment starts; no other code in this class writes it.
	 */
	protected double[] firstX;

	/**
	 * Takes the mapped X of a segment's end point, indexed like polygon.
	 */
	protected double[] lastX;

	/**
	 * Top line of each segment in mapped data coordinates, before projection; only the first count
	 * returned by buildSeriesPolygons is meaningful.
	 */
	protected Polygon3D[] polygon;

	/**
	 * Base of each segment, paired point for point with polygon: the same X and Z, with Y at the
	 * mapped base value or, for stacked data, at the top of the series below.
	 */
	protected Polygon3D[] bottomPolygon;

	/**
	 * Supplies substitute values for null cells; built on first draw and kept until dispose.
	 */
	protected PseudoArrayDataModel3D pseudoModel;

	/**
	 * Depth of the line along Z in mapped units; 0 draws a flat ribbon with no side faces.
	 */
	protected double lineWidth = 0;

	public Line3DStrategy() {
		// Inherited flag that joins consecutive points into one line.
		isConnected = true;
	}

	@Override
	public void dispose() {
		// Releases only once per dirty cycle; clearing pseudoModel makes the next draw build a
		// fresh one from the model and mappers current at that time.
		if (dirty) {
			metaModel = null;
			model = null;
			style = null;
			xMapper = null;
			yMapper = null;
			zMapper = null;
			firstX = null;
			lastX = null;
			polygon = null;
			bottomPolygon = null;
			pseudoModel = null;

			dirty = false;
		}
	}

	/**
	 * Detect whether the model is inverted on the X axis.
	 * 
	 * @return isXInverted
	 */
	protected boolean isDataInverted() {
		// Compares the mapped X of the first and last non-null keys; mapped 500 first and 100 last
		// gives true. If every key is null, both stay 0 and the result is false.
		int i = 0;
		double firstValue = 0;
		double lastValue = 0;
		Object x = null;

		int pointCount = model.getPointCount();

		if (pointCount == 0) {
			return false;
		}

		// Move forward through the values to find the first data point
		// that isn't null
		while (i < pointCount) {
			x = getX(i);
			if (x != null) {
				firstValue = xMapper.map(getX(i));
				break;
			}
			i++;
		}

		// Move backward through the values to find the last data point
		// that isn't null
		i = pointCount - 1;

		while (i > -1) {
			x = getX(i);
			if (x != null) {
				lastValue = xMapper.map(getX(i));
				break;
			}
			i--;
		}

		boolean isXInverted = false;
		if (lastValue < firstValue) {
			isXInverted = true;
		}

		return isXInverted;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void draw(AbstractGraphics g, Projector projector, PlaneMapper3D planeMapper, HotSpotMap hotSpotMap, boolean showNullValues, Style style,
			Object baseValue, Line3DSeries dataSeries) {
		super.draw(g, projector, planeMapper, hotSpotMap, showNullValues, style, baseValue, dataSeries);

		// Created only when absent, so later draws keep the model and mappers captured here until
		// dispose.
		if (pseudoModel == null) {
			pseudoModel = new PseudoArrayDataModel3D(model, xMapper, yMapper, zMapper);
		}
		drawLine(g, dataSeries, hotSpotMap);
	}

	protected void drawLine(AbstractGraphics g, Line3DSeries dataSeries, HotSpotMap hotSpotMap) {
		ChartObjectsMap map = dataSeries.getChart().container().getChartObjectsMap();
		// Old mappings for all three tags go first, so an empty series, which returns next, leaves
		// no stale hit areas.
		map.clearChartObject(dataSeries, SeriesPaintTags.DEFAULT);
		map.clearChartObject(dataSeries, SeriesPaintTags.NULL);
		map.clearChartObject(dataSeries, SeriesPaintTags.FOCUS);
		if (model.getPointCount() == 0) {
			return;
		}
		// First pass draws the regular polygon part
		// Second pass draws the null points.
		int pointCount = showNullPoints() ? 2 : 1;
		// pointCount counts passes, not data points: 1 runs only the regular pass, 2 adds the null
		// pass.
		for (int i = 0; i < pointCount; i++) {
			boolean isNullPoints = (i > 0);
			
			// Fresh arrays each pass, so the second pass does not reuse segments built by the
			// first.
			initDrawing();

			int number = buildSeriesPolygons(polygon, firstX, lastX, bottomPolygon, isNullPoints);

			for (int j = 0; j < number; j++) { // For each polygon in the series
				// An empty segment appears when the walk ends on a break, for example trailing
				// nulls, or when no point was added.
				if (polygon[j].isEmpty()) { // segment filled by nulls
					continue;
				}

				// Copy the target polygons
				Polygon3D linePolygon = polygon[j];
				Polygon3D topPolygon;
				Polygon3D bottomPolygon3D;
				// The line and base move back by half the width, so the slab spans z - w/2 to z +
				// w/2; with w = 0.4 a point at z = 1 gets faces at 0.8 and 1.2.
				if (lineWidth != 0) {
					// Shift the line and its base back by half of the line width
					topPolygon = new Polygon3D();

					for (int k = 0; k < polygon[j].size(); k++) {
						topPolygon.addPoint(polygon[j].getXpoints().get(k), polygon[j].getYpoints().get(k), polygon[j].getZpoints()
								.get(k)
								- lineWidth / 2);
					}
					linePolygon = topPolygon;

					bottomPolygon3D = new Polygon3D();
					for (int k = 0; k < bottomPolygon[j].size(); k++) {
						bottomPolygon3D.addPoint(bottomPolygon[j].getXpoints().get(k), bottomPolygon[j].getYpoints().get(k),
								bottomPolygon[j].getZpoints().get(k) - lineWidth / 2);
					}
					// Overwrites the array entry, so every step below reads the shifted base.
					bottomPolygon[j] = bottomPolygon3D;
				}
				topPolygon = new Polygon3D();
				bottomPolygon3D = new Polygon3D();

				Polygon3D side1 = new Polygon3D();
				Polygon3D side2 = new Polygon3D();
				Polygon3D centerPolygon = new Polygon3D();

				// Interleaves base point k and top point k into the front face; both polygons have
				// the same size because buildSeriesPolygons adds to them together.
				for (int k = 0; k < bottomPolygon[j].size(); k++) {
					centerPolygon.addPoint(bottomPolygon[j].get3DPoints().get(k));
					centerPolygon.addPoint(linePolygon.get3DPoints().get(k));
				}

				if (lineWidth != 0) {
					// add side1
					for (int k = linePolygon.size() - 1; k >= 0; k--) {
						side1.addPoint(linePolygon.getXpoints().get(k), linePolygon.getYpoints().get(k), linePolygon.getZpoints().get(k) + lineWidth);
						side1.addPoint(linePolygon.get3DPoints().get(k));
					}
					side1 = projectPolygon(side1);

					// The back face, back fill and base strip are built only when the style has a
					// background.
					if (style.getBackground() != null) {
						// add side2
						for (int k = 0; k < linePolygon.size(); k++) {
							side2.addPoint(linePolygon.getXpoints().get(k), linePolygon.getYpoints().get(k), linePolygon.getZpoints().get(k) + lineWidth);
						}
						side2 = projectPolygon(side2);

						// add shifted center
						for (int k = 0; k < centerPolygon.size(); k++) {
							topPolygon.addPoint(centerPolygon.getXpoints().get(k), centerPolygon.getYpoints().get(k), centerPolygon.getZpoints().get(k) + lineWidth);
						}
						topPolygon = projectPolygon(topPolygon);

						// add first edge
						if (linePolygon.size() > 1) {
							// bottomPolygon3D wraps the base as back/front pairs: the left edge,
							// the base points, then the right edge, so consecutive pairs form
							// quads; edges need at least two points.
							bottomPolygon3D.addPoint(linePolygon.getXpoints().get(0), linePolygon.getYpoints().get(0), linePolygon.getZpoints().get(0) + lineWidth);
							bottomPolygon3D.addPoint(linePolygon.get3DPoints().get(0));
						}

						// add base
						for (int k = 0; k < bottomPolygon[j].size(); k++) {
							bottomPolygon3D.addPoint(bottomPolygon[j].getXpoints().get(k), bottomPolygon[j].getYpoints().get(k), bottomPolygon[j].getZpoints().get(k)
									+ lineWidth);
							bottomPolygon3D.addPoint(bottomPolygon[j].get3DPoints().get(k));
						}

						// add last edge
						if (linePolygon.size() > 1) {
							bottomPolygon3D.addPoint(linePolygon.getXpoints().get(linePolygon.size() - 1), linePolygon.getYpoints().get(linePolygon.size() - 1),
									linePolygon.getZpoints().get(linePolygon.size() - 1) + lineWidth);
							bottomPolygon3D.addPoint(linePolygon.get3DPoints().get(linePolygon.size() - 1));
						}
						bottomPolygon3D = projectPolygon(bottomPolygon3D);
					}
				}
				// Projection comes last, so every Z offset above is applied in data space.
				centerPolygon = projectPolygon(centerPolygon);
				linePolygon = projectPolygon(linePolygon);

				// Union of what this segment painted; it becomes the segment's hit area.
				Area seriesAll = new Area();

				SeriesPaintTags seriesPaintTag = SeriesPaintTags.DEFAULT;
				// The two branches differ only in the paint tag: NULL on the second pass, DEFAULT
				// on the first.
				if (isNullPoints) {
					seriesPaintTag = SeriesPaintTags.NULL;

					// Draw borders
					ShapePainter.paintOutline(g, SeriesPaintTags.NULL, linePolygon, style, -1);

					// Draw filling
					boolean filled = ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, centerPolygon, style, -1);
					if (filled) {
						// The fill area is added only when paintFill reports that it painted;
						// transformTo2D is given the chart's X and Y.
						seriesAll.add(new Area(centerPolygon.transformTo2D(dataSeries.getChart().getX(), dataSeries.getChart().getY())));
					}

					// Draw sides
					if (lineWidth != 0) {
						ShapePainter.paintOutline(g, SeriesPaintTags.NULL, side2, style, -1);

						if (style.getBackground() != null) {
							ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, side1, style, -1);
							appendSeriesRectangles(dataSeries, side1, seriesAll);
							ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, topPolygon, style, -1);
							seriesAll.add(new Area(topPolygon.transformTo2D(dataSeries.getChart().getX(), dataSeries.getChart().getY())));
							ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, bottomPolygon3D, style, -1);
							appendSeriesRectangles(dataSeries, bottomPolygon3D, seriesAll);
						} else {
							// Without a background, side1 is filled in the foreground colour
							// through this substitute style.
							Style style2 = new Style(this.getClass().getName());
							style2.setBackground(style.getForeground());

							ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, side1, style2, -1);
							appendSeriesRectangles(dataSeries, side1, seriesAll);
						}
					} else if (!filled) {
						// With no width and no fill, the hit area comes from calculateSelection
						// around the outline, so a bare line can still be picked.
						seriesAll.add(new Area(ShapePainter.calculateSelection(linePolygon.transformTo2D(dataSeries.getChart().getX(), dataSeries.getChart().getY()))));
					}
				} else {
					// Draw borders
					ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, linePolygon, style, -1);

					// Draw filling
					boolean filled = ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, centerPolygon, style, -1);
					if (filled) {
						seriesAll.add(new Area(centerPolygon.transformTo2D(dataSeries.getChart().getX(), dataSeries.getChart().getY())));
					}

					// Draw sides
					if (lineWidth != 0) {
						ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, side2, style, -1);

						if (style.getBackground() != null) {
							ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, side1, style, -1);
							appendSeriesRectangles(dataSeries, side1, seriesAll);
							ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, topPolygon, style, -1);
							seriesAll.add(new Area(topPolygon.transformTo2D(dataSeries.getChart().getX(), dataSeries.getChart().getY())));
							ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, bottomPolygon3D, style, -1);
							appendSeriesRectangles(dataSeries, bottomPolygon3D, seriesAll);
						} else {
							Style style2 = new Style(this.getClass().getName());
							style2.setBackground(style.getForeground());

							ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, side1, style2, -1);
							appendSeriesRectangles(dataSeries, side1, seriesAll);
						}
					} else if (!filled) {
						seriesAll.add(new Area(ShapePainter.calculateSelection(linePolygon.transformTo2D(dataSeries.getChart().getX(), dataSeries.getChart().getY()))));
					}
				}

				// Segments that painted nothing register no area.
				if (!seriesAll.isEmpty()) {
					map.mapChartObject(dataSeries, seriesPaintTag, seriesAll);
					hotSpotMap.mapEntity(dataSeries, seriesAll);
				}
			}
		}
	}

	protected void initDrawing() {

		// On an empty model the previous arrays stay; drawLine returns before this case is
		// reached.
		int pointCount = model.getPointCount();

		if (pointCount == 0) {
			return; // No points to draw
		}

		// Sized by point count: a segment advances only after the current one holds a point, so
		// the segment index stays below pointCount.
		polygon = new Polygon3D[pointCount];
		firstX = new double[pointCount];
		lastX = new double[pointCount];
		bottomPolygon = new Polygon3D[pointCount];
	}

	protected int buildSeriesPolygons(Polygon3D[] polygon, double[] firstX, double[] lastX, Polygon3D[] bottomPolygon, boolean isNullPoints) {
		int pointCount = model.getPointCount();
		// Walks so that segments run in increasing mapped X.
		boolean isXAxisInverted = isDataInverted();

		// Setup polygon
		firstX[0] = 0;
		lastX[0] = 0;
		// Read only in the null pass: true while no null segment is open.
		boolean newPolygon = true;
		int k = 0;
		int startIndex = 0;
		int endIndex = model.getPointCount();
		polygon[k] = new Polygon3D();
		bottomPolygon[k] = new Polygon3D();

		for (int i = startIndex; i < endIndex; i++) {
			// Move backward through the data when the X axis is inverted
			int index = isXAxisInverted ? pointCount - i - 1 : i;
			
			Object x = getX(index);
			Object y = getY(index);
			Object z = getZ(index);

			// Null points are taken from the pseudo model; on the regular
			// pass they break the line into separate segments.
			if (isNullPoints
					&& (pseudoModel.containsNulls(DataColumnType.KEY, index)
							|| pseudoModel.containsNulls(DataColumnType.VALUE, index) || pseudoModel
									.containsNulls(DataColumnType.EXTENT, index))) {

				// A substituted point in the null pass is skipped when pseudoModel.isValueNull or
				// when a coordinate is still null after substitution; otherwise it takes
				// substitutes for its null columns and keeps the null segment open.
				if (pseudoModel.isValueNull(index)) {
					continue;
				}
				
				if (pseudoModel.containsNulls(DataColumnType.KEY, index)) {
					x = pseudoModel.getValueAt(DataColumnType.KEY, index);
				}
				if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
					y = pseudoModel.getValueAt(DataColumnType.VALUE, index);
				}
				if (pseudoModel.containsNulls(DataColumnType.EXTENT, index)) {
					z = pseudoModel.getValueAt(DataColumnType.EXTENT, index);
				}

				if (x == null || y == null || z == null) {
					continue;
				}
				newPolygon = false;
			} else if (isNullPoints && x != null && y != null && z != null) {
				// A real point in the null pass is kept only as an endpoint of a null run: it
				// opens a segment when the next point is substituted and closes one when the
				// previous was. For real, null, null, real, the first point opens, the nulls
				// extend and the last closes.
				int indexPrev = (!isXAxisInverted) ? index - 1 : index + 1;
				int indexNext = (!isXAxisInverted) ? index + 1 : index - 1;

				if (newPolygon && indexNext >= startIndex && indexNext < endIndex
							&& (pseudoModel.containsNulls(DataColumnType.KEY, indexNext)
										|| pseudoModel.containsNulls(DataColumnType.VALUE, indexNext) || pseudoModel
										.containsNulls(DataColumnType.EXTENT, indexNext))
					||
						(!newPolygon && indexPrev >= startIndex && indexPrev < endIndex && (pseudoModel.containsNulls(DataColumnType.KEY, indexPrev)
										|| pseudoModel.containsNulls(DataColumnType.VALUE, indexPrev) || pseudoModel.containsNulls(DataColumnType.EXTENT, indexPrev)))) {
				
					if (newPolygon) {
						k = formNewPolygon(polygon, firstX, lastX, bottomPolygon, k);
					}
					
					// An open segment stays open while the next point is null
					if (newPolygon || !(indexNext >= startIndex && indexNext < endIndex
							&& (pseudoModel.containsNulls(DataColumnType.KEY, indexNext)
									|| pseudoModel.containsNulls(DataColumnType.VALUE, indexNext) || pseudoModel
									.containsNulls(DataColumnType.EXTENT, indexNext)))) {
						// No toggle when both neighbours are substituted, for example a single
						// real point between two nulls, so the run continues through it.
						newPolygon = !newPolygon;
					}
				} else {
					// Any other real point ends the current segment and is not drawn in this pass.
					k = formNewPolygon(polygon, firstX, lastX, bottomPolygon, k);
					continue;
				}
			} else if (!isNullPoints
					&& (pseudoModel.containsNulls(DataColumnType.KEY, index)
							|| pseudoModel.containsNulls(DataColumnType.VALUE, index) || pseudoModel.containsNulls(DataColumnType.EXTENT, index))) {
				// The regular pass never draws a substituted point; with null values shown it
				// breaks the line, otherwise the line joins its neighbours across it.
				if (!showNullValues) {
					continue;
				}
				k = formNewPolygon(polygon, firstX, lastX, bottomPolygon, k);
				continue;
			}

			// X comes from x, which may be a substitute; Y and Z come from getPointPosition, which
			// applies the same substitution per column.
			double dx = xMapper.map(x);

			Point3D point3D = getPointPosition(index);
			double dy = point3D.y;
			double dz = point3D.z;
			
			double displacement = getDataValueMappingHeight(y, index);

			polygon[k].addPoint(dx, dy, dz);
			// Stacked base points sit at the top of the series below, dy minus this series' own
			// height; unstacked ones sit at the mapped base value.
			if (isStacked()) {
				bottomPolygon[k].addPoint(dx, dy - displacement, dz);
			} else {
				bottomPolygon[k].addPoint(dx, yMapper.map(baseValue), dz);
			}

			// Cache the last point.
			if (i == pointCount -1 || getX(i + 1) != null || getY(i + 1) != null || getZ(i+1) != null) {
				lastX[k] = dx;
			}

		}
		// Segment count, including a possibly empty last segment that drawLine skips.
		return k + 1;
	}

	protected Point3D getPointPosition(int index) {
		Point3D coord = new Point3D();
		// drawing pseudo null type from pseudoModel
		Object o = null;
		
		// Each column uses its substitute when it has nulls, returning null if that substitute is
		// missing, and its mapped real value otherwise.
		if (pseudoModel.containsNulls(DataColumnType.KEY, index)) {
			o = pseudoModel.getValueAt(DataColumnType.KEY, index);
			if (o == null) {
				return null;
			} else {
				coord.x = xMapper.map(o);
			}
		} else {
			coord.x = xMapper.map(getX(index));
		}
		
		if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
			o = pseudoModel.getValueAt(DataColumnType.VALUE, index);
			if (o== null) {
				return null;
			} else {
				coord.y = yMapper.map(o);
			}
		} else {
			coord.y = yMapper.map(getY(index));
		}
		
		if (pseudoModel.containsNulls(DataColumnType.EXTENT, index)) {
			o = pseudoModel.getValueAt(DataColumnType.EXTENT, index);
			if ( o == null) {
				return null;
			} else {
				coord.z = zMapper.map(o);
			}
		} else {
			coord.z = zMapper.map(getZ(index));
		}
		
		return coord;
	}

	protected Polygon3D projectPolygon(Polygon3D p) {
		Polygon3D r = new Polygon3D();
		
		for (int i = 0; i < p.size(); i++) {
			// projectPoint reuses the inherited tempPoint and planePoint fields for every point,
			// so this shares that scratch state with other projection calls.
			planePoint = projectPoint(projector, tempPoint, planePoint, p.getXpoints().get(i), p.getYpoints().get(i), p.getZpoints().get(i));
			r.addPoint(planePoint);
		}
		
		return r;
	}
	
	protected int formNewPolygon(Polygon3D[] polygon, double[] firstX, double[] lastX, Polygon3D[] bottomPolygon, int k) {
		// Advances only past a non-empty segment, so a run of breaks does not leave empty segments
		// in between.
		if (!polygon[k].isEmpty()) {
			k++;
			polygon[k] = new Polygon3D();
			bottomPolygon[k] = new Polygon3D();
			firstX[k] = 0;
			lastX[k] = 0;
		}
		return k;
	}

	protected double getDataValueMappingHeight(Object y, int index) {
		// Chart value mapping point
		double displacement = 0;

		// For Log and Math mappers the height is mapped y minus a mapped floor: map(0), or the
		// mapped value below for stacked data. map(y) = 120 over a mapped bottom of 80 gives 40,
		// placing a stacked base point 40 below dy.
		if ((yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper)) {
			displacement = yMapper.map(.0d);
			if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
				if (isStacked()) {
					Object heightPocket = pseudoModel.getBottomPseudoModel().getValueAt(DataColumnType.VALUE, index);
					// Falls back to map(0) when the substitute for the lower series is null.
					displacement = (heightPocket != null) ? yMapper.map(heightPocket) : displacement;
					displacement = yMapper.map(y) - displacement;
				} else {
					displacement = yMapper.map(y) - displacement;
				}
			} else {
				if (isStacked()) { // remove stack-height
					displacement = yMapper.map(((StackedDataModel) model).getBottomValueAt(DataColumnType.VALUE, index));
				}
				displacement = yMapper.map(y) - displacement;
			}
		} else {
			// Other mappers use the mapped value itself, measured from 0.
			displacement += yMapper.map(y);
		}

		return displacement;
	}

	protected boolean isStacked() {
		// Stacked only when the model has a series below it; the first series of a stack draws
		// down to the base value.
		return model instanceof StackedDataModel && ((StackedDataModel) model).getBottomModel() != null;
	}

	protected boolean showNullPoints() {
		// Null points get their own pass only when the style sets a null foreground or background
		// and null values are shown.
		return (style.getForeground("null") != null 
				|| style.getBackground("null") != null) 
				&& showNullValues;
	}

	public void setLineWidth(double lineWidth) {
		// Accepts only widths strictly between 0 and 1, so a flat line of width 0 comes only from
		// the default.
		if (Double.isNaN(lineWidth) || Double.isInfinite(lineWidth) || lineWidth <= 0 || lineWidth >= 1) {
			throw new IllegalArgumentException("Line width value should be from range (0..1).");
		} else {
			this.lineWidth = lineWidth;
		}
	}

	public double getLineWidth() {
		return lineWidth;
	}

	protected void appendSeriesRectangles(Line3DSeries dataSeries, Polygon3D p, Area area) {
		// Adds a quad for each pair of consecutive point pairs to the hit area
		double x = dataSeries.getChart().getX();
		double y = dataSeries.getChart().getY();
		// Reads p as pairs (i, i+1) and joins each pair with the next into quad i, i+1, i+3, i+2:
		// six points give 0-1-3-2 and 2-3-5-4, fewer than four give none. The chart's X and Y are
		// added to every point.
		for (int i = 0; i < p.size() - 3; i += 2) {
			Polygon2D pt = new Polygon2D();
			pt.addPoint(Double.valueOf(p.getXpoints().get(i) + x), Double.valueOf(p.getYpoints().get(i) + y));
			pt.addPoint(Double.valueOf(p.getXpoints().get(i + 1) + x), Double.valueOf(p.getYpoints().get(i + 1) + y));

			pt.addPoint(Double.valueOf(p.getXpoints().get(i + 3) + x), Double.valueOf(p.getYpoints().get(i + 3) + y));
			pt.addPoint(Double.valueOf(p.getXpoints().get(i + 2) + x), Double.valueOf(p.getYpoints().get(i + 2) + y));
			pt.close();
			
			area.add(new Area(pt));
		}
	}
}
