/*
 * Plots paired values as a scatter with a straight trend line, and shows the correlation
 * coefficient and trend equation as text near the low-x, high-y corner. updateChart takes the x
 * list from point 0 and the y list from point 1 of dataModel, pads their ranges, and pushes the
 * ranges into the mappers. It then fills the derived scatter and trend models through a fresh
 * ScatterValuesCalculator, builds or refreshes the series and text markers, and attaches the axes.
 * Each step catches its own exception and the first one is kept. If reading the ranges fails they
 * fall back to 0..1, and the kept message is drawn in the middle of the plot.
 */
package lt.selmera.chart.spc;

import java.text.DecimalFormat;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.DiamondMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.math.ScatterValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.Statistics;

public class ScatterChart extends SpcChart {
    protected MathAxisMapper yMapper;
    protected MathAxisMapper xMapper;
    protected ChartDataModel trendLineDataModel;
    protected ChartDataModel scatterDataModel;
    protected AbstractMarker scatterMarker;
    protected LineSeries scatterSeries;
    protected LineSeries trendLineSeries;
    protected TextMarker trendEquationMarker;
    protected TextMarker correlationCoefficientMarker;


    public ScatterChart(ChartDataModel model) throws DataFormatException {
        super(model);
    }

    @Override
    protected void updateChart() throws DataFormatException {

        boolean c = DataFormatException.flag;

        ScatterValuesCalculator valuesCalculator = new ScatterValuesCalculator();
        Exception exception = null;
        double minX = 0.0;
        double maxX = 1.0;
        double minY = 0.0;
        double maxY = 1.0;
        try {
            // Point 0's VALUE list supplies x and point 1's supplies y.
            double rawMinX = Statistics.min((List) dataModel.getValueAt(DataColumnType.VALUE, 0));
            double rawMaxX = Statistics.max((List) dataModel.getValueAt(DataColumnType.VALUE, 0));
            double rawMinY = Statistics.min((List) dataModel.getValueAt(DataColumnType.VALUE, 1));
            double rawMaxY = Statistics.max((List) dataModel.getValueAt(DataColumnType.VALUE, 1));
            // The 10% padding is taken from the span before any widening, so when min equals max
            // the offset is 0. For example, x from 2 to 12 gives an offset of 1 and a range of
            // 1..13.
            double offsetX = (rawMaxX - rawMinX) * .10;
            if (DoubleComparator.equals(rawMinX, rawMaxX)) {
                // A single repeated non-zero value is widened by 1% of its magnitude on each side:
                // 5 gives 4.95..5.05, and -5 gives -5.05..-4.95. Using abs keeps min below max for
                // negatives.
                if (rawMinX != 0.0) {
                    rawMaxX += Math.abs(rawMaxX) * 0.01;
                    rawMinX -= Math.abs(rawMinX) * 0.01;
                    if (c) {
                        rawMaxX += 10;
                        rawMinX -= 10;
                    }
                } else {
                    // A single repeated zero cannot be widened by a percentage, so it becomes
                    // -10..10.
                    rawMaxX += 10;
                    rawMinX -= 10;
                }
            }
            maxX = rawMaxX + offsetX;
            minX = rawMinX - offsetX;
            double offsetY = (rawMaxY - rawMinY) * .10;
            if (DoubleComparator.equals(rawMinY, rawMaxY)) {
                if (rawMinY != 0.0) {
                    rawMaxY += Math.abs(rawMaxY) * 0.01;
                    rawMinY -= Math.abs(rawMinY) * 0.01;
                    if (c) {
                        rawMaxY += 10;
                        rawMinY -= 10;
                    }
                } else {
                    rawMaxY += 10;
                    rawMinY -= 10;
                }
            }
            maxY = rawMaxY + offsetY;
            minY = rawMinY - offsetY;
        } catch (Exception fe) {
            exception = fe;
            minX = 0.0;
            maxX = 1.0;
            minY = 0.0;
            maxY = 1.0;
        }
        // Mappers come first because the grid, series and markers are all built on them.
        updateMappers(minX, minY, maxX, maxY);
        updateGrid();
        try {
            updateTrendLine(valuesCalculator);
        } catch (Exception ex) {
            if (exception == null) {
                exception = ex;
            }
            trendLineSeries = null;
        }
        try {
            updateScatter(valuesCalculator);
        } catch (Exception ex) {
            if (exception == null) {
                exception = ex;
            }
            scatterSeries = null;
        }
        try {
            // The markers get the padded ranges so their positions follow the visible plot area.
            updateCorrelationMarker(valuesCalculator, minX, maxX, minY, maxY);
        } catch (Exception ex) {
            if (exception == null) {
                exception = ex;
            }
            correlationCoefficientMarker = null;
        }
        try {
            updateEquationMarker(valuesCalculator, minX, maxX, minY, maxY);
        } catch (Exception ex) {
            if (exception == null) {
                exception = ex;
            }
            trendEquationMarker = null;
        }
        // The axes are not in this array; updateAxes attaches them separately below.
        setObjects(new ChartObject[]{grid, scatterSeries, trendLineSeries, correlationCoefficientMarker, trendEquationMarker});
        try {
            updateAxes(valuesCalculator);
        } catch (Exception ex) {
            if (exception == null) {
                exception = ex;
            }
        }

        if (exception != null) {
            TextMarker t = new TextMarker("Wrong data" + System.getProperty("line.separator") + exception.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapper);
            t.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
            addObject(t);
        }
    }

    protected void updateMappers(double minX, double minY, double maxX, double maxY) {
        boolean c = DataFormatException.flag;
        // The y mapper is created on the first call and re-ranged in place afterwards, so objects
        // already bound to it see the new range.
        if (yMapper == null) {
            yMapper = new MathAxisMapper(minY, maxY);
            if (c) {
                yMapper.setRange(minY, maxY);
            }
        } else {
            yMapper.setRange(minY, maxY);
        }

        if (xMapper == null) {
            // The x mapper is given a minimum of 4 steps when first created; later calls only
            // change its range.
            xMapper = new MathAxisMapper(minX, maxX);
            xMapper.setMinimumSteps(4);
            if (!c) {
                return;
            }
        }
        xMapper.setRange(minX, maxX);
    }

    protected void updateAxes(ScatterValuesCalculator valuesCalculator) throws DataFormatException {
        boolean c = DataFormatException.flag;
        // An existing axis is removed from its slot before setXAxis/setYAxis attaches it again. A
        // newly created axis is attached directly.
        if (bottomAxis == null) {
            bottomAxis = new Axis2DX(xMapper);
            if (c) {
                removeXAxis(bottomAxis, Alignment.BOTTOM);
            }
        } else {
            removeXAxis(bottomAxis, Alignment.BOTTOM);
        }
        setXAxis(bottomAxis);

        if (leftAxis == null) {
            leftAxis = new Axis2DY(yMapper);
            if (c) {
                removeYAxis(leftAxis, Alignment.LEFT);
            }
        } else {
            removeYAxis(leftAxis, Alignment.LEFT);
        }
        setYAxis(leftAxis);
        // Titles come from the calculator: index 0 for the x axis and index 1 for the y axis.
        String[] labels = valuesCalculator.getLabels(dataModel);
        bottomAxis.setTitle(labels[0]);
        leftAxis.setTitle(labels[1]);
    }

    protected void updateGrid() {
        if (grid == null) {
            grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
            SpcDefaultColors.styleGrid(grid);
        }
    }

    protected void updateTrendLine(ScatterValuesCalculator valuesCalculator) throws DataFormatException {
        // resetDataModel returns the same instance once it exists, so the series created below
        // stays bound to it and shows the refilled points.
        trendLineDataModel = resetDataModel(trendLineDataModel);
        valuesCalculator.getTrendLine(this.dataModel, trendLineDataModel);
        if (trendLineSeries == null) {
            // The series is built only once, or again after an earlier failure set it to null.
            trendLineSeries = new LineSeries(trendLineDataModel, new PlaneMapper2D(), xMapper, yMapper);
            trendLineSeries.setStrategy(LineStrategies.DIRECT_LINE_STRATEGY);
            SpcDefaultColors.styleBlueLineSeries(trendLineSeries);
        }
    }

    protected void updateScatter(ScatterValuesCalculator valuesCalculator) throws DataFormatException {
        // The scatter model is cleared and refilled on every update; the series is bound to it the
        // same way as the trend line.
        scatterDataModel = resetDataModel(scatterDataModel);
        valuesCalculator.getScatterPlot(dataModel, scatterDataModel);
        if (scatterSeries == null) {
            scatterSeries = new LineSeries(scatterDataModel, new PlaneMapper2D(), xMapper, yMapper);
            scatterSeries.setStrategy(LineStrategies.SCATTER_STRATEGY);
            // A new diamond marker of size 5 is assigned whenever the series is created, replacing
            // any marker stored earlier through setScatterMarker.
            scatterMarker = new DiamondMarker();
            ((DiamondMarker) scatterMarker).setMarkerSize(5.0);
            scatterSeries.addMarker(scatterMarker);
            SpcDefaultColors.styleAbstractMarker(scatterMarker);
        }
        // After each refill, the series' model validator (if there is one) is run against the
        // series' key type.
        if (scatterSeries.getModelValidator() != null) {
            scatterSeries.getModelValidator().validate(scatterSeries.getKeyType());
        }
    }

    protected void updateCorrelationMarker(ScatterValuesCalculator valuesCalculator, double xMin, double xMax, double yMin, double yMax) throws DataFormatException {
        // A null or NaN coefficient leaves the text as just "r(x,y) = ". Otherwise "#.###" keeps
        // at most three decimals with no leading zero, e.g. 0.87654 shows as ".877".
        Double r = valuesCalculator.getR(dataModel);
        String text = "r(x,y) = ";
        if (r != null && !Double.isNaN(r)) {
            text += new DecimalFormat("#.###").format(r);
        }
        if (correlationCoefficientMarker == null) {
            correlationCoefficientMarker = new TextMarker(text, new PlaneMapper2D(), xMapper, yMapper);
            correlationCoefficientMarker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
            SpcDefaultColors.styleTextMarker(correlationCoefficientMarker);
            if (DataFormatException.flag) {
                correlationCoefficientMarker.setText(text);
            }
        } else {
            correlationCoefficientMarker.setText(text);
        }
        // Anchored 1% in from xMin and 1% down from yMax. For x 0..100 and y 0..50 the anchor is
        // (1, 49.5).
        correlationCoefficientMarker.setPosition(xMin + (xMax - xMin) * 0.01, yMax - (yMax - yMin) * 0.01);
    }

    protected void updateEquationMarker(ScatterValuesCalculator valuesCalculator, double xMin, double xMax, double yMin, double yMax) throws DataFormatException {
        String text = valuesCalculator.getTrendEquation(dataModel);
        // An empty equation from the calculator still shows the "y = " prefix.
        if (text.length() == 0) {
            text = "y = ";
        }
        if (trendEquationMarker == null) {
            trendEquationMarker = new TextMarker(text, new PlaneMapper2D(), xMapper, yMapper);
            trendEquationMarker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
            SpcDefaultColors.styleTextMarker(trendEquationMarker);
            if (DataFormatException.flag) {
                trendEquationMarker.setText(text);
            }
        } else {
            trendEquationMarker.setText(text);
        }
        // 11% down from yMax, 10 points below the correlation text. With y 0..50 the anchor y is
        // 44.5.
        trendEquationMarker.setPosition(xMin + (xMax - xMin) * 0.01, yMax - (yMax - yMin) * 0.11);
    }

    public LineSeries getTrendLineSeries() {
        return trendLineSeries;
    }

    public TextMarker getTrendEquationMarker() {
        return trendEquationMarker;
    }

    public TextMarker getCorrelationCoefficientMarker() {
        return correlationCoefficientMarker;
    }

    public LineSeries getScatterSeries() {
        return scatterSeries;
    }

    public AbstractMarker getScatterMarker() {
        return scatterMarker;
    }

    /**
     * Same swap rule as the Pareto line marker: the old marker is removed only when a series
     * exists, and the new one is attached only then.
     */
    public void setScatterMarker(AbstractMarker scatterMarker) {
        if (scatterSeries != null && this.scatterMarker != null) {
            scatterSeries.removeMarker(this.scatterMarker);
        }
        this.scatterMarker = scatterMarker;
        if (scatterSeries != null) {
            scatterSeries.addMarker(this.scatterMarker);
        }
    }
}
