/*
 * Builds a Pareto chart from the chart's data model: bars scaled on the left axis, and a
 * cumulative line on a right axis fixed at 0 to 1.05 with a horizontal marker line that starts at
 * 0.8. updateChart is called through SpcChart.setDataModel. It clears two derived models, has
 * ParetoValuesCalculator.getModels refill them, resizes the mappers, and then builds the axes,
 * grid, series and marker line only when they are missing, reusing them otherwise. Each build step
 * catches its own exception. The first exception is kept and shown as a "Wrong data" text marker,
 * while the parts that succeeded are still drawn.
 */
package lt.selmera.chart.spc;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.HorizontalMarkerLine;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.spc.math.ParetoValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;

public class ParetoChart extends SpcChart {
    protected ParetoValuesCalculator calc;
    protected AbstractMarker lineMarker;
    protected BarSeries bar;
    protected LineSeries line;
    protected HorizontalMarkerLine hMarkerLine;
    protected LabelAxisMapper xMapper;
    protected MathAxisMapper yMapper1;
    protected MathAxisMapper yMapper2;
    /**
     * Derived models filled by the calculator from dataModel; the source model itself is never
     * written here.
     */
    protected ChartDataModel lineModel;
    protected ChartDataModel barsModel;

    public ParetoChart(ChartDataModel model) throws DataFormatException {
        super(model);
    }

    public BarSeries getParetoSeries() {
        return bar;
    }

    public LineSeries getCumulativeLineSeries() {
        return line;
    }

    public AbstractMarker getLineMarker() {
        return lineMarker;
    }

    public HorizontalMarkerLine getCriticalMarkerLine() {
        return hMarkerLine;
    }

    /**
     * Swaps the marker on a line that already exists; if the line is not built yet, the marker is
     * only stored and updateCumulativeLineSeries attaches it when it creates the line.
     */
    public void setLineMarker(AbstractMarker lineMarker) {
        if (line != null && this.lineMarker != null) {
            line.removeMarker(this.lineMarker);
        }
        this.lineMarker = lineMarker;
        if (line != null) {
            line.addMarker(this.lineMarker);
        }
    }

    @Override
    protected void updateChart() throws DataFormatException {
        List<String> labels = new ArrayList<String>();
        // A new model means any existing series still points at the old one, so the series is
        // cleared to force a rebuild on the new model.
        if (lineModel == null) {
            lineModel = new ChartDataModel();
            line = null;
        }
        if (barsModel == null) {
            barsModel = new ChartDataModel();
            bar = null;
        }
        // Cleared on every update so repeated calls do not pile up points.
        lineModel.removeAll();
        barsModel.removeAll();

        if (calc == null) {
            calc = new ParetoValuesCalculator();
        }
        // Listeners stay suspended while the calculator fills the models and the mappers change;
        // they resume together afterwards.
        barsModel.suspendListeners();
        lineModel.suspendListeners();

        Exception exception = null;

        int k = 1;
        try {
            // The returned count becomes the top of the left axis; 0 is replaced by 1 so the range
            // never collapses to 0..0.
            k = calc.getModels(labels, lineModel, barsModel, dataModel);
            if (k == 0) {
                k = 1;
            }
        } catch (Exception fe) {
            exception = fe;
            // With both models nulled, the next update creates fresh models and, through the null
            // checks above, fresh series.
            barsModel = null;
            lineModel = null;
        }

        // Mappers must be current before the axes, grid and series, which are all constructed on
        // these mapper objects.
        updateMappers(labels, k);

        if (barsModel != null) {
            barsModel.resumeListeners();
        }
        if (lineModel != null) {
            lineModel.resumeListeners();
        }
        updateAxes();

        updateGrid();
        try {
            updateParetoSeries();
        } catch (Exception ex) {
            if (exception == null) {
                exception = ex;
            }
            bar = null;
        }
        try {
            updateCumulativeLineSeries();
        } catch (Exception ex) {
            if (exception == null) {
                exception = ex;
            }
            line = null;
        }
        try {
            updateCriticalMarkerLine();
        } catch (Exception ex) {
            if (exception == null) {
                exception = ex;
            }
            hMarkerLine = null;
        }
        // Any part whose build failed was set to null above and is passed as null here.
        setObjects(new ChartObject[]{grid, bottomAxis, leftAxis, rightAxis, bar, line, hMarkerLine});

        if (exception != null) {
            // mapBack(0.5) on each mapper places the message in the middle of the current ranges.
            TextMarker t = new TextMarker("Wrong data" + System.getProperty("line.separator") + exception.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapper1);
            t.setPosition(xMapper.mapBack(0.5), yMapper1.mapBack(0.5));
            addObject(t);
        }
    }

    /**
     * The left range is 0 to maxY plus 5% headroom, e.g. maxY 40 gives 0..42. The right mapper is
     * created once at 0..1.05 and never re-ranged.
     */
    protected void updateMappers(List<String> labels, int maxY) {
        boolean c = DataFormatException.flag;
        if (yMapper1 == null) {
            yMapper1 = new MathAxisMapper(0.0, maxY * 1.05);
            if (c) {
                yMapper1.setRange(0.0, maxY * 1.05);
            }
        } else {
            yMapper1.setRange(0.0, maxY * 1.05);
        }

        if (yMapper2 == null) {
            yMapper2 = new MathAxisMapper(0.0, 1.05);
        }

        if (xMapper == null) {
            xMapper = new LabelAxisMapper(labels.toArray());
            if (!c) {
                return;
            }
        }
        // On later updates, every old category key is removed before the new labels are
        // registered, so dropped categories do not linger on the x axis.
        xMapper.unregisterKeys(xMapper.getRegisteredKeys().clone());
        xMapper.registerKeys(labels.toArray());
    }

    /**
     * Axes are created once; because the mapper objects are reused, later range changes reach the
     * axes without recreating them.
     */
    protected void updateAxes() {
        if (bottomAxis == null) {
            bottomAxis = new Axis2DX(xMapper);
            addXAxis(bottomAxis, Alignment.BOTTOM);
        }

        if (leftAxis == null) {
            leftAxis = new Axis2DY(yMapper1);
            addYAxis(leftAxis, Alignment.LEFT);
        }

        if (rightAxis == null) {
            rightAxis = new Axis2DY(yMapper2);
            addYAxis(rightAxis, Alignment.RIGHT);
        }
    }

    protected void updateParetoSeries() {
        if (bar == null) {
            bar = new BarSeries(barsModel, xMapper, yMapper1);
            bar.setOrientation(Orientation.VERTICAL);
            SpcDefaultColors.styleBarSeries(bar);
        }
    }

    /**
     * The line uses the right mapper. If no marker was supplied through setLineMarker, it gets a
     * square marker of size 4.
     */
    protected void updateCumulativeLineSeries() {
        if (line == null) {
            line = new LineSeries(lineModel, xMapper, yMapper2);
            if (lineMarker == null) {
                lineMarker = new SquareMarker();
                ((SquareMarker) lineMarker).setMarkerSize(4.0);
            }
            line.addMarker(lineMarker);
            SpcDefaultColors.styleBlueLineSeries(line);
        }
    }

    protected void updateCriticalMarkerLine() {
        // An existing marker line keeps its current level across updates, so a level set by the
        // caller survives; only a new line starts at 0.8 on the right axis.
        Object level = 0.8;
        if (hMarkerLine != null) {
            level = hMarkerLine.getLevel();
        }

        if (hMarkerLine == null) {
            hMarkerLine = new HorizontalMarkerLine(rightAxis);
            hMarkerLine.setLevel(level);
            SpcDefaultColors.styleMarkerLine(hMarkerLine);
        }

        if (hMarkerLine != null) {
            hMarkerLine.setLevel(level);
        }
    }

    /**
     * Grid shares the bars' mappers and is created only once.
     */
    protected void updateGrid() {
        if (grid == null) {
            grid = new Grid(new PlaneMapper2D(), xMapper, yMapper1);
            SpcDefaultColors.styleGrid(grid);
        }
    }
}
