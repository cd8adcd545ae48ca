/*
 * Draws the data as a line plot: LinePlotValuesCalculator fills a bar model and a list of group
 * infos from the data model. updateChart refills the reused bar model, takes the x bounds from the
 * groups' area values and the y bounds from the bars, then updates the reused mappers, the bottom
 * axis and the series. A calculation failure drops the model and the series and shows the error as
 * text on the chart. The scale ratio is capped at 1 and handed to the series' line-plot strategy.
 */
package lt.selmera.chart.spc;

import java.awt.Dimension;
import java.util.LinkedList;

import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.BarStrategies;
import lt.selmera.chart.chart2D.series.LinePlotStrategy;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.spc.math.ChartDataInfo;
import lt.selmera.chart.spc.math.LinePlotValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;

public class LinePlotChart extends SpcChart {
	protected LinePlotValuesCalculator calc;
	protected double scaleRatio;
	protected BarSeries bar;
	protected MathAxisMapper xMapper;
	protected MathAxisMapper yMapper;

	protected ChartDataModel barsModel;

	public LinePlotChart(ChartDataModel data, double scaleRatio)
			throws DataFormatException {
		super();
		setChartData(data, scaleRatio);
	}

	/**
	 * Stores the ratio, loads the data, then runs setScaleRatio so the ratio is normalised and
	 * applied to the series.
	 */
	public void setChartData(ChartDataModel data, double scaleRatio)
			throws DataFormatException {
		this.scaleRatio = scaleRatio;
		setDataModel(data);
		setScaleRatio(this.scaleRatio);
	}

	public BarSeries getLinePlotSeries() {
		return bar;
	}

	@Override
	protected void updateChart() throws DataFormatException {
		if (barsModel == null) {
			barsModel = new ChartDataModel();
		}
		barsModel.removeAll();
		if (calc == null) {
			calc = new LinePlotValuesCalculator();
		}
		// Listeners stay suspended while the calculator fills the model and the mappers move, and
		// they are resumed only if the model survived.
		barsModel.suspendListeners();
		LinkedList<ChartDataInfo> groups = new LinkedList<ChartDataInfo>();
		Exception e = null;
		try {
			calc.getModels(barsModel, dataModel, groups);
		} catch (Exception ex) {
			e = ex;
			// Dropping the model makes updateLinePlotSeries discard the series; the next update
			// starts again with a fresh model.
			barsModel = null;
		}
		ChartBounds bounds = getBounds(groups);

		updateMappers(bounds);
		if (barsModel != null)
			barsModel.resumeListeners();
		updateAxes();
		updateLinePlotSeries();
		// Only the bottom axis and the series are drawn; no y axis is shown.
		setObjects(new ChartObject[] { bottomAxis, bar });
		if (e != null) {
			TextMarker textMark = new TextMarker("Wrong data"
					+ System.getProperty("line.separator")
					+ e.getLocalizedMessage(), new PlaneMapper2D(), xMapper,
					yMapper);
			textMark.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
			addObject(textMark);
		}
	}

	/**
	 * The x bounds run from the smallest area to the largest of the areas and 0, padded by 10% of
	 * that span; a zero span is widened by 0.1. Example: areas 2 and 5 give 1.7..5.3, and a single
	 * area of 3 gives 2.99..3.11.
	 */
	protected ChartBounds getBounds(LinkedList<ChartDataInfo> groups) {
		double min = 0;
		double max = 0;
		if (groups.size() > 0) {
			min = groups.get(0).getArea();
		}
		for (ChartDataInfo info : groups) {
			double val = info.getArea();
			min = Math.min(min, val);
			max = Math.max(max, val);
		}
		if (min >= max)
			max = max + 0.1;
		double yMax = getMax(barsModel, Double.NEGATIVE_INFINITY);
		double range = max - min;
		return new ChartBounds(min - range * 0.1, max + range * .1, 0.0, yMax
				* 1.1, range);
	}

	protected void updateMappers(ChartBounds bounds) {
		if (xMapper == null) {
			xMapper = new MathAxisMapper(bounds.getMinX(), bounds.getMaxX());
		} else {
			xMapper.setRange(bounds.getMinX(), bounds.getMaxX());
		}
		if (yMapper == null) {
			yMapper = new MathAxisMapper(bounds.getMinY(), bounds.getMaxY());
		} else {
			yMapper.setRange(bounds.getMinY(), bounds.getMaxY());
		}
	}

	protected void updateAxes() {
		if (bottomAxis == null) {
			bottomAxis = new Axis2DX(xMapper);
			addXAxis(bottomAxis, Alignment.BOTTOM);
			bottomAxis.getArrowSettings().setDrawArrow(true);
			bottomAxis.getArrowSettings().setArrowTwoway(true);
			bottomAxis.getArrowSettings().setArrowDimensions(
					new Dimension(8, 4));
		}
	}

	protected void updateLinePlotSeries() {
		// The series and its line-plot strategy are created once; setScaleRatio relies on the
		// strategy being a LinePlotStrategy.
		if (bar == null && barsModel != null) {
			bar = new BarSeries(barsModel, xMapper, yMapper);
			SpcDefaultColors.styleBarSeries(bar);
			bar.setStrategy(BarStrategies.LINEPLOT_STRATEGY);
		}
		if (barsModel == null) {
			bar = null;
		}
	}

	public Double getScaleRatio() {
		return scaleRatio;
	}

	/**
	 * NaN, infinite or above-1 ratios become 1.0. The ratio reaches the strategy only if the
	 * series already exists, and the chart is rebuilt afterwards.
	 */
	public void setScaleRatio(Double scaleRatio) throws DataFormatException {
		this.scaleRatio = scaleRatio;
		if (Double.isNaN(this.scaleRatio) || Double.isInfinite(this.scaleRatio)
				|| scaleRatio > 1) {
			this.scaleRatio = 1.0;
		}
		if (bar != null)
			((LinePlotStrategy) bar.getStrategy()).setXScale(this.scaleRatio);
		updateChart();
	}
}
