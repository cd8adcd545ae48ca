package lt.selmera.chart.spc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.DotMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelUtil;
import lt.selmera.chart.spc.math.DotPlotValuesCalculator;
import lt.selmera.chart.spc.math.ValuesCalculator;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.util.DoubleComparator;

/**
 * Chart for displaying dot-like plot. General idea behind this plot that
 * data values are plotting one on each other .<br/>
 * Input data model should have sub-datamodel to work properly. Particular
 * values must be put in lists.<br/>
 *
 */
public class DotPlotChart extends SpcChart {
    /**
     * Values calculator for {@link DotPlotChart}.
     */
    protected DotPlotValuesCalculator calc;
    /**
     * Orientation field.
     */
    protected Orientation orientation;
    /**
     * Does type comparing for Values Calculator.
     */
    protected Comparator<Object> comparator;
    /**
     * Initialization flag.
     */
    protected boolean chartInitialized;
    /**
     * Series for plotting data.
     */
    protected ArrayList<LineSeries> series;
    /**
     * Models for plotting data.
     */
    protected ArrayList<ChartDataModel> models;
    protected ChartObject[] chartObjects;
    /**
     * Mapper for Y axis.
     * It is responsible first for all data points visual positioning.
     */
    protected AxisMapper yMapper;
    /**
     * Mapper for X axis.
     * It is responsible first for all data points visual positioning.
     */
    protected AxisMapper xMapper;
    /**
     * Amount of series points
     */
    protected int size;
    /**
     * Marker for points in series
     */
    protected AbstractMarker seriesMarker;

    /**
     * Constructor will setup {@link Orientation#VERTICAL} orientation
     * and use an empty data model
     */
    public DotPlotChart() throws DataFormatException {
        this(new ChartDataModel(), Orientation.VERTICAL);
    }

    /**
     * Constructor will setup {@link Orientation#VERTICAL} orientation
     */
    public DotPlotChart(ChartDataModel dataModel) throws DataFormatException {
        this(dataModel, Orientation.VERTICAL);
    }

    /**
     * Constructor will use an empty data model
     */
    public DotPlotChart(Orientation orientation) throws DataFormatException {
        this(new ChartDataModel(), orientation);
    }

    /**
     * Constructor will initialize values calculator and set some fields of chart,
     * most important are <code>seriesMarker</code> and  <code>comparator</code>.
     */
    public DotPlotChart(ChartDataModel model, Orientation orientation) throws DataFormatException {
        if (!validate(model)) {
            throw new DataFormatException("DataModel is incompatible with Dot Plot Chart");
        }
        dataModel = model;
        calc = new DotPlotValuesCalculator();
        comparator = new UComparator();
        size = model.getPointCount();
        this.orientation = orientation;
        seriesMarker = new DotMarker();

        initChart();
        updateChart();
    }

    /**
     * Creates Mappers and, Axis and Grid, series and set them
     */
    private void initChart() {
        // Init mappers
        if (chartInitialized) {
            return;
        }
        if (orientation.equals(Orientation.VERTICAL)) {
            xMapper = new LabelAxisMapper();
            yMapper = new MathAxisMapper();
        } else {
            xMapper = new MathAxisMapper();
            yMapper = new LabelAxisMapper();
        }
        chartObjects = null;

        bottomAxis = new Axis2DX(xMapper);
        leftAxis = new Axis2DY(yMapper);

        grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
        if (series == null) {
            series = new ArrayList<LineSeries>();
        } else {
            series.clear();
        }
        setXAxis(bottomAxis);
        setYAxis(leftAxis);
        SpcDefaultColors.styleGrid(grid);

        chartInitialized = true;
    }

    /**
     * Checks if data model is fit for
     * {@link ChartDataModel}
     */
    @Override
    public void setDataModel(ChartDataModel model) throws DataFormatException {
        if (!validate(model)) {
            throw new DataFormatException("Illegal chart data model");
        }
        super.setDataModel(model);
    }

    @Override
    protected void updateChart() throws DataFormatException {
        size = dataModel.getPointCount();
        if (size == 0) {
            setNoData("Data model is empty");
            return;
        }
        // create dataModels for drawing
        if (models == null) {
            models = new ArrayList<ChartDataModel>();
        } else {
            for (int i = 0; i < models.size(); i++) {
                ChartDataModel model = models.get(i);
                if (model != null) {
                    model.removeAll();
                }
            }
        }
        Exception thr = null;
        try {
            calc.getDotPlotData(dataModel, models);
        } catch (Exception e) {
            models = null;
            series.clear();
            thr = e;
        }
        try {
            updateMappers();
        } catch (Exception e) {
            if (thr == null) {
                thr = e;
            }
        }
        try {
            updateSeries();
        } catch (Exception e) {
            if (thr == null) {
                thr = e;
            }
            if (series != null) {
                series.clear();
            }
        }
        setObjects(new ChartObject[] {grid, bottomAxis, leftAxis});
        for (int i = 0; i < series.size(); i++) {
            LineSeries series1 = series.get(i);
            if (series1 != null) {
                addObject(series1);
            }
        }
        if (thr != null) {
            TextMarker errorMarker = new TextMarker(
                    "Wrong data" + System.getProperty("line.separator") + thr.getLocalizedMessage(),
                    new PlaneMapper2D(), xMapper, yMapper);
            errorMarker.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
            addObject(errorMarker);
        }
    }

    /**
     * Returns series for this chart that represents on chart
     */
    public List<LineSeries> getSeries() {
        return series;
    }

    /**
     * Creates and adds new series related to new data model. This control is used because data model can be
     * changed at any time
     *
     * @throws DataFormatException
     */
    protected void updateSeries() throws DataFormatException {
        if (models == null) {
            return;
        }
        int i = 0;
        for (; i < models.size(); i++) {
            // swaps columns if orientation is horizontal
            prepareDataModel(models.get(i), orientation);
        }
        // creates a new series
        for (i = this.series.size(); i < models.size(); i++) {
            series.add(createSingleSeries(models.get(i)));
        }
        // validates the key type of each series
        for (i = 0; i < series.size(); i++) {
            if (series.get(i).getModelValidator() != null) {
                series.get(i).getModelValidator().validate(series.get(i).getKeyType());
            }
        }
        // removes series that have no matching model
        ArrayList<LineSeries> toRemove = new ArrayList<LineSeries>();
        for (i = models.size(); i < series.size(); i++) {
            toRemove.add(series.get(i));
        }
        series.removeAll(toRemove);
    }

    /**
     * Creates a particular series. As soon as dot plot is based on line series it uses
     * this axis graphical representation to show points.
     */
    protected LineSeries createSingleSeries(ChartDataModel model) {
        LineSeries series = new LineSeries(model, xMapper, yMapper);
        series.setStrategy(LineStrategies.SCATTER_STRATEGY);
        if (seriesMarker != null) {
            series.addMarker(seriesMarker);
        }
        return series;
    }

    /**
     * Swaps internal data model structure if chart has horizontal orientation
     */
    protected void prepareDataModel(ChartDataModel model, Orientation orientation) {
        if (orientation.equals(Orientation.HORIZONTAL)) {
            DataModelUtil.swapDataColumns(DataColumnType.KEY, DataColumnType.VALUE, model);
        }
    }

    /**
     * Updates axis mappers for the chart depends on current orientations
     */
    protected void updateMappers() {
        registerLabels(getLabelAxisMapper());
        applyValueRange(getMathAxisMapper());
    }

    /**
     * Returns Labels Axis Mapper dedending on current orientation
     */
    protected LabelAxisMapper getLabelAxisMapper() {
        if (orientation.equals(Orientation.VERTICAL)) {
            return (LabelAxisMapper) xMapper;
        } else {
            return (LabelAxisMapper) yMapper;
        }
    }

    /**
     * Returns MathAxisMapper depending on current orientation
     */
    protected MathAxisMapper getMathAxisMapper() {
        if (orientation.equals(Orientation.VERTICAL)) {
            return (MathAxisMapper) yMapper;
        } else {
            return (MathAxisMapper) xMapper;
        }
    }

    /**
     * Sets the value axis range from the minimum and maximum of all values
     */
    private void applyValueRange(MathAxisMapper mapper) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < size; i++) {
            if (((List) dataModel.getValueAt(DataColumnType.VALUE, i)).size() > 0) {
                Object minV = Collections.min(((List<?>) dataModel.getValueAt(DataColumnType.VALUE, i)), comparator);
                if (((Number) minV).doubleValue() < min) {
                    min = ((Number) minV).doubleValue();
                }
                Object maxV = Collections.max(((List<?>) dataModel.getValueAt(DataColumnType.VALUE, i)), comparator);
                if (((Number) maxV).doubleValue() > max) {
                    max = ((Number) maxV).doubleValue();
                }
            }
        }
        if (Double.isInfinite(min) || Double.isInfinite(max)) return;
        if (DoubleComparator.equals(max, 0.0) && DoubleComparator.equals(min, max)) {
            max += 0.1;
        }
        mapper.setRange(min > 0 ? Math.floor(min * 0.9) : Math.floor(min * 1.1),
                max > 0 ? Math.ceil(max * 1.1) : Math.ceil(max * 0.9));

    }

    /**
     * Register keys for labeling
     */
    private void registerLabels(LabelAxisMapper mapper) {
        mapper.unregisterAll();
        for (int i = 0; i < size; i++) {
            mapper.registerKey(dataModel.getValueAt(DataColumnType.KEY, i));
        }
    }

    /**
     * Validates data model for the chart.<br/>
     * This method renames null keys and removes null entries from value lists
     *
     * @param model
     * @return true if data model is fit
     */
    protected boolean validate(ChartDataModel model) {
        if (model == null) {
            return false;
        }
        int size = model.getPointCount();
        for (int i = 0; i < size; i++) {
            Object key = model.getValueAt(DataColumnType.KEY, i);
            Object value = model.getValueAt(DataColumnType.VALUE, i);
            List<Object> values = null;
            if (key == null) {
                model.setValueAt(DataColumnType.KEY, i, "NoName" + String.valueOf(i));
            }
            if (value instanceof List) {
                values = (List<Object>) value;
            }
            if (values == null) {
                model.setValueAt(DataColumnType.VALUE, i, new ArrayList<Object>(1));
                continue;
            }
            for (int j = 0, s = values.size(); j < s; j++) {
                value = values.get(j);
                if (value == null) {
                    values.remove(j--);
                    s--;
                }
            }
        }
        return true;
    }

    /**
     * Return current orientation of the chart
     */
    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * Sets orientation of the chart. As soon as orientation is changed
     * this method initializes and updates whole chart
     *
     * @param orientation
     * @throws DataFormatException
     */
    public void setOrientation(Orientation orientation) throws DataFormatException {
        if (orientation == null || this.orientation.equals(orientation)) return;
        this.orientation = orientation;
        chartInitialized = false;
        initChart();
        updateChart();
    }

    /**
     * Return marker that represents data points as separated polygon on chart area
     *
     * @return marker of the series
     */
    public AbstractMarker getSeriesMarker() {
        return seriesMarker;
    }

    /**
     * Sets marker for the chart. It sets all existing series markers in the chart to
     * the parameter
     *
     * @param seriesMarker
     */
    public void setSeriesMarker(AbstractMarker seriesMarker) {
        if (this.series != null) {
            for (int i = 0; i < this.series.size(); i++) {
                LineSeries s = this.series.get(i);
                if (this.seriesMarker != null) {
                    s.removeMarker(this.seriesMarker);
                }
                if (seriesMarker != null) {
                    s.addMarker(seriesMarker);
                }
            }
        }
        this.seriesMarker = seriesMarker;
    }

    protected static class UComparator implements Comparator<Object> {

        public int compare(Object o1, Object o2) {
            try {
                return Double.compare(ValuesCalculator.getDouble(o1), ValuesCalculator.getDouble(o2));
            } catch (DataFormatException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }
}
