package lt.selmera.chart.chart3D.series;

import java.awt.Color;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.ColorPalette;
import lt.selmera.chart.style.tags.SurfacePaintTags;
import lt.selmera.chart.util.MinMaxValues;

/**
 * 
 * Creates the series to be a representation of 3D surface.
 * 
 */
public class Surface3DSeries extends AbstractChartSeries<SurfacePaintTags, Projector3D>
{

    /** The serialVersionUID. */
    private static final long serialVersionUID = -5850294100929327144L;

    /** The mapper for planes. */
    private PlaneMapper planeMapper;

    /** The model for 3D surface series. */
    private MatrixDataModel matrixModel;

    /** The format for legend entry values. */
    private String valueFormat = null;

    /** The boolean showing whether to highlight grid separators of the surface series. */
    private boolean wireFrame = false;

    /** The boolean showing whether solid is shown or series is drawn by color fill. */
    private boolean solid = false;

    /** The marker data of surface. */
    protected ArrayDataModel markerData = null;

    /** The color palette to color surface. */
    private Color[] palette;

    /** The color palette. */
    private ColorPalette colorPalette = ColorPalette.DEFAULT_SURFACE_PALETTE;

    private LegendEntry[] legendEntries = null;
    
    /** The shading mode for the surface. */
    private SurfaceShadingMode shadingMode = SurfaceShadingMode.DISCRETE;

    /**
     * Gets the palette copy.
     * 
     * @return the palette copy
     */
    public Color[] getPaletteCopy() {
        return palette.clone();
    }

    public LegendEntry[] getLegendEntries() {
        return legendEntries;
    }

    /**
     * Creates a new instance of Surface3DSeries.
     * 
     * @param matrixModel the model for 3D surface
     * @param metaModel the metamodel for 3D surface
     * @param xMapper the mapper for x axis
     * @param yMapper the mapper for y axis
     * @param zMapper the mapper for z axis
     * @param planeMapper mapper for planes
     */
    public Surface3DSeries(MatrixDataModel matrixModel, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper,
            AxisMapper zMapper, PlaneMapper planeMapper) {
        super(matrixModel);

        style.setTag("surface3D");
        style.setObject("strategy", Surface3DStrategies.DEFAULT_SURFACE.getStrategy());

        if (matrixModel.getAddressDimensions().compareTo(DataModelDimensions.ARRAY) == 0)
            throw new IllegalArgumentException(
                    "Your data model is not a matrix. This is used only for matrix data models.");
        this.xMapper = xMapper;

        this.yMapper = yMapper;

        this.zMapper = zMapper;

        this.planeMapper = planeMapper;
        this.matrixModel = matrixModel;

        this.metaModel = metaModel;

        palette = colorPalette.getPalette(20);

        valueFormat = "##0.00";

    }

    /**
     * Creates a new instance of Surface3DSeries.
     * 
     * @param matrixModel the model for 3D surface
     * @param xMapper the mapper for x axis
     * @param yMapper the mapper for y axis
     * @param zMapper the mapper for z axis
     */
    public Surface3DSeries(MatrixDataModel matrixModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        this(matrixModel, new MetaDataModel(), xMapper, yMapper, zMapper, new PlaneMapper3D());
    }

    /**
     * Creates a new instance of Surface3DSeries.
     * 
     * @param matrixModel the model for 3D surface
     * @param metaModel the metamodel for 3D surface
     * @param xMapper the mapper for x axis
     * @param yMapper the mapper for y axis
     * @param zMapper the mapper for z axis
     */

    public Surface3DSeries(MatrixDataModel matrixModel, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper,
            AxisMapper zMapper) {
        this(matrixModel, metaModel, xMapper, yMapper, zMapper, new PlaneMapper3D());
    }

    /**
     * Creates a new instance of Surface3DSeries.
     * 
     * @param matrixModel the model for 3D surface
     * @param xMapper the mapper for x axis
     * @param yMapper the mapper for y axis
     * @param zMapper the mapper for z axis
     * @param planeMapper mapper for planes
     */
    public Surface3DSeries(MatrixDataModel matrixModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper,
            PlaneMapper planeMapper) {
        this(matrixModel, new MetaDataModel(), xMapper, yMapper, zMapper, planeMapper);
    }

    @Override
    public void draw(AbstractGraphics g) {
        AbstractSurface3DStrategy strategy = (AbstractSurface3DStrategy) style.getObject("strategy");
        strategy.draw(g, matrixModel, getProjector(), xMapper, yMapper, zMapper, planeMapper, getChart().container()
                .getHotSpotMap(), style, this);
        
        AbstractSurface3DStrategy strategy1 = (AbstractSurface3DStrategy) style.getObject("strategy");
        strategy1.drawSolid(g, getProjector(), getChart().container()
                .getHotSpotMap(), style, this);
        // Draw markers on the surface
        AbstractSurface3DStrategy strategy2 = (AbstractSurface3DStrategy) style.getObject("strategy");
        strategy2.drawMarkers(g, getProjector(), markerData, style, this);

    }

    @Override
    public LegendEntry[] createLegendEntries() {
        if (!showLegend)
            return null;
        AbstractSurface3DStrategy strategy = (AbstractSurface3DStrategy) style.getObject("strategy");
        legendEntries = strategy.createLegendEntries(this, valueFormat);
        return legendEntries;
    }

    public LegendEntry[] createLegendEntries(String valueFormat) {
        this.valueFormat = valueFormat;
        return createLegendEntries();
    }

    /**
     * Sets the color palette.
     * 
     * @param palette the color palette for surface
     */
    public void setColorPalette(Color[] palette) {
        this.palette = palette;
    }

    /**
     * Sets the color pallete.
     * 
     * @param size the size
     */
    public void setColorPallete(int size) {
        setColorPalette(colorPalette, size);
    }

    /**
     * Sets the color palette.
     * 
     * @param colorPalette the palette of colors available for surface
     * @param size the size of the palette
     */
    public void setColorPalette(ColorPalette colorPalette, int size) {
        this.colorPalette = colorPalette;
        this.palette = this.colorPalette.getPalette(size);
    }

    /**
     * Returns the color palette.
     * 
     * @return the color palette
     */

    public Color[] getColorPalette() {
        return palette;
    }

    /**
     * Defines how the surface is colored.
     * 
     * DISCRETE means color by triangle (flat), smooth means triangle vertex color is interpolated
     * from vertex height.
     * 
     * @param mode the shading mode
     */
    public void setShadingMode(SurfaceShadingMode mode) {
        shadingMode = mode;
    }

    /**
     * Returns the shading mode.
     * 
     * @return DISCRETE or SMOOTH
     */
    public SurfaceShadingMode getShadingMode() {
        return shadingMode;
    }

    /**
     * Defines whether surface is highlighted with grid separators.
     * 
     * 
     * @param wireFrame the wireFrame to set
     */
    public void setWireFrame(boolean wireFrame) {
        this.wireFrame = wireFrame;
    }

    /**
     * Gets the boolean defining whether surface is highlighted with grid separators.
     * 
     * @return boolean defining whether surface is highlighted with grid separators
     */
    public boolean isWireFrame() {
        return wireFrame;
    }

    /**
     * Defines whether surface is drawn with solid fill.
     * 
     * 
     * @param solid the boolean to set
     */
    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    /**
     * Gets the boolean defining whether surface is drawn with solid fill .
     * 
     * @return boolean defining whether surface is drawn with solid fill
     */
    public boolean isSolid() {
        return solid;
    }

    /**
     * Returns maximum value of specified axis.
     * 
     * @param valueType the value type (KEY, VALUE or EXTENT)
     * 
     * @return the maximum value, or null if it is not known
     */

    @Override
    public Object getMaxValue(DataColumnType valueType) {
        AbstractSurface3DStrategy strategy = (AbstractSurface3DStrategy) style.getObject("strategy");
        MinMaxValues mm = strategy.getMinMaxValues().get(valueType);
        if (mm != null)
            return mm.getMax();
        return null;
    }

    /**
     * Returns minimum value of specified axis.
     * 
     * @param valueType the value type (KEY, VALUE or EXTENT)
     * 
     * @return the minimum value, or null if it is not known
     */

    @Override
    public Object getMinValue(DataColumnType valueType) {
        AbstractSurface3DStrategy strategy = (AbstractSurface3DStrategy) style.getObject("strategy");
        MinMaxValues mm = strategy.getMinMaxValues().get(valueType);
        if (mm != null)
            return mm.getMin();
        return null;
    }

    /**
     * Sets the strategy for the surface series.
     * 
     * @param strategy the strategy to set
     */
    public void setStrategy(Surface3DStrategies strategy) {
        style.setObject("strategy", strategy.getStrategy());
    }

    public AbstractSurface3DStrategy getStrategy() {
        return (AbstractSurface3DStrategy) style.getObject("strategy");
    }

    /**
     * Sets the markers and marker data on the surface.
     * 
     * @param marker the marker to set
     * @param markerData marker data to define the position of markers
     */
    public void setMarkers(Marker marker, ArrayDataModel markerData) {
        this.markerData = markerData;
        style.setObject("marker", marker);
    }

}
