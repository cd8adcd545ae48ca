/*
 * Draws marker symbols at the data points of a two-dimensional chart series and records where they
 * land. Markers are kept per vertical/horizontal alignment pair. They are positioned either from
 * precomputed constraints or point by point, by mapping the key and value columns through the x
 * and y axis mappers, with bar, radar and other strategies adjusting the point. When null values
 * are shown, a point missing one column gets that column from its nearest complete neighbours
 * through calculateNullValue. Each drawn marker registers a hot spot and widens per-column min/max
 * ranges, which draw resets after the base drawing and getMinValue/getMaxValue map back to data
 * values.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractMarkerSeries;
import lt.selmera.chart.engine.AlignmentEntry;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.marker.EmptyMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.NullMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.MetaDataType;
import lt.selmera.chart.plugins.MarkerPainter;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Generic over the paint tag set and projector type of the chart; subclasses supply
 * getMarkerConstraints for the constraint-driven drawing path.
 */
public abstract class MarkerDecorableSeries<Tags extends AbstractPaintTags, ChartProjector extends Projector> extends
        AbstractChartSeries<Tags, ChartProjector> implements AbstractMarkerSeries {

    public static int guardFlag;

    /**
     * Array view of the data model given to the constructor; every index-based read of keys and
     * values in this class goes through it.
     */
    private ArrayDataModel arrayModel;
    protected MarkerPainter markerPainter;
    /**
     * Wraps arrayModel with both axis mappers; the strategy branch of drawMarkers asks it whether
     * a point holds nulls and for the interpolated value that replaces a missing one.
     */
    protected PseudoArrayDataModel pseudoModel;
    /**
     * Reference level for bar bottoms when markers are aligned to BOTTOM, LEFT or CENTER of a bar;
     * setBaseValue keeps it non-null and, for numbers, finite.
     */
    protected Object baseValue = 0.0;
    /**
     * One entry per alignment pair, so a second marker added with the same vertical and horizontal
     * alignment replaces the first.
     */
    protected Map<AlignmentEntry, MarkerEntry> markers = new HashMap<AlignmentEntry, MarkerEntry>();
    /**
     * Ranges of the coordinates of drawn markers, held in mapped rather than data form; empty
     * until draw first runs initMinMaxValues.
     */
    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<DataColumnType, MinMaxValues>(DataColumnType.class);
    /**
     * When set, marker backgrounds come from the value it maps instead of the per-point style in
     * the meta model.
     */
    protected ColorMapper colorMapper;

    public MarkerDecorableSeries() {
        super();
    }

    /**
     * Both mappers are required because every marker position is computed by mapping the key
     * through xMapper and the value through yMapper.
     */
    public MarkerDecorableSeries(DataModel dataModel, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper) {
        super(dataModel, metaModel);
        if (xMapper == null || yMapper == null) {
            throw new IllegalArgumentException("Mappers can't be null.");
        }
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        arrayModel = dataModel.castToArray();
        pseudoModel = new PseudoArrayDataModel(arrayModel, xMapper, yMapper);
    }

    @Override
    public int getSortPosition() {
        return MARKER_SERIES_SORT_POSITION;
    }

    /**
     * Supplies the missing column of point i from the nearest complete points before and after it,
     * reading the data and mappers of the given series. The result is a data value for whichever
     * column is null (a key if the key is missing, a value if the value is missing), or null when
     * no estimate can be made.
     */
    protected Object calculateNullValue(final MarkerDecorableSeries<Tags, ChartProjector> series, final int i) {
        double result = 0;
        final ArrayDataModel dataModel = series.arrayModel;
        final int count = dataModel.getPointCount();
        // The defaults count-1 and 0 are chosen so that, when no neighbour is found on a side, the
        // tests prevKey >= i or i >= nextKey below report that side as missing.
        int prevKey = count - 1;
        int nextKey = 0;
        // Searches backwards for the nearest point whose key and value are both present; the loop
        // after it does the same forwards.
        for (int j = i - 1; j >= 0; --j) {
            if (dataModel.getValueAt(DataColumnType.KEY, j) != null && dataModel.getValueAt(DataColumnType.VALUE, j) != null) {
                prevKey = j;
                break;
            }
        }
        for (int j = i + 1; j < count; ++j) {
            if (dataModel.getValueAt(DataColumnType.KEY, j) != null) {
                if (dataModel.getValueAt(DataColumnType.VALUE, j) != null) {
                    nextKey = j;
                    break;
                }
            }
        }
        final Object prevKeyValue = dataModel.getValueAt(DataColumnType.KEY, prevKey);
        final Object prevValueValue = dataModel.getValueAt(DataColumnType.VALUE, prevKey);
        final Object nextKeyValue = dataModel.getValueAt(DataColumnType.KEY, nextKey);
        final Object nextValueValue = dataModel.getValueAt(DataColumnType.VALUE, nextKey);
        // A missing key cannot be estimated unless complete points exist on both sides.
        if (dataModel.getValueAt(DataColumnType.KEY, i) == null && (prevKey >= i || i >= nextKey)) {
            return null;
        }
        // A missing value at an edge is held flat: with no complete point before i the next
        // point's value is used, with none after it the previous point's value, with neither null.
        // E.g. values null, 5, 7 at indices 0..2 give 5 for index 0.
        if (dataModel.getValueAt(DataColumnType.VALUE, i) == null && (prevKey >= i || i >= nextKey)) {
            if (prevKey >= i && i < nextKey) {
                return nextValueValue;
            } else if (prevKey < i && i >= nextKey) {
                return prevValueValue;
            }
            return null;
        }
        if (prevKey < i && i < nextKey) {
            if (nextValueValue != null && prevValueValue != null && nextKeyValue != null && prevKeyValue != null) {
                // With both neighbours found, a point lacking both columns still yields null.
                if (dataModel.getValueAt(DataColumnType.KEY, i) == null && dataModel.getValueAt(DataColumnType.VALUE, i) == null) {
                    return null;
                }
                if (dataModel.getValueAt(DataColumnType.VALUE, i) == null) {
                    // Linear interpolation of the value in mapped space, along the line between
                    // the neighbours, at this point's mapped key. E.g. neighbours (0.2, 0.4) and
                    // (0.6, 0.8) with key 0.4 give slope 1, so 1 * (0.4 - 0.2) + 0.4 = 0.6.
                    result = (series.yMapper.map(nextValueValue) - series.yMapper.map(prevValueValue))
                            / (series.xMapper.map(nextKeyValue) - series.xMapper.map(prevKeyValue))
                            * (series.xMapper.map(dataModel.getValueAt(DataColumnType.KEY, i)) - series.xMapper.map(prevKeyValue))
                            + series.yMapper.map(prevValueValue);
                    // The estimate is accepted only if it lies between the two neighbour values
                    // inclusive, in either direction, and is then mapped back to a data value.
                    if (series.yMapper.map(prevValueValue) >= result && result >= series.yMapper.map(nextValueValue)
                            || series.yMapper.map(prevValueValue) <= result && result <= series.yMapper.map(nextValueValue)) {
                        return series.yMapper.mapBack(result);
                    } else {
                        return null;
                    }
                }
                // Reached when the key is missing but the value is present: the same line is
                // solved for the mapped key at this point's mapped value, then checked to lie
                // between the neighbour keys.
                result = (series.xMapper.map(nextKeyValue) - series.xMapper.map(prevKeyValue))
                        / (series.yMapper.map(nextValueValue) - series.yMapper.map(prevValueValue))
                        * (series.yMapper.map(dataModel.getValueAt(DataColumnType.VALUE, i)) - series.yMapper.map(prevValueValue))
                        + series.xMapper.map(prevKeyValue);
                if (series.xMapper.map(prevKeyValue) >= result && result >= series.xMapper.map(nextKeyValue)
                        || series.xMapper.map(prevKeyValue) <= result && result <= series.xMapper.map(nextKeyValue)) {
                    return series.xMapper.mapBack(result);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Yields the placements consumed, in order, by drawMarkers(AbstractGraphics,
     * MarkerConstraints[]).
     */
    public abstract MarkerConstraints[] getMarkerConstraints();

    /**
     * Draws the style's marker at each drawable point using precomputed constraints. Constraints
     * are taken one per point that survives the null and range checks, so mc[n] belongs to the
     * n-th visible point rather than to index n; drawing stops once they run out.
     */
    public void drawMarkers(final AbstractGraphics g, final MarkerConstraints[] mc) {
        final ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
        Marker currentMarker;
        // The optional null marker and the required main marker are both bound to the chart
        // objects map and cleared before use; without a main marker nothing is drawn.
        final Marker nullMarker = (Marker) style.getObject("null", "marker");
        if (nullMarker != null) {
            nullMarker.setChartObjectsMap(objectsMap);
            nullMarker.clearChartObjectsMap();
        }
        final Marker marker = (Marker) style.getObject("marker");
        if (marker == null) {
            return;
        } else {
            marker.setChartObjectsMap(objectsMap);
            marker.clearChartObjectsMap();
        }

        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        final HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
        final Projector projector = getProjector();
        final boolean showNullValues = getShowNullValues();
        final Rectangle2D projectionArea = getChart().projector().getProjectionArea();
        int constraintNumber = 0;
        // Iterates over every data point, while constraintNumber advances only for points that
        // pass the checks below.
        final int markersNumber = arrayModel.getPointCount();
        g.setColor(style.getForeground());
        for (int i = 0; i < markersNumber; i++) {
            boolean markerNull = false;
            // With null values shown, a point counts as null when exactly one of key and value is
            // missing; a point missing both falls to the next branch and is skipped.
            if (showNullValues) {
                if (arrayModel.getValueAt(DataColumnType.KEY, i) != null && arrayModel.getValueAt(DataColumnType.VALUE, i) == null
                        || arrayModel.getValueAt(DataColumnType.KEY, i) == null && arrayModel.getValueAt(DataColumnType.VALUE, i) != null) {
                    markerNull = true;
                }
            }
            if (markerNull) {
                // Null exists at i position
                if (calculateNullValue(this, i) != null) {
                    // ... but it's calculated, so draw
                } else {
                    // Calculation wasn't possible
                    markerNull = false;
                    continue;
                }
            } else if (arrayModel.getValueAt(DataColumnType.KEY, i) == null || arrayModel.getValueAt(DataColumnType.VALUE, i) == null) {
                // Nulls exist and not shown so do nothing, just continue
                continue;
            }

            // A missing coordinate is replaced by its estimate from calculateNullValue, so both
            // coordinates here are in mapped form.
            final double markerValueX = arrayModel.getValueAt(DataColumnType.KEY, i) == null ? xMapper.map(calculateNullValue(this, i)) : xMapper
                    .map(arrayModel.getValueAt(DataColumnType.KEY, i));
            final double markerValueY = arrayModel.getValueAt(DataColumnType.VALUE, i) == null ? yMapper.map(calculateNullValue(this, i)) : yMapper
                    .map(arrayModel.getValueAt(DataColumnType.VALUE, i));
            // Points whose mapped coordinates fall outside [-0.01, 1.01] are skipped without
            // consuming a constraint.
            if ((markerValueY < 0 - 0.01) || (markerValueY > 1 + 0.01)) {
                continue;
            } else if ((markerValueX < 0 - 0.01) || (markerValueX > 1 + 0.01)) {
                continue;
            }
            if (constraintNumber >= mc.length) {
                break;
            }
            final MarkerConstraints markerConstraint = mc[constraintNumber];
            constraintNumber++;

            // A null constraint skips the point, but its slot has already been used.
            if (markerConstraint == null) {
                continue;
            }
            // Complete points, and every point when nulls are hidden, use the main marker; points
            // with an estimated coordinate use the null marker and are skipped if the style has
            // none.
            if ((arrayModel.getValueAt(DataColumnType.KEY, i) != null && arrayModel.getValueAt(DataColumnType.VALUE, i) != null) || !showNullValues) {
                currentMarker = (Marker) style.getObject("marker");
            } else {
                currentMarker = (Marker) style.getObject("null", "marker");
                if (currentMarker == null) {
                    continue;
                }
            }
            // Min/max track the constraint's location; these calls need the entries that
            // initMinMaxValues creates.
            minMaxValues.get(DataColumnType.KEY).setMinMax(markerConstraint.getLocation().getX());
            minMaxValues.get(DataColumnType.VALUE).setMinMax(markerConstraint.getLocation().getY());
            markerConstraint.applyTo(currentMarker, projector);

            PaintStyle currentPaintStyle = null;
            if (colorMapper != null) {
                // With nulls shown and the value missing, the colour comes from the estimated
                // value instead.
                if (showNullValues && arrayModel.getValueAt(DataColumnType.VALUE, i) == null) {
                    currentMarker.getPaintStyle().setBackground(colorMapper.getColor(calculateNullValue(this, i)));
                } else {
                    currentMarker.getPaintStyle().setBackground(colorMapper.getColor(arrayModel.getValueAt(DataColumnType.VALUE, i)));
                }
            } else {
                // Without a colour mapper, a per-point Styles object in the marker's meta model,
                // if any, supplies the paint style; otherwise the marker's own style is used.
                final Object o = currentMarker.getMetaModel().getData(MetaDataType.STYLE, i, arrayModel);
                if (o != null) {
                    currentPaintStyle = ((Styles) o).getPaintStyle();
                }
            }
            if (currentPaintStyle == null) {
                currentPaintStyle = currentMarker.getPaintStyle();
            }

            // A selection flag of 1 for this index draws the point with the focus colours and
            // stroke, preferring the nullFocus variants when nulls are shown. The original
            // background, foreground and stroke are put back afterwards because the paint style
            // can be the marker's own and is reused for later points.
            if (style.getFlag(String.valueOf(i), "selection") == 1) {
                final Color oldBackground = currentPaintStyle.getBackground();
                final Color oldForeground = currentPaintStyle.getForeground();
                final Stroke oldStroke = currentPaintStyle.getStroke();
                final Color focusBackground = style.getBackground("nullFocus") != null && showNullValues ? style.getBackground("nullFocus") : style
                        .getBackground("focus");
                final Color focusForeground = style.getForeground("nullFocus") != null && showNullValues ? style.getForeground("nullFocus") : style
                        .getForeground("focus");
                final Stroke focusStroke = (Stroke) (style.getStroke("nullFocus") != null && showNullValues ? style.getStroke("nullFocus") : style.getStroke("focus"));
                currentPaintStyle.setBackground(focusBackground);
                currentPaintStyle.setForeground(focusForeground);
                currentPaintStyle.setStroke(focusStroke);
                currentMarker.draw(g, SeriesPaintTags.FOCUS, currentPaintStyle.getStyleSheet());
                currentPaintStyle.setBackground(oldBackground);
                currentPaintStyle.setForeground(oldForeground);
                currentPaintStyle.setStroke(oldStroke);
            } else {
                currentMarker.draw(g, SeriesPaintTags.DEFAULT, currentPaintStyle.getStyleSheet());
            }

            // Labeled markers register their label bounds as the hot spot; the area is clipped to
            // the projection area and no hot spot is added in draft mode.
            final Rectangle2D bounds = currentMarker instanceof LabeledMarker ? ((LabeledMarker) currentMarker).getLabelBounds() : currentMarker.getBounds();
            if (!getChart().isDraftMode()) {
                hotSpotMap.mapEntity(markerConstraint.getEntity(), projectionArea.createIntersection(bounds));
            }
            // Resets the shared marker before the next point applies its constraint.
            currentMarker.reset();
        }
    }

    /**
     * Draws every registered marker entry at each point of an array-addressed model, positioning
     * points according to the style's strategy object. Returns at once when a MarkerPainter plugin
     * of the chart lists this series.
     */
    public void drawMarkers(final AbstractGraphics g) {
        /* Do nothing if there is a marker painter on chart and is active */
        if (getChart() instanceof AbstractChart) {
            for (final ChartPlugin plugin : ((AbstractChart<?, ?>) getChart()).getPlugins()) {
                if ((plugin != null) && (plugin instanceof MarkerPainter) && (((MarkerPainter) plugin).getMarkerDecorableSeriesList().contains(this))) {
                    return;
                }
            }
        }

        final ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
        final Iterator<MarkerEntry> it = markers.values().iterator();
        MarkerEntry ma;
        final HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
        // The strategy object in the style decides below how each point is positioned.
        final Object strategy = style.getObject("strategy");
        GeneralPoint p;

        // The loop bound is the map size and the iterator supplies one entry per pass.
        for (int i = 0; i < markers.size(); i++) {
            ma = it.next();

            // Only models addressed as arrays are drawn here; for any other model every entry is
            // passed over.
            if (arrayModel.getAddressDimensions() == DataModelDimensions.ARRAY) {
                // Draw markers using the array data model
                final ArrayDataModel dataModel = arrayModel.castToArray();
                final Marker m = ma.getMarker();
                // The colour mapper overwrites the marker's background for each point; the
                // original is restored after the point loop.
                final Color oldBackground = m.getPaintStyle().getBackground();

                m.setChartObjectsMap(objectsMap);
                m.clearChartObjectsMap();

                for (int k = 0; k < dataModel.getPointCount(); k++) {
                    m.setEntity(new IndexedChartElementEntity(this, m.getMetaModel(), arrayModel, k));

                    p = new Point2D();
                    Object valueX = null;
                    Object valueY = null;

                    // With no strategy or a bar strategy, only complete points are used, mapped
                    // directly; a bar strategy then moves the point to the entry's alignment on
                    // the bar.
                    if (strategy == null || (strategy instanceof AbstractBarStrategy || strategy instanceof AbstractBarStrategy)) {
                        if (dataModel.getValueAt(DataColumnType.KEY, k) == null || dataModel.getValueAt(DataColumnType.VALUE, k) == null) {
                            /* Do not draw marker at the null position */
                            continue;
                        }
                        final double x = xMapper.map(dataModel.getValueAt(DataColumnType.KEY, k));
                        final double y = yMapper.map(dataModel.getValueAt(DataColumnType.VALUE, k));
                        p = new Point2D(x, y);

                        if (strategy != null && strategy instanceof AbstractBarStrategy) {
                            p = alignBarPoint(k, ma, m, (Point2D) p, (AbstractBarStrategy) strategy);
                        }
                    } else if (strategy instanceof RadarStrategy) {
                        // Radar strategy: the x mapper is cast to AbstractRadarMapper and the
                        // point is placed on the axis for index k at its key.
                        final ChartDataModel chartModel = (ChartDataModel) getDataModel();
                        final AbstractRadarMapper radarMapper = (AbstractRadarMapper) xMapper;
                        p = radarMapper.mapAxis(k, chartModel.getValueAt(DataColumnType.KEY, k));
                    } else if (strategy instanceof PolarRadarStrategy) {
                        final ChartDataModel chartModel = (ChartDataModel) getDataModel();
                        final AbstractRadarMapper polarMapper = (AbstractRadarMapper) xMapper;
                        // Polar radar strategy: the key is cast to Double and mapped together with
                        // the value.
                        p = polarMapper.map((Double) chartModel.getValueAt(DataColumnType.KEY, k), chartModel.getValueAt(DataColumnType.VALUE, k));
                    } else if (strategy instanceof AbstractStrategy) {
                        // Any other AbstractStrategy: nulls are judged through pseudoModel, and a
                        // missing key or value is replaced by its interpolated value only when
                        // nulls are shown; present coordinates are read from the strategy's own
                        // model. valueX and valueY stay non-null only for interpolated
                        // coordinates, which later switches the paint tags to NULL and feeds the
                        // colour mapper.
                        final AbstractStrategy strategy2 = (AbstractStrategy) strategy;
                        final ArrayDataModel stratModel = strategy2.getModel();
                        if (pseudoModel.isValueNull(k)) {
                            /* Do not draw marker at the null position */
                            continue;
                        } else if (pseudoModel.containsNulls(DataColumnType.KEY, k)) {
                            /* Check if nulls must be shown */
                            if (!showNullValues) {
                                /* Do not draw marker at the null position */
                                continue;
                            }
                            /* Get interpolated value */
                            valueX = pseudoModel.getValueAt(DataColumnType.KEY, k);
                            if (valueX == null) {
                                /* Do not draw marker at the null position */
                                continue;
                            }
                            p.setX(xMapper.map(valueX));
                        } else {
                            p.setX(xMapper.map(stratModel.getValueAt(DataColumnType.KEY, k)));
                        }

                        if (pseudoModel.containsNulls(DataColumnType.VALUE, k)) {
                            /* Check if nulls must be shown */
                            if (!showNullValues) {
                                /* Do not draw marker at the null position */
                                continue;
                            }
                            /* Get interpolated value */
                            valueY = pseudoModel.getValueAt(DataColumnType.VALUE, k);
                            if (valueY == null) {
                                /* Do not draw marker at the null position */
                                continue;
                            }
                            p.setY(yMapper.map(valueY));
                        } else {
                            p.setY(yMapper.map(stratModel.getValueAt(DataColumnType.VALUE, k)));
                        }
                    }
                    // The marker is located and prepared before isOutsideChart, which reads its
                    // bounds.
                    m.setLocation(getProjector(), p);
                    m.prepare(g);

                    PaintStyle markerPaintStyle = null;
                    // Markers outside the chart are not counted in min/max, mapped as hot spots or
                    // drawn.
                    if (isOutsideChart(getProjector(), p, m)) {
                        continue;
                    } else {
                        minMaxValues.get(DataColumnType.KEY).setMinMax(p.getX());
                        minMaxValues.get(DataColumnType.VALUE).setMinMax(p.getY());
                        if (colorMapper != null) {
                            Object colorMapperValue = null;
                            // The colour mapper's column chooses the value to colour; an
                            // interpolated key or value takes precedence over the stored one.
                            switch (colorMapper.getValueType()) {
                                case KEY: {
                                    colorMapperValue = valueX != null ? valueX : arrayModel.getValueAt(colorMapper.getValueType(), k);
                                    break;
                                }
                                case VALUE: {
                                    colorMapperValue = valueY != null ? valueY : arrayModel.getValueAt(colorMapper.getValueType(), k);
                                    break;
                                }
                                default: {
                                    colorMapperValue = arrayModel.getValueAt(colorMapper.getValueType(), k);
                                    break;
                                }
                            }
                            m.getPaintStyle().setBackground(colorMapper.getColor(colorMapperValue));
                        } else {
                            final Object o = m.getMetaModel().getData(MetaDataType.STYLE, k, arrayModel);
                            if (o != null) {
                                markerPaintStyle = ((Styles) o).getPaintStyle();
                            }
                        }
                        final Rectangle2D bounds = m.getBounds();

                        // Hot spots here use the series' meta model and are registered regardless
                        // of draft mode.
                        final IndexedChartElementEntity entity = new IndexedChartElementEntity(this, metaModel, arrayModel, k);
                        hotSpotMap.mapEntity(entity, getChart().projector().getProjectionArea().createIntersection(bounds));

                        SeriesPaintTags paintTags = SeriesPaintTags.DEFAULT;

                        if ((valueX != null) || (valueY != null)) {
                            paintTags = SeriesPaintTags.NULL;
                        }
                        // Focus from the series paint style overrides the NULL or DEFAULT tags; a
                        // per-point style from the meta model, if present, supplies the style
                        // sheet.
                        if (markerPaintStyle != null) {
                            if (paintStyle.isFocused(k)) {
                                m.draw(g, SeriesPaintTags.FOCUS, markerPaintStyle.getStyleSheet());
                            } else {
                                m.draw(g, paintTags, markerPaintStyle.getStyleSheet());
                            }
                        } else {
                            if (paintStyle.isFocused(k)) {
                                m.draw(g, SeriesPaintTags.FOCUS, m.getPaintStyle().getStyleSheet());
                            } else {
                                m.draw(g, paintTags, m.getPaintStyle().getStyleSheet());
                            }
                        }
                    }
                }
                m.getPaintStyle().setBackground(oldBackground);
            }
        }
    }

    /**
     * Hands the colour mapper the x mapper for KEY or the y mapper for VALUE; other column types
     * leave its mapper as it was.
     */
    private void applyColorMapperAxes() {
        if (colorMapper != null) {
            switch (colorMapper.getValueType()) {
                case KEY:
                    this.colorMapper.setMapper(xMapper);
                    break;
                case VALUE:
                    this.colorMapper.setMapper(yMapper);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Entries are keyed by the alignment pair, so an existing marker with the same pair is
     * replaced; the new marker also becomes the style's marker used by the constraint-driven
     * drawMarkers.
     */
    public void addMarker(final Marker newMarker, final Alignment verticalAlignment, final Alignment horizontalAlignment) {
        markers.put(new AlignmentEntry(verticalAlignment, horizontalAlignment), new MarkerEntry(newMarker, verticalAlignment, horizontalAlignment));
        style.setObject("marker", newMarker);
    }

    /**
     * Horizontal alignment defaults to CENTER.
     */
    public void addMarker(final Marker newMarker, final Alignment verticalAlignment) {
        addMarker(newMarker, verticalAlignment, Alignment.CENTER);
    }

    /**
     * Defaults to TOP vertically and CENTER horizontally.
     */
    public void addMarker(final Marker newmarker) {
        addMarker(newmarker, Alignment.TOP);
    }

    /**
     * Matches by identity and removes only the first match; the break ends the key-set iteration
     * right after the removal, since continuing a HashMap iteration after a structural change
     * throws ConcurrentModificationException.
     */
    public void removeMarker(final Marker marker) {
        for (final AlignmentEntry al : markers.keySet()) {
            final MarkerEntry me = markers.get(al);
            if ((me != null) && (me.getMarker() == marker)) {
                markers.remove(al);
                break;
            }
        }
        // The style's marker is cleared only if it is this same object.
        if (marker == style.getObject("marker")) {
            style.setObject("marker", null);
        }
    }

    @Override
    public void draw(final AbstractGraphics g) {
        super.draw(g);
        initMinMaxValues();
    }

    /* Aligns bar point for determination of marker position. */
    private Point2D alignBarPoint(final int k, final MarkerEntry ma, final Marker m, final Point2D p, final AbstractBarStrategy strategy) {
        // In VERTICAL orientation the bar's position gives x and its extent gives y; HORIZONTAL
        // swaps the roles. The point is changed in place and returned.
        final Orientation orientation = (Orientation) style.getProperty("orientation");

        switch (orientation) {
            case VERTICAL:
                p.x = computeBarX(k, ma, m, strategy);
                p.y = computeBarY(k, ma, m, strategy, p.y);
                break;
            case HORIZONTAL:
                p.y = computeBarX(k, ma, m, strategy);
                p.x = computeBarY(k, ma, m, strategy, p.x);
                break;
        }
        return p;
    }

    /**
     * Vertical alignment on the bar: TOP/RIGHT give the bar top, BOTTOM/LEFT the bottom measured
     * from baseValue, and CENTER their midpoint (top 0.8 and bottom 0.2 give 0.5). Any other
     * alignment keeps defaultY.
     */
    private double computeBarY(final int k, final MarkerEntry ma, final Marker m, final AbstractBarStrategy strategy, final double defaultY) {
        switch (ma.getVerticalAlignment()) {
            case TOP:
            case RIGHT:
                return strategy.getBarTop(k);
            case BOTTOM:
            case LEFT:
                return strategy.getBarBottom(k, baseValue);
            case CENTER:
                double overwriteY = (strategy.getBarTop(k) + strategy.getBarBottom(k, baseValue)) / 2.0;
                // Centered labeled markers wrapping a NullMarker or EmptyMarker have their offset
                // set to 0, 0.
                adjustNullMarkerOffset(m);
                return overwriteY;
        }
        return defaultY;
    }

    /**
     * Horizontal alignment from the bar centre: RIGHT adds half the bar width and LEFT subtracts
     * it, so position 0.5 and width 0.1 give 0.55 or 0.45; anything else keeps the centre.
     */
    private double computeBarX(final int k, final MarkerEntry ma, final Marker m, final AbstractBarStrategy strategy) {
        final double barMiddle = strategy.getBarPosition(k);
        switch (ma.getHorizontalAlignment()) {
            case RIGHT:
                return barMiddle + (strategy.getBarWidth() / 2.0);
            case CENTER:
                return barMiddle;
            case LEFT:
                return barMiddle - (strategy.getBarWidth() / 2.0);
        }
        return barMiddle;
    }

    private void adjustNullMarkerOffset(final Marker m) {
        // Now set offset 0
        if (m instanceof LabeledMarker) {
            final LabeledMarker labeledMarker = (LabeledMarker) m;
            final Marker nestedMarker = labeledMarker.getNestedMarker();
            if (nestedMarker instanceof NullMarker || nestedMarker instanceof EmptyMarker) {
                labeledMarker.setOffset(0, 0);
            }
        }
    }

    /**
     * Projects the point and treats the marker as outside only when it misses the chart bounds
     * even after a shift of its full width or height. E.g. with bounds x from 0 to 100 and a
     * marker width of 10, a projected x of 105 stays inside (105 - 10 = 95), while 115 is outside.
     */
    private boolean isOutsideChart(final Projector projector, final GeneralPoint p, final Marker m) {
        final Point2D projectedPointLocation = (Point2D) projector.project(p);
        final double width = m.getBounds().width;
        final double height = m.getBounds().height;
        final boolean isOutsideHorizontally = projectedPointLocation.x + width < getChart().getBounds().x
                || projectedPointLocation.x - width > getChart().getBounds().x + getChart().getBounds().width;
        final boolean isOutsideVertically = projectedPointLocation.y + height < getChart().getBounds().y
                || projectedPointLocation.y - height > getChart().getBounds().y + getChart().getBounds().height;
        return (isOutsideHorizontally || isOutsideVertically);
    }

    public Object getBaseValue() {
        return baseValue;
    }

    /**
     * Nulls are rejected; numbers must be finite and not ±Double.MAX_VALUE, while any non-number
     * is stored unchecked.
     */
    public void setBaseValue(final Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Base value can't be null.");
        }
        if (value instanceof Number) {
            if (Double.isInfinite(((Number) value).doubleValue()) || Double.isNaN(((Number) value).doubleValue())
                    || Math.abs(((Number) value).doubleValue()) == Double.MAX_VALUE) {
                throw new IllegalArgumentException("Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
            }
        }
        baseValue = value;
    }

    public ColorMapper getColorMapper() {
        return colorMapper;
    }

    /**
     * The colour mapper is bound to the current axis mapper as soon as it is set.
     */
    public void setColorMapper(final ColorMapper colorMapper) {
        this.colorMapper = colorMapper;
        applyColorMapperAxes();
    }

    /**
     * The x axis is checked first: a label, date or date-list mapper there gives KEY; the same
     * kinds on the y axis give VALUE; otherwise a math or log x axis gives KEY, and anything else
     * VALUE.
     */
    public DataColumnType getKeyType() {
        DataColumnType result = DataColumnType.VALUE;
        if (xMapper instanceof LabelAxisMapper || xMapper instanceof DateAxisMapper || xMapper instanceof DateListAxisMapper) {
            result = DataColumnType.KEY;
        } else if (yMapper instanceof LabelAxisMapper || yMapper instanceof DateAxisMapper || yMapper instanceof DateListAxisMapper) {
            result = DataColumnType.VALUE;
        } else if (xMapper instanceof MathAxisMapper || xMapper instanceof LogAxisMapper) {
            result = DataColumnType.KEY;
        }
        return result;
    }

    public final void setPaintMode(final PaintMode paintMode) {
        style.setProperty("paintMode", paintMode);
    }

    public final PaintMode getPaintMode() {
        return (PaintMode) style.getProperty("paintMode");
    }

    /**
     * Returns a new list on each call, so adding to or removing from it leaves the series' map
     * untouched; the entries themselves are the series' own objects.
     */
    public List<MarkerEntry> getMarkers() {
        final List<MarkerEntry> markerEntries = new ArrayList<MarkerEntry>();
        Collections.addAll(markerEntries, markers.values().toArray(new MarkerEntry[markers.values().size()]));
        return markerEntries;
    }

    /**
     * Min/max are stored in mapped form; this maps them back to data values through the column's
     * axis mapper. A null input gives null, and any column other than KEY or VALUE throws.
     */
    protected Object mapMinMaxValue(final DataColumnType type, final Object value) {
        Object result = null;
        if (value != null) {
            switch (type) {
                case KEY: {
                    result = xMapper.mapBack(((Number) value).doubleValue());
                    break;
                }
                case VALUE: {
                    result = yMapper.mapBack(((Number) value).doubleValue());
                    break;
                }
                default: {
                    throw new IllegalArgumentException("The value type must be KEY or VALUE.");
                }
            }
        }
        return result;
    }

    /**
     * Creates fresh trackers for both columns; the drawing methods need these entries to exist
     * before they record a marker.
     */
    private void initMinMaxValues() {
        minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
        minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
    }

    @Override
    public Object getMaxValue(final DataColumnType type) {
        // Null when no tracker exists for the column, which is the case before the first draw.
        Object result = null;
        final MinMaxValues mmv = minMaxValues.get(type);
        if (mmv != null) {
            result = mapMinMaxValue(type, mmv.getMax());
        }
        return result;
    }

    @Override
    public Object getMinValue(final DataColumnType type) {
        Object result = null;
        final MinMaxValues mmv = minMaxValues.get(type);
        if (mmv != null) {
            result = mapMinMaxValue(type, mmv.getMin());
        }
        return result;
    }

    /**
     * Adds the source's marker entries by reference; entries whose alignment pair is already
     * present here are replaced.
     */
    public void copy(final MarkerDecorableSeries<?, ?> source) {
        super.copy(source);

        markers.putAll(source.markers);
    }

    /**
     * Hot spot entity for one point, tied to this series' meta and array models.
     */
    public class MarkerEntity extends IndexedChartElementEntity {

        public MarkerEntity(final int index) {
            super(MarkerDecorableSeries.this, MarkerDecorableSeries.this.metaModel, MarkerDecorableSeries.this.arrayModel, index);
        }

        /**
         * Mirrors the null rules of drawMarkers: with nulls shown, one missing column is replaced
         * by its calculateNullValue estimate, and a complete point uses both stored columns. Any
         * other point has no position and returns null.
         */
        public GeneralPoint getPosition(final PlaneMapper mapper) {
            if (getShowNullValues() && arrayModel.getValueAt(DataColumnType.KEY, getIndex()) != null
                    && arrayModel.getValueAt(DataColumnType.VALUE, getIndex()) == null
                    && calculateNullValue(MarkerDecorableSeries.this, getIndex()) != null) {
                return mapper.map(xMapper.map(arrayModel.getValueAt(DataColumnType.KEY, getIndex())), yMapper.map(calculateNullValue(
                        MarkerDecorableSeries.this, getIndex())));
            } else if (getShowNullValues() && arrayModel.getValueAt(DataColumnType.KEY, getIndex()) == null
                    && arrayModel.getValueAt(DataColumnType.VALUE, getIndex()) != null
                    && calculateNullValue(MarkerDecorableSeries.this, getIndex()) != null) {
                return mapper.map(xMapper.map(calculateNullValue(MarkerDecorableSeries.this, getIndex())), yMapper.map(arrayModel.getValueAt(
                        DataColumnType.VALUE, getIndex())));
            } else if (arrayModel.getValueAt(DataColumnType.KEY, getIndex()) != null && arrayModel.getValueAt(DataColumnType.VALUE, getIndex()) != null) {
                return mapper.map(xMapper.map(arrayModel.getValueAt(DataColumnType.KEY, getIndex())), yMapper.map(arrayModel.getValueAt(
                        DataColumnType.VALUE, getIndex())));
            }
            return null;
        }
    }
}
