package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point3D;

/**
 * Abstract definition of a strategy to render lines.
 */
public abstract class AbstractLine3DStrategy implements Serializable {
    /**
     * Values that need to be multiplied for zoom level.
     */
    protected double zoomMultiplier = 1.0d;

    /**
     * Do we have to show null values?
     */
    protected boolean showNullValues = false;
    /**
     * A temp point, just to avoid reallocation.
     */
    protected GeneralPoint tempPoint = new Point3D(0.0, 0.0, 0.0);
    /**
     * The style that should be passed over to the get property methods to allow specially styled lines.
     */
    protected Style style;
    /**
     * A mapper that needs to be passed over to resolve factors.
     */
    protected PlaneMapper3D mapper;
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
     * A temp point for plane coordinates , just to avoid reallocation.
     */
    protected Point3D planePoint = new Point3D(0.0, 0.0, 0.0);
    /**
     * The data model to use.
     */
    protected ArrayDataModel model = null;
    /**
     * The metadata model to use.
     */
    protected MetaDataModel metaModel;
    /**
     * The base value for drawing lines
     */
    protected Object baseValue;
    /**
     * Projects points into chart into 3D space
     */
    protected Projector projector;
    /**
     * allow multiple ways of painting line segments
     */
    protected PaintMode paintMode;
    /**
     * if true then this will be solid line,
     * if false then it is a line composed of multiple line segments
     */
    protected boolean isConnected = false;
    /**
     * flat indicating that model is changed and we have to execute complete strategy cycle again
     */
    protected boolean dirty = true;
    /**
     * A map for minimum and maximum values at all dimensions.
     */
    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<>(DataColumnType.class);

    /**
     * Initialize min and max values.
     */
    private void initMinMaxValues() {
        minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
        minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
        minMaxValues.put(DataColumnType.EXTENT, new MinMaxValues());
    }

    /**
     * Initialize the line strategy
     */
    public void draw(final AbstractGraphics g, final Projector p,
                     final PlaneMapper3D m, final HotSpotMap map,
                     final boolean newItem, final Style pStyle, 
                     final Object baseValue, final Line3DSeries series) {
        if (model == null) {
            model = series.getDataModel().castToArray();
            metaModel = series.getMetaDataModel();

            this.xMapper = series.getXMapper();
            this.yMapper = series.getYMapper();
            this.zMapper = series.getZMapper();
            this.style = pStyle;
            this.mapper = m;
        }
        this.projector = p;
        this.paintMode = series.getPaintMode();
        this.baseValue = baseValue;
        this.showNullValues = series.getShowNullValues();
        if (series.getModelValidator() != null) {
            series.getModelValidator().validate(series.getKeyType());
        }
        initMinMaxValues();
    }

    /**
     * Tells the strategy that it will no longer be used and created resources
     * can be released.
     */
    public abstract void dispose();

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Projects values into chart space.
     *
     * @param p          The projector to use.
     * @param dest       The point receiving the mapped values.
     * @param planePoint The point receiving the projection.
     * @param x          The x value.
     * @param y          The y value.
     * @param z          The z value.
     * @return The projected point.
     */
    protected Point3D projectPoint(Projector p, GeneralPoint dest, Point3D planePoint, double x, double y, double z) {
        return (Point3D) p.project(mapper.map(x, y, z, dest), planePoint);
    }

    /**
     * Get the value at the given index.
     *
     * @param index The index to retrieve.
     * @return The x value.
     */
    protected Object getX(final int index) {
        return this.model.getValueAt(DataColumnType.KEY, index);
    }

    /**
     * Get the value at the given index.
     *
     * @param index The index to retrieve.
     * @return The y value.
     */
    protected Object getY(final int index) {
        return this.model.getValueAt(DataColumnType.VALUE, index);
    }

    protected Object getZ(final int index) {
        return this.model.getValueAt(DataColumnType.EXTENT, index);
    }

    protected Map<DataColumnType, MinMaxValues> getMinMaxValues() {
        return minMaxValues;
    }
}
