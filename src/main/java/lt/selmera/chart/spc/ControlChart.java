/*
 * Builds a statistical process control chart from a data model. On each update it picks a values
 * calculator for the chart type and fills data models for the center line, LCL, UCL, the two
 * specification limits and the measurements. It then sizes the y range and x labels from those
 * models and builds any line series that do not exist yet, then adds value text markers anchored
 * at the first x label. Data models, mappers and series are created once and refilled in place on
 * later updates. A calculation that throws nulls its model, and the first such error is drawn as
 * text on the plot.
 */
package lt.selmera.chart.spc;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelColumn;
import lt.selmera.chart.plugins.ToolTipManager;
import lt.selmera.chart.spc.math.CValuesCalculator;
import lt.selmera.chart.spc.math.ControlValuesCalculator;
import lt.selmera.chart.spc.math.IndividualXValuesCalculator;
import lt.selmera.chart.spc.math.MovingRangeValuesCalculator;
import lt.selmera.chart.spc.math.NPValuesCalculator;
import lt.selmera.chart.spc.math.PValuesCalculator;
import lt.selmera.chart.spc.math.RangeValuesCalculator;
import lt.selmera.chart.spc.math.SigmaValuesCalculator;
import lt.selmera.chart.spc.math.UValuesCalculator;
import lt.selmera.chart.spc.math.ValuesCalculator;
import lt.selmera.chart.spc.math.XBarValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;

public class ControlChart extends SpcChart {
    /**
     * Specification-limit series; their visibility follows whether usl and lsl are non-null.
     */
    protected LineSeries uslLine = null;
    protected LineSeries lslLine = null;
    protected NumberFormat nf;
    /**
     * Result models of the calculator. They are cleared and refilled on each update, or set to
     * null when their calculation throws.
     */
    protected ChartDataModel centerLineData;
    protected ChartDataModel uclLineData;
    protected ChartDataModel lclLineData;
    protected ChartDataModel uslLineData;
    protected ChartDataModel lslLineData;

    /**
     * X category keys from the calculator; labels[0] is the x position of every value text marker,
     * so it must hold at least one entry.
     */
    protected Object[] labels;
    protected LineSeries centerLine;
    protected boolean showPercentAxis = false;
    protected boolean showCLExceedLines = true;
    protected TextMarker lclTextMarker = null;
    protected TextMarker uclTextMarker = null;
    protected TextMarker lslTextMarker = null;
    protected TextMarker uslTextMarker = null;
    protected TextMarker centerTextMarker = null;
    protected AbstractMarker measurementsLineMarker = null;
    protected LineSeries measurementsLine = null;
    protected LineSeries lclLine = null;
    protected LineSeries uclLine = null;
    protected LineSeries lclExceedLine = null;
    protected LineSeries uclExceedLine = null;

    /**
     * Every constructor overwrites this default before any data is set.
     */
    protected ControlChartType chartType = ControlChartType.P;
    protected ControlValuesCalculator calc = null;
    /**
     * -1 means no sample count; an NP chart needs a value above zero.
     */
    protected int npSamplesCount = -1;
    /**
     * Null means no such limit; NaN and infinite values are stored as null.
     */
    protected Double lsl;
    protected Double usl;
    protected LabelAxisMapper xMapper;
    protected MathAxisMapper yMapper;
    protected ChartDataModel measurementsData;
    /**
     * Modes for placeLabel that select the vertical alignment of a limit label.
     */
    private static final int CENTER_LABEL = 0;
    private static final int LCL_LABEL = 1;
    private static final int UCL_LABEL = 2;
    private static final int LSL_LABEL = 3;
    private static final int USL_LABEL = 4;

    /**
     * Create chart. To use np-chart use np constructor.
     *
     * @param model     data model
     * @param chartType not np-type
     *
     * @throws DataFormatException on error
     */
    public ControlChart(ChartDataModel model, ControlChartType chartType) throws DataFormatException {
        // Passes -1 as the sample count, so an NP chart type fails the NP check in setChartData
        // with DataFormatException.
        this(model, chartType, -1, null, null);
    }

    /**
     * Create np-chart
     *
     * @param model           data model
     * @param chartType       np-chart
     * @param npSamplesCount  samples count per sample (samples of constant size)
     * @throws DataFormatException on error
     */
    public ControlChart(ChartDataModel model, ControlChartType chartType, int npSamplesCount) throws DataFormatException {
        // Delegates with no specification limits.
        this(model, chartType, npSamplesCount, null, null);
    }

    /**
     * Create chart
     *
     * @param model     data model
     * @param chartType not np-chart
     * @param lsl       lower specification limit
     * @param usl       upper specification limit
     *
     * @throws DataFormatException on error
     */
    public ControlChart(ChartDataModel model, ControlChartType chartType, Double lsl, Double usl) throws DataFormatException {
        // Passes -1 as the sample count, so this constructor also rejects NP charts.
        this.chartType = chartType;
        setChartData(model, -1, lsl, usl);
    }

    /**
     * Create chart
     *
     * @param model           data model
     * @param chartType       chart type
     * @param npSamplesCount  np samples size
     * @param lsl             lower specification limit
     * @param usl             upper specification limit
     * @throws DataFormatException on error
     */
    public ControlChart(ChartDataModel model, ControlChartType chartType, int npSamplesCount, Double lsl, Double usl) throws DataFormatException {
        // The chart type must be set first, because setChartData checks it for the NP rule.
        this.chartType = chartType;
        setChartData(model, npSamplesCount, lsl, usl);
    }


    /**
     * Normalises the limits, checks the NP sample count, installs a fresh square marker for the
     * measurements and then hands the model to setDataModel.
     */
    public void setChartData(ChartDataModel model, int npSamplesCount, Double lsl, Double usl) throws DataFormatException {
        this.usl = usl;
        this.lsl = lsl;
        this.npSamplesCount = npSamplesCount;
        // For example, usl = Double.POSITIVE_INFINITY becomes null, so no USL line or label is
        // drawn.
        if (this.lsl != null && (Double.isNaN(this.lsl.doubleValue()) || Double.isInfinite(this.lsl.doubleValue()))) this.lsl = null;
        if (this.usl != null && (Double.isNaN(this.usl.doubleValue()) || Double.isInfinite(this.usl.doubleValue()))) this.usl = null;
        // The fields are assigned before this check, so on a throw the rejected count and limits
        // stay stored.
        if (chartType == ControlChartType.NP && this.npSamplesCount <= 0) {
            throw new DataFormatException("Samples count cant not be negative or zero for np-chart");
        }
        measurementsLineMarker = new SquareMarker();
        setDataModel(model);
    }

    /**
     * Places a text marker at x and at the line's value in row 0, which assumes the line is
     * constant. It aligns the marker right, with the vertical alignment set by mode. It then adds
     * the marker to the chart and names the series after the label. A null marker returns at once
     * and leaves the series name unchanged.
     */
    private void placeLabel(TextMarker t, LineSeries line, String label, Object x, int mode) {
        if (t == null) return;
        t.setPosition(x, ((ChartDataModel) line.getDataModel()).getValueAt(DataColumnType.VALUE, 0));
        // The switch has no default, so an unknown mode keeps the marker's current alignment.
        switch (mode) {
            case CENTER_LABEL:
                t.setAlignment(Alignment.RIGHT, Alignment.CENTER);
                break;
            case (LCL_LABEL):
                t.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
                break;
            case (UCL_LABEL):
                t.setAlignment(Alignment.RIGHT, Alignment.TOP);
                break;
            case (USL_LABEL):
                t.setAlignment(Alignment.RIGHT, Alignment.TOP);
                break;
            case (LSL_LABEL):
                t.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
        }
        t.getTextStyle().setFont(new Font("tahoma", Font.BOLD, 10));
        addObject(t);

        line.setName(label);

    }

    /**
     * Folds getMin over the four models in turn. Starting from positive infinity lets the first
     * contributing value become the minimum.
     */
    private double minOfData(ChartDataModel centerData, ChartDataModel measurementData, ChartDataModel lcl, ChartDataModel ucl) {
        double min = Double.POSITIVE_INFINITY;
        min = getMin(centerData, min);
        min = getMin(measurementData, min);
        min = getMin(lcl, min);
        min = getMin(ucl, min);
        return min;
    }

    /**
     * Mirror of minOfData, starting from negative infinity.
     */
    private double maxOfData(ChartDataModel centerData, ChartDataModel measurementData, ChartDataModel lcl, ChartDataModel ucl) {
        double max = Double.NEGATIVE_INFINITY;
        max = getMax(centerData, max);
        max = getMax(measurementData, max);
        max = getMax(lcl, max);
        max = getMax(ucl, max);
        return max;
    }


    /**
     * Get chart center line series
     *
     * @return center line series
     */
    public LineSeries getCenterLine() {
        return centerLine;
    }

    /**
     * Get measurements line series
     *
     * @return measurements line series
     */
    public LineSeries getMeasurementsLine() {
        return measurementsLine;
    }

    /**
     * Get LCL line series
     *
     * @return LCL line series
     */
    public LineSeries getLclLine() {
        return lclLine;
    }

    /**
     * Get UCL line series
     *
     * @return UCL line series
     */
    public LineSeries getUclLine() {
        return uclLine;
    }

    /**
     * Get UCL exceed line series
     *
     * @return UCL exceed line series
     */
    public LineSeries getUclExceedLine() {
        return uclExceedLine;
    }

    /**
     * Get LCL exceed line series
     *
     * @return LCL exceed line series
     */
    public LineSeries getLclExceedLine() {
        return lclExceedLine;
    }

    /**
     * Get markers of measurement line
     *
     * @return abstract marker
     */
    public AbstractMarker getMeasurementsLineMarker() {
        return measurementsLineMarker;
    }

    /**
     * Sets measurement line marker style
     *
     * @param measurementsLineMarker marker style
     */
    public void setMeasurementsLineMarker(AbstractMarker measurementsLineMarker) {
        // Detaches the old marker before swapping. If no series exists yet, the new marker is only
        // stored, and updateMeasurementsLine attaches it when it creates the series.
        if (measurementsLine != null && this.measurementsLineMarker != null) measurementsLine.removeMarker(this.measurementsLineMarker);
        this.measurementsLineMarker = measurementsLineMarker;
        if (measurementsLine != null) measurementsLine.addMarker(this.measurementsLineMarker, Alignment.CENTER);
    }

    /**
     * Recomputes all values and rebuilds the chart's object list. Calculation failures are
     * collected, not thrown, but an exception from fillConstant or from label placement still
     * escapes.
     */
    @Override
    protected void updateChart() throws DataFormatException {
        // Runs before any calculation, so the calculators see the trimmed model.
        trim(dataModel);
        nf = new DecimalFormat("#.####");
        // Holds only the first failure among center, LCL, UCL and measurements; later failures are
        // dropped.
        Exception ie = null;
        // Each chart type maps to one calculator, and only NP takes the sample count. An unmatched
        // type leaves calc null.
        switch (chartType) {
            case X:
                calc = new XBarValuesCalculator();
                break;
            case Range:
                calc = new RangeValuesCalculator();
                break;
            case Sigma:
                calc = new SigmaValuesCalculator();
                break;
            case NP:
                calc = new NPValuesCalculator(npSamplesCount);
                break;
            case P:
                calc = new PValuesCalculator();
                break;
            case C:
                calc = new CValuesCalculator();
                break;
            case U:
                calc = new UValuesCalculator();
                break;
            case MovingRange:
                calc = new MovingRangeValuesCalculator();
                break;
            case Individuals:
                calc = new IndividualXValuesCalculator();
                break;
            default:
                calc = null;
        }
        // The model is cleared and not replaced. A series is built only when its field is null, so
        // an existing series keeps pointing at this same object and sees the new rows.
        if (centerLineData == null) {
            centerLineData = new ChartDataModel();
        } else {
            centerLineData.removeAll();
        }
        try {
            calc.getCenter(dataModel, centerLineData);
        } catch (Exception e) {
            ie = e;
            // Nulling the model makes updateCenterLine drop the series and skips the CEN label.
            centerLineData = null;
        }
        if (lclLineData == null) {
            lclLineData = new ChartDataModel();
        } else {
            lclLineData.removeAll();
        }
        try {
            calc.getLCL(dataModel, lclLineData);
        } catch (Exception e) {
            if (ie == null) ie = e;
            lclLineData = null;
        }
        if (uclLineData == null) {
            uclLineData = new ChartDataModel();
        } else {
            uclLineData.removeAll();
        }
        try {
            calc.getUCL(dataModel, uclLineData);
        } catch (Exception e) {
            if (ie == null) ie = e;
            uclLineData = null;
        }
        if (uslLineData == null) {
            uslLineData = new ChartDataModel();
        } else {
            uslLineData.removeAll();
        }
        // The constant limit lines are filled without a try block, so an exception here leaves
        // updateChart.
        calc.fillConstant(usl, dataModel, uslLineData);
        if (lslLineData == null) {
            lslLineData = new ChartDataModel();
        } else {
            lslLineData.removeAll();
        }
        calc.fillConstant(lsl, dataModel, lslLineData);
        // The hint column is added only when the model is created; later updates clear rows but
        // keep the column.
        if (measurementsData == null) {
            measurementsData = new ChartDataModel() ;
            // hint column shows each measurement value as tooltip text
            measurementsData.addColumn(DataColumnType.HINT, new DataModelColumn() {
                // Up to eleven fraction digits, so 0.1234567890123 shows as 0.12345678901.
                private NumberFormat numberFormat = new DecimalFormat("#.###########");
                @Override
                public Object getValue(int row, ArrayDataModel m) {
                    try {
                        Double d = ValuesCalculator.getDouble(m.getValueAt(DataColumnType.VALUE, row));
                        return numberFormat.format(d);
                    } catch (DataFormatException e) {
                        return null;
                    }
                }
            });
        } else {
            measurementsData.removeAll();
        }
        try {
            calc.getChartLine(dataModel, measurementsData);
        } catch (Exception e) {
            if (ie == null) ie = e;
            measurementsData = null;
        }
        // Mappers come first because axes, grid and series are built on them. Measurements, LCL
        // and UCL series come before the exceed lines, which take those series.
        updateMappers();
        updateAxes();
        updateGrid();
        updateMeasurementsLine();
        updateCenterLine();
        updateLclLine();
        updateUclLine();
        updateUclExceedLine();
        updateLclExceedLine();
        updateLslMarkerLine();
        updateUslMarkerLine();
        // Text markers are not in this list; placeLabel adds them afterwards.
        setObjects(new ChartObject[]{grid, centerLine,
                measurementsLine, lclLine, uclLine, uslLine, lslLine, uclExceedLine, lclExceedLine});
        setXAxis(bottomAxis);
        setYAxis(leftAxis);
        // Four fixed decimals, so 2.5 is labelled 2.5000.
        DecimalFormat df = new DecimalFormat("0.0000");
        if (centerLineData != null) {
            String lbl = "CEN = " + df.format(((Number) centerLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
            if (centerTextMarker == null) {
                centerTextMarker = new TextMarker(lbl, bottomAxis, leftAxis);
            } else {
                centerTextMarker.setText(lbl);
            }
            placeLabel(centerTextMarker, centerLine, lbl, labels[0], CENTER_LABEL);
        }
        if (lclLineData != null) {
            String lbl = "LCL = " + df.format(((Number) lclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
            if (lclTextMarker == null) {
                lclTextMarker = new TextMarker(lbl, bottomAxis, leftAxis);
            } else {
                lclTextMarker.setText(lbl);
            }
            placeLabel(lclTextMarker, lclLine, lbl, labels[0], LCL_LABEL);
        }
        // The UCL label also needs its series, because placeLabel reads the value and sets the
        // name through it.
        if (uclLine != null && uclLineData != null) {
            String lbl = "UCL = " + df.format(((Number) uclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
            if (uclTextMarker == null) {
                uclTextMarker = new TextMarker(lbl, bottomAxis, leftAxis);
            } else {
                uclTextMarker.setText(lbl);
            }
            placeLabel(uclTextMarker, uclLine, lbl, labels[0], UCL_LABEL);
        }
        // A label is drawn only when the series, the limit and its data all exist; otherwise the
        // LSL series is taken off the chart.
        if (lslLine != null && lsl != null && lslLineData != null) {
            String lbl = "LSL = " + df.format(((Number) lslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
            if (lslTextMarker == null) {
                lslTextMarker = new TextMarker(lbl, bottomAxis, leftAxis);
            } else {
                lslTextMarker.setText(lbl);
            }
            placeLabel(lslTextMarker, lslLine, lbl, labels[0], LSL_LABEL);
        } else removeObject(lslLine);
        if (uslLine != null && usl != null && uslLineData != null) {
            String lbl = "USL = " + df.format(((Number) uslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
            if (uslTextMarker == null) {
                uslTextMarker = new TextMarker(lbl, bottomAxis, leftAxis);
            } else {
                uslTextMarker.setText(lbl);
            }
            placeLabel(uslTextMarker, uslLine, lbl, labels[0], USL_LABEL);
        } else removeObject(uslLine);
        // Any existing ToolTipManager plugins are removed before a new one is added, so repeated
        // updates do not stack them.
        removePlugins(ToolTipManager.class);
        addPlugin(new ToolTipManager());
        // Reapplies the current percent setting to a P chart whose calculations succeeded. This
        // reformats the axis and rewrites the CEN, LCL and UCL labels.
        if (chartType == ControlChartType.P && ie == null) setShowPercentAxis(isShowPercentAxis());
        if (ie != null) {
            // show the first calculation error in the middle of the plot area
            TextMarker tm = new TextMarker("Wrong data" + System.getProperty("line.separator") + ie.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapper);
            // mapBack turns the normalised position 0.5 on each mapper back into axis values for
            // the marker.
            tm.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
            addObject(tm);
        }
    }

    /**
     * Sets the y range to the data span plus 10 percent on each side. For example, min 10 and max
     * 20 give delta 1 and a range of 9 to 21. A flat span, such as min = max = 5, keeps delta 0,
     * because delta is computed before widening, and gives 4.99 to 5.01.
     */
    protected void updateMappers() {
        double min = minOfData(centerLineData, measurementsData, lclLineData, uclLineData);
        double max = maxOfData(centerLineData, measurementsData, lclLineData, uclLineData);
        double delta = (max - min) * 0.1;
        if (Math.abs(min - max) < 0.001) {
            max += 0.01;
            min -= 0.01;
        }

        max = max + delta;
        min = min - delta;

        labels = calc.getLabels(dataModel);
        if (yMapper == null) {
            yMapper = new MathAxisMapper(min, max);
        } else {
            yMapper.setRange(min, max);
        }
        if (xMapper == null) {
            xMapper = new LabelAxisMapper(labels);
        } else {
            // Reuses the same mapper object that the axes, grid and series hold. It passes a copy
            // of the current keys to unregister them all, then registers the new labels.
            xMapper.unregisterKeys(xMapper.getRegisteredKeys().clone());
            xMapper.registerKeys(labels);
        }
    }

    /**
     * Axes are created once. Since the mappers are changed in place, the axes follow later ranges
     * and labels.
     */
    protected void updateAxes() {
        if (bottomAxis == null) {
            bottomAxis = new Axis2DX(xMapper);
            addXAxis(bottomAxis, Alignment.BOTTOM);
        }
        if (leftAxis == null) {
            leftAxis = new Axis2DY(yMapper);
            addYAxis(leftAxis, Alignment.LEFT);
        }
    }

    protected void updateGrid() {
        if (grid == null) {
            grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
            grid.setXGridDepth(58);
            SpcDefaultColors.styleGrid(grid);
        }
    }

    /**
     * Builds the series once, with the marker and blue styling. Null data drops the series, and a
     * later successful update builds it again.
     */
    protected void updateMeasurementsLine() {
        if (measurementsLine == null && measurementsData != null) {
            measurementsLine = new LineSeries(measurementsData, xMapper, yMapper);
            if (measurementsLineMarker != null) measurementsLine.addMarker(measurementsLineMarker, Alignment.CENTER);
            SpcDefaultColors.styleBlueLineSeriesDarker(measurementsLine);
            SpcDefaultColors.styleAbstractMarker(measurementsLineMarker);
        } else if (measurementsData == null) measurementsLine = null;
    }

    protected void updateCenterLine() {
        if (centerLine == null && centerLineData != null) {
            centerLine = new LineSeries(centerLineData, xMapper, yMapper);
            // The series draws through SPCLineStrategy, which is set under the style key
            // "strategy"; the same setup is used for LCL, UCL and the specification lines.
            centerLine.getStyle().setObject("strategy", new SPCLineStrategy());
            SpcDefaultColors.styleGreenLineSeries(centerLine);
        } else if (centerLineData == null) centerLine = null;
    }

    protected void updateLclLine() {
        if (lclLine == null && lclLineData != null) {
            lclLine = new LineSeries(lclLineData, xMapper, yMapper);
            lclLine.getStyle().setObject("strategy", new SPCLineStrategy());
            SpcDefaultColors.styleLclLineSeries(lclLine);
        } else if (lclLineData == null) lclLine = null;
    }

    protected void updateUclLine() {
        if (uclLine == null && uclLineData != null) {
            uclLine = new LineSeries(uclLineData, xMapper, yMapper);
            uclLine.getStyle().setObject("strategy", new SPCLineStrategy());
            SpcDefaultColors.styleUclLineSeries(uclLine);
        } else if (uclLineData == null) uclLine = null;
    }

    /**
     * Does nothing while exceed lines are off, which leaves any existing line as it is. The line
     * has its own empty model and a 0 to 1 x mapper. Its drawing comes from
     * SPCLinesExceedStrategy, which takes the measurements and UCL series; the LCL variant passes
     * false where this one passes true.
     */
    protected void updateUclExceedLine() {
        if (!showCLExceedLines) return;
        if (uclExceedLine == null && uclLine != null && measurementsLine != null) {
            uclExceedLine = new LineSeries(new ChartDataModel(), new MathAxisMapper(0.0, 1.0), yMapper);
            uclExceedLine.getStyle().setObject("strategy", new SPCLinesExceedStrategy(measurementsLine, uclLine, true));
            uclExceedLine.setShowNullValues(true);
            uclExceedLine.getPaintStyle().setForeground(Color.RED);
        } else if (uclLine == null || measurementsLine == null) uclExceedLine = null;
    }

    protected void updateLclExceedLine() {
        if (!showCLExceedLines) return;
        if (lclExceedLine == null && lclLine != null && measurementsLine != null) {
            lclExceedLine = new LineSeries(new ChartDataModel(), new MathAxisMapper(0.0, 1.0), yMapper);
            lclExceedLine.getStyle().setObject("strategy", new SPCLinesExceedStrategy(measurementsLine, lclLine, false));
            lclExceedLine.setShowNullValues(true);
            lclExceedLine.getPaintStyle().setForeground(Color.RED);
        } else if (lclLine == null || measurementsLine == null) lclExceedLine = null;
    }

    /**
     * Built on the first call whether or not lslLineData exists, then shown only while an LSL is
     * set.
     */
    protected void updateLslMarkerLine() {
        if (lslLine == null) {
            lslLine = new LineSeries(lslLineData, xMapper, yMapper);
            lslLine.getStyle().setObject("strategy", new SPCLineStrategy());
            SpcDefaultColors.styleLslLineSeries(lslLine);
        }
        if (lslLine != null) lslLine.setVisible(lsl != null);
    }

    /**
     * Built only once USL data exists, then shown only while a USL is set.
     */
    protected void updateUslMarkerLine() {
        if (uslLine == null && uslLineData != null) {
            uslLine = new LineSeries(uslLineData, xMapper, yMapper);
            uslLine.getStyle().setObject("strategy", new SPCLineStrategy());
            SpcDefaultColors.styleUslLineSeries(uslLine);
        }
        if (uslLine != null) uslLine.setVisible(usl != null);
    }

    /**
     * Get lower specification line
     *
     * @return LSL
     */
    public Double getLsl() {
        return lsl;
    }

    /**
     * Set lower specification line
     *
     * @param lsl LSL, can be {@code Null} or NaN or Inf
     *
     * @throws DataFormatException on error
     */
    public void setLsl(Double lsl) throws DataFormatException {
        // Non-finite values are stored as null, and the whole chart is recomputed.
        this.lsl = lsl;
        if (this.lsl != null && (Double.isNaN(this.lsl.doubleValue()) || Double.isInfinite(this.lsl.doubleValue()))) this.lsl = null;
        updateChart();
    }

    /**
     * Get upper specification line
     *
     * @return USL
     */
    public Double getUsl() {
        return usl;
    }

    /**
     * Set upper specification line
     *
     * @param usl USL, can be {@code Null} or NaN or Inf
     *
     * @throws DataFormatException on error
     */
    public void setUsl(Double usl) throws DataFormatException {
        this.usl = usl;
        if (this.usl != null && (Double.isNaN(this.usl.doubleValue()) || Double.isInfinite(this.usl.doubleValue()))) this.usl = null;
        updateChart();
    }

    /**
     * Number of samples for np-chart
     *
     * @return samples count
     */
    public int getNpSamplesCount() {
        return npSamplesCount;
    }

    /**
     * Set samples count for np-chart
     *
     * @param npSamplesCount samples count
     *
     * @throws DataFormatException on error
     */
    public void setNpSamplesCount(int npSamplesCount) throws DataFormatException {
        // The count is not checked here; it reaches NPValuesCalculator on the recomputation that
        // follows.
        this.npSamplesCount = npSamplesCount;
        updateChart();
    }

    /**
     * Get LCL text marker
     *
     * @return LCL text marker
     */
    public TextMarker getLclTextMarker() {
        return lclTextMarker;
    }

    /**
     * Get UCL text marker
     *
     * @return UCL text marker
     */
    public TextMarker getUclTextMarker() {
        return uclTextMarker;
    }

    /**
     * Get chart center text marker
     *
     * @return chart center text marker
     */
    public TextMarker getCenterTextMarker() {
        return centerTextMarker;
    }

    /**
     * Is Y axis showing percentage
     * @return {@code true} if Y axis shows percentage
     */
    public boolean isShowPercentAxis() {
        return showPercentAxis;
    }

    /**
     * If set to {@code true} Y axis will show percentage otherwise - standard notation.
     * @param showPercentAxis set to true to show left axis as percentage
     */
    public void setShowPercentAxis(boolean showPercentAxis) {
        // Acts only on P charts and needs leftAxis, so it must come after an update has built the
        // axes. The percent pattern multiplies by 100, so 0.0525 shows as "5.25 %". Turning it off
        // sets the mapper's format back to null and labels to four decimals.
        this.showPercentAxis = showPercentAxis;
        if (chartType == ControlChartType.P) {
            MathAxisMapper m = (MathAxisMapper) leftAxis.getMapper();
            DecimalFormat df = null;
            if (this.showPercentAxis) {
                df = new DecimalFormat("##0.## %");
                m.setNumberFormat(df);
            } else {
                m.setNumberFormat(null);
                df = new DecimalFormat("0.0000");
            }
            // The axis format has already changed at this point; the labels stay as they were when
            // any control model is missing.
            if (centerLineData == null || lclLineData == null || uclLineData == null) return;
            String lbl = "CEN = " + df.format(((Number) centerLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
            String lblLcl = "LCL = " + df.format(((Number) lclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
            String lblUcl = "UCL = " + df.format(((Number) uclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
            // Removes the marker before placeLabel adds it again, so it is not added twice.
            removeObject(centerTextMarker);
            if (centerTextMarker == null) {
                centerTextMarker = new TextMarker(lbl, bottomAxis, leftAxis);
            } else {
                centerTextMarker.setText(lbl);
            }
            placeLabel(centerTextMarker, centerLine, lbl, labels[0], CENTER_LABEL);
            removeObject(lclTextMarker);
            if (lclTextMarker == null) {
                lclTextMarker = new TextMarker(lblLcl, bottomAxis, leftAxis);
            } else {
                lclTextMarker.setText(lblLcl);
            }
            placeLabel(lclTextMarker, lclLine, lblLcl, labels[0], LCL_LABEL);
            removeObject(uclTextMarker);
            if (uclTextMarker == null) {
                uclTextMarker = new TextMarker(lblUcl, bottomAxis, leftAxis);
            } else {
                uclTextMarker.setText(lblUcl);
            }
            placeLabel(uclTextMarker, uclLine, lblUcl, labels[0], UCL_LABEL);
            // Limit labels are rebuilt in the new format only for limits that are set; an unset
            // limit's series is taken off the chart.
            if (lsl != null) {
                String lblLsl = "LSL = " + df.format(((Number) lslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
                if (lslTextMarker == null) {
                    lslTextMarker = new TextMarker(lblLsl, bottomAxis, leftAxis);
                } else {
                    lslTextMarker.setText(lblLsl);
                }
                placeLabel(lslTextMarker, lslLine, lblLsl, labels[0], LSL_LABEL);
            } else removeObject(lslLine);
            if (usl != null) {
                String lblUsl = "USL = " + df.format(((Number) uslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
                if (uslTextMarker == null) {
                    uslTextMarker = new TextMarker(lblUsl, bottomAxis, leftAxis);
                } else {
                    uslTextMarker.setText(lblUsl);
                }
                placeLabel(uslTextMarker, uslLine, lblUsl, labels[0], USL_LABEL);
            } else removeObject(uslLine);
        }
    }

    /**
     * Is showing red exceed lines when measurements line exceeds control lines
     * when {@code true} alarming are turned on
     * @return {@code true} if exceed lines are shown
     */
    public boolean isShowCLExceedLines() {
        return showCLExceedLines;
    }

    /**
     * If {@code true} the alarming are turned on and red lines show when measurement
     * line exceeds the control lines.
     * @param showCLExceedLines {@code true} to show exceed lines
     */
    public void setShowCLExceedLines(boolean showCLExceedLines) {
        // Turning the lines on builds them if they are missing, which works only when the control
        // and measurement series exist, or else shows them again, and then adds them to the chart.
        // Turning them off hides and removes them but keeps the objects for reuse.
        this.showCLExceedLines = showCLExceedLines;
        if (this.showCLExceedLines) {
            if (lclExceedLine == null) {
                updateLclExceedLine();
            } else lclExceedLine.setVisible(true);
            addObject(lclExceedLine);
            if (uclExceedLine == null) {
                updateUclExceedLine();
            } else uclExceedLine.setVisible(true);
            addObject(uclExceedLine);
        } else {
            if (uclExceedLine != null) {
                uclExceedLine.setVisible(false);
                removeObject(uclExceedLine);
            }
            if (lclExceedLine != null) {
                lclExceedLine.setVisible(false);
                removeObject(lclExceedLine);
            }
        }
    }
}
