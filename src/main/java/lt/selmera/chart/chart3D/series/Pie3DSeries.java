/*
 * Draws a 3D pie as a chart series by handing geometry, label formatting and drawing to a
 * Pie3DStrategy kept in the shared style object. The constructor stores a strategy and an
 * inside-labels layouter in the style, then copies the strategy into a field; setStrategy writes
 * both so they stay in step. Most setters forward a value to the strategy and then call repaint;
 * setExplodeAndShrink, setPieHeight, setLabelLayouter and setLabelAlignment do not repaint. draw
 * clears this series' hot spots before the strategy draws, and the min and max lookups read the
 * strategy's per-column range map.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.chart.style.enums.PieLabelFormat;
import lt.selmera.chart.style.enums.PieLegendFormat;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point3D;

public class Pie3DSeries extends AbstractChartSeries<SeriesPaintTags,Projector> {
	
	/**
	 * Cached copy of the style's "strategy" object, used by draw and by every delegating getter
	 * and setter here.
	 */
	private Pie3DStrategy<Projector> strategy = null;
	
	protected TextStyle<AbstractPaintTags> textStyle;
	
	private PlaneMapper3D planeMapper;
		
	public Pie3DSeries(ArrayDataModel model, MetaDataModel metaModel, PlaneMapper3D planeMapper) {
		super(model, metaModel);
		style.setTag("pie3D");
		// The strategy has to be in the style before it is read back into the field further down;
		// reading it earlier would leave the field null.
		style.setObject("strategy", new Pie3DStrategy());
		style.setObject("labelLayouter", Pie3DLabelsLayouters.LABELS_INSIDE.getLayouter());
		this.planeMapper = planeMapper;
		// The series colour is applied only when no foreground is set yet, so a foreground already
		// present on the style is kept.
		if (getPaintStyle().getForeground() == null) {
			getPaintStyle().setForeground(getSeriesColor());	
		}
		strategy = (Pie3DStrategy<Projector>) style.getObject("strategy");
		textStyle = new TextStyle(style);
	}
	
	public Pie3DSeries(ArrayDataModel model, PlaneMapper3D planeMapper) {
		this(model, null, planeMapper);
	}
	
	/**
	 * With no meta model or plane mapper given, the meta model stays null and a new PlaneMapper3D
	 * is created for this series.
	 */
	public Pie3DSeries(ArrayDataModel model) {
		this(model, null, new PlaneMapper3D());
	}
	
	public Pie3DSeries(ArrayDataModel model, MetaDataModel metaModel) {
		this(model, metaModel, new PlaneMapper3D());
	}


	@Override
	public void draw(AbstractGraphics graphics) {
		// Entries held for this series are cleared before the strategy draws, so each draw starts
		// with an empty set of hot spots for it.
		HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
		hotSpotMap.clearEntity(this);
		strategy.draw(graphics, getProjector(), planeMapper, hotSpotMap, style, this);
	}

	/**
	 * Returns null rather than an empty array, so callers must check for null.
	 */
	public MarkerConstraints[] getMarkerConstraints() {
		return null;
	}
	
	/**
	 * Updates both the style and the cached field; changing only one would let draw and the style
	 * refer to different strategies. No repaint follows.
	 */
	public void setStrategy(Pie3DStrategy<Projector> strategy) {
		style.setObject("strategy", strategy);
		this.strategy = strategy;
	}
	
	public Pie3DStrategy<Projector> getStrategy() {
		return strategy;
	}
	
	/**
	 * Sets slices paint mode
	 * @param paintMode {@code PaintMode}.
	 */
	public final void setPaintMode(PaintMode paintMode) {
		style.setProperty("paintMode", paintMode);
		repaint();
	}
	
	public final PaintMode getPaintMode() {
		return (PaintMode)style.getProperty("paintMode");
	}
	
	/**
	 * Sets the inner radius of pie chart.
	 * @param innerRadius 
	 */
	public void setInnerRadius(Double innerRadius) {
		strategy.setInnerRadius(innerRadius);
		repaint();
	}
	
	public double getInnerRadius() {
		return strategy.getInnerRadius();
	}
	
	/**
	 * Sets the radius of pie chart. 
	 * @param radius
	 */
	public void setRadius(double radius) {
		strategy.setRadius(radius);
		repaint();
	}
	
	public double getRadius() {
		return strategy.getRadius();
	}
	
	/**
	 * Sets the start angle of 3D pie chart.
	 * @param startAngle
	 */
	public void setStartAngle(double startAngle) {
		strategy.setStartAngle(startAngle);
		repaint();
	}
	
	public double getStartAngle() {
		return strategy.getStartAngle();
	}
	
	/**
	 * Sets the overall angle of 3D pie chart. 
	 * @param overallAngle
	 */
	public void setOverallAngle(double overallAngle) {
		strategy.setOverallAngle(overallAngle);
		repaint();
	}
	
	public double getOverallAngle() {
		return strategy.getOverallAngle();
	}
	
	/**
	 * Sets the center point of pie chart
	 * @param centerPoint
	 */
	public void setCenterPoint(Point3D centerPoint) {
		strategy.setCenterPoint(centerPoint);
		repaint();
	}
	
	public Point3D getCenterPoint() {
		return strategy.getCenterPoint();
	}
	
	/**
	 * Sets whether pie charts slices should be "exploded"
	 * @param explodeAndShrink
	 */
	public void setExplodeAndShrink(boolean explodeAndShrink) {
		// Unlike most setters here this does not call repaint, so the change shows only on the
		// next redraw.
		strategy.setExplodeAndShrink(explodeAndShrink);
	}
	
	public AbstractPie3DLabelsLayouter getLabelLayouter() {
		return (AbstractPie3DLabelsLayouter) style.getObject("labelLayouter");
	}
	
	/**
	 * setLabelAlignment checks against, and writes to, whichever layouter is in the style at the
	 * time of its call, so set the layouter first.
	 */
	public void setLabelLayouter(Pie3DLabelsLayouters layouter) {
		style.setObject("labelLayouter", layouter.getLayouter());
	}
	
	public Pie3DLabelAlignment getLabelAlignment() {
		return ((AbstractPie3DLabelsLayouter)style.getObject("labelLayouter")).getPieLabelAlignment();
	}
	
	/**
	 * Inside layouter with CIRCULAR or LEFT_RIGHT throws, as does an outside or auto layouter with
	 * HORIZONTAL; every other pair is written into the current layouter, so alignment lives on the
	 * layouter object, not on the series.
	 */
	public void setLabelAlignment(Pie3DLabelAlignment alignment) {
		if (style.getObject("labelLayouter") instanceof Pie3DLabelsInsideLayouter && (alignment == Pie3DLabelAlignment.CIRCULAR || 
				alignment == Pie3DLabelAlignment.LEFT_RIGHT)) {
			throw new IllegalArgumentException("Wrong alignment. HORIZONTAL or ROTATED alignment is only with inside layouter of labels");
		} else if ((style.getObject("labelLayouter") instanceof Pie3DLabelsOutsideLayouter || 
				style.getObject("labelLayouter") instanceof Pie3DLabelsAutoLayouter) && alignment == Pie3DLabelAlignment.HORIZONTAL) {
			throw new IllegalArgumentException("Wrong alignment. CIRCULAR or LEFT_RIGHT alignment is only with outside" +
														"or auto layouter of labels");
		} else { // just set alignment
			// With no layouter in the style the call does nothing and raises no error.
			if (style.getObject("labelLayouter") != null) {
				((AbstractPie3DLabelsLayouter)style.getObject("labelLayouter")).setPieLabelAlignment(alignment);
			}
		}
	}
	
	@Override
	public Object getMaxValue(DataColumnType type) {
		// Reads the range the strategy holds for this column type; a type with no entry gives null
		// rather than an exception.
		MinMaxValues mm = getStrategy().getMinMaxValues().get(type);
		if (mm != null) {
			return mm.getMax();
		} else {
			return null;
		}
	}
	
	@Override
	public Object getMinValue(DataColumnType type) {
		MinMaxValues mm = getStrategy().getMinMaxValues().get(type);
		if (mm != null) {
			return mm.getMin();
		} else {
			return null;
		}
	}
	
	@Override
	public LegendEntry[] createLegendEntries() {
		// With the legend hidden this returns null, not an empty array.
		if (!showLegend) {
			return null;
		} else {
			// The chart's locale is pushed to the strategy first, so the entries are built with
			// the locale in effect at this call.
			strategy.setLocale(getChart().getLocale());
			return strategy.createLegendEntries(model.castToArray(), metaModel, style);
		}
	}
	
	public String getLabelFormatPattern() {
		return strategy.getLabelFormatPattern();
	}
	
	public void setLabelFormatPattern(String formatPattern) {
		strategy.setLabelFormatPattern(formatPattern);
		repaint();
	}
	
	public String getLegendFormatPattern() {
		return strategy.getLegendFormatPattern();
	}
	
	public void setLegendFormatPattern(String formatPattern) {
		strategy.setLegendFormatPattern(formatPattern);
		repaint();
	}
	
	public PieLegendFormat getLegendFormat() {
		return strategy.getLegendFormat();
	}
	
	public void setLegendFormat(PieLegendFormat labelFormat) {
		strategy.setLegendFormat(labelFormat);
		repaint();
	}
	
	public void setLabelFormat(PieLabelFormat format) {
		strategy.setLabelFormat(format);
		repaint();
	}
	
	public PieLabelFormat getLabelFormat() {
		return strategy.getLabelFormat();
	}
	
	public int getNumbersLabelPrecision() {
		return strategy.getNumbersLabelPrecision();
	}
	
	public void setNumbersLabelPrecision(int labelPrecision) {
		strategy.setNumbersLabelPrecision(labelPrecision);
		repaint();
	}
	
	public int getNumbersLegendPrecision() {
		return strategy.getNumbersLegendPrecision();
	}
	
	public void setNumbersLegendPrecision(int legendPrecision) {
		strategy.setNumbersLegendPrecision(legendPrecision);
		repaint();
	}
	
	public TextStyle<AbstractPaintTags> getTextStyle() {
		return textStyle;
	}
	
	/**
	 * Returns the pie chart height.
	 */
	public double getPieHeight() {
		return strategy.getPieHeight();
	}
	
	public void setPieHeight(double pieHeight) {
		// No repaint here, unlike the other strategy setters.
		strategy.setPieHeight(pieHeight);
	}
	
	/**
	 * Sets the multiplier of the area around the pie where labels are painted.
	 * @param labelAreaMultiplier 
	 */
	public void setLabelAreaMultiplier(int labelAreaMultiplier) {
		strategy.setLabelAreaMultiplier(labelAreaMultiplier);
		repaint();
	}
	
	public int getLabelAreaMultiplier() {
		return strategy.getLabelAreaMultiplier();
	}

}
