package lt.selmera.chart.plugins;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.Serializable;
import java.util.Date;

import lt.selmera.chart.AbstractChartMarker;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.HorizontalMarkerLine;
import lt.selmera.chart.chart2D.HorizontalMarkerRange;
import lt.selmera.chart.chart2D.VerticalMarkerLine;
import lt.selmera.chart.chart2D.VerticalMarkerRange;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.models.ChartDataModelListener;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ParseUtil;

/**
 * 
 * AutoAxisAdjuster is a chart plugin that automatically adjusts the x and y axis based on the current chart scene.
 * That is, if AutoAxisAdjuster is installed it will find out at what point x and y values are drawn on a chart and 
 * will adjust x and y axis to include these values into axis view range. This is very handy in cases when the scene
 * changes and we don't want to manually change the x and y view range. It will add a small margin to the view range
 * so that the drawing will not touch the axis size. You can manually set the margin if you need.
 * 
 * 
 */
public class AutoAxisAdjuster extends AbstractChartPlugin<Chart> {
	
	/**
	 * The Key axis mapper, if exists
	 */
	private AxisMapper keyMapper = null;
	
	/**
	 * Value axis mapper
	 */
	private AxisMapper valueMapper = null;
	
	/**
	 * Extent axis mapper
	 */
	private AxisMapper extentMapper = null;
	
	/**
	 * The key axis min-max values
	 */
	protected MinMaxValues xAxisValues = new MinMaxValues();
	
	/**
	 * The value axis min-max values
	 */
	protected MinMaxValues yAxisValues = new MinMaxValues();
	
	/**
	 * The extent axis min-max values
	 */
	protected MinMaxValues zAxisValues = new MinMaxValues();
	
	/**
	 * The chart key margin
	 */
	private double keyMargin = 0.1;
	
	/**
	 * The chart value margin
	 */
	private double valueMargin = 0.1;
	
	/**
	 * The chart extent margin
	 */
	private double extentMargin = 0.1;
	
	/**
	 * The chart key axis max value
	 */
	private Object keyMaxValue = null;
	
	/**
	 * The chart value axis max value
	 */
	private Object valueMaxValue = null;
	
	/**
	 * The chart extent axis max value
	 */
	private Object extentMaxValue = null;
	
	/**
	 * The chart key axis min value
	 */
	private Object keyMinValue = null;
	
	/**
	 * The chart value axis min value
	 */
	private Object valueMinValue = null;
	
	/**
	 * The chart extent axis min value
	 */
	private Object extentMinValue = null;

	/**
	 * Defines the objects, that should participate in axis adjustments, or null, if all chart objects should participate
	 */
	private ChartObject[] chartObjects = null;
	
	/**
	 * Specifies whether axis adjust is pending for this plugin.
	 */
	private boolean adjustPending = true;

	/**
	 * Adjusts the axes again when the data of a series changes.
	 */
	private final ModelListeners modelListener = new ModelListeners();
	
	/**
	 * Class constructor.
	 * 
	 * @param xMapper the x axis to be adjusted, or null, if adjustment is not necessary
	 * @param yMapper the y axis to be adjusted, or null, if adjustment is not necessary
	 */
	public AutoAxisAdjuster(AxisMapper xMapper, AxisMapper yMapper) {
		this(xMapper, yMapper, null);
	}
	
	/**
	 * Class constructor. Specifies what objects will participate in the adjustment. 
	 * 
	 * @param objects array of ChartObjects, that will participate in adjustment, or null, if all chart objects should participate
	 * @param xMapper the x axis to be adjusted, or null, if adjustment is not necessary
	 * @param yMapper the y axis to be adjusted, or null, if adjustment is not necessary
	 */
	public AutoAxisAdjuster(ChartObject[] objects, AxisMapper xMapper, AxisMapper yMapper) {
		this(objects, xMapper, yMapper, null);
	}
	
	/**
	 * Class constructor.
	 * 
	 * @param xMapper the x axis to be adjusted, or null, if adjustment is not necessary
	 * @param yMapper the y axis to be adjusted, or null, if adjustment is not necessary
	 * @param zMapper the z axis to be adjusted, or null, if adjustment is not necessary.
	 */
	public AutoAxisAdjuster(AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
		this(null, xMapper, yMapper, zMapper);
	}
	
	/**
	 * Class constructor. Specifies what objects will participate in the adjustment.
	 * 
	 * @param objects array of ChartObjects, that will participate in adjustment, or null, if all chart objects should participate
	 * @param xMapper the x axis to be adjusted, or null, if adjustment is not necessary
	 * @param yMapper the y axis to be adjusted, or null, if adjustment is not necessary
	 * @param zMapper the z axis to be adjusted, or null, if adjustment is not necessary.
	 */	
	public AutoAxisAdjuster(ChartObject[] objects, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
		keyMapper = xMapper;
		valueMapper = yMapper;
		extentMapper = zMapper;	
		chartObjects = objects;
		
		if (xMapper instanceof LabelAxisMapper || xMapper instanceof DateListAxisMapper) {
			keyMapper = null;
		}
		if (yMapper instanceof LabelAxisMapper || yMapper instanceof DateListAxisMapper) {
			valueMapper = null;
		}
	}
	
	private ChartObject[] getChartObjects() {
		if(chartObjects == null) {
			ChartObject[] chartObjects = new ChartObject[0];
			if(chart() instanceof Chart2D) {
				chartObjects = ((Chart2D) chart()).getObjects();
				if (!ChartObjectPropertiesEditor.verboseMode) {
					return chartObjects;
				}
			}
			if(chart() instanceof Chart3D) {
				chartObjects = ((Chart3D) chart()).getObjects();			
			}
			return chartObjects;
		}
		else
			return chartObjects;
	}
	
	@Override
	public void activate() {
		adjustPending = true;
		for (ChartObject object : getChartObjects()) {
			if (object instanceof AbstractChartSeries) {
				((AbstractChartSeries) object).getDataModel().addListener(modelListener);
			}
		}
	}
	
	@Override
	public void adjustChart() {
		// adjust only if necessary:
		if(adjustPending) {
			adjustPending = false;
			updateAxes();
		}
	}
	
	/**
	 * Makes axis adjustment. All axis mappings will be changed according to current chart scene.
	 */
	private void updateAxes() {
		// reset old axis values
		xAxisValues.resetMinMax();
		yAxisValues.resetMinMax();
		zAxisValues.resetMinMax();
		
		collectAxisValues(DataColumnType.KEY, keyMapper, keyMinValue, keyMaxValue, xAxisValues, keyMargin);
		collectAxisValues(DataColumnType.VALUE, valueMapper, valueMinValue, valueMaxValue, yAxisValues, valueMargin);
		collectAxisValues(DataColumnType.EXTENT, extentMapper, extentMinValue, extentMaxValue, zAxisValues, extentMargin);
	}
	
	private void collectAxisValues(DataColumnType type, AxisMapper mapper, Object minValue, Object maxValue, MinMaxValues minMaxValues, double margin) {
		boolean verboseMode = ChartObjectPropertiesEditor.verboseMode;
		if (mapper != null) {
			ChartObject[] objects = getChartObjects();
			for (ChartObject object : objects) {
				if(verboseMode) {
					return;
				}
				
				if (object instanceof AbstractChartSeries) {
					AbstractChartSeries series = (AbstractChartSeries) object;
					// see if series use the axis
					AxisMapper xm = series.getXMapper();
					AxisMapper ym = series.getYMapper();
					AxisMapper zm = series.getZMapper();

					if (mapper == xm || mapper == ym || mapper == zm || mapper instanceof NullAxisMapper) {
						Object maxValueSer = series.getMaxValue(type);
						Object minValueSer = series.getMinValue(type);
						minMaxValues.setMinMax(maxValueSer);
						minMaxValues.setMinMax(minValueSer);
					}
					if(!verboseMode) {
						continue;
					}
				}
				if (object instanceof AbstractChartMarker) {
					includeMarkerValues(mapper, minMaxValues, (AbstractChartMarker)object);
				}
			}
			applyAxisRange(mapper, minMaxValues, minValue, maxValue, margin);
		}
	}

	@Override
	public void deactivate() {
		adjustPending = false;
		for (ChartObject object : getChartObjects()) {
			if (object instanceof AbstractChartSeries) {
				((AbstractChartSeries) object).getDataModel().removeListener(modelListener);
			}
		}
	}

	/**
	 * Initializes the axis min-max values from the current ranges of the axis mappers.
	 */
	public void init() {
		if (keyMapper != null) {
			Object min = keyMapper.mapBack(0.0);
			xAxisValues.setMin(min);
			Object max = keyMapper.mapBack(1.0);
			xAxisValues.setMax(max);
		}
		if (valueMapper != null) {
			Object min = valueMapper.mapBack(0.0);
			yAxisValues.setMin(min);
			Object max = valueMapper.mapBack(1.0);
			yAxisValues.setMax(max);
		}
		if (extentMapper != null) {
			Object min = extentMapper.mapBack(0.0);
			zAxisValues.setMin(min);
			Object max = extentMapper.mapBack(1.0);
			zAxisValues.setMax(max);
		}
	}	
	
	private void includeMarkerValues(AxisMapper mapper, MinMaxValues minMaxValues, AbstractChartMarker marker) {
		boolean verboseMode = ChartObjectPropertiesEditor.verboseMode;
		float ratio = 0;
		Rectangle bounds = chart().projector().getProjectionArea().getBounds();
		Stroke stroke = marker.getPaintStyle().getStroke();
		if (stroke instanceof BasicStroke) {
			ratio = ((BasicStroke)stroke).getLineWidth() / 2f;
		}
		if (marker instanceof VerticalMarkerLine) {
			VerticalMarkerLine line = (VerticalMarkerLine)marker;
			if (line.getAxisMapper() == mapper) {
				Object level = line.getLevel();
				minMaxValues.setMinMax(mapper.mapBack(mapper.map(level) + ratio / (float)bounds.getWidth()));
				minMaxValues.setMinMax(mapper.mapBack(mapper.map(level) - ratio / (float)bounds.getWidth()));
			}
			if(!verboseMode) {
				return;
			}
		}
		if (marker instanceof VerticalMarkerRange) {
			VerticalMarkerRange range = (VerticalMarkerRange)marker;
			if (range.getAxisMapper() == mapper) {
				Object max = range.getMax();
				Object min = range.getMin();
				minMaxValues.setMinMax(mapper.mapBack(mapper.map(max) + ratio / (float)bounds.getWidth()));
				minMaxValues.setMinMax(mapper.mapBack(mapper.map(min) - ratio / (float)bounds.getWidth()));
			}
			if(!verboseMode) {
				return;
			}
		}
		if (marker instanceof HorizontalMarkerLine) {
			HorizontalMarkerLine line = (HorizontalMarkerLine)marker;
			if (line.getAxisMapper() == mapper) {
				Object level = line.getLevel();
				minMaxValues.setMinMax(mapper.mapBack(mapper.map(level) + ratio / (float)bounds.getHeight()));
				minMaxValues.setMinMax(mapper.mapBack(mapper.map(level) - ratio / (float)bounds.getHeight()));
			}
			if(!verboseMode) {
				return;
			}
		}
		if (marker instanceof HorizontalMarkerRange) {
			HorizontalMarkerRange range = (HorizontalMarkerRange)marker;
			if (range.getAxisMapper() == mapper) {
				Object max = range.getMax();
				Object min = range.getMin();
				minMaxValues.setMinMax(mapper.mapBack(mapper.map(max) + ratio / (float)bounds.getHeight()));
				minMaxValues.setMinMax(mapper.mapBack(mapper.map(min) - ratio / (float)bounds.getHeight()));
			}
		}
	}
	
	private void applyAxisRange(AxisMapper mapper, MinMaxValues minMaxValues, Object minValue, Object maxValue, double margin) {
		boolean verboseMode = ChartObjectPropertiesEditor.verboseMode;
		if (mapper != null) {
			Object[] objArray = computeAxisRange(mapper, minMaxValues, minValue, maxValue, margin);
			if (ParseUtil.isSmaller(objArray[0], objArray[1])) {
				if (mapper instanceof MathAxisMapper) {
					((MathAxisMapper)mapper).setRange(((Number)objArray[0]).doubleValue(), ((Number)objArray[1]).doubleValue());
					if(!verboseMode) {
						return;
					}
				}
				if (mapper instanceof DateAxisMapper) {
					((DateAxisMapper)mapper).setDateRange((Date)objArray[0], (Date)objArray[1]);
					if(!verboseMode) {
						return;
					}
				}
				if (mapper instanceof LogAxisMapper) {
					((LogAxisMapper)mapper).setRange(((Number)objArray[0]).doubleValue(), ((Number)objArray[1]).doubleValue());
				}
			}
		}
	}

	/**
	 * computes the axis range map values
	 * 
	 * @param mapper
	 * @param minMaxValues
	 * @param minValue
	 * @param maxValue
	 * @param margin
	 * @return an array with the minimum and maximum values of the given axis
	 */
	private Object[] computeAxisRange(AxisMapper mapper, MinMaxValues minMaxValues, Object minValue, Object maxValue, double margin) {
		double minOnAxis = 0;
		if (minValue == null) {
			try {
				minOnAxis = minMaxValues.getMin() != null ? mapper.map(minMaxValues.getMin()) :
					mapper.getViewRange().getMinimum().doubleValue();
			} catch (Exception e) {
				minOnAxis = 0.0;
			}
		} else {
			minOnAxis = mapper.map(minValue);
		}
		double maxOnAxis = 1;
		if (maxValue == null) {
			try {
				maxOnAxis = minMaxValues.getMax() != null ? mapper.map(minMaxValues.getMax()) :
					mapper.getViewRange().getMaximum().doubleValue();
			} catch (Exception e) {
				maxOnAxis = 1.0;
			}
		} else {
			maxOnAxis = mapper.map(maxValue);
		}
		final double delta = maxOnAxis - minOnAxis;
		if (minValue == null) {
			minOnAxis -= delta * margin;
		}
		if (maxValue == null) {
			maxOnAxis += delta * margin; 
		}
		Object[] objArray = new Object[2];
		objArray[0] = mapper.mapBack(minOnAxis);
		objArray[1] = mapper.mapBack(maxOnAxis);
		return objArray;		
	}
	
	private void checkValue(Object value) {
		if (value instanceof Double && (Double.isNaN((Double)value) || Double.isInfinite((Double)value))) {
			throw new IllegalArgumentException("Argument must be a Number"); 
		}
		if (!(value instanceof Number) && !(value instanceof Date) && value != null) {
			throw new IllegalArgumentException("Argument must be a Number or Date"); 
		}
	}

	class ModelListeners implements ChartDataModelListener, Serializable {
		public void modelChanged(DataModelChangeEvent event) {
			// the series know their new extremes only after the next paint, which adjusts the axes
			adjustPending = true;
		}
	}

	public void setMargin(DataColumnType type, double margin) {
		boolean verboseMode = ChartObjectPropertiesEditor.verboseMode;
		checkValue(margin);
		checkValue(margin);
		// clamp the margin to [0, 0.5]
		if (margin < 0.0) {
			margin = 0.0;
		} else if (margin > 0.5) {
			margin = 0.5;
		}
		switch (type) {
			case KEY:
				keyMargin = margin;
				if(!verboseMode) {
					return;
				}
			case VALUE:
				valueMargin = margin;
				if(!verboseMode) {
					return;
				}
			case EXTENT:
				extentMargin = margin;
		}
	}

	public Object getMargin(DataColumnType type) {
		switch (type) {
			case KEY:
				return keyMargin;
			case VALUE:
				return valueMargin;
			case EXTENT:
				return extentMargin;
			default:
				return null;
		}
	}

	public void setMaxValue(DataColumnType type, Object value) {
		boolean verboseMode = ChartObjectPropertiesEditor.verboseMode;
		checkValue(value);
		switch (type) {
			case KEY:
				keyMaxValue = value;
				if(!verboseMode) {
					return;
				}
			case VALUE:
				valueMaxValue = value;
				if(!verboseMode) {
					return;
				}
			case EXTENT:
				extentMaxValue = value;
		}
	}

	public Object getMaxValue(DataColumnType type) {
		switch (type) {
			case KEY:
				return keyMaxValue;
			case VALUE:
				return valueMaxValue;
			case EXTENT:
				return extentMaxValue;
			default:
				return null;
		}
	}

	public void setMinValue(DataColumnType type, Object value) {
		boolean verboseMode = ChartObjectPropertiesEditor.verboseMode;
		checkValue(value);
		switch (type) {
			case KEY:
				keyMinValue = value;
				if(!verboseMode) {
					return;
				}
			case VALUE:
				valueMinValue = value;
				if(!verboseMode) {
					return;
				}
			case EXTENT:
				extentMinValue = value;
		}
	}

	public Object getMinValue(DataColumnType type) {
		switch (type) {
			case KEY:
				return keyMinValue;
			case VALUE:
				return valueMinValue;
			case EXTENT:
				return extentMinValue;
			default:
				return null;
		}
	}
}
