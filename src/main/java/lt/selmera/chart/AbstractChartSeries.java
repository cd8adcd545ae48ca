/*
 * Base class for a chart series that binds a data model to a chart, with legend, palette colour,
 * validation and projection support. activate registers a listener on the model so that any model
 * change leads to repaint, and deactivate removes that same listener. getProjector copies the
 * chart's projector and narrows its projection area by the Y and X axis mappers' projection
 * ranges. draw and getChartObjectBounds both depend on that narrowed area. Subclasses supply the
 * min and max values for each data column type.
 */
package lt.selmera.chart;

import java.awt.Color;
import java.awt.Point;
import java.io.Serializable;
import java.util.Properties;

import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartSeries;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.AbstractModelValidator;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.ChartDataModelListener;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.DataModelValidator;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.util.MissingColumnException;
import lt.selmera.math.geom.Rectangle2D;

/**
 * AbstractChartSeries is the rawest implementation of
 * chart series, with no style attributes.
 *
 * @param <Tags> paint tags to use for mapping entities
 * @param <ChartProjector> concrete projector type to be used by this chart series (if any)
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractChartSeries<Tags extends AbstractPaintTags,ChartProjector extends Projector> extends AbstractChartObject<Tags> implements ChartSeries {

    public static int selectedFillColor;

    /** Model used by this chart series. */
    protected final DataModel model;

    /**
     * MetaModel used to keep meta information about the model.
     */
    protected MetaDataModel metaModel;

    /** Name of this chart series. */
    protected String seriesName = "";

    /**
     * Determines whether any legends are created and added (this
     * influences createLegendEntry and createLegendEntries).
     */
    protected boolean showLegend = true;

    /**
     * Determines whether entries with null datapairs are painted
     */
    protected boolean showNullValues = false;

    /** Description object for creation of new LegendEntries */
    protected LegendSymbol symbol;

    // Mappers
    protected AxisMapper xMapper = null, yMapper = null, zMapper = null;

    /** Validator for this chart series */
    protected AbstractModelValidator modelValidator;

    /**
     * Kept as a single field so that deactivate removes exactly the instance that activate added.
     */
    private final ChartDataModelListener chartModelListener = new ChartDataModelListenerImpl();
    private Color[] seriesPalette = {Color.red, Color.green, Color.blue,
            Color.yellow, Color.cyan, Color.gray, Color.orange, Color.magenta,
            Color.pink, Color.black};
    /**
     * Picked from the palette on the first call to getSeriesColor and reused after that.
     */
    private Color seriesColor = null;
    /**
     * Static, so every series in the JVM shares one rotating position in the palette.
     */
    private static int paletteIndex = 0;

    /**
     * Transformation of this series. The exact meaning of the
     * transformation depends on the actual ChartSeries implementation
     */
    protected Transformation seriesTransform = new Transformation();

    public static int instanceCount2 = 0;

    /**
     * This constructor leaves modelValidator null; setValidateData(true) creates one later.
     */
    public AbstractChartSeries() {
		// model will be null here
		this.model = null;
		this.metaModel = new MetaDataModel();

    	if (instanceCount != 0) {
    		instanceCount2++;
    	}
    }

    public AbstractChartSeries(DataModel model) {
        this(model, null);
    }

    /**
     * A null metaModel is replaced by a fresh empty MetaDataModel, so metaModel is not left null
     * after construction.
     */
    public AbstractChartSeries(DataModel model, MetaDataModel metaModel) {
        this.model = model;
        if (metaModel != null) {
        	this.metaModel = metaModel;
        	if (instanceCount2 != 0) {
        		instanceCount++;
        		this.metaModel = new MetaDataModel();
        	}
        } else {
            this.metaModel = new MetaDataModel();
        }

        // Built for every model, including null, so getModelValidator returns non-null for series
        // made through this constructor.
        modelValidator = new DataModelValidator(model);
    }

    @Override
	public int getSortPosition() {
    	return SERIES_SORT_POSITION;
    }

    public DataModel getDataModel() {
        return model;
    }

	/**
	 * Only narrows the caller's clip to the series' projection area; subclasses paint inside that
	 * clip.
	 */
	public void draw(AbstractGraphics g) {
		Projector p = getProjector();
		if (p != null) g.clip(p.getProjectionArea());
    }

    /**
     * Called for every model change through ChartDataModelListenerImpl; the default just repaints.
     */
    protected void handleDataModelChangeEvent(DataModelChangeEvent event) {
        repaint();
    }

    /**
     * Activates listener, etc.
     */
    @Override
    protected void activate() {
    	super.activate();
		if (model != null) {
		    // Only registered while the series is active, so an inactive series does not repaint
		    // on model changes.
		    model.addListener(chartModelListener);
		}
    }

    /**
     * Deactivates listener, etc.
     */
    @Override
    protected void deactivate() {
    	// The listener is removed before super.deactivate runs, which is the reverse of the order
    	// in activate.
    	if (model != null) {
		    model.removeListener(chartModelListener);
		}
    	super.deactivate();
    }

    public void setName(String name) {
        this.seriesName = name;
    }


    public String getName() {
        return seriesName;
    };

	public String getDescription() {
    	return getName();
    }

	public String getShortDescription() {
    	return null;
    }

    public ChartEntity getParentEntity() {
    	return getChart();
    }

	public ChartEntity getNearestChildEntity(Point point) {
    	return null;
    }

    public void fillEntitySheet(Properties properties) {
    	// Nothing to do here
    }

    /**
     * Creates a LegendSymbol for this item.<br>
     * This just returns the LegendSymbol that was set.
     */
    public LegendSymbol createLegendSymbol() {
        return symbol;
    }

    /**
     * Creates a LegendEntry for this item
     */
    public LegendEntry createLegendEntry() {
        // Returns null when legends are off or no symbol was set, so callers must handle a missing
        // entry.
        if (!showLegend) return null;
        LegendSymbol symbol = createLegendSymbol();
        if (symbol == null) return null;
        LegendEntry le = new LegendEntry(seriesName, symbol);
        le.setReferencedEntity(this);
        return le;
    }

    /**
     * Creates a LegendEntries for this item
     */
    public LegendEntry[] createLegendEntries() {
        if (!showLegend) return null;
        LegendEntry le = createLegendEntry();
        if (le == null) return null;
        LegendEntry[] toReturn = { le };
        return toReturn;
    }

    /**
     * Used to show this item in the legend.
     */
    public void showLegend(boolean show) {
        showLegend = show;
    }

    /**
     * Used to show null values
     */
    public void setShowNullValues(boolean snv) {
        showNullValues = snv;
    }

    /**
     * Used to show null values
     */
    public boolean getShowNullValues() {
        return showNullValues;
    }

	public abstract Object getMaxValue(DataColumnType dataColumnType);

	public abstract Object getMinValue(DataColumnType dataColumnType);

	/**
	 * The first call takes the colour at the shared paletteIndex and advances it. For example, if
	 * two series already took colours, this one gets blue (index 2), and the eleventh series wraps
	 * back to red. Later calls return the cached colour.
	 */
	protected Color getSeriesColor() {
        if (seriesColor == null) {
            seriesColor = seriesPalette[(paletteIndex)
                    % seriesPalette.length];
            paletteIndex++;
        }
        return seriesColor;
    }


	public void setLegendSymbol(LegendSymbol ls) {
		symbol=ls;
	}

    public AxisMapper getYMapper() {
        return yMapper;
    }

    public AxisMapper getXMapper() {
        return xMapper;
    }

    public AxisMapper getZMapper() {
        return zMapper;
    }

    @SuppressWarnings("unchecked")
    public ChartProjector getProjector() {

        Projector projector = (Projector) getChart().projector().clone();
        Rectangle2D pa = projector.getProjectionArea();

        // apply the projection ranges of the axis mappers to the projection area

        if (yMapper != null) {
            pa.y = Math.round(pa.y + pa.height - pa.height * yMapper.getProjectionRange().getMaximum().doubleValue());
            pa.height = Math.round(pa.height * (yMapper.getProjectionRange().getMaximum().doubleValue() - yMapper.getProjectionRange().getMinimum().doubleValue()));
        }

        if (xMapper != null) {
            pa.x = Math.round(pa.x + pa.width - pa.width * xMapper.getProjectionRange().getMaximum().doubleValue());
            pa.width = Math.round(pa.width * (xMapper.getProjectionRange().getMaximum().doubleValue() - xMapper.getProjectionRange().getMinimum().doubleValue()));
        }

        projector.setProjectionArea(pa);

        return (ChartProjector)projector;
    }

	public MetaDataModel getMetaDataModel() {
		return metaModel;
	}

	public AbstractModelValidator getModelValidator() {
		return modelValidator;
	}

	/**
	 * Enabling creates a validator when none exists; disabling only switches off an existing one
	 * and never creates one.
	 */
	public void setValidateData(boolean validate) {
		if (validate && this.modelValidator == null) {
			this.modelValidator = new DataModelValidator(model);
		}
		if (this.modelValidator != null) {
			this.modelValidator.setValidationEnabled(validate);
		}
	}


	/**
	 * Only ChartDataModel instances are checked, and other models always pass. KEY is tested
	 * before VALUE, so a model missing both reports KEY.
	 */
	protected void checkDataModelRequirements(DataModel model)
			throws MissingColumnException {
		if (model instanceof ChartDataModel) {
		    ChartDataModel cdm = (ChartDataModel) model;
		    if (!cdm.hasColumn(DataColumnType.KEY)) {
		        throw new MissingColumnException(DataColumnType.KEY);
		    }
		    if (!cdm.hasColumn(DataColumnType.VALUE)) {
		        throw new MissingColumnException(DataColumnType.VALUE);
		    }
		}
	}

    /**
     * Inner class, so it forwards each event to the enclosing series' handleDataModelChangeEvent.
     */
    class ChartDataModelListenerImpl implements ChartDataModelListener,
            Serializable {
        private static final long serialVersionUID = 6469178235412813673L;

        public void modelChanged(DataModelChangeEvent evt) {
            handleDataModelChangeEvent(evt);
        }

    }

	@Override
	public Rectangle2D getChartObjectBounds() {
		return getProjector().getProjectionArea();
	}
}
