/*
 * Series that draws 3D bars by handing every paint to a strategy object kept in its style under
 * "strategy". The shape to draw is kept under "primitive". Each draw clears this series' hot
 * spots, binds the color mapper to an axis, and passes the bar and series spacings to the
 * strategy. These spacings are static tables keyed by axis mapper, shared by every series on that
 * axis. layout supplies the bar count and slot within a group. Min/max queries read the strategy's
 * trackers and map them back through the matching axis mapper.
 */
package lt.selmera.chart.chart3D.series;

import java.util.Hashtable;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.engine.Bar3DSymbol;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.IndexedEntityLegendSymbolFactory;
import lt.selmera.chart.legend.symbols.LegendBarSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;

public class Bar3DSeries extends MarkerDecorableSeries3D<SeriesPaintTags, Projector3D> implements AbstractBarSeries<Projector3D> {

    private static final long serialVersionUID = 6226789009693653878L;
    protected ArrayDataModel model;
    protected PlaneMapper mapper;
    protected int seriesCount = 1;
    protected int seriesIndex = 0;
    /**
     * Static and keyed by mapper, so a setting applies to every Bar3DSeries drawn against that
     * axis mapper; values are clamped to 0..1 on put.
     */
    protected static final Hashtable<AxisMapper, Float> barSpacings = new Hashtable<AxisMapper, Float>();
    protected static final Hashtable<AxisMapper, Float> seriesSpacings = new Hashtable<AxisMapper, Float>();
    protected double barWidth = 0;
    /**
     * Null means no width was set explicitly; once setBarWidth stores a value, setBarWidthInternal
     * can no longer change barWidth.
     */
    protected Double barWidthOrg = null;
    protected double barDepth = 0;
    protected Double barDepthOrg = null;
    /**
     * Rebuilt on every draw and handed to the strategy.
     */
    transient IndexedClipList clipList;
    private IndexedEntityLegendSymbolFactory legendSymbolFactory;

    public Bar3DSeries(ArrayDataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper, PlaneMapper mapper) {
        super(model, metaModel, xMapper, yMapper, zMapper);
        // Sets the default style tag, primitive, vertical orientation and plain bar strategy, then
        // falls back to the series color when the style has no background.
        style.setTag("bar3D");
        style.setObject("primitive", Shapes.BAR_SHAPE.getShape());
        style.setObject("orientation", Orientation.VERTICAL);
        style.setObject("strategy", Bar3DStrategies.BAR_STRATEGY.getStrategy());
        this.model = model;
        this.mapper = mapper;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        if (style.getBackground() == null) {
            style.setBackground(getSeriesColor());
        }
        initLegendSymbol();
    }

    public Bar3DSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper, PlaneMapper mapper) {
        this(model, new MetaDataModel(), xMapper, yMapper, zMapper, mapper);
    }

    public Bar3DSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        // Passes null as meta model, whereas the overload taking a PlaneMapper creates an empty
        // MetaDataModel.
        this(model, null, xMapper, yMapper, zMapper, new PlaneMapper2D());
    }

    public Bar3DSeries(ArrayDataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        this(model, metaModel, xMapper, yMapper, zMapper, new PlaneMapper2D());
    }

    /**
     * Left empty, so data model changes cause no action in this series.
     */
    @Override
    protected void handleDataModelChangeEvent(DataModelChangeEvent event) {
    }

    public LegendSymbol createLegendSymbol(int index) {
        return legendSymbolFactory.createLegendSymbol(index);
    }

    protected void initLegendSymbol() {
        symbol = new LegendBarSymbol(new Bar3DSymbol(), style);
        // Builds a legend symbol per item index, using the per-item style from SeriesHelper and
        // the primitive current at call time.
        legendSymbolFactory = new IndexedEntityLegendSymbolFactory() {

            public LegendSymbol createLegendSymbol(int index) {
                Style chartObjectStyle = SeriesHelper.getChartObjectStyle(Bar3DSeries.this.metaModel, Bar3DSeries.this.model, Bar3DSeries.this.style, index);
                return new LegendBarSymbol(String.valueOf(index), (Shape2D) Bar3DSeries.this.style.getObject("primitive"), chartObjectStyle);
            }
        };
    }

    @Override
    public void draw(AbstractGraphics g) {
        super.draw(g);
        HotSpotMap hotspotMap = getChart().container().getHotSpotMap();
        // Hot spots from the previous draw are removed before the strategy registers new ones.
        hotspotMap.clearEntity(this);
        clipList = new IndexedClipList();
        // Spacings are looked up by xMapper here whatever the orientation, unlike getGroupKey.
        AxisMapper groupKey = xMapper;
        AbstractBar3DStrategy<Projector3D> strategy = (AbstractBar3DStrategy<Projector3D>) style.getObject("strategy");
        // KEY binds the color mapper to the x axis and VALUE to the y axis; every other value type
        // falls to the z axis.
        if (colorMapper != null) {
            switch (colorMapper.getValueType()) {
                case KEY:
                    colorMapper.setMapper(xMapper);
                    break;
                case VALUE:
                    colorMapper.setMapper(yMapper);
                    break;
                default:
                    colorMapper.setMapper(zMapper);
            }

        }
        strategy.draw(g, getProjector(), mapper, hotspotMap, showNullValues, style, seriesCount, seriesIndex,
                baseValue, getBarSpacing(groupKey), getSeriesSpacing(groupKey), this, clipList, colorMapper);
    }

    /**
     * Tells the strategy how many bar series share a group and which slot this one occupies; the
     * values are used on the next draw.
     */
    public void layout(int seriesCount, int seriesIndex) {
        this.seriesCount = seriesCount;
        this.seriesIndex = seriesIndex;
    }

    @Override
    public void dispose() {
        mapper = null;
        super.dispose();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    public void setBarWidth(double barWidth) {
        this.barWidth = barWidth;
        this.barWidthOrg = barWidth;
    }

    /**
     * Layout code calls this; an explicit width wins, e.g. setBarWidth(0.5) then
     * setBarWidthInternal(0.8) leaves 0.5.
     */
    public void setBarWidthInternal(double barWidth) {
        if (barWidthOrg != null) {
        } else {
            this.barWidth = barWidth;
        }
    }

    public double getBarWidth() {
        return barWidth;
    }

    public void setBarDepth(double barDepth) {
        this.barDepth = barDepth;
        this.barDepthOrg = barDepth;
    }

    /**
     * Same rule as setBarWidthInternal: an explicit depth from setBarDepth is never overridden.
     */
    public void setBarDepthInternal(double barDepth) {
        if (barDepthOrg != null) {
        } else {
            this.barDepth = barDepth;
        }
    }

    public double getBarDepth() {
        return barDepth;
    }

    /**
     * Out-of-range values are clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0.
     */
    public static void setBarSpacing(AxisMapper xMapper, float spacing) {
        if (spacing > 1f) {
            spacing = 1f;
        }
        if (spacing < 0f) {
            spacing = 0f;
        }
        barSpacings.put(xMapper, spacing);
    }

    /**
     * Falls back to 0.3 when no spacing is registered for the mapper.
     */
    public static float getBarSpacing(AxisMapper xMapper) {
        Float f = barSpacings.get(xMapper);
        if (f != null) {
            return f;
        } else {
            return 0.3f;
        }
    }

    /**
     * Falls back to 0.2 when no spacing is registered for the mapper.
     */
    public static float getSeriesSpacing(AxisMapper xMapper) {
        Float f = seriesSpacings.get(xMapper);
        if (f != null) {
            return f;
        } else {
            return 0.2f;
        }
    }

    public static void setSeriesSpacing(AxisMapper xMapper, float spacing) {
        if (spacing > 1f) {
            spacing = 1f;
        }
        if (spacing < 0f) {
            spacing = 0f;
        }
        seriesSpacings.put(xMapper, spacing);
    }

    /**
     * Removing the entry restores the 0.3 default for that mapper.
     */
    public static void removeBarSpacing(AxisMapper xMapper) {
        barSpacings.remove(xMapper);
    }

    public static void removeSeriesSpacing(AxisMapper xMapper) {
        seriesSpacings.remove(xMapper);
    }

    @Override
    public MarkerConstraints[] getMarkerConstraints() {
        return null;
    }

    public Orientation getOrientation() {
        return (Orientation) this.style.getProperty("orientation");
    }

    public void setOrientation(Orientation orientation) {
        this.style.setProperty("orientation", orientation);
    }

    /**
     * Each Bar3DStrategies.getStrategy call builds a new instance, so the default shape comes from
     * a second instance; any primitive set earlier is replaced.
     */
    public void setStrategy(Bar3DStrategies strategy) {
        style.setObject("strategy", strategy.getStrategy());
        style.setObject("primitive", strategy.getStrategy().getDefaultShape());
    }

    public AbstractBar3DStrategy<Projector3D> getStrategy() {
        return (AbstractBar3DStrategy<Projector3D>) style.getObject("strategy");
    }

    public void setPrimitive(Shapes primitive) {
        style.setObject("primitive", primitive.getShape());
    }

    /**
     * Vertical bars group along the x axis and any other orientation along y.
     */
    public AxisMapper getGroupKey() {
        if (getOrientation() == Orientation.VERTICAL) {
            return xMapper;
        } else {
            return yMapper;
        }
    }

    @Override
    public Object getMaxValue(DataColumnType valueType) {
        // Reads the range recorded by the current strategy during its last draw; before any draw,
        // or with no maximum recorded, the result is null. A found raw double, e.g. 42.0 under
        // VALUE, is returned as yMapper.mapBack(42.0).
        MinMaxValues mmv = getStrategy().getMinMaxValues().get(valueType);
        if (mmv != null) {
            Object maxObject = mmv.getMax();
            if (maxObject != null) {
                double max = ((Number) maxObject).doubleValue();
                switch (valueType) {
                    case KEY:
                        return xMapper.mapBack(max);
                    case VALUE:
                        return yMapper.mapBack(max);
                    case EXTENT:
                        return zMapper.mapBack(max);
                    default:
                        // Any column type other than the three tracked ones ends here once a
                        // tracker exists for it.
                        throw new IllegalArgumentException("The value type must be KEY, VALUE or EXTENT.");
                }
            }
        }
        return null;
    }

    @Override
    public Object getMinValue(DataColumnType valueType) {
        // Mirrors getMaxValue, using the tracker's minimum instead.
        MinMaxValues mmv = getStrategy().getMinMaxValues().get(valueType);
        if (mmv != null) {
            Object minObject = mmv.getMin();
            if (minObject != null) {
                double min = ((Number) minObject).doubleValue();
                switch (valueType) {
                    case KEY:
                        return xMapper.mapBack(min);
                    case VALUE:
                        return yMapper.mapBack(min);
                    case EXTENT:
                        return zMapper.mapBack(min);
                    default:
                        throw new IllegalArgumentException("The value type must be KEY, VALUE or EXTENT.");
                }
            }
        }
        return null;
    }
}
