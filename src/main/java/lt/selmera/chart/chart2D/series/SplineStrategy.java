/*
 * Renders a line series as smooth splines and fills the area beneath them or between stacked
 * layers. drawLine clears the series' hit areas and calls calculatePoints for the main model, and
 * for the bottom model too when stacked. calculatePoints splits the visible data into runs at null
 * values, fits a spline to each run, and projects the spline points through addPoint. addPoint
 * records the first and last coordinate of the run in the shared start and end fields, which are
 * then copied into that run's SplinePolygon. drawLineAndFill closes each run into an area, paints
 * it and registers it for hit-testing.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.AbstractSpline;
import lt.selmera.math.CubicSplineReal;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

/**
 * Draw line series using splines.
 */
public class SplineStrategy<ChartProjector extends Projector> extends
        LineStrategy<ChartProjector> {
    protected AbstractSpline splineStrategy;

    protected int step = 20;

    /**
     * Clone of the main spline used for the stacked bottom model, so fitting the bottom layer does
     * not replace the data held by splineStrategy.
     */
    private AbstractSpline bottomSpline;

    /**
     * Working values written by addPoint and reset for each run; they hold the first and last
     * coordinate along the line's direction.
     */
    protected Double start = null;

    protected Double end = 0.0;

    public SplineStrategy() {
        super();
        setSplineStrategy(new CubicSplineReal());
    }

    @Override
    protected void drawLine(AbstractGraphics g,
                            AbstractLineSeries<ChartProjector> lineSeries) {
        ChartObjectsMap map = lineSeries.getChart().container().getChartObjectsMap();

        // Old hit areas for all three tags are removed first, so regions from the previous paint
        // do not linger.
        map.clearChartObject(lineSeries, SeriesPaintTags.DEFAULT);
        map.clearChartObject(lineSeries, SeriesPaintTags.NULL);
        map.clearChartObject(lineSeries, SeriesPaintTags.FOCUS);

        determineLineDirection();

        // -- prepare points

        List<SplinePolygon> list = calculatePoints(g, splineStrategy, model,
                pseudoModel);
        List<SplinePolygon> bottomList = null;
        if (isStacked()) {
            bottomList = calculatePoints(g, bottomSpline,
                    ((StackedDataModel) model).getBottomModel(),
                    pseudoModel.getBottomPseudoModel());
        }
        // -- draw line

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Runs are paired by index with the bottom runs, so the stacked bottom layer is
                // expected to split the same way as the top one.
                drawLineAndFill(g, projector, list.get(i),
                        bottomList == null ? null
                                : bottomList.get(i),
                        lineSeries);
            }
        }
    }

    protected List<SplinePolygon> calculatePoints(AbstractGraphics g,
                                                  AbstractSpline currentSpline,
                                                  ArrayDataModel currentModel,
                                                  PseudoArrayDataModel currentPseudoModel) {
        tempPoint = mapper.map(0.0, 0.0);

        int currentIdx = -1;
        boolean isNewIndex = true;
        boolean reachedNull = false;

        int startIdx = getStartIndex();
        int endIdx = getEndIndex();

        ArrayList<ArrayList<Double>> xPoints = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Double>> yPoints = new ArrayList<ArrayList<Double>>();
        ArrayList<SplinePolygon> returnList = new ArrayList<SplinePolygon>();

        // The range reaches 10 points past the visible start and end, clipped to the model, so the
        // curve near the edges is shaped by its neighbours.
        for (int j = Math.max(0, startIdx - 10); j < Math.min(
                currentModel.getPointCount(), endIdx + 10); j++) {
            // create array for drawing one continous part of line
            if (isNewIndex) {
                xPoints.add(new ArrayList<Double>());
                yPoints.add(new ArrayList<Double>());
                currentIdx++;
                isNewIndex = false;
                returnList.add(new SplinePolygon(reachedNull));
            }
            if (currentPseudoModel.containsNulls(DataColumnType.KEY, j)
                    || currentPseudoModel.containsNulls(DataColumnType.VALUE,
                    j)) {
                // When nulls are not shown, the null point is just skipped and the valid points on
                // either side stay in one run.
                if (showNullValues) {
                    // The j-- makes the loop revisit the same null point after opening a new
                    // null-flagged run. Trace for points 0,1 valid, 2 null, 3 valid, 4 valid: run
                    // 0 gets 0 and 1, run 1 (null) gets 3, and run 2 gets 3 and 4. Run 1 has a
                    // single point and is never fitted.
                    if (!reachedNull) {
                        if (!xPoints.get(currentIdx).isEmpty()) {
                            isNewIndex = true;
                            reachedNull = true;
                            j--;
                        }
                        continue;
                    }
                    continue;
                }
                continue;
            }
            // add a point to current line and continue
            xPoints.get(currentIdx).add(
                    xMapper.map(currentModel.getValueAt(DataColumnType.KEY, j)));
            yPoints.get(currentIdx).add(
                    yMapper.map(currentModel.getValueAt(DataColumnType.VALUE,
                            j)));
            // Inside a null run, a valid point followed by another valid point ends the run. The
            // j-- re-adds the same point as the first point of a new normal run. If the next point
            // is null, valid points keep building up in the null run, for example 3 and 5 in the
            // pattern 2 null, 3, 4 null, 5.
            if (reachedNull) {
                //take next value, so we get line till it in case if next value
                //is null it's ok else it's needs add value that break null
                if (!currentPseudoModel.containsNulls(DataColumnType.KEY, j + 1)
                        && !currentPseudoModel.containsNulls(DataColumnType.VALUE, j + 1)) {
                    if (j + 1 < Math.min(currentModel.getPointCount(), endIdx + 10)) {
                        isNewIndex = true;
                        reachedNull = false;
                        j--;
                    }
                }
            }
        }
        // start and end are reset per run, so each SplinePolygon gets only its own run's extent.
        for (int q = 0; q < xPoints.size(); q++) {
            start = null;
            end = null;
            if (currentSpline == null) {
                // Happens in the stacked case when bottomSpline could not be cloned, or when no
                // spline was set.
                throw new IllegalArgumentException(
                        "You haven't set an appropriate Spline strategy in the constructor.");
            }
            double[] tmpXPoints = new double[xPoints.get(q).size()];
            for (int w = 0; w < tmpXPoints.length; w++) {
                tmpXPoints[w] = xPoints.get(q).get(w).doubleValue();
            }
            double[] tmpYPoints = new double[yPoints.get(q).size()];
            for (int w = 0; w < tmpYPoints.length; w++) {
                tmpYPoints[w] = yPoints.get(q).get(w).doubleValue();
            }

            // A spline needs at least two points; shorter runs are skipped and keep a null
            // polygon, which drawLineAndFill ignores.
            if (tmpXPoints.length >= 2) {
                currentSpline.setData(tmpXPoints, tmpYPoints, tmpXPoints.length,
                        step);
            } else {
                continue;
            }
            Polygon2D valid = new Polygon2D();
            Point2D[] splinePoints = currentSpline.getLines();
            for (Point2D curPoint : splinePoints) {
                addPoint(projector, tempPoint, planePoint, valid, curPoint.x, curPoint.y);
            }
            if (cachingEnabled) {
                // The coordinate lists are copied before cacheLines, whose result replaces the
                // projected polygon.
                List<Double> xValues = (ArrayList<Double>) ((ArrayList<Double>) valid
                        .getXpoints()).clone();
                List<Double> yValues = (ArrayList<Double>) ((ArrayList<Double>) valid
                        .getYpoints()).clone();
                int sz = valid.size();
                if (sz > 0 && xValues.size() > 0 && yValues.size() > 0) {
                    valid = cacheLines(xValues, yValues, sz);
                }
            }
            SplinePolygon curPolygon = returnList.get(q);
            curPolygon.setEnd(end);
            curPolygon.setStart(start);
            curPolygon.setPolygon(valid);
        }
        xPoints.clear();
        yPoints.clear();
        return returnList;
    }

    /**
     * Expects xp and yp in the mapper's normalised space. It widens the KEY and VALUE min/max with
     * them and projects them into the reused plane point. The point is appended to valid, and its
     * x is tracked in start and end, or its y for a vertical line.
     */
    protected void addPoint(Projector currentProjector,
                            GeneralPoint currentTempPoint, Point2D currentPlanePoint,
                            Polygon2D valid, double xp, double yp) {
        minMaxValues.get(DataColumnType.KEY).setMinMax(xp);
        minMaxValues.get(DataColumnType.VALUE).setMinMax(yp);
        currentProjector.project(mapper.map(xp, yp, currentTempPoint),
                currentPlanePoint);
        valid.addPoint(currentPlanePoint.x, currentPlanePoint.y);
        if (lineOrientation != Orientation.VERTICAL) {
            if (start == null)
                start = xp;
            end = xp;
        } else {
            if (start == null)
                start = yp;
            end = yp;
        }
    }

    protected void drawLineAndFill(AbstractGraphics g, Projector currentProjector,
                                   SplinePolygon polygon, SplinePolygon bottomPolygon,
                                   AbstractLineSeries<ChartProjector> lineSeries) {
        tempPoint = mapper.map(0.0, 0.0);
        // -- draw filled polygon
        if (polygon.polygon != null && polygon.polygon.size() > 1) {
            // The area polygon starts as a copy of the curve, so closing points can be added
            // without changing the outline.
            Polygon2D scale = new Polygon2D(polygon.polygon.getXpoints(),
                    polygon.polygon.getYpoints(), polygon.polygon.size());
            if (!isStacked()) {
                if (lineOrientation == Orientation.VERTICAL) {
                    // For a vertical line the base is a vertical line at the mapped baseValue,
                    // clamped to 0..1 so it stays inside the plot even when baseValue is
                    // off-scale.
                    double baseValueX = Math.max(
                            Math.min(xMapper.map(baseValue), 1.0), 0.0);
                    minMaxValues.get(DataColumnType.KEY).setMinMax(
                            baseValueX);
                    // The base points are added end first, then start, so the outline runs forward
                    // along the curve and back along the base. For a curve from y 0.2 to 0.8 with
                    // the base clamped to 0, it appends (0, 0.8) and then (0, 0.2).
                    currentProjector.project(
                            mapper.map(baseValueX, polygon.end, tempPoint),
                            planePoint);
                    scale.addPoint(planePoint.x, planePoint.y);
                    currentProjector.project(
                            mapper.map(baseValueX, polygon.start, tempPoint),
                            planePoint);
                    scale.addPoint(planePoint.x, planePoint.y);
                } else {
                    double baseValueY = Math.max(
                            Math.min(yMapper.map(baseValue), 1.0), 0.0);
                    minMaxValues.get(DataColumnType.VALUE).setMinMax(
                            baseValueY);
                    currentProjector.project(
                            mapper.map(polygon.end, baseValueY, tempPoint),
                            planePoint);
                    scale.addPoint(planePoint.x, planePoint.y);
                    currentProjector.project(
                            mapper.map(polygon.start, baseValueY, tempPoint),
                            planePoint);
                    scale.addPoint(planePoint.x, planePoint.y);
                }
            } else if (bottomPolygon.polygon != null) {
                // The bottom curve is added in reverse, so the area goes along the top curve and
                // back along the bottom one.
                for (int j = bottomPolygon.polygon.size() - 1; j >= 0; j--) {
                    scale.addPoint(bottomPolygon.polygon.getPoint(j));
                }
            }
            scale.close();
            SeriesPaintTags currentPaintTag = SeriesPaintTags.DEFAULT;

            if (polygon.isNull) {
                currentPaintTag = SeriesPaintTags.NULL;
            }
            // The fill is painted before the outline so the curve stays visible on top of the
            // area.
            boolean hasFill = ShapePainter.paintFill(g, currentPaintTag,
                    paintMode, scale, style, -1);

            ShapePainter.paintOutline(g, currentPaintTag, polygon.polygon,
                    style, -1);

            ChartObjectsMap currentLineMap = lineSeries.getChart().container().getChartObjectsMap();
            // A filled series is hit-tested over the whole area; otherwise over a selection shape
            // built around the outline alone.
            if (hasFill) {
                currentLineMap.mapChartObject(lineSeries, currentPaintTag,
                        scale);
            } else {
                currentLineMap.mapChartObject(lineSeries, currentPaintTag,
                        ShapePainter.calculateSelection(polygon.polygon));
            }
            if (style.getFlag("selection") == 1) {
                currentLineMap.mapChartObject(lineSeries,
                        SeriesPaintTags.FOCUS, scale);
            }
        }
    }

    /**
     * Maps x into normalised space and asks the main spline, which holds the data from the most
     * recent setData call. It returns the first y mapped back to data units, or null when the
     * spline gives none.
     */
    public Object getYValue(Object x) {
        double xD = xMapper.map(x);
        double[] yD = splineStrategy.interpolateYAt(xD);
        if (yD.length > 0) {
            return yMapper.mapBack(yD[0]);
        }
        return null;
    }

    @Override
    public Point2D getLinePointByX(double projectedX) {
        double[] tmpYs = splineStrategy.interpolateYAt(projectedX);
        if (tmpYs.length > 0) {
            return new Point2D(projectedX, tmpYs[0]);
        }
        return null;
    }

    /**
     * Like getYValue, but every y the spline yields at that x is mapped back.
     */
    public Object[] getYValues(Object x) {
        double xD = xMapper.map(x);
        double[] yD = splineStrategy.interpolateYAt(xD);
        if (yD.length > 0) {
            Object[] yD1 = new Object[yD.length];
            for (int i = 0; i < yD1.length; i++) {
                yD1[i] = yMapper.mapBack(yD[i]);
            }
            return yD1;
        }
        return null;
    }

    @Override
    protected boolean showNullPoints() {
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void dispose() {
        if (dirty) {
            splineStrategy = null;
            bottomSpline = null;
            super.dispose();
        }
    }

    public AbstractSpline getSplineStrategy() {
        return splineStrategy;
    }

    /**
     * Any failure while cloning, including a null argument, leaves bottomSpline null, which makes
     * stacked drawing throw in calculatePoints.
     */
    public void setSplineStrategy(AbstractSpline splineStrategy) {
        this.splineStrategy = splineStrategy;
        try {
            bottomSpline = splineStrategy.clone();
        } catch (Exception e) {
            bottomSpline = null;
        }
    }

    public int getStep() {
        return step;
    }

    /**
     * Passed as the last argument of the spline's setData on the next draw.
     */
    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Holds one run's projected curve, whether it came from a null gap, and its first and last
     * coordinate along the line's direction in normalised space.
     */
    protected static class SplinePolygon {
        protected Polygon2D polygon;

        protected boolean isNull = false;

        protected double start, end;

        public SplinePolygon(boolean isNull) {
            super();
            this.isNull = isNull;
        }

        public void setEnd(double end) {
            this.end = end;
        }

        public void setPolygon(Polygon2D polygon) {
            this.polygon = polygon;
        }

        public void setStart(double start) {
            this.start = start;
        }

        public void dispose() {
            if (polygon != null) {
                polygon.clear();
            }
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            dispose();
        }

    }

}
