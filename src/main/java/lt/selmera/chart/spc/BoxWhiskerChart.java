/*
 * Draws a box-and-whisker plot from a model whose KEY column holds category labels and whose VALUE
 * column holds a List of Numbers per category. updateChart first cleans the input in validateData.
 * It then has BoxWhiskerValuesCalculator fill four derived models (boxes, medians, top and bottom
 * whiskers) and a label list. From those it sizes the axis mappers, builds the axes, grid and
 * three series once, and hands them to setObjects. At paint time the median marker is shrunk to
 * the projected bar width. Orientation is fixed at construction and decides which axis is the
 * label axis.
 */
package lt.selmera.chart.spc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.BarStrategies;
import lt.selmera.chart.chart2D.series.BoxWhiskerSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.marker.SimpleCrossMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelUtil;
import lt.selmera.chart.spc.math.BoxWhiskerValuesCalculator;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Point2D;

/**
 * 
 * Chart class implements Box-Whisker Plot.
 * Chart is also known as box plot, box
 * and whiskers graph, box and whiskers diagram.
 * A standardized way of displaying the distribution of data based on the five number summary: 
 * <ul>
 * <li>minimum</li>
 * <li>first quartile</li>
 * <li>median</li>
 * <li>third quartile</li>
 * <li>maximum</li>
 * </ul>
 * 
 */

public class BoxWhiskerChart extends SpcChart {
	
	/**
	 * Created on the first update and reused for every later one.
	 */
	protected BoxWhiskerValuesCalculator calc;
	/**
	 * Derived models, emptied and refilled by calc on each update; all four are set to null when
	 * the calculation throws.
	 */
	protected ChartDataModel boxData;
	protected ChartDataModel medianData;
	protected ChartDataModel topWhiskerData;
	protected ChartDataModel bottomWhiskerData;
	
	protected BoxWhiskerSeries series;
	protected BarSeries boxSeries;
	protected LineSeries medianSeries;
	
	/**
	 * Marker shared with medianSeries; a non-null value when the series is first built keeps the
	 * default cross from being added.
	 */
	protected AbstractMarker medianMarker;
	
	protected AxisMapper yMapper;
	protected AxisMapper xMapper;
	protected Orientation orientation;
	
	//default
	protected double markerMaxSize_median = 10;
	
	/**
	 * Empty vertical chart.
	 */
	public BoxWhiskerChart() throws DataFormatException{
		this(null, Orientation.VERTICAL);
	}
	public BoxWhiskerChart(ChartDataModel dataModel, Orientation orientation) throws DataFormatException{
		super();
		this.orientation = orientation;
		
		// With a null model an empty ChartDataModel is installed; unless debugMode is set the
		// constructor stops there, otherwise it goes on to pass the null model to setDataModel as
		// well.
		if(dataModel == null){
			setDataModel( new ChartDataModel() );
			if(!DataFormatException.debugMode){
				return;
			}
		}
		
		setDataModel(dataModel); //column VALUE - List<Number>, column KEY - labels
	}
	
	public BoxWhiskerSeries getSeries(){
		return series;
	}
	
	public BarSeries getBoxSeries(){
		return boxSeries;
	}
	
	@Override
	protected void updateChart() throws DataFormatException{
		// Models are created lazily because the error path below nulls them, and later updates
		// must recreate them.
		if (boxData == null)  boxData = new ChartDataModel();
		if (medianData == null) medianData = new ChartDataModel();
		if (topWhiskerData == null) topWhiskerData = new ChartDataModel();
		if (bottomWhiskerData == null) bottomWhiskerData = new ChartDataModel();
		
		Exception ex = null;
		// validateData returns true when there is nothing to plot, so this early return leaves
		// existing objects untouched.
		if(validateData()){
			return;
		}

		// Listeners stay suspended while the models are cleared and refilled, so intermediate
		// empty states are not propagated.
		boxData.suspendListeners();
		medianData.suspendListeners();
		topWhiskerData.suspendListeners();
		bottomWhiskerData.suspendListeners();

		List<String> labels = new ArrayList<String>();
		
		boxData.removeAll();
		medianData.removeAll();
		topWhiskerData.removeAll();
		bottomWhiskerData.removeAll();
		
		if(calc == null){
			calc = new BoxWhiskerValuesCalculator();
		}
		try{
			calc.getModels(labels, boxData, medianData, bottomWhiskerData, topWhiskerData, dataModel);
		}catch(Exception e){
			// Nulling every derived model makes the update methods below drop their series,
			// leaving only the grid, axes and an error marker.
			ex = e;
			dataModel = null;
			dataModel = topWhiskerData = bottomWhiskerData = medianData = boxData = null;
		}
		
		
		////// updates chart
		updateMappers(labels);
		updateAxes();
		updateGrid();
		updateBoxSeries();
		updateBoxWhiskerSeries();
		updateMedianSeries();
		
		//swap data columns for horizontal orientation
		if(orientation.equals(Orientation.HORIZONTAL)){
			// The median scatter series plots KEY against VALUE, so swapping the columns moves the
			// category onto the vertical label axis.
			DataModelUtil.swapDataColumns(DataColumnType.KEY, DataColumnType.VALUE, medianData);
		}
		
		// Replaces the whole object list, so stale error markers from earlier updates are dropped.
		setObjects(new ChartObject[] {grid, bottomAxis, leftAxis, boxSeries, series, medianSeries});

		// Null checks are needed because the error path leaves these fields null.
		if(boxData != null) boxData.resumeListeners();
		if(medianData != null) medianData.resumeListeners();
		if(topWhiskerData != null) topWhiskerData.resumeListeners();
		if(bottomWhiskerData != null) bottomWhiskerData.resumeListeners();
	
		
		if(series != null){
			series.updateChildSeries();
		}
		
		if(ex != null){
			TextMarker marker = new TextMarker("Wrong data" + System.getProperty("line.separator") + ex.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapper);
			// mapBack(0.5) on both mappers places the message at the middle of the plot area.
			marker.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
			addObject(marker);
		}
	}
	
	protected void updateMappers(List<String> labels){
		// Starting at the extreme doubles lets any real value replace them; if both stay untouched
		// there was no data.
		double min = Double.MAX_VALUE; 
		double max = -Double.MAX_VALUE;
		
		if(topWhiskerData != null){
			for (int i = 0; i < topWhiskerData.getPointCount(); i++){
				// The top of the range comes from the EXTENT column of the top whiskers and the
				// bottom from the VALUE column of the bottom whiskers.
				Number extent = (Number)topWhiskerData.getValueAt(DataColumnType.EXTENT, i);

				if(extent != null){
					if(max < extent.doubleValue()){
						max = extent.doubleValue();
					}
				}
			}
		}
		
		if(bottomWhiskerData != null){
			for (int i = 0; i < bottomWhiskerData.getPointCount(); i++){
				Number val = (Number)bottomWhiskerData.getValueAt(DataColumnType.VALUE, i);
				
				if(val != null){
					if(min > val.doubleValue()){
						min = val.doubleValue();
					}
				}
			}
		}

		if(max != -Double.MAX_VALUE && min != Double.MAX_VALUE){
			// Pads away from zero by 10%, or for magnitudes below one snaps a positive min or a
			// non-positive max to 0 and the other bounds to ±1. Example: min 10
			// becomes 9 and max 50 becomes 55; floor and ceil keep 9 and 55; dist = 4.6 gives a
			// range of 4.4 to 59.6.
			if(min > 0){
				min = Math.abs(min) < 1 ? 0d : min * 0.9D;
			}else{
				min = Math.abs(min) < 1 ? -1d : min * 1.1D;
			}

			if(max > 0){
				max = Math.abs(max) < 1 ? 1d : max * 1.1D;
			}else{
				max = Math.abs(max) < 1 ? 0d : max * 0.9D;
			}
		}else{
			// No data gives 0..1, which widens to -0.1..1.1 below.
			min = 0D;
			max = 1d;
		}
		
		double minF = Math.floor(min);
		double maxC = Math.ceil(max);
		
		// widen the range so the data do not touch the plot edges
		if(Math.abs(minF - maxC) < 0.001){
			// A zero-width range would break the mapper, so it is opened by 0.01 on each side.
			maxC += 0.01;
			minF -= 0.01;
		}else{
			//range
			double dist = maxC - minF;
			dist *= 0.1;
			
			maxC = maxC + dist;
			minF = minF - dist;
		}
		
		//create mappers
		if(xMapper == null){
			if(orientation.equals(Orientation.VERTICAL)){
				xMapper = new LabelAxisMapper();
			}else{
				xMapper = new MathAxisMapper();
			}
		}
		
		if(yMapper == null){
			if(orientation.equals(Orientation.VERTICAL)){
				yMapper = new MathAxisMapper();
			}else{
				yMapper = new LabelAxisMapper();
			}
		}
		
		if(orientation.equals(Orientation.VERTICAL)){
			((LabelAxisMapper)xMapper).unregisterAll();
			((LabelAxisMapper)xMapper).registerKeys(labels.toArray());
			((MathAxisMapper)yMapper).setRange(minF, maxC);
		}else{
			((LabelAxisMapper)yMapper).unregisterAll();
			((LabelAxisMapper)yMapper).registerKeys(labels.toArray());
			((MathAxisMapper)xMapper).setRange(minF, maxC);
		}
	}
	
	protected void updateAxes(){
		// Axes are created only on the first update; later updates change only their mappers.
		if (leftAxis == null) {
			leftAxis = new Axis2DY(yMapper);
			addYAxis(leftAxis, Alignment.LEFT);
		}
		if (bottomAxis == null) {
			bottomAxis = new Axis2DX(xMapper);
			addXAxis(bottomAxis, Alignment.BOTTOM);
		}
	}

	protected void updateGrid() {
		if (grid == null){
			grid = new Grid(xMapper, yMapper);
			SpcDefaultColors.styleGrid(grid);
		}
	}

	protected void updateBoxWhiskerSeries(){
		// Each series is built once and kept while its data exist. It is dropped when the
		// calculator failed, and it is recreated on a later successful update because the models
		// are then new objects.
		if(series == null && boxData != null && topWhiskerData != null && bottomWhiskerData != null){
			series = new BoxWhiskerSeries(boxData, topWhiskerData, bottomWhiskerData, xMapper, yMapper);
		}else{
			if(boxData == null || topWhiskerData == null || bottomWhiskerData == null){
				series = null;
			}
		}
		
		if(series != null){
			series.setOrientation(orientation);
		}
	}

	protected void updateBoxSeries(){
		if(boxSeries == null && boxData != null){
			boxSeries = new BarSeries(boxData, xMapper, yMapper);
			boxSeries.setStrategy(BarStrategies.SPC_BAR_STRATEGY);
			SpcDefaultColors.styleBarSeries(boxSeries);
		}else{
			if(boxData == null){
				boxSeries = null;
			}
		}
		
		if(boxSeries != null){
			boxSeries.setOrientation(orientation);
		}
	}

	protected void updateMedianSeries(){
		// Medians are shown as unconnected markers on a scatter line series.
		if(medianSeries == null && medianData != null){
			medianSeries = new LineSeries(medianData, xMapper, yMapper);
			
			medianSeries.setStrategy(LineStrategies.SCATTER_STRATEGY);
			
			if(medianMarker != null){
				//seted by user
				medianSeries.addMarker(medianMarker);
				return;
			}
			
			//default marker
			medianMarker = new SimpleCrossMarker();
			((SimpleCrossMarker)medianMarker).setMarkerSize(10d);
			medianMarker.getPaintStyle().setForeground(Color.RED);
			medianMarker.getPaintStyle().setBackground(null);
			
			medianSeries.addMarker(medianMarker);
			
		}else{
			if(medianData == null){
				medianSeries = null;
				medianMarker = null;
			}
		}
	}
	
	private void updateMedianMarkerSize(){
		// Without boxes there is no bar width to match, so the marker keeps its size.
		if(boxData == null || boxData.getPointCount() <= 0){
			return;
		}
		
		// computeBarWidth gives a fraction of the view. Projecting it from the origin turns it
		// into pixels along the category axis: x when vertical, y when horizontal.
		double w = computeBarWidth();
		
		if(orientation.equals(Orientation.VERTICAL)){
			Point2D start = (Point2D) projector.project(new Point2D(0, 0));
			Point2D end = (Point2D) projector.project(new Point2D(w, 0));
			
			w = end.x - start.x;
			w = Math.round(w);
		}else{
			Point2D start = (Point2D) projector.project(new Point2D(0, 0));
			Point2D end = (Point2D) projector.project(new Point2D(0, w));
			
			w = start.y - end.y;
			w = Math.round(w);
		}
		
		if (medianMarker instanceof SimpleCachableMarker) {
			// Example: a 6-pixel bar with the default cap of 10 gives size 6; a 30-pixel bar is
			// capped at 10.
			if(w < markerMaxSize_median){
				((SimpleCachableMarker)medianMarker).setMarkerSize(w);
			}else{
				((SimpleCachableMarker)medianMarker).setMarkerSize(markerMaxSize_median);
			}
		}
	}
	
	@Override
	protected void paintChart(AbstractGraphics graphics) {
		//CHART PAINTING...
		updateMedianMarkerSize();
		
		super.paintChart(graphics);		
	}
	
	
	/**
	 * Returns true when the chart should stop, after setting the no-data message. Otherwise it
	 * edits the caller's model in place: missing keys become "NoName" plus the index, a missing
	 * list becomes empty, and null entries are removed from each list.
	 */
	private boolean validateData() {
		// check for null data
		if (dataModel == null || dataModel.getPointCount() == 0) {
			setNoData("Data model is null");
			return true;
		}
		
		int count = dataModel.getPointCount();
		
		for (int i = 0; i < count; i++) {
			Object key = dataModel.getValueAt(DataColumnType.KEY, i);
			
			@SuppressWarnings("unchecked")
			List<Number> val = (List<Number>)dataModel.getValueAt(DataColumnType.VALUE, i);
			
			if(key == null){
				dataModel.setValueAt(DataColumnType.KEY, i, "NoName"
						+ String.valueOf(i));
			}
			
			if(val == null){
				dataModel.setValueAt(DataColumnType.VALUE, i, new ArrayList<Number>(1));
				continue;
			}
			
			// drop null values from the list
			int y = val.size();
			for (int j = 0; j < y; j++) {
				Number value = val.get(j);
				if (value == null) {
					// j is decremented so the element that shifts into slot j is checked next.
					val.remove(j--);
					y--;
				}
			}
		}
		return false;
	}
	
	public AbstractMarker getWhiskerMarker() {
		return series.getWhiskerMarker();
	}

	public void setWhiskerMarker(AbstractMarker endMarker) {
		this.series.setWhiskerMarker(endMarker);
	}

	public AbstractMarker getMedianMarker() {
		return medianMarker;
	}

	/**
	 * Swaps the marker on the series; a SimpleCachableMarker's current size becomes the new
	 * paint-time cap.
	 */
	public void setMedianMarker(AbstractMarker medianMarker) {
		if(this.medianSeries != null){
			this.medianSeries.removeMarker(this.medianMarker);
		}
		
		this.medianMarker = medianMarker;
		
		if(this.medianSeries != null){
			this.medianSeries.addMarker(this.medianMarker);
		}
		
		if(this.medianMarker instanceof SimpleCachableMarker){
			this.markerMaxSize_median = ((SimpleCachableMarker)medianMarker).getMarkerSize();
		}
	}
	
	public LineSeries getMedianSeries(){
		return medianSeries;
	}
	
	public PaintStyle<AbstractPaintTags> getWhiskerLineStyle() {
		return this.series.getWhiskerLineStyle();
	}
	
	/**
	 * Computes bar width in view space
	 */
	private double computeBarWidth() {
		int count;
		double scale;
		float barSpacing;
		float seriesSpacing;
		
		switch (this.orientation) {
		case VERTICAL:
			count = getCategoryCount(this.xMapper);
			scale = getViewScale(this.xMapper);
			
			barSpacing = BarSeries.getBarSpacing(this.xMapper);
			seriesSpacing = BarSeries.getSeriesSpacing(xMapper);
			break;
		default:
			count = getCategoryCount(this.yMapper);
			scale = getViewScale(this.yMapper);
			
			barSpacing = BarSeries.getBarSpacing(this.yMapper);
			seriesSpacing = BarSeries.getSeriesSpacing(yMapper);
			break;
		}
		
		// Example: bar spacing 0.2, series spacing 0.1, 4 categories and a view range of width 1
		// give 0.7 / 4 * 1 = 0.175 of the view. Spacings summing past 1 yield 0.
		return Math.max(0.0, 1.0 - barSpacing - seriesSpacing) / count * scale;
	}
	
	private int getCategoryCount(AxisMapper axisMapper) {
		// Label mappers report their registered label count; otherwise the box count is used.
		if (axisMapper instanceof CountableAxisMapper) {
			return ((CountableAxisMapper) axisMapper).getLabelCount();
		}
		
		return this.boxData.getPointCount();
	}
	
	private double getViewScale(AxisMapper mapper) {
		// Converts one axis unit into a fraction of the view: a view range of 0..4 gives 0.25.
		return 1 / (mapper.getViewRange().getMaximum().doubleValue() - mapper.getViewRange().getMinimum().doubleValue());
	}
}
