package lt.selmera.chart.chart2D.axis;

import java.awt.Font;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;

/**
 * Class that represents axis title
 * 
 */
public class AxisTitle extends AbstractChartObject<AxisPaintTags> {
	private static final long serialVersionUID = -3714124657739092318L;

	/**
	 * Label settings
	 */
	protected final TitleSettings titleSettings;

	/**
	 * Text styling settings
	 */
	protected TextStyle<AxisTextPaintTags> textStyle;

	/**
	 * Title text
	 */
	protected String title;

	/**
	 * Axis this title belongs to
	 */
	private Object parent;

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            the title text
	 */
	public AxisTitle(final String title) {
		super();
		style.setTag("axis");
		this.titleSettings = new TitleSettings(style);
		this.textStyle = new TextStyle<AxisTextPaintTags>(style);
		this.title = title;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Draws the title using the specified graphics
	 * 
	 * @param g
	 *            the graphics to use
	 */
	public void draw(final AbstractGraphics g) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lt.selmera.chart.engine.AbstractChartObject#getParent()
	 */
	@Override
	public Object getParent() {
		return parent != null ? parent : super.getParent();
	}

	/**
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(final Object parent) {
		this.parent = parent;
	}

	/**
	 * Returns the font for the given tag, or the general text style font when
	 * the tag font is still the stylesheet default
	 * 
	 * @param tag
	 *            the text tag
	 * @return the font to use
	 */
	public Font getFont(final AxisTextPaintTags tag) {
		final Font mf = getTextStyle().getFont(tag);
		Font sf = Stylesheet.defaultStylesheet.getFont("axis." + tag.getTag());
		final Font df = Stylesheet.defaultStylesheet.getFont("");
		final Font nf = getTextStyle().getFont();

		if (mf == sf && df != nf) {
			return nf;
		} else {
			return mf;
		}
	}

	/**
	 * @return the titleSettings
	 */
	public TitleSettings getTitleSettings() {
		return titleSettings;
	}

	/**
	 * @return the textStyle
	 */
	public TextStyle<AxisTextPaintTags> getTextStyle() {
		return textStyle;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public AbstractStyle getStyle(final StyleType styleType) {
		if (styleType == StyleType.TEXT) {
			return textStyle;
		}

		return super.getStyle(styleType);
	}

	/**
	 * Returns the full style of this chart object
	 * 
	 * @return the chart object style
	 */
	public Style getFullStyle() {
		return style;
	}
}
