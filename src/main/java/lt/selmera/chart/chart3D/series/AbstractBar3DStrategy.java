package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart3D.engine.Shape3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Abstract definition of a strategy to render primitive bars.
 */
public abstract class AbstractBar3DStrategy<ChartProjector extends Projector> implements Serializable {

    /**
     * The seriesCount of multi series bars.
     */
    protected int seriesCount = 1;
    /**
     * The index of this series within multi series bars.
     */
    protected int seriesIndex = 0;
    /**
     * The space between the bar groups.
     */
    protected float seriesSpacing = 0;
    /**
     * The space between the bars.
     */
    protected float barSpacing = 0;
    /**
     * The absolute bar width.
     */
    protected double barWidth = 0.01d;
    /**
     * The orientation of rendering (vertical, horizontal).
     */
    protected Orientation orientation = Orientation.VERTICAL;
    /**
     * Values that need to be multiplied for zoom level.
     */
    protected double zoomMultiplier = 1.0d;
    /**
     * The clipList of the actual series.
     */
    protected IndexedClipList clipList;
    
    /**
     * 3D shape that is used for drawing bars.
     */
    protected Shape3D shape;
    /**
     * base for bars
     */
    protected Object baseValue;
    /**
     * Provides color variation between one or more series
     */
    protected ColorMapper colorMapper;
    /**
     * A map for minimum and maximum values at all dimensions.
     */
    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<>(DataColumnType.class);

    /**
     * flag that shape is dirty and needs a refresh
     */
    protected boolean dirty = true;
    /**
     * The style that should be passed over to the get property methods to allow specially styled bars.
     */
    protected Style style;
    /**
     * A mapper that needs to be passed over to resolve factors.
     */
    protected PlaneMapper mapper;
    /**
     * A mapper that needs to be passed over to resolve factors.
     */
    protected AxisMapper xMapper;
    /**
     * A mapper that needs to be passed over to resolve factors.
     */
    protected AxisMapper yMapper;
    /**
     * A mapper that needs to be passed over to resolve factors.
     */
    protected AxisMapper zMapper;
    /**
     * The data model of the actual series.
     */
    protected ArrayDataModel model;
    /**
     * The metadata model of the actual series.
     */
    protected MetaDataModel metaModel;
    /**
     * Initialize min and max values.
     */
    private void initMinMaxValues() {
        minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
        minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
        minMaxValues.put(DataColumnType.EXTENT, new MinMaxValues());

    }

    public void setShape(Shape3D<?> shape) {
        this.shape = shape;
    }

    /**
     * Draw the graphic primitives.
     *
     * @param g             The graphics to draw on.
     * @param p             The projector to use.
     * @param m             The mapper to use.
     * @param map           The hotspot map.
     * @param newItem       The flag indicating that a legend representative is to be rendered.
     * @param style         The style to use with this bar
     * @param seriesCount   See field description
     * @param seriesIndex   See field description
     * @param baseValue     Base line for nodes
     * @param barSpacing    See field description.
     * @param seriesSpacing See field description.
     * @param series        The series whose models and mappers are used.
     * @param clipList      Provides the clipping to only render visible data.
     * @param colorMapper   Provides color variation between series.
     */
    public void draw(final AbstractGraphics g, final ChartProjector p,
                     final PlaneMapper m, final HotSpotMap map,
                     final boolean newItem, final Style style,
                     final int seriesCount, final int seriesIndex,
                     final Object baseValue, final float barSpacing,
                     final float seriesSpacing,
                     final AbstractBarSeries<ChartProjector> series,
                     final IndexedClipList clipList, final ColorMapper colorMapper) {

        this.model = series.getDataModel().castToArray();
        this.metaModel = series.getMetaDataModel();
        this.xMapper = series.getXMapper();
        this.yMapper = series.getYMapper();
        this.zMapper = series.getZMapper();
        this.style = style;
        this.seriesCount = seriesCount;
        this.seriesIndex = seriesIndex;
        this.seriesSpacing = seriesSpacing;
        this.barSpacing = barSpacing;
        this.clipList = clipList;
        this.orientation = (Orientation)style.getProperty("orientation");
        this.mapper = m;
        this.baseValue = baseValue;
        this.colorMapper = colorMapper;
        initMinMaxValues();
        if (series.getModelValidator() != null) {
            series.getModelValidator().validate(series.getKeyType());
        }
    }
    
    /**
     * Draw the graphic primitives.
     *
     * @param g     The graphics to draw on.
     * @param index The index of the bar to be rendered.
     * @param p     The projector to use.
     * @param map   The hotspot map.
     * @param newItem indicating that the bar is a representive for the bars in a legend.
     * @param ptParent  parent point of the bar
     * @param series    The parent series of this bar.
     */
    public abstract void drawPrimitive(final AbstractGraphics g, 
                                        final int index, final ChartProjector p, 
                                        final HotSpotMap map, final boolean newItem, 
                                        final Object ptParent,
                                        final AbstractBarSeries series);
    
    /**
     * Tells the strategy that it will no longer be used and created resources
     * can be released.
     */
    public abstract void dispose();

    /**
     * This method creates a default shape used for legend and for
     * any drawing if\when the shape instance for the render strategy is null.
     *
     * @return will never be null.
     */
    public abstract Shape2D getDefaultShape();

    /**
     * This is used by the framework to calculate the neceessary space for
     * rendering.  So this bottom value has to correspond to the values returned
     * by the strategy implementation.
     *
     * @param index The index of the bar.
     * @param ptParent parent value used
     * @return The bottom of the bar.
     */
    public abstract double getBarBottom(final int index, final Object ptParent);

    /**
     * This is used by the framework to calculate the neceessary space for
     * rendering.  So this top value has to correspond to the values returned
     * by the strategy implementation.
     *
     * @param index The index of the bar.
     * @return The top of the bar.
     */
    public abstract double getBarTop(final int index);

    /**
     * Return the position for the bar.
     *
     * @param index The index of the bar.
     * @return The bar position.
     */
    public abstract double getBarPosition(final int index);
    
    /**
     * Obtain the boundaries of the bar.
     *
     * @param index The index of the bar.
     * @param ptParent Parent value, when parent value is not set
     *                 or the set parent value is for instance String and requires casting
     * @return The boundaries of the bar.
     */
    protected abstract Rectangle2D getBarBoundaries(final int index, final Object ptParent);

    /**
     * Obtain the bar width. This method should reflect the desired bar width
     * and not the real polygon width.
     *
     * @return The width of the bar.
     */
    protected abstract double getBarWidth();

    protected Map<DataColumnType, MinMaxValues> getMinMaxValues() {
        return minMaxValues;
    }
}
