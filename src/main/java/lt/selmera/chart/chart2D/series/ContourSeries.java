package lt.selmera.chart.chart2D.series;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModelListener;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.AspectRatio;
import lt.selmera.chart.style.enums.ColorPalette;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A contour series (use it only with MatrixDataModels). This is used to draw contour data.
 */
public class ContourSeries extends AbstractChartSeries<SeriesPaintTags, Projector2D> implements Serializable
{
    protected PlaneMapper mapper;

    protected ContourStrategy<Projector2D> strategy = null;

    protected double[] contourLevels;

    protected ColorPalette palette;

    protected Color[] color;

    protected boolean wireFrame;

    protected ArrayDataModel markerData = null;
    
    protected AspectRatio aspectRatio = AspectRatio.NONE;


    protected static final double aspectSquare43 = 4.0/3.0;
    protected static final double aspectGold = (1.0 + Math.sqrt(5.0)) / 2.0;
    protected Double orgXextent = null;
    protected Double orgYextent = null;
    
    
    private LegendEntry[] legendEntries = null;

    /**
     * Get legend entries for this series.
     * 
     * @return this series legend entries.
     */
    public LegendEntry[] getLegendEntries()
    {
        return legendEntries;
    }

    /**
     * Get a copy of the color palette (soft copy). The color objects are themselves not copies.
     * 
     * @return a copy of the color palette.
     */
    public Color[] getPaletteCopy()
    {
        return color.clone();
    }

    /**
     * Creates a contour series without data; only the style tag is set.
     */
    ContourSeries()
    {
        super();
        style.setTag("contour");
    }

    /**
     * Create a n contour series with a matrix, a meta data, two axes and a single plane mapper. Use this
     * for 2D contours.
     * 
     * @param dataModel the matrix model.
     * @param metaDataModel the meta data model
     * @param xAxis the x axis
     * @param yAxis the y axis
     * @param zAxis the z axis
     * @param mapper the plane mapper
     */
    public ContourSeries(final MatrixDataModel dataModel, final MetaDataModel metaDataModel, final AxisMapper xAxis, final AxisMapper yAxis,
            final AxisMapper zAxis, final PlaneMapper mapper)
    {
        super(dataModel, metaDataModel);
        style.setTag("contour");

        if (dataModel.getAddressDimensions().compareTo(DataModelDimensions.ARRAY) == 0)
        {
            throw new IllegalArgumentException("Your data model is not a matrix. This is used only for matrix data models.");
        }

        this.mapper = mapper;
        this.xMapper = xAxis;
        this.yMapper = yAxis;
        this.zMapper = zAxis;

        // color
        palette = ColorPalette.DEFAULT_CONTOUR_PALETTE;
        // contour levels
        setContourCount(7);
        // color pallete
        setColorPalette(palette, 8);

        strategy = new ContourStrategy<Projector2D>();
        strategy.preprocesing(dataModel, zAxis);

        dataModel.addListener(new DataListener());
    }

    /**
     * Create a n contour series with a matrix, two axes and a single plane mapper. Use this for 2D
     * contours.
     * 
     * @param dataModel the matrix model.
     * @param xAxis the x axis
     * @param yAxis the y axis
     * @param mapper the plane mapper
     */
    public ContourSeries(final MatrixDataModel dataModel, final AxisMapper xAxis, final AxisMapper yAxis, final PlaneMapper mapper)
    {
        this(dataModel, null, xAxis, yAxis, null, mapper);
    }

    /**
     * Create a n contour series with a matrix, two axes and a single plane mapper. Use this for 2D
     * contours.
     * 
     * @param dataModel the matrix model .
     * @param metaDataModel the meta data model
     * @param xAxis the x axis
     * @param yAxis the y axis
     */
    public ContourSeries(final MatrixDataModel dataModel, final MetaDataModel metaDataModel, final AxisMapper xAxis, final AxisMapper yAxis)
    {
        this(dataModel, metaDataModel, xAxis, yAxis, null, new PlaneMapper2D());
    }

    /**
     * Create a n contour series with a matrix, two axes and a single plane mapper. Use this for 2D
     * contours.
     * 
     * @param dataModel the matrix model .
     * @param xAxis the x axis
     * @param yAxis the y axis
     */
    public ContourSeries(final MatrixDataModel dataModel, final AxisMapper xAxis, final AxisMapper yAxis)
    {
        this(dataModel, null, xAxis, yAxis, null, new PlaneMapper2D());
    }

    /**
     * Create a n contour series with a matrix, two axes and a single plane mapper. Use this for 2D
     * contours.
     * 
     * @param dataModel the matrix model .
     * @param xAxis the x axis
     * @param yAxis the y axis
     * @param zAxis the z axis
     * @param mapper the plane mapper
     */
    public ContourSeries(final MatrixDataModel dataModel, final AxisMapper xAxis, final AxisMapper yAxis, final AxisMapper zAxis,
            final PlaneMapper mapper)
    {
        this(dataModel, null, xAxis, yAxis, zAxis, mapper);
    }

    /**
     * Create a n contour series with a matrix, two axes and a single plane mapper. Use this for 2D
     * contours.
     * 
     * @param dataModel the matrix model .
     * @param metaDataModel the meta data model
     * @param xAxis the x axis
     * @param yAxis the y axis
     * @param zAxis the z axis
     */
    public ContourSeries(final MatrixDataModel dataModel, final MetaDataModel metaDataModel, final AxisMapper xAxis, final AxisMapper yAxis,
            final AxisMapper zAxis)
    {
        this(dataModel, metaDataModel, xAxis, yAxis, zAxis, new PlaneMapper2D());
    }

    /**
     * Create a n contour series with a matrix, two axes and a single plane mapper. Use this for 2D
     * contours.
     * 
     * @param dataModel the matrix model .
     * @param xAxis the x axis
     * @param yAxis the y axis
     * @param zAxis the z axis
     */
    public ContourSeries(final MatrixDataModel dataModel, final AxisMapper xAxis, final AxisMapper yAxis, final AxisMapper zAxis)
    {
        this(dataModel, null, xAxis, yAxis, zAxis, new PlaneMapper2D());
    }

    @Override
    public void draw(final AbstractGraphics graphics)
    {
        super.draw(graphics);
        double aspectXextent = 0;
        double aspectYextent = 0;
        double aspectXOffset = 0;
        double aspectYOffset = 0;
        final Rectangle clipBounds = graphics.getClipBounds();
        if (clipBounds.height <= 0 || clipBounds.width <= 0)
        {
            return;
        }
        if ((xMapper != null) && (yMapper != null))
        {
            // adjust aspect ratio
            aspectXOffset = xMapper.getViewRange().getMinimum().doubleValue();
            aspectXextent = xMapper.getViewRange().getMaximum().doubleValue() - aspectXOffset;
            aspectYOffset = yMapper.getViewRange().getMinimum().doubleValue();
            aspectYextent = yMapper.getViewRange().getMaximum().doubleValue() - aspectYOffset;
            adjustAspectRatio(clipBounds, aspectXextent, aspectYextent);
        }

        // draw contour
        final HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
        hotSpotMap.clearEntity(this);
        strategy.draw(graphics, getChart().projector(), mapper, hotSpotMap, style, this);

        if (markerData != null)
        {
            drawMarkers(graphics);
        }

        if ((xMapper != null) && (yMapper != null))
        {
            // restore original extents
            if (orgXextent != null)
            {
                xMapper.getViewRange().setExtent(aspectXextent);
                yMapper.getViewRange().setExtent(aspectYextent);
                orgXextent = null;
                orgYextent = null;
            }
        }
    }

    /**
     * Adjust aspect ratio (if required) of current series.
     * 
     * @param clipBounds clip bounds of current series.
     * @param xExtent of the current projector view.
     * @param yExtent of the current projector view.
     */
    protected void adjustAspectRatio(final Rectangle clipBounds, final double xExtent, final double yExtent)
    {
        double wantedAspect = 0.0, xe, ye;
        final double aspect = (double)clipBounds.width / (double)clipBounds.height;
        switch (aspectRatio)
        {
            case INVERSE_GOLD:
                wantedAspect = aspectGold;
                break;
            case AUTO:
                wantedAspect = aspectSquare43;
                break;
            default:
                return;
        }
        // store original extent range (initially or if they have been recalculated)
        if (orgXextent != null)
        {
            xe = orgXextent;
        }
        else
        {
            orgXextent = xe = xExtent;
        }
        if (orgYextent != null)
        {
            ye = orgYextent;
        }
        else
        {
            orgYextent = ye = yExtent;
        }

        if (aspect > wantedAspect)
        {
            // correct y axis extent
            final double corr = (double)clipBounds.width / ((double)clipBounds.height * wantedAspect);
            yMapper.getViewRange().setExtent(ye / corr);
        }
        if (aspect < wantedAspect)
        {
            // correct x axis extent
            final double corr = ((double)clipBounds.height * wantedAspect) / (double)clipBounds.width;
            xMapper.getViewRange().setExtent(xe / corr);
        }
    }
    
    /**
     * Tell this series to use this number of equally space isolines. Algorithm is a fast one
     * implemented in {@link ContourStrategy}.
     * 
     * @param count number of isolines to use.
     */
    public void setContourCount(final int count)
    {
        // initialize contour levels
        final double[] normContourLevels = new double[count];
        for (int i = 0; i < normContourLevels.length; i++)
        {
            normContourLevels[i] = ((double)i+0.5) / (double)count;
        }
        setNormContourLevels(normContourLevels);
    }
    
    /**
     * Tell this series to draw isolines that have these values. By default all isolines are drawed. This
     * algorithm is of {@link ContourStrategy} class.
     * 
     * @param contourLevels
     */
    public void setContourLevels(final double[] contourLevels)
    {
        // normalize values against data gap
        final double diff = strategy.getMax() - strategy.getMin();
        final double range = diff == 0 ? 1 : diff;
        this.contourLevels = contourLevels.clone();
        for (int i = 0; i < contourLevels.length; i++)
        {
            if (strategy.getMax() < contourLevels[i])
            {
                this.contourLevels[i] = 1;
            }
            else if (strategy.getMin() > contourLevels[i])
            {
                this.contourLevels[i] = 0;
            }
            else
            {
                this.contourLevels[i] = (contourLevels[i] - strategy.getMin()) / range;
            }
        }
    }
    
    /**
     * Set the contour values normalized (data values/max-min data values gap). Contour lines will be
     * rendered in these points.
     * 
     * @param contourLevels contour levels in normalized form.
     */
    public void setNormContourLevels(final double[] contourLevels)
    {
        this.contourLevels = contourLevels;
    }

    /**
     * Set the color palette a.k.a a color scale.
     * 
     * @param colors to use in palette.
     */
    public void setColorPalette(final Color[] colors)
    {
        this.color = colors;
    }

    /**
     * Tell series to use a standard color palette of requested color size.
     * 
     * @param numOfColors number of colors to use.
     */
    public void setColorPallete(final int numOfColors)
    {
        setColorPalette(palette, numOfColors);
    }

    /**
     * Set a palette copy to use.
     * 
     * @param palette of the colors
     * @param numColor to use
     */
    public void setColorPalette(final ColorPalette palette, final int numColor)
    {
        this.palette = palette;
        this.color = palette.getPalette(numColor);
    }

    /**
     * Set whether this series is rendered as wire frame.
     * 
     * @param wireFrame a boolean.
     */
    public void setWireFrame(final boolean wireFrame)
    {
        this.wireFrame = wireFrame;
    }

    /**
     * Whether this series will be rendered as wire frame.
     * 
     * @return a boolean.
     */
    public boolean isWireFrame()
    {
        return this.wireFrame;
    }

    /**
     * The contours levels in normalized form.
     * 
     * @return a double array of levels.
     */
    public double[] getContourLevels()
    {
        return contourLevels;
    }

    /**
     * The palette copy used by this series.
     * 
     * @return a color array.
     */
    public Color[] getColorPalette()
    {
        return color;
    }

    @Override
    public LegendEntry[] createLegendEntries()
    {
        if (!showLegend)
        {
            return null;
        }
        strategy.setLocale(getChart().getLocale());
        legendEntries = strategy.createLegendEntries(this, getContourLevels().length);
        return legendEntries;
    }
  

    @Override
    public Object getMaxValue(final DataColumnType dataColumnType)
    {
        final MinMaxValues minMax = strategy.getMinMaxValues().get(dataColumnType);
        
        if (minMax != null)
        {
            return minMax.getMax();
        }
        
        return null;
    }

    @Override
    public Object getMinValue(final DataColumnType dataColumnType)
    {
        final MinMaxValues minMax = strategy.getMinMaxValues().get(dataColumnType);
        
        if (minMax != null)
        {
            return minMax.getMin();
        }
        
        return null;
    }

    /**
     * Add location markers to the series.
     * 
     * @param marker
     * @param markerData
     */
    public void setMarkers(final Marker marker, final ArrayDataModel markerData)
    {
        this.markerData  = markerData;
        style.setObject("marker", marker);
    }

    private void drawMarkers(final AbstractGraphics graphics)
    {
        final Marker marker = (Marker)style.getObject("marker");
        Graphics2DFallback.strategy.setHints(graphics, style.getRenderingHints());
        final HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
        final Projector projector = getProjector();
        final Rectangle2D clip = projector.getProjectionArea();

        final GeneralPoint p = mapper.map(0.0, 0.0);

        double x;
        double y;
        final int points = markerData.getPointCount();

        for (int i = 0; i < points; i++)
        {
            final int xIndex;
            final int yIndex;
            try
            {
                xIndex = ((Integer)markerData.getValueAt(DataColumnType.KEY, i)).intValue();
                yIndex = ((Integer)markerData.getValueAt(DataColumnType.VALUE, i)).intValue();
            }
            catch (NumberFormatException e)
            {
                continue;
            }
            catch (ClassCastException e)
            {
                continue;
            }

            x = xMapper.map(xIndex);
            y = yMapper.map(yIndex);
            if (!(x >= 0 && x <= 1 && y >= 0 && y <= 1))
            {
                continue;
            }
            
            mapper.map(x, y, p);
            marker.setLocation(projector, p);

            final ChartEntity markerEntity = createMarkerEntity(i);
            marker.setEntity(markerEntity);
            // highlighting
            final Color bg = marker.getPaintStyle().getBackground();
            final Color fg = marker.getPaintStyle().getForeground();
            if (style.getFlag("" + i, "selection") == 1)
            {
                marker.getPaintStyle().setBackground(style.getBackground("focus"));
                marker.getPaintStyle().setForeground(style.getForeground("focus"));
                Graphics2DFallback.strategy.setStroke(graphics, style.getStroke("focus"));
            }
            // draw marker
            marker.prepare(graphics);
            marker.draw(graphics, SeriesPaintTags.DEFAULT);
            // restore marker values if they were hightlighted
            marker.getPaintStyle().setBackground(bg);
            marker.getPaintStyle().setForeground(fg);
            Graphics2DFallback.strategy.setStroke(graphics, null);

            // set hot spot data
            if (!getChart().isDraftMode())
            {
                hotSpotMap.mapEntity(markerEntity, clip.createIntersection(marker.getBounds()));
                hotSpotMap.mapEntity(markerEntity, (Point2D)projector.project(p));
            }
            marker.reset();
        }
    }

    private ChartEntity createMarkerEntity(final int idx)
    {
        return new IndexedChartElementEntity(this, null, markerData, idx)
        {
            @Override
            public String getShortDescription()
            {
                final Object label = SeriesHelper.getMetaData(getMetaDataModel(), getDataModel(), DataColumnType.LABEL, getIndex());
                if (label != null)
                {
                    return (String)label;
                }

                return "Marker " + getIndex();
            }

            @Override
            public String getDescription()
            {
                final Object hint = SeriesHelper.getMetaData(getMetaDataModel(), getDataModel(), DataColumnType.HINT, getIndex());
                if (hint != null)
                {
                    return (String)hint;
                }

                final int x = ((Integer)SeriesHelper.getMetaData(getMetaDataModel(), getDataModel(), DataColumnType.KEY, getIndex())).intValue();
                final int y = ((Integer)SeriesHelper.getMetaData(getMetaDataModel(), getDataModel(), DataColumnType.VALUE, getIndex())).intValue();
                return "Matrix values: x=" + x + "; y=" +y;
            }
        };
    }

    ArrayDataModel getMarkerData()
    {
        return markerData;
    }

    /** 
     * @return the aspectRatio
     */
    public AspectRatio getAspectRatio()
    {
        return aspectRatio;
    }

    
    /** 
     * @param aspectRatio the aspectRatio to set
     */
    public void setAspectRatio(AspectRatio aspectRatio)
    {
        this.aspectRatio = aspectRatio;
    }

    private class DataListener implements ChartDataModelListener
    {
        public void modelChanged(final DataModelChangeEvent event)
        {
            if (strategy != null)
            {
                strategy.preprocesing((MatrixDataModel)model, zMapper);
            }
        }
    }
}
