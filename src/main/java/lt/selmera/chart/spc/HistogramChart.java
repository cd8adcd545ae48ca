/*
 * Draws a histogram of the data model's values with a fitted normal curve, optional lower and
 * upper limit lines, a mean line and a text label with mean and standard deviation. Each rebuild
 * runs updateChart, which asks HistogramValuesCalculator for the mean, the standard deviation and
 * the binned counts, derives padded bounds from them, moves the shared mappers to those bounds and
 * then refreshes each chart object in turn. Mappers, axes, grid, series and markers are built on
 * the first update and reused afterwards, so objects built earlier keep drawing against the same
 * mapper instances. Most steps catch their own failure, drop their object and carry on, and the
 * first exception caught is shown on the chart as error text.
 */
package lt.selmera.chart.spc;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.VerticalMarkerLine;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelColumn;
import lt.selmera.chart.spc.math.BinCenter;
import lt.selmera.chart.spc.math.ChartDataInfo;
import lt.selmera.chart.spc.math.HistogramValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;

public class HistogramChart extends SpcChart {

	protected VerticalMarkerLine uslMarkerLine;
	protected VerticalMarkerLine lslMarkerLine;
	protected VerticalMarkerLine meanMarkerLine;

	protected NumberFormat nf;

	protected ChartDataModel barsDataModel;
	protected ChartDataModel lineDataModel;
	protected TextMarker infoMarker;

	protected Double lsl;
	protected Double usl;

	protected MathAxisMapper xMapper;
	protected BarSeries histogramBarSeries;
	protected LineSeries line;
	protected MathAxisMapper yMapperLeft;
	protected MathAxisMapper yMapperRight;
	protected LabelAxisMapper xMapperLabel;

	protected HistogramValuesCalculator calc;

	/**
	 * Number of bins requested from the calculator; values below 1 are rejected with
	 * DataFormatException.
	 */
	protected int groupsCount = 8;

	public HistogramChart(ChartDataModel data, int groupsCount) throws DataFormatException {
		this(data, groupsCount, null, null);
	}

	public HistogramChart(ChartDataModel data, int groupsCount, Double lsl, Double usl) throws DataFormatException {
		super();
		setChartData(data, groupsCount, lsl, usl);
	}

	/**
	 * Stores the specification limits, turning NaN or infinite values into null so that their
	 * marker lines are hidden, and then hands the data to setDataModel.
	 */
	public void setChartData(ChartDataModel data, int groupsCount, Double lsl, Double usl) throws DataFormatException {
		this.usl = usl;
		this.lsl = lsl;
		this.groupsCount = groupsCount;
		if (lsl != null
				&& (Double.isNaN(this.lsl) || Double.isInfinite(this.lsl)))
			this.lsl = null;
		if (usl != null
				&& (Double.isNaN(this.usl) || Double.isInfinite(this.usl)))
			this.usl = null;
		if (groupsCount < 1)
			throw new DataFormatException(
					"Groups count can not be less than 1");
		setDataModel(data);
	}

	@Override
	protected void updateChart() throws DataFormatException {
		trim(dataModel);
		calc = new HistogramValuesCalculator();
		nf = new DecimalFormat("#.####");

		// Only the first exception is kept, and it becomes the error text added at the end.
		Exception cause = null;
		// Infinity marks a failed calculation: later steps test for it to skip the curve and the
		// mean line, and it makes getBounds throw so the fallback bounds are used.
		double mean = Double.POSITIVE_INFINITY;
		try {
			mean = calc.getMean(dataModel);
		} catch (Exception e) {
			cause = e;
		}
		double stdDev = Double.POSITIVE_INFINITY;
		try {
			stdDev = calc.getStdDev(dataModel);
		} catch (Exception e) {
			if (cause == null)
				cause = e;
		}
		ArrayList<BinCenter> binCenters = new ArrayList<BinCenter>();
		// The bar model is created once with a tooltip column and only cleared on later updates,
		// so the bar series built over it keeps seeing the current bins.
		if (this.barsDataModel == null) {
			this.barsDataModel = new ChartDataModel();
			barsDataModel.addColumn(DataColumnType.HINT,
					new DataModelColumn() {
						DecimalFormat midpointFormat = new DecimalFormat(
								"#.###");
						DecimalFormat rangeFormat = new DecimalFormat("#.##");

						@Override
						public Object getValue(int row, ArrayDataModel model) {
							Object midpoint = model.getValueAt(DataColumnType.KEY, row);
							Object count = model.getValueAt(DataColumnType.VALUE, row);
							BinCenter range = (BinCenter) model.getValueAt(
									DataColumnType.EXTRA3, row);
							String text = "Midpoint : "
									+ midpointFormat.format(midpoint) + "\n";
							text += "Count: " + count + "\n";
							text += "Range: [" + rangeFormat.format(range.getFrom())+"; " + rangeFormat.format(range.getTo());
							// The last row's range is printed closed with ']' and every other
							// row's range half-open with ')'.
							if (row == model.getPointCount() - 1)
								text += "]";
							else
								text += ")";
							return text;
						}
					});
		} else {
			barsDataModel.removeAll();
		}
		ChartDataInfo info = null;
		try {
			info = calc.getDataModel(dataModel, binCenters, groupsCount,
					barsDataModel);
		} catch (Exception e) {
			if (cause == null)
				cause = e;
			// Zero area, width and count stand in for a failed binning; the zero data count later
			// gives the right axis its 0..1 fallback range.
			info = new ChartDataInfo();
			info.setArea(0.0);
			info.setBinWidth(0.0);
			info.setDataCount(0);
		}

		ChartBounds bounds = null;
		try {
			bounds = getBounds(mean, stdDev, binCenters, info.getBinWidth());
		} catch (Exception e) {
			if (cause == null)
				cause = e;
			// Unit bounds keep the mappers usable so the error text can still be placed on them.
			bounds = new ChartBounds(0.0, 1.0, 0.0, 1.0, 1.0);
		}
		// Mappers must be updated before the axes, grid, series and markers that are built with
		// them; updateMappers also reads nf, which is set above.
		updateMappers(bounds, binCenters, info.getDataCount());
		updateAxes();
		updateGrid();

		try {
			updateLineSeries(bounds, mean, stdDev, info.getArea());
		} catch (Exception e) {
			if (cause == null)
				cause = e;
			line = null;
		}

		try {
			updateHistogramSeries(binCenters);
		} catch (Exception e) {
			if (cause == null)
				cause = e;
			histogramBarSeries = null;
		}

		try {
			updateLslMarkerLine();
		} catch (Exception e) {
			if (cause == null)
				cause = e;
			lslMarkerLine = null;
		}

		try {
			updateUslMarkerLine();
		} catch (Exception e) {
			if (cause == null)
				cause = e;
			uslMarkerLine = null;
		}

		try {
			updateMeanMarkerLine(mean);
		} catch (Exception e) {
			if (cause == null)
				cause = e;
			meanMarkerLine = null;
		}

		try {
			updateInfoMarker(bounds.getMinX(),bounds.getMaxY(), bounds.getXRange(), mean, stdDev);
		} catch (Exception e) {
			if (cause == null)
				cause = e;
			infoMarker = null;
		}

		// Any object whose update failed is null in this array.
		setObjects(new ChartObject[] { grid, bottomAxis, leftAxis, rightAxis,
				histogramBarSeries, line, uslMarkerLine, lslMarkerLine,
				meanMarkerLine, infoMarker });
		if (cause != null) {
			TextMarker textMark = new TextMarker("Wrong data"
					+ System.getProperty("line.separator")
					+ cause.getLocalizedMessage(), new PlaneMapper2D(),
					xMapper, yMapperLeft);
			textMark.setPosition(xMapper.mapBack(0.5), yMapperLeft.mapBack(0.5));
			addObject(textMark);
		}
	}

	/**
	 * Samples the fitted normal curve from minX to maxX with a step of one hundredth of the
	 * bounds' x range, passing the area from the bin calculation to the calculator along with the
	 * mean and deviation.
	 */
	protected void updateLineSeries(ChartBounds bounds, double mean,
			double stdDev, double area) {
		// Infinity marks a failed mean or deviation, so the curve is dropped rather than drawn
		// from it.
		if (Double.isInfinite(mean) || Double.isInfinite(stdDev)) {
			line = null;
			return;
		}
		if (lineDataModel == null) {
			lineDataModel = new ChartDataModel();
			lineDataModel.addColumn(DataColumnType.HINT,
					new DataModelColumn() {
						private DecimalFormat averageFormat = new DecimalFormat(
								"#.####");

						@Override
						public Object getValue(int row, ArrayDataModel model) {
							Object position = model.getValueAt(DataColumnType.KEY,
									row);
							Object count = model.getValueAt(DataColumnType.VALUE, row);
							String text = "Average : "
									+ averageFormat.format(position) + "\n";
							text += "Count: " + count;
							return text;
						}
					});
		} else {
			lineDataModel.removeAll();
		}
		calc.getNormalDistributionModel(bounds.getMinX(), bounds.getMaxX(),
				bounds.getXRange() / 100.0, mean, stdDev, area, lineDataModel);

		// The series is created once with spline smoothing; later updates only refill
		// lineDataModel, so the series returned by getDistributionCurveSeries stays the same until
		// the curve is dropped.
		if (line == null) {
			line = new LineSeries(lineDataModel, xMapper, yMapperLeft);
			line.setStrategy(LineStrategies.SPLINE_STRATEGY);
			SpcDefaultColors.styleBlueLineSeries(line);
		}
		if (line != null && line.getModelValidator() != null)
			line.getModelValidator().validate(line.getKeyType());
	}

	
	protected void updateGrid() {
		if (this.grid == null) {
			this.grid = new Grid(new PlaneMapper2D(), xMapper, yMapperLeft);
			SpcDefaultColors.styleGrid(grid);
		}
	}

	protected void updateAxes() {
		if (leftAxis == null) {
			leftAxis = new Axis2DY(yMapperLeft);
			addYAxis(leftAxis, Alignment.LEFT);
		}
		if (rightAxis == null) {
			rightAxis = new Axis2DY(yMapperRight);
			addYAxis(rightAxis, Alignment.RIGHT);
		}
		if (bottomAxis == null) {
			bottomAxis = new Axis2DX(xMapperLabel);
			addXAxis(bottomAxis, Alignment.BOTTOM);
		}
	}

	/**
	 * The left y axis spans the bounds' minY to maxY, while the right axis shows the same height
	 * as a share of all values. Example: a tallest bar of 20 out of 100 values gives maxY 22, so
	 * the right axis runs from 0 to 22 / 100 / 1.1 = 0.2, shown as 20%.
	 */
	protected void updateMappers(ChartBounds chartBounds,
			List<BinCenter> binCenters, int dataCount) {

		if (xMapper == null) {
			xMapper = new MathAxisMapper(chartBounds.getMinX(), chartBounds.getMaxX());
		} else {
			xMapper.setRange(chartBounds.getMinX(), chartBounds.getMaxX());
		}

		if (yMapperLeft == null) {
			yMapperLeft = new MathAxisMapper(chartBounds.getMinY(), chartBounds.getMaxY());
		} else {
			yMapperLeft.setRange(chartBounds.getMinY(), chartBounds.getMaxY());
		}
		try {
			// A zero count is turned into an exception so the catch below gives the right axis a
			// 0..1 range instead of an infinite one.
			if (dataCount == 0)
				throw new ArithmeticException("Data count is zero");
			if (yMapperRight == null) {

				yMapperRight = new MathAxisMapper(0.0, chartBounds.getMaxY() / dataCount / 1.1);
				yMapperRight.setNumberFormat(new DecimalFormat("##0.##%"));
			} else {
				yMapperRight.setRange(0.0, chartBounds.getMaxY() / dataCount / 1.1);
			}
		} catch (Exception e) {
			yMapperRight = new MathAxisMapper(0.0, 1.0);
			yMapperRight.setNumberFormat(new DecimalFormat("##0.##%"));
		}

		// Bottom axis labels are the bin centres formatted with nf to at most four decimals, one
		// for each bin, including the bins added by getBounds.
		String[] labels = new String[binCenters.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = nf.format(binCenters.get(i).getCenter());
		}

		if (xMapperLabel == null) {
			xMapperLabel = new LabelAxisMapper(labels);
		} else {
			// Previously registered labels are removed first so labels from an earlier binning do
			// not remain on the axis.
			xMapperLabel.unregisterKeys(xMapperLabel.getRegisteredKeys()
					.clone());
			xMapperLabel.registerKeys(labels);
		}
	}

	/**
	 * The line is built once and hidden rather than removed when there is no lower limit; a hidden
	 * line keeps its last label and level.
	 */
	protected void updateLslMarkerLine() {
		if (lslMarkerLine == null) {
			lslMarkerLine = new VerticalMarkerLine(new PlaneMapper2D(),
					xMapper);
			lslMarkerLine.setLabelPosition(1.0, Alignment.RIGHT,
					Orientation.VERTICAL);
			SpcDefaultColors.styleLslMarkerLine(lslMarkerLine);
		}
		if (lsl != null) {
			lslMarkerLine.setLabel("LSL = " + nf.format(lsl));
			lslMarkerLine.setLevel(lsl);
		}
		lslMarkerLine.setVisible(lsl != null);
	}

	/**
	 * Same handling as the lower limit line, applied to the upper limit.
	 */
	protected void updateUslMarkerLine() {
		if (uslMarkerLine == null) {
			uslMarkerLine = new VerticalMarkerLine(new PlaneMapper2D(),
					xMapper);
			uslMarkerLine.setLabelPosition(1.0, Alignment.RIGHT,
					Orientation.VERTICAL);
			SpcDefaultColors.styleUslMarkerLine(uslMarkerLine);
		}
		if (usl != null) {
			uslMarkerLine.setLabel("USL = " + nf.format(usl));
			uslMarkerLine.setLevel(usl);
		}
		uslMarkerLine.setVisible(usl != null);
	}

	/**
	 * An infinite mean means its calculation failed, so the line is discarded and rebuilt on the
	 * next valid update.
	 */
	protected void updateMeanMarkerLine(double mean) {
		if (meanMarkerLine == null && !Double.isInfinite(mean)) {
			meanMarkerLine = new VerticalMarkerLine(new PlaneMapper2D(), xMapper);
			meanMarkerLine.setLabelPosition(1.0, Alignment.RIGHT, Orientation.VERTICAL);
			SpcDefaultColors.styleGreenMarkerLine(meanMarkerLine);
		} else if (Double.isInfinite(mean))
			meanMarkerLine = null;
		if (meanMarkerLine != null) {
			meanMarkerLine.setLabel("mean = " + nf.format(mean));
			meanMarkerLine.setLevel(mean);
		}
	}

	/**
	 * Reads leftAxis, so it must run after updateAxes. The label sits 5% of the x range to the
	 * right of minX and at 85% of maxY; with minX 2.5, range 11 and maxY 22 that is (3.05, 18.7).
	 */
	protected void updateInfoMarker(double minXRange, double maxYRange, double xRange, double mean, double stdDev) throws DataFormatException {
		if (infoMarker == null) {
			infoMarker = new TextMarker("", new PlaneMapper2D(), xMapper,
					leftAxis.getMapper());
			infoMarker
					.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
			SpcDefaultColors.styleTextMarker(infoMarker);
		}
		String text = getInfoMarkerText(mean, stdDev);
		infoMarker.setText(text);
		infoMarker.setPosition(
				minXRange + xRange * 0.05, maxYRange * 0.85);
			
	}

	protected String getInfoMarkerText(double mean, double stdDev) throws DataFormatException {
		String text = "";
		text += "Mean = " + nf.format(mean) + "\n";
		text += "StdDev = " + nf.format(stdDev)+"";
		return text;
	}

	/**
	 * Bar width is given as one bin's share of the visible x range: centres one apart over an x
	 * span of 16 give 1 / 16 = 0.0625. With fewer than two bins no width column is added.
	 */
	protected void updateHistogramSeries(List<BinCenter> binCenters) {
		if (histogramBarSeries == null) {
			histogramBarSeries = new BarSeries(barsDataModel, xMapper,
					yMapperLeft);
			SpcDefaultColors.styleBarSeries(histogramBarSeries);
		}
		if (binCenters.size() >= 2) {
			double range = xMapper.getRange().getMaximum()
					- xMapper.getRange().getMinimum();
			double binRange = binCenters.get(1).getCenter()
					- binCenters.get(0).getCenter();
			barsDataModel.addColumn(DataColumnType.BAR_WIDTH, new DataModelColumn(
					Double.valueOf(binRange / range)));
		}
		if (histogramBarSeries != null && histogramBarSeries.getModelValidator() != null)
			histogramBarSeries.getModelValidator().validate(histogramBarSeries.getKeyType());
	}

	/**
	 * Starts from mean ± 4 standard deviations, widens to include any limits, pads 10% of that
	 * span on each side, then adds bins at both ends until they cover it and sets the edges half a
	 * bin beyond the outermost centres. Example: mean 10, deviation 1, LSL 5 and USL 16 give
	 * 5..16, range 11, padded to 3.9..17.1; centres 8..12 with width 1 grow to 3..18, so x runs
	 * 2.5..18.5, and the unpadded 11 is passed as the last value.
	 */
	protected ChartBounds getBounds(double mean, double stdDev,
			List<BinCenter> binCenters, double binWidth) {
		// The spacing of the first two centres replaces the width passed in whenever there are at
		// least two bins.
		if (binCenters.size() > 1)
			binWidth = binCenters.get(1).getCenter()
					- binCenters.get(0).getCenter();
		double min = mean - 4 * stdDev;
		double max = mean + 4 * stdDev;
		if (lsl != null) {
			if (lsl < min)
				min = lsl;
			if (lsl > max)
				max = lsl;
		}
		if (usl != null) {
			if (usl > max)
				max = usl;
			if (usl < min)
				min = usl;
		}
		double range = max - min;
		// An infinite mean or deviation ends up here, because the range becomes infinite, and
		// updateChart then uses its fallback bounds.
		if (Double.isInfinite(range))
			throw new ArithmeticException("Chart bounds are not finite");
		min -= range * 0.1;
		max += range * 0.1;
		// extend the bins on both sides until they cover the padded range
		double pos = binCenters.get(0).getCenter();
		while (pos > min) {
			pos -= binWidth;
			BinCenter k = new BinCenter();
			k.setCenter(pos);
			binCenters.add(0, k);
		}
		min = pos - binWidth / 2;

		pos = binCenters.get(binCenters.size() - 1).getCenter();
		while (pos < max) {
			pos += binWidth;
			BinCenter k = new BinCenter();
			k.setCenter(pos);
			binCenters.add(k);
		}
		max = pos + binWidth / 2;
		double maxY = getMax(barsDataModel, Double.NEGATIVE_INFINITY) * 1.1;
		return new ChartBounds(min, max, 0.0, maxY, range);
	}

	public LineSeries getDistributionCurveSeries() {
		return this.line;
	}

	public Double getLsl() {
		return lsl;
	}

	/**
	 * NaN or infinite limits are stored as null, and the whole chart is rebuilt so the bounds and
	 * lines follow the new limit.
	 */
	public void setLsl(Double lsl) throws DataFormatException {
		this.lsl = lsl;
		if (this.lsl != null && (Double.isNaN(this.lsl) || Double.isInfinite(this.lsl))) {
			this.lsl = null;
		}
		updateChart();
	}

	public Double getUsl() {
		return usl;
	}

	/**
	 * Same normalisation and rebuild as setLsl, for the upper limit.
	 */
	public void setUsl(Double usl) throws DataFormatException {
		this.usl = usl;
		if (this.usl != null && (Double.isNaN(this.usl) || Double.isInfinite(this.usl))) {
			this.usl = null;
		}
		updateChart();
	}

	public int getGroupsCount() {
		return groupsCount;
	}

	/**
	 * The count is checked before it is stored, so a rejected value leaves the chart unchanged.
	 */
	public void setGroupsCount(int groupsCount) throws DataFormatException {
		if (groupsCount < 1)
			throw new DataFormatException(
					"Groups count can not be less than 1");
		this.groupsCount = groupsCount;
		updateChart();
	}

	public BarSeries getHistogramBarSeries() {
		return histogramBarSeries;
	}

	public VerticalMarkerLine getUslMarkerLine() {
		return uslMarkerLine;
	}

	public VerticalMarkerLine getLslMarkerLine() {
		return lslMarkerLine;
	}

	public TextMarker getInfoMarker() {
		return infoMarker;
	}

	public VerticalMarkerLine getMeanMarkerLine() {
		return meanMarkerLine;
	}

}
