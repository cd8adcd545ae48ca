package lt.selmera.chart;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.MarkerPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;

/**
 * Base for markers tied to one axis mapper. The marker's line style is the inherited style, and
 * its label has a separate text style. Both paint mode and text style are reached through the
 * style accessors.
 */
public abstract class AbstractChartMarker extends AbstractChartObject<MarkerPaintTags>
{
	protected final AxisMapper axisMapper;
	protected String label = null;
	/**
	 * Built from the inherited style, which is already set when this field initializer runs
	 * because superclass construction finishes first.
	 */
	protected TextStyle<MarkerTextPaintTags> textStyle = new TextStyle<MarkerTextPaintTags>(style);

	public AbstractChartMarker(AxisMapper xAxisMapper)
	{
		this.axisMapper = xAxisMapper;
	}

	public int getSortPosition()
	{
		return MARKERS_SORT_POSITION;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public TextStyle<MarkerTextPaintTags> getTextStyle()
	{
		return textStyle;
	}

	public String getLabel()
	{
		return label;
	}

	public final void setPaintMode(PaintMode paintMode)
	{
		// Paint mode lives in the style's property map under "paintMode", so getPaintMode returns
		// null until it is set.
		style.setProperty("paintMode", paintMode);
	}

	public final PaintMode getPaintMode()
	{
		return (PaintMode)style.getProperty("paintMode");
	}

	protected boolean isLabelEmpty()
	{
		// A null, empty or whitespace-only label all count as empty.
		return label == null || label.trim().length() == 0;
	}

	public AxisMapper getAxisMapper()
	{
		return axisMapper;
	}

	@Override
	public AbstractStyle getStyle(StyleType type)
	{
		// TEXT requests get the label style; every other type goes to the inherited lookup.
		if(type == StyleType.TEXT)
			return textStyle;
		else
			return super.getStyle(type);
	}

	/**
	 * A marker reports itself as its own parent.
	 */
	public Object getParent()
	{
		return this;
	}
}
