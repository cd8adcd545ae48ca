/*
 * Draws each data point as a bubble centered at its KEY and VALUE positions, with a radius scaled
 * from its EXTENT between bounds tied to the projection area. The main constructor records the
 * EXTENT range once. Each draw clears the series' chart-object and hot-spot registrations;
 * drawBubble then maps, culls, sizes, styles and paints every point and registers its shape again.
 * drawBubble also tracks the mapped KEY and VALUE extremes, which getMaxValue and getMinValue
 * combine with the parent's. getMarkerConstraints places markers at the same centers in plane
 * coordinates, and for a stacked model it switches the stacking mode for the duration of the call.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.marker.BaloonLabelMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.LabeledMarkerConstraints;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;

public class BubbleSeries extends MarkerDecorableSeries<SeriesPaintTags, Projector2D> {
	protected ArrayDataModel model;
	protected PlaneMapper mapper;
	/**
	 * Scratch points reused by projectPoint for every bubble; their contents are overwritten for
	 * each point.
	 */
	protected GeneralPoint tempPoint = new Point2D(0.0, 0.0);
	protected Point2D planePoint = new Point2D(0.0, 0.0);
	/**
	 * EXTENT range that getBubbleRadius maps onto its radius bounds; filled in the constructor or
	 * by setBubblesRadiusRange.
	 */
	private BubbleRange bubbleRange;
	/**
	 * Extremes of the axis-mapped KEY and VALUE of drawn bubbles; this field hides the parent's
	 * map of the same name, which getMaxValue and getMinValue reach through super.
	 */
	protected Map<DataColumnType, MinMaxValues> minMaxValues =
			new EnumMap<DataColumnType, MinMaxValues>(DataColumnType.class);

	public BubbleSeries(ArrayDataModel model, PlaneMapper mapper,
			AxisMapper xAxis, AxisMapper yAxis) {
		this(model, null, mapper, xAxis, yAxis);
	}

	public BubbleSeries(ArrayDataModel model, AxisMapper xAxis, AxisMapper yAxis) {
		this(model, null, new PlaneMapper2D(), xAxis, yAxis);
	}

	public BubbleSeries(ArrayDataModel model,MetaDataModel metamodel,
			AxisMapper xAxis, AxisMapper yAxis) {
		this(model, metamodel, new PlaneMapper2D(), xAxis, yAxis);
	}

	public BubbleSeries(ArrayDataModel model, MetaDataModel metamodel,
	                    PlaneMapper mapper, AxisMapper xAxis, AxisMapper yAxis) {
		super(model, metamodel, xAxis, yAxis);
		style.setTag("bubble");
		style.setObject("primitive", Shapes.ELLIPSE_SHAPE.getShape());
		bubbleRange = new BubbleRange();

		this.model = model;
		this.mapper = mapper;
		// An explicit background is kept; otherwise the series color becomes the bubble fill.
		if (this.paintStyle.getBackground() == null) {
			this.paintStyle.setBackground(getSeriesColor());
		}

		// The range starts at 0..0 and only widens, so it always includes 0: extents 5 and 20 give
		// 0..20. It is computed only here, so later model changes leave it as it is unless
		// setBubblesRadiusRange is called.
		double size;
		int c = model.getPointCount();
		for (int i = 0; i < c; i++) {
			Object ext = model.getValueAt(DataColumnType.EXTENT, i);
			if (ext == null)
				continue;
			size = ((Number) ext).doubleValue();
			if (size > bubbleRange.getMax())
				bubbleRange.setMax(size);
			if (size < bubbleRange.getMin())
				bubbleRange.setMin(size);
		}

		initMinMaxValues();
	}

	private void initMinMaxValues() {
		minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
		minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
	}
	
	/**
	 * Determines the bubble radius in plane coordinates.
	 * @param ext initial data for bubble size calculation
	 * @param pr projector whose projection area bounds the bubble size
	 * @return radius of bubble
	 */
	public double getBubbleRadius(double ext, Projector pr){
		// Radius bounds are a 32nd and an 8th of the shorter projection side, at least 2 and 4
		// pixels. Example: a 320 by 200 area gives 6.25 and 25; with range 0..20, an extent of 10
		// gives 0.5 * 18.75 + 6.25 = 15.625. Extents outside the range are not clamped and land
		// beyond the bounds.
		double a = Math.min(Math.abs(pr.getProjectionArea().width), Math.abs(pr.getProjectionArea().height)) / 32;
		double b = Math.min(Math.abs(pr.getProjectionArea().width), Math.abs(pr.getProjectionArea().height)) / 8;
		double min = Math.max(a,2.0D);
		double max = Math.max(b,4.0D);;
		double span = bubbleRange.getSpan();
		double N = span == 0 ? 0 : (ext - bubbleRange.getMin()) / span;
		N *= max - min;
		N += min;
		return N;
	}
	
	/**
	 * Determines bubble diameters relative to plane dimensions
	 * @return relative diameters
	 */
	private Point2D toRelativeSize(double ext, Projector pr){
		// Turns a pixel radius into fractions of the area's width and height, in the same 0..1
		// units as the mapped axis values; a radius of 15.625 in an area 320 wide gives about
		// 0.049 on x.
		double w = Math.abs(pr.getProjectionArea().width);
		double h = Math.abs(pr.getProjectionArea().height);
		Point2D relSize = new Point2D();
		relSize.x = ext / w;
		relSize.y = ext / h;
		return relSize;
	}

	private void drawBubble(AbstractGraphics g, Projector2D pr, HotSpotMap hotSpotMap,
	                          PaintMode defaultPaintMode, int i) {
		Object key = model.getValueAt(DataColumnType.KEY, i);
		Object value = model.getValueAt(DataColumnType.VALUE, i);
		Object extent = model.getValueAt(DataColumnType.EXTENT, i);
		// Points missing any of the three columns are skipped without being drawn or registered.
		if (key == null || value == null || extent == null) {
			return;
		}
		double xAxisValue = xMapper.map(key);
		double yAxisValue = yMapper.map(value);
		double size = getBubbleRadius(((Number) extent).doubleValue(),pr);
		if (size < 1)
			return; // do not draw too small bubbles	
		Point2D r = toRelativeSize(size, pr);

		// Extremes are recorded before culling, so bubbles that end up off the plane still count.
		minMaxValues.get(DataColumnType.KEY).setMinMax(xAxisValue);
		minMaxValues.get(DataColumnType.KEY).setMinMax(xAxisValue);
		minMaxValues.get(DataColumnType.VALUE).setMinMax(yAxisValue);
		minMaxValues.get(DataColumnType.VALUE).setMinMax(yAxisValue);
		// A bubble is culled only when it lies wholly outside 0..1 on either axis, counting its
		// radius; partly visible bubbles are drawn.
		if (yAxisValue + r.y < 0.0 || yAxisValue - r.y > 1.0)
			return;
		if (xAxisValue + r.x < 0.0 || xAxisValue - r.x > 1.0)
			return;

		Point2D point = projectPoint(pr, tempPoint, planePoint, xAxisValue, yAxisValue);

		// The style's single shape object is reused for every bubble and re-bounded to a square of
		// side twice the radius around the projected center.
		Shape2D s = (Shape2D)this.style.getObject("primitive");
		s.setBounds(point.x - size, point.y - size, size * 2, size * 2);

		Object metaditem = SeriesHelper.getMetaData(metaModel,model,DataColumnType.STYLE,i);
		// The color mapper changes the series background for this bubble only; the saved color is
		// restored after painting.
		Color save = paintStyle.getBackground();

		Style itemStyle;
		PaintMode mode;

		// A per-item metadata style supplies both the style and the paint mode; the color mapper
		// is then not consulted.
		if(metaditem != null) {
			itemStyle = ((AbstractStyles)metaditem).getStyle();
			PaintStyle<?> paintStyle = new PaintStyle<SeriesPaintTags>(itemStyle);
			mode = paintStyle.getPaintMode();
		} else {
			mode = defaultPaintMode;
			itemStyle = this.style;
			if (colorMapper != null) {
				switch (colorMapper.getValueType()) {
				case KEY: paintStyle.setBackground(colorMapper.getColor(key)); break;
				case VALUE: paintStyle.setBackground(colorMapper.getColor(value)); break;
				case EXTENT: paintStyle.setBackground(colorMapper.getColor(extent)); break;
				default: paintStyle.setBackground(colorMapper.getColor(extent)); break;
				}
			}
		}

		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
		objectsMap.mapChartObject(this, SeriesPaintTags.DEFAULT, s.getShape());
		// Focused points are registered a second time under the focus tag.
		if (this.paintStyle.isFocused(i)) {
			objectsMap.mapChartObject(this, SeriesPaintTags.FOCUS, s.getShape());
		}
		// Bubbles with a radius below 2 are only filled; larger ones go through the full paint
		// call.
		if(size < 2){
			ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, mode, (Primitive) s.getShape(), itemStyle, i);
		} else {
			ShapePainter.paint(g, SeriesPaintTags.DEFAULT, mode, (Primitive) s.getShape(), itemStyle, i);
		}
		paintStyle.setBackground(save);

		hotSpotMap.mapEntity(
				new IndexedChartElementEntity(this, metaModel, model, i),
				s.getShape());
	}

	@Override
	public void draw(AbstractGraphics g) {
		// Earlier registrations for this series are cleared before the loop registers each drawn
		// bubble again, so shapes from the previous draw do not remain.
		super.draw(g);
		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
		objectsMap.clearChartObject(this, SeriesPaintTags.DEFAULT);
		objectsMap.clearChartObject(this, SeriesPaintTags.FOCUS);
		HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
		hotSpotMap.clearEntity(this);

		Projector2D pr = getProjector();

		/* set painting mode */
		PaintMode defaultPaintMode = getPaintMode();

		for (int i = 0; i < model.getPointCount(); i++) {
			drawBubble(g, pr, hotSpotMap, defaultPaintMode, i);
		}
	}

	protected Point2D projectPoint(Projector pr, GeneralPoint tempPoint,
	                               Point2D planePoint, double x, double y) {
		// Normalized values go through the plane mapper and then the projector, with the passed
		// points given as output buffers.
		tempPoint = mapper.map(x, y, tempPoint);
		planePoint = (Point2D) pr.project(tempPoint, planePoint);
		return planePoint;
	}

	@Override
	public MarkerConstraints[] getMarkerConstraints() {
		List<MarkerConstraints> items = new ArrayList<MarkerConstraints>();
		boolean oldValue = false;
		// Making this... it's possible to use getMarkerConstraints() with StackedDataModel
		// (even Stacked by Value)
		if(model instanceof StackedDataModel) {
			// The current stacking mode is saved and restored at the end; if any model down the
			// bottom chain is stacked by value, the top model is switched to stacking by value
			// while the constraints are built.
			oldValue = ((StackedDataModel)model).isStackedByValue();
			ArrayDataModel tmp = model;
			do{
				if(tmp instanceof StackedDataModel && ((StackedDataModel)tmp).isStackedByValue()) {
					((StackedDataModel)model).setStackedByValue(true);
					break;
				}
			}while((tmp = ((StackedDataModel)tmp).getBottomModel()) != null);
		}

		// Without a marker in the style, no constraints are produced and null is returned.
		Marker m = (Marker)style.getObject("marker");
		if(m == null) {
			if(model instanceof StackedDataModel) {
				((StackedDataModel)model).setStackedByValue(oldValue);
			}
			return null;
		}
		boolean handleNull =  getShowNullValues();

		MarkerConstraints mc;
		for (int i = 0; i < model.getPointCount(); i++) {
			// When null handling is on and exactly one of KEY and VALUE is null, the missing one
			// is replaced by calculateNullValue, and points where that also returns null are
			// skipped. Points with both null, or with one null while handling is off, yield no
			// constraint.
			if(handleNull && ((model.getValueAt(DataColumnType.KEY, i) != null &&  model.getValueAt(DataColumnType.VALUE, i) == null) || 
			   (model.getValueAt(DataColumnType.KEY, i) == null &&  model.getValueAt(DataColumnType.VALUE, i) != null))) {
				if (this.calculateNullValue(this, i) == null) {
					continue;
				}
				double xUni = model.getValueAt(DataColumnType.KEY, i) == null ? xMapper.map(calculateNullValue(this, i)) : xMapper.map(model.getValueAt(DataColumnType.KEY, i));
				double yUni = model.getValueAt(DataColumnType.VALUE, i) == null ? yMapper.map(calculateNullValue(this, i)) :  yMapper.map(model.getValueAt(DataColumnType.VALUE, i));
				// A point may lie up to 0.01 outside the 0..1 range on either axis and still get a
				// marker.
				double epsilon = 0.01;

				if (!(yUni < 0.0 -epsilon || yUni > 1.0 + epsilon ||
					xUni < 0.0 - epsilon || xUni > 1.0 + epsilon))
				{
					// Label-style markers get LabeledMarkerConstraints; other markers get the
					// plain kind.
					if(m instanceof LabeledMarker || m instanceof BaloonLabelMarker) {
						mc = new LabeledMarkerConstraints();
					}
					else {
						mc = new MarkerConstraints();
					}
					// The location is in plane coordinates from the plane mapper, not projected.
					mc.setLocation(mapper.map(xUni, yUni));
					mc.setEntity(new MarkerEntity(i));
					items.add(mc);
				}
			}
			else if(model.getValueAt(DataColumnType.KEY, i) != null &&  model.getValueAt(DataColumnType.VALUE, i) != null) {
				double xUni = xMapper.map(model.getValueAt(DataColumnType.KEY, i));
				double yUni = yMapper.map(model.getValueAt(DataColumnType.VALUE, i));
				double epsilon = 0.01;
				if (!(yUni < 0.0 -epsilon || yUni > 1.0 + epsilon ||
					xUni < 0.0 - epsilon || xUni > 1.0 + epsilon))
				{
				if(m instanceof LabeledMarker || m instanceof BaloonLabelMarker) {
					mc = new LabeledMarkerConstraints();
				}
				else {
					mc = new MarkerConstraints();
				}

				mc.setLocation(mapper.map(xUni, yUni));
				mc.setEntity(new MarkerEntity(i));
				items.add(mc);
				}
			}
		}

		if(model instanceof StackedDataModel) {
			((StackedDataModel)model).setStackedByValue(oldValue);
		}

		MarkerConstraints[] result = new MarkerConstraints[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = items.get(i);
	}

	return result;
	}

	/**
	 * Sets the range of allowed bubble sizes
	 * @param a begining of allowed bubble diameters range
	 * @param b end of allowed bubble diameters range
	 */
	public void setBubblesRadiusRange(double a, double b){
		// Arguments are ordered so the minimum is never above the maximum. These are EXTENT
		// values, not pixels: they replace the data range from the constructor and decide which
		// extents map to the smallest and largest radius.
		if(a<=b)
			bubbleRange.setRange(a, b);
		else
			bubbleRange.setRange(b, a);
	}
	
	/**
	 * Sets the primitive used to draw bubbles.
	 * @param shape the desired shape for bubbles
	 */
	public void setPrimitive(Shapes shape){
		// Replaces the shared shape that drawBubble re-bounds for every point.
		this.style.setObject("primitive", shape.getShape());
	}

	/**
	 * Holds the min and max values attributed to bubbles, e.g. radius
	 * attributed to EXTENT parameter
	 */
	private static class BubbleRange implements Serializable{
		private double min, max;

		public BubbleRange(){
			min = max = 0;
		}
		/**
		 * Initializes a range with given values
		 */
		public BubbleRange(double min, double max){
			if(min <= max)
				setRange(min, max);
			else
				setRange(max, min);
		}
		/**
		 * Defines the range
		 * @param min lower limit
		 * @param max upper limit
		 */
		public void setRange(double min, double max){
			this.min = min;
			this.max = max;
		}
		public void setMin(double min){
			this.min = min;
		}
		public double getMin(){
			return min;
		}
		public void setMax(double max){
			this.max = max;
		}
		public double getMax(){
			return max;
		}
		public double getSpan(){
			return max - min;
		}
	}

	@Override
	public Object getMaxValue(DataColumnType type){
		 // Merges the largest mapped value recorded by drawBubble with the parent's recorded
		 // maximum; until a draw has recorded a value, the parent's result is returned unchanged.
		 MinMaxValues baseMinMax = super.minMaxValues.get(type);
		  if (this.minMaxValues.get(type) == null
		          || this.minMaxValues.get(type).getMax() == null) {
		      return super.getMaxValue(type);
		  }
		  Object value = this.minMaxValues.get(type).getMax();
		      if (value != null) {
		      double val_range = ((Number) value).doubleValue();
		  if (baseMinMax != null && baseMinMax.getMax() != null) {
		      val_range = Math.max(val_range, ((Number)baseMinMax.getMax()).doubleValue());
		    }
		    return mapMinMaxValue(type, val_range);
		} else {
			  return mapMinMaxValue(type, value);
		}
	}
	
	@Override
	public Object getMinValue(DataColumnType type){
		 // Mirrors getMaxValue, taking the smaller of this series' and the parent's recorded
		 // minimums.
		 MinMaxValues baseMinMax = super.minMaxValues.get(type);
		  if (this.minMaxValues.get(type) == null
		          || this.minMaxValues.get(type).getMin() == null) {
		      return super.getMinValue(type);
		  }
		  Object value = this.minMaxValues.get(type).getMin();
		      if (value != null) {
		      double val_range = ((Number) value).doubleValue();
		  if (baseMinMax != null && baseMinMax.getMin() != null) {
		      val_range = Math.min(val_range, ((Number)baseMinMax.getMin()).doubleValue());
		    }
		    return mapMinMaxValue(type, val_range);
		} else {
			  return mapMinMaxValue(type, value);
		}
	}
	

}
