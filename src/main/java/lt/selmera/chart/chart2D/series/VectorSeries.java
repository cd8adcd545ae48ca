/*
 * Draws a two-dimensional vector series in which each data point has a start (KEY, VALUE) and an
 * end (EXTENT, EXTRA), with the arrows drawn by a strategy object kept in the style under
 * "strategy". draw clears this series' hotspots and then passes the graphics, a projector narrowed
 * to the axis mappers' projection ranges, and the plane mapper to that strategy. Markers sit a
 * fraction markerPosition of the way along each vector. getMarkerConstraints computes their
 * normalized locations point by point, and drawMarkers(g, constraints) walks the data and those
 * constraints side by side. The one-argument drawMarkers places markers itself unless a
 * MarkerPainter plugin lists this series. Minimum and maximum values are read from the strategy.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendVectorSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.BaloonLabelMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.LabeledMarkerConstraints;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.plugins.MarkerPainter;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class VectorSeries extends MarkerDecorableSeries<SeriesPaintTags, Projector2D> {
    /**
     * Plane mapper handed to the strategy on every draw; the axis mappers are used for marker
     * placement instead.
     */
    protected final PlaneMapper mapper;
    /**
     * Array view of the constructor's model, read by all marker and empty-point checks.
     */
    private ArrayDataModel dataModel;
    /**
     * Fraction of the way from vector start to end where markers go, kept in [0, 1] by
     * setMarkerPosition; 1 places them at the end point.
     */
    private double markerPosition = 1.0d;

    /**
     * Installs the "vector2D" tag and a default VectorStrategy before the legend symbol is built,
     * because the symbol is created from this style.
     */
    public VectorSeries(DataModel model, MetaDataModel metaModel, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
        super(model, metaModel, xMapper, yMapper);
        style.setTag("vector2D");
        style.setObject("strategy", new VectorStrategy<Projector2D>());
        this.mapper = mapper;
        dataModel = model.castToArray();
        initLegendSymbol();
    }

    /**
     * Uses the supplied plane mapper with no meta model.
     */
    public VectorSeries(ArrayDataModel model, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
        this(model, null, mapper, xMapper, yMapper);
    }

    /**
     * Uses a new PlaneMapper2D with the given meta model.
     */
    public VectorSeries(ArrayDataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper) {
        this(model, metaModel, new PlaneMapper2D(), xMapper, yMapper);
    }

    /**
     * Uses a new PlaneMapper2D and no meta model.
     */
    public VectorSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper) {
        this(model, null, new PlaneMapper2D(), xMapper, yMapper);
    }

    /**
     * Called from the constructor after the style is set up; subclasses can override it to supply
     * a different legend symbol.
     */
    protected void initLegendSymbol() {
        symbol = new LegendVectorSymbol(style);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Projector2D getProjector() {
        // Works on a clone so that narrowing the area does not change the chart's own projector.
        Projector2D projector = (Projector2D) getChart().projector().clone();

        Rectangle2D bounds = projector.getProjectionArea();
        if (yMapper != null) {
            // The band is measured down from the bottom edge: with y 0, height 400 and a range of
            // 0.25 to 0.75, y becomes 400 - 300 = 100 and height 400 * 0.5 = 200. The int casts
            // truncate fractions.
            bounds.y = (int) ((bounds.y + bounds.height) - (bounds.height * yMapper.getProjectionRange().getMaximum().doubleValue()));
            bounds.height = (int) (bounds.height * (yMapper.getProjectionRange().getMaximum().doubleValue() - yMapper.getProjectionRange().getMinimum().doubleValue()));
        }

        if (xMapper != null) {
            // x is measured back from the right edge by width times the range maximum: with x 0,
            // width 800 and a range of 0 to 0.5, x becomes 800 - 400 = 400 and width 400 * 0.5 =
            // 400.
            bounds.x = (int) ((bounds.x + bounds.width) - (bounds.width * xMapper.getProjectionRange().getMaximum().doubleValue()));
            bounds.width = (int) (bounds.width * (xMapper.getProjectionRange().getMaximum().doubleValue() - xMapper.getProjectionRange().getMinimum().doubleValue()));
        }
        projector.setProjectionArea(bounds);
        return projector;
    }

    @Override
    @SuppressWarnings("unchecked")
	public void draw(AbstractGraphics g) {
        // Base drawing runs first, then this series' old hotspots are cleared so the strategy's
        // new mappings do not mix with areas from an earlier paint.
        super.draw(g);

        VectorStrategy<Projector2D> strategy = (VectorStrategy<Projector2D>) style.getObject("strategy");
        HotSpotMap hotspots = getChart().container().getHotSpotMap();
        hotspots.clearEntity(this);
        strategy.draw(g, getProjector(), mapper, hotspots, style, baseValue, this);
    }

    /**
     * Draws all {@link Marker} on the parent {@link Chart}. If there
     * is a {@link ChartPlugin} which harness {@link MarkerPainter}
     * this method delegates {@link Marker} drawing on the parent
     * {@link Chart} to the according {@link ChartPlugin} and shots nothing.
     */
    @Override
    public void drawMarkers(AbstractGraphics g) {
        // The iterator is advanced once per pass of the index loop below, so each marker entry is
        // visited once.
        Iterator<MarkerEntry> it = markers.values().iterator();

        // When a MarkerPainter plugin lists this series, that plugin draws its markers and this
        // method draws nothing.
        if(getChart() instanceof AbstractChart) {
            for(ChartPlugin plugin: ((AbstractChart<?, ?>)getChart()).getPlugins()) {
                if(plugin != null && plugin instanceof MarkerPainter) {
                    if(((MarkerPainter)plugin).getMarkerDecorableSeriesList().contains(this)) {
                        return;
                    }
                }
            }
        }

        HotSpotMap hotspots = getChart().container().getHotSpotMap();

        Object strategy = style.getObject("strategy");

        for (int i = 0; i < markers.size(); i++) {
            MarkerEntry entry = it.next();
            // Non-array models get no markers; this check sits after it.next() so the iterator
            // stays in step with the loop.
            if (dataModel.getAddressDimensions() != DataModelDimensions.ARRAY) {
                continue;
            }
            ArrayDataModel model = dataModel.castToArray();
            Marker marker = entry.getMarker();
            // The color mapper below overwrites this background for each point, so it is saved
            // here and restored after the point loop.
            Color markerColor = marker.getPaintStyle().getBackground();
            for (int j = 0; j < model.getPointCount(); j++) {
                IndexedChartElementEntity indexedEntity = new IndexedChartElementEntity(this, marker.getMetaModel(), dataModel, j);
                marker.setTextAlignment(Alignment.CENTER, Alignment.CENTER);
                marker.setEntity(indexedEntity);

                Point2D key = new Point2D();
                Point2D value = new Point2D();

                Object keyValue = null;
                Object valueValue = null;
                Object extentValue = null;
                Object extraValue = null;
                // Resolves the start point (key) and end point (value) in normalized axis
                // coordinates from the strategy's model.
                if (strategy != null && strategy instanceof AbstractStrategy) {
                    @SuppressWarnings("unchecked")
					ArrayDataModel strategymodel = ((AbstractStrategy) strategy).getModel();

                    if (isEmptyPoint(j)) {
                        continue;
                    }

                    // The same rule holds for all four columns: if the pseudo model reports a
                    // null, the point is skipped unless null values are shown, and then the pseudo
                    // model's substitute is mapped and remembered in keyValue, valueValue,
                    // extentValue or extraValue; otherwise the strategy model's value is mapped.
                    if (pseudoModel.containsNulls(DataColumnType.KEY, j)) {
                        if (!showNullValues) {
                            continue;
                        }
                        keyValue = pseudoModel.getValueAt(DataColumnType.KEY, j);
                        if (keyValue == null) {
                            continue;
                        }
                        key.x = xMapper.map(keyValue);
                    } else {
                        key.x = xMapper.map(strategymodel.getValueAt(DataColumnType.KEY, j));
                    }

                    if (pseudoModel.containsNulls(DataColumnType.VALUE, j)) {
                        if (!showNullValues) {
                            continue;
                        }
                        valueValue = pseudoModel.getValueAt(DataColumnType.VALUE, j);
                        if (valueValue == null) {
                            continue;
                        }
                        key.y = yMapper.map(valueValue);
                    } else {
                        key.y = yMapper.map(strategymodel.getValueAt(DataColumnType.VALUE, j));
                    }

                    if (pseudoModel.containsNulls(DataColumnType.EXTENT, j)) {
                        if (!showNullValues) {
                            continue;
                        }
                        extentValue = pseudoModel.getValueAt(DataColumnType.EXTENT, j);
                        if (extentValue == null) {
                            continue;
                        }
                        value.x = xMapper.map(extentValue);
                    } else {
                        value.x = xMapper.map(strategymodel.getValueAt(DataColumnType.EXTENT, j));
                    }

                    if (pseudoModel.containsNulls(DataColumnType.EXTRA, j)) {
                        if (!showNullValues) {
                            continue;
                        }
                        extraValue = pseudoModel.getValueAt(DataColumnType.EXTRA, j);
                        if (extraValue == null) {
                            continue;
                        }
                        value.y = yMapper.map(extraValue);
                    } else {
                        value.y = yMapper.map(strategymodel.getValueAt(DataColumnType.EXTRA, j));
                    }
                }

                // Linear interpolation along the vector: with key.x 0.2, value.x 0.6 and
                // markerPosition 0.5, rx = 0.2 + 0.4 * 0.5 = 0.4.
                double rx = key.x + ((value.x - key.x) * markerPosition);
                double ry = key.y + ((value.y - key.y) * markerPosition);
                // Locations more than 0.01 outside the normalized [0, 1] square get no marker.
                double tolerance = 0.01;
                if (ry < 0 - tolerance || ry > 1 + tolerance || rx < 0 - tolerance || rx > 1 + tolerance) {
                    continue;
                }

                Point2D location = new Point2D(rx, ry);
                marker.setLocation(getProjector(), location);

                // Prepared before isOutsideChart, which reads the marker's bounds.
                marker.prepare(g);

                PaintStyle metaStyle = null;
                if(!isOutsideChart(getProjector(), location, marker)) {
                    // With a color mapper, the substituted value for the mapper's column is used
                    // if there is one, otherwise the raw data model value, and the result becomes
                    // the marker background; without one, a per-point Styles from the meta model
                    // can supply the paint style.
                    if (colorMapper != null) {
                        Object colorMappingValue = null;
                        switch (colorMapper.getValueType()) {
                            case KEY:
                                if (keyValue != null) {
                                    colorMappingValue = keyValue;
                                }
                                break;
                            case VALUE:
                                if (valueValue != null) {
                                    colorMappingValue = valueValue;
                                }
                                break;
                            case EXTENT:
                                if (extentValue != null) {
                                    colorMappingValue = extentValue;
                                }
                                break;
                            case EXTRA:
                                if (extraValue != null) {
                                    colorMappingValue = extraValue;
                                }
                                break;
                            default:
                                break;
                        }
                        if(colorMappingValue == null) {
                            colorMappingValue = dataModel.getValueAt(colorMapper.getValueType(), j);
                        }
                        marker.getPaintStyle().setBackground(colorMapper.getColor(colorMappingValue));
                    } else {
                        Object metaobj = SeriesHelper.getMetaData(marker.getMetaModel(), dataModel, DataColumnType.STYLE, j);
                        if (metaobj != null) {
                            metaStyle = ((Styles) metaobj).getPaintStyle();
                        }
                    }

                    // The hotspot is clipped to the chart's projection area.
                    hotspots.mapEntity(new IndexedChartElementEntity(this, metaModel, dataModel, j), getChart().projector().getProjectionArea().createIntersection(marker.getBounds()));

                    // Substitute values are only recorded on the null path, so any non-null one
                    // means this point was drawn from substituted nulls.
                    SeriesPaintTags type = SeriesPaintTags.DEFAULT;
                    if (keyValue != null || valueValue != null || extentValue != null || extraValue != null) {
                        type = SeriesPaintTags.NULL;
                    }

                    // A per-point style sheet takes precedence over the marker's own; focused
                    // points draw with FOCUS either way.
                    if (metaStyle != null) {
                        if (paintStyle.isFocused(j)) {
                            marker.draw(g, SeriesPaintTags.FOCUS, metaStyle.getStyleSheet());
                        } else {
                            marker.draw(g, type, metaStyle.getStyleSheet());
                        }
                    } else {
                        if (paintStyle.isFocused(j)) {
                            marker.draw(g, SeriesPaintTags.FOCUS, marker.getPaintStyle().getStyleSheet());
                        } else {
                            marker.draw(g, type, marker.getPaintStyle().getStyleSheet());
                        }
                    }

                }
            }

            // Restores the color saved before the point loop so the next draw starts from the
            // configured background.
            marker.getPaintStyle().setBackground(markerColor);
        }
    }

    /**
     * For a stacked model, walks down to the bottom model and then up through the top models,
     * stopping after this series' own model. The point counts as empty if any layer up to and
     * including this one has all four columns null. Other models are checked on their own.
     */
    private boolean isEmptyPoint(int index) {
        if (dataModel instanceof StackedDataModel) {
            StackedDataModel currentModel = (StackedDataModel) dataModel;
            while (currentModel.getBottomModel() != null) {
                currentModel = currentModel.getBottomModel();
            }
            while (currentModel != null) {
                if (currentModel.getValueAt(DataColumnType.KEY, index) == null && currentModel.getValueAt(DataColumnType.VALUE, index) == null && currentModel.getValueAt(DataColumnType.EXTENT, index) == null && currentModel.getValueAt(DataColumnType.EXTRA, index) == null) {
                    return true;
                }
                if (dataModel.equals(currentModel)) {
                    break;
                }
                currentModel = currentModel.getTopModel();
            }
            return false;
        }
        return dataModel.getValueAt(DataColumnType.KEY, index) == null
            && dataModel.getValueAt(DataColumnType.VALUE, index) == null
            && dataModel.getValueAt(DataColumnType.EXTENT, index) == null
            && dataModel.getValueAt(DataColumnType.EXTRA, index) == null;
    }

    /**
     * Projects the normalized location to pixels and reports it outside only when the marker's
     * box, centred there, lies wholly beyond the chart bounds: with chart x 0 and width 500, pixel
     * x 510 and half width 8, 510 - 8 = 502 > 500, so it is outside. The marker must be an
     * AbstractMarker or the cast throws ClassCastException.
     */
    private boolean isOutsideChart(Projector projector, Point2D location, Marker marker) {
        Point2D pixelLocation = (Point2D) projector.project(location);
        double halfWidth = ((AbstractMarker) marker).getBounds().width / 2.0d;
        double halfHeight = ((AbstractMarker) marker).getBounds().height / 2.0d;

        boolean outsideWidth = pixelLocation.x + halfWidth < getChart().getBounds().x || pixelLocation.x - halfWidth > getChart().getBounds().x + getChart().getBounds().width;
        boolean outsideHeight = pixelLocation.y + halfHeight < getChart().getBounds().y || pixelLocation.y - halfHeight > getChart().getBounds().y + getChart().getBounds().height;

        return outsideWidth || outsideHeight;
    }

    @Override
    public MarkerConstraints[] getMarkerConstraints() {
        // Returns null, not an empty array, when no marker is configured.
        Marker marker = (Marker) style.getObject("marker");
        if (marker == null) {
            return null;
        }

        ArrayList<MarkerConstraints> constraints = new ArrayList<MarkerConstraints>();

        Object strategy = style.getObject("strategy");
        int count = 0;
        if (dataModel.getAddressDimensions() == DataModelDimensions.ARRAY) {
            for (int i = 0; i < dataModel.getPointCount(); i++) {
                Point2D key = new Point2D();
                Point2D value = new Point2D();

                Object keyValue = null;
                Object valueValue = null;
                Object extentValue = null;
                Object extraValue = null;
                // Unlike the one-argument drawMarkers, points are skipped here when the strategy
                // is not an AbstractStrategy.
                if (strategy != null && strategy instanceof AbstractStrategy) {

                    @SuppressWarnings("unchecked")
					ArrayDataModel strategymodel = ((AbstractStrategy) strategy).getModel();

                    if (isEmptyPoint(i)) {
                        continue;
                    }

                    if (pseudoModel.containsNulls(DataColumnType.KEY, i)) {
                        if (!showNullValues) {
                            continue;
                        }
                        keyValue = pseudoModel.getValueAt(DataColumnType.KEY, i);
                        if (keyValue == null) {
                            continue;
                        }
                        key.x = xMapper.map(keyValue);
                    } else {
                        key.x = xMapper.map(strategymodel.getValueAt(DataColumnType.KEY, i));
                    }

                    if (pseudoModel.containsNulls(DataColumnType.VALUE, i)) {
                        if (!showNullValues) {
                            continue;
                        }
                        valueValue = pseudoModel.getValueAt(DataColumnType.VALUE, i);
                        if (valueValue == null) {
                            continue;
                        }
                        key.y = yMapper.map(valueValue);
                    } else {
                        key.y = yMapper.map(strategymodel.getValueAt(DataColumnType.VALUE, i));
                    }

                    if (pseudoModel.containsNulls(DataColumnType.EXTENT, i)) {
                        if (!showNullValues) {
                            continue;
                        }
                        extentValue = pseudoModel.getValueAt(DataColumnType.EXTENT, i);
                        if (extentValue == null) {
                            continue;
                        }
                        value.x = xMapper.map(extentValue);
                    } else {
                        value.x = xMapper.map(strategymodel.getValueAt(DataColumnType.EXTENT, i));
                    }

                    if (pseudoModel.containsNulls(DataColumnType.EXTRA, i)) {
                        if (!showNullValues) {
                            continue;
                        }
                        extraValue = pseudoModel.getValueAt(DataColumnType.EXTRA, i);
                        if (extraValue == null) {
                            continue;
                        }
                        value.y = yMapper.map(extraValue);
                    } else {
                        value.y = yMapper.map(strategymodel.getValueAt(DataColumnType.EXTRA, i));
                    }
                } else {
                    continue;
                }

                double rx = key.x + ((value.x - key.x) * markerPosition);
                double ry = key.y + ((value.y - key.y) * markerPosition);
                double tolerance = 0.01;
                if (ry < 0 - tolerance || ry > 1 + tolerance || rx < 0 - tolerance || rx > 1 + tolerance) {
                    continue;
                }

                MarkerConstraints constraint;
                // Labeled and balloon markers get LabeledMarkerConstraints; all others get plain
                // constraints.
                if (marker instanceof LabeledMarker || marker instanceof BaloonLabelMarker) {
                    constraint = new LabeledMarkerConstraints();
                } else {
                    constraint = new MarkerConstraints();
                }
                constraint.setLocation(new Point2D(rx, ry));

                // Records the data index; drawMarkers(g, constraints) casts this entity to
                // IndexedChartElementEntity and compares its index with the point it is drawing.
                constraint.setEntity(new MarkerEntity(i));
                constraints.add(constraint);

            }
            // count stays 0 for non-array models, so the result is then an empty array.
            count = constraints.size();
        }
        MarkerConstraints[] retval = new MarkerConstraints[count];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = constraints.get(i);
        }
        return retval;
    }

    /**
     * Draws the markers of this series one by one
     */
    @Override
    public void drawMarkers(AbstractGraphics g, MarkerConstraints[] constraints) {
        Marker marker = (Marker) style.getObject("marker");

        if (marker == null) {
            return;
        }

        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

        HotSpotMap hotspots = getChart().container().getHotSpotMap();

        Projector2D projector = getProjector();
        Rectangle2D bounds = getChart().projector().getProjectionArea();

        g.setColor(style.getForeground());
        // This local value shadows the field for the rest of the method.
        boolean showNullValues = getShowNullValues();

        int index = 0;
        data:
        for (int i = 0, count = dataModel.getPointCount(); i < count; i++) {
            // With null values shown, a point with exactly one of KEY and VALUE null is kept only
            // if calculateNullValue returns a substitute; otherwise a null in either column skips
            // the point.
            if (showNullValues && ((dataModel.getValueAt(DataColumnType.KEY, i) != null && dataModel.getValueAt(DataColumnType.VALUE, i) == null) ||
                    (dataModel.getValueAt(DataColumnType.KEY, i) == null && dataModel.getValueAt(DataColumnType.VALUE, i) != null))) {
                	
                if (calculateNullValue(this, i) == null) {
                    continue;
                }
            } else {
            	if (dataModel.getValueAt(DataColumnType.KEY, i) == null ||
                    dataModel.getValueAt(DataColumnType.VALUE, i) == null) {
                	continue;
            	}
           	}

            // The graphics color follows the color mapper, using the substitute when VALUE is null
            // and nulls are shown.
            if (colorMapper != null) {
                if (showNullValues && dataModel.getValueAt(DataColumnType.VALUE, i) == null) {
                    g.setColor(colorMapper.getColor(calculateNullValue(this, i)));
                } else {
                    g.setColor(colorMapper.getColor(dataModel.getValueAt(DataColumnType.VALUE, i)));
                }
            }
            
            // Once every constraint has been used, no later point can have one.
            if (constraints.length <= index) {
                return;
            }

            MarkerConstraints constraint = constraints[index];
            // a point skipped by getMarkerConstraints has no constraint; keep it for its own point
            if (constraint != null && ((IndexedChartElementEntity) constraint.getEntity()).getIndex() != i) {
                continue;
            }
            // index advances only when the constraint belongs to this point or is null, so
            // constraints stay aligned with data points.
            index++;
            if (constraint == null) {
                continue;
            }

            GeneralPoint pos = constraint.getLocation();
            double tolerance = 0.01;
            // Repeats the 0.01 tolerance check from getMarkerConstraints on the stored location.
            if (pos.getY() < 0 - tolerance || pos.getY() > 1 + tolerance || pos.getX() < 0 - tolerance || pos.getX() > 1 + tolerance) {
                continue;
            }

            // Points with both KEY and VALUE present, or any point when nulls are hidden, use the
            // normal marker; the others use the style's "null" marker and are skipped if none is
            // configured.
            if ((dataModel.getValueAt(DataColumnType.KEY, i) != null && dataModel.getValueAt(DataColumnType.VALUE, i) != null) || !showNullValues) {
                marker = (Marker) style.getObject("marker");
            } else {
                marker = (Marker) style.getObject("null", "marker");
                if (marker == null) {
                    continue data;
                }
            }

            constraint.applyTo(marker, projector);

            // Selected points are drawn with focus colors and stroke. Afterwards the marker's
            // colors are restored and the stroke is reset to null so that later points draw
            // normally.
            if (style.getFlag(String.valueOf(i), "selection") == 1) {
                Color oldMarkerBackground = marker.getPaintStyle().getBackground();
                Color oldMarkerForeground = marker.getPaintStyle().getForeground();

                // The "nullFocus" settings replace "focus" only when they are set and null values
                // are shown; the same holds for the foreground and the stroke.
                Color background = (style.getBackground("nullFocus") == null || !showNullValues) ? style.getBackground("focus") : style.getBackground("nullFocus");
                Color foreground = (style.getForeground("nullFocus") == null || !showNullValues) ? style.getForeground("focus") : style.getForeground("nullFocus");
                Object stroke = (style.getStroke("nullFocus") == null || !showNullValues) ? style.getStroke("focus") : style.getStroke("nullFocus");
                marker.getPaintStyle().setBackground(background);
                marker.getPaintStyle().setForeground(foreground);
                Graphics2DFallback.strategy.setStroke(g, stroke);
                marker.draw(g,SeriesPaintTags.FOCUS);
                marker.getPaintStyle().setBackground(oldMarkerBackground);
                marker.getPaintStyle().setForeground(oldMarkerForeground);
                Graphics2DFallback.strategy.setStroke(g, null);

            } else {
                marker.draw(g, SeriesPaintTags.DEFAULT);
            }

            // Labeled markers map their label area as the hotspot instead of the marker body; no
            // hotspots are mapped in draft mode.
            Rectangle2D fig = (marker instanceof LabeledMarker ? ((LabeledMarker) marker).getLabelBounds() : marker.getBounds());

            if (!getChart().isDraftMode()) {
                hotspots.mapEntity(constraint.getEntity(), bounds.createIntersection(fig));
            }

            // Reset after each point because the same marker object is repositioned for every
            // point.
            marker.reset();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getMaxValue(DataColumnType valueType) {
        // Values come from the current strategy's recorded ranges; null means no range was
        // recorded for this column.
        MinMaxValues values = getStrategy().getMinMaxValues().get(valueType);
        if (values != null) {
            return values.getMax();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getMinValue(DataColumnType valueType) {
        MinMaxValues values = getStrategy().getMinMaxValues().get(valueType);
        if (values == null) {
            return null;
        }
        // A recorded minimum is returned only for KEY or VALUE; any other column with a minimum
        // throws IllegalArgumentException, while a null minimum returns null for every column.
        Object o = values.getMin();
        if (o != null) {
            switch (valueType) {
                case KEY:
                case VALUE:
                    return o;
                default:
                    throw new IllegalArgumentException("The value type must be KEY or VALUE.");
            }
        }
        return null;
    }

    public void setStrategy(VectorStrategies strategyType) {
        // Stores a new strategy instance in the style, where draw and getStrategy read it.
        style.setObject("strategy", strategyType.getStrategy());
    }

    @SuppressWarnings("unchecked")
    public AbstractVectorStrategy<Projector> getStrategy() {
        // The cast assumes the "strategy" style object is an AbstractVectorStrategy.
        return (AbstractVectorStrategy<Projector>) style.getObject("strategy");
    }
    
    public double getMarkerPosition() {
        return markerPosition;
    }

    /**
     * Clamps into [0, 1]: -0.3 becomes 0 and 1.7 becomes 1. NaN fails both comparisons and is
     * stored unchanged.
     */
    public void setMarkerPosition(double markerPosition) {
        if (markerPosition < 0) {
            this.markerPosition = 0;
            return;
        }
        if (markerPosition > 1) {
            this.markerPosition = 1;
            return;
        }
        this.markerPosition = markerPosition;
    }
}
