package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.Legend3DVectorSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.util.MinMaxValues;

/**
 * Chart series for vectors in three dimensions.
 * 
 * 
 */
public class Vector3DSeries extends MarkerDecorableSeries3D<AbstractPaintTags, Projector3D> {

    /**
     * The plane mapper. It tells where the vertical plane is positioned in 3D space.
     */

    protected PlaneMapper3D mapper;

    /**
     * Creates a Vector3DSeries object with the given data.
     * 
     * @param dataModel the <code>ArrayDataModel</code> that holds the data
     * @param planeMapper the plane mapper
     * @param xMapper the <code>AxisMapper</code> mapping this series' x values to a
     *        <code>Projector3D</code>'s coordinates
     * @param yMapper the <code>AxisMapper</code> mapping this series' y values to a
     *        <code>Projector3D</code>'s coordinates
     * @param zMapper the <code>AxisMapper</code> mapping this series' z values to a
     *        <code>Projector3D</code>'s coordinates
     */
    public Vector3DSeries(ArrayDataModel dataModel, PlaneMapper3D planeMapper, AxisMapper xMapper,
            AxisMapper yMapper, AxisMapper zMapper) {
        this(dataModel, null, planeMapper, xMapper, yMapper, zMapper);
    }

    public Vector3DSeries(ArrayDataModel dataModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        this(dataModel, null, new PlaneMapper3D(), xMapper, yMapper, zMapper);
    }

    public Vector3DSeries(ArrayDataModel dataModel, MetaDataModel metaDataModel, AxisMapper xMapper,
            AxisMapper yMapper, AxisMapper zMapper) {
        this(dataModel, metaDataModel, new PlaneMapper3D(), xMapper, yMapper, zMapper);
    }

    public Vector3DSeries(ArrayDataModel dataModel, MetaDataModel metaDataModel, PlaneMapper3D planeMapper,
            AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        super(dataModel, metaDataModel, xMapper, yMapper, zMapper);

        style.setTag("vector3d");
        style.setObject("strategy", Vector3DStrategies.VECTOR_STRATEGY.getStrategy());
        this.mapper = planeMapper;
        if (getPaintStyle().getForeground() == null) {
            getPaintStyle().setForeground(getSeriesColor());
        }
        initLegendSymbol();
    }

    @Override
    public void draw(AbstractGraphics g) {
        HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
        // Clear vector3D entity from map
        hotSpotMap.clearEntity(this);

        ((AbstractVector3DStrategy) style.getObject("strategy")).draw(g, getProjector(), mapper, hotSpotMap, showNullValues,
                style, baseValue, this);
    }

    /**
     * Sets the appropriate <code>Legend3DVectorSymbol</code> as a symbol for legend entry.
     */
    protected void initLegendSymbol() {
        symbol = new Legend3DVectorSymbol(style);
    }

    @Override
    public MarkerConstraints[] getMarkerConstraints() {
        return null;
    }

    /**
     * Returns maximum value of specified axis.
     * 
     * @param valueType the value type (KEY, VALUE or EXTENT)
     * 
     * @return the maximum value mapped back to the axis, or null if it is not known
     * @exception IllegalArgumentException is thrown when the valueType is not KEY, VALUE or EXTENT.
     */

    @Override
    public Object getMaxValue(DataColumnType valueType) {
        AbstractVector3DStrategy<Projector> strategy = getStrategy();
        MinMaxValues mm = strategy.getMinMaxValues().get(valueType);
        if (mm != null) {
            Object value = mm.getMax();
            if (value == null) {
                return null;
            }
            double v = ((Number) value).doubleValue();
            switch (valueType) {
                case KEY:
                    return xMapper.mapBack(v);
                case VALUE:
                    return yMapper.mapBack(v);
                case EXTENT:
                    return zMapper.mapBack(v);
                default:
                    throw new IllegalArgumentException("The value type must be KEY, VALUE or EXTENT.");
            }
        }
        return null;
    }

    /**
     * Returns minimum value of specified axis.
     * 
     * @param valueType the value type (KEY, VALUE or EXTENT)
     * 
     * @return the minimum value mapped back to the axis, or null if it is not known
     * @exception IllegalArgumentException is thrown when the valueType is not KEY, VALUE or EXTENT.
     */

    @Override
    public Object getMinValue(DataColumnType valueType) {
        AbstractVector3DStrategy<Projector> strategy = getStrategy();
        MinMaxValues mm = strategy.getMinMaxValues().get(valueType);
        if (mm != null) {
            Object value = mm.getMin();
            if (value == null) {
                return null;
            }
            double v = ((Number) value).doubleValue();
            switch (valueType) {
                case KEY:
                    return xMapper.mapBack(v);
                case VALUE:
                    return yMapper.mapBack(v);
                case EXTENT:
                    return zMapper.mapBack(v);
                default:
                    throw new IllegalArgumentException("The value type must be KEY, VALUE or EXTENT.");
            }
        }
        return null;
    }

    /**
     * Gets the appropriate strategy of vectors.
     * 
     * @return the appropriate strategy of vectors
     */
    public AbstractVector3DStrategy<Projector> getStrategy() {
        return (AbstractVector3DStrategy<Projector>) style.getObject("strategy");
    }
}
