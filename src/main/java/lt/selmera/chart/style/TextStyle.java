/*
 * Exposes the font and label color of a wrapped Style, either overall or for the detail level
 * named by a tag. Fonts go to the style's font for the tag, while colors go to the foreground of
 * the "labels" context or of "labels." plus the tag.
 */
package lt.selmera.chart.style;

import java.awt.Color;
import java.awt.Font;

import lt.selmera.chart.style.tags.AbstractPaintTags;

public class TextStyle <Tag extends AbstractPaintTags> extends AbstractStyle<Tag>
{
	private static final long serialVersionUID = -7274723320388889177L;
	private Style style;

	public TextStyle(Style style)
	{
		this.style = style;
	}

	public void setFont(Font font)
	{
		style.setFont(font);
	}

	public Font getFont()
	{
		return style.getFont();
	}

	public Font getFont(Tag detailLevel)
	{
		return style.getFont(detailLevel.getTag());
	}

	public void setFont(Tag detailLevel, Font font)
	{
		style.setFont(detailLevel.getTag(), font);
	}

	public void setColor(Color color)
	{
		style.setForeground("labels", color);
	}

	public Color getColor()
	{
		return style.getForeground("labels");
	}

	public void setColor(Tag detailLevel, Color color)
	{
		// For a tag "minor", this sets the foreground of context "labels.minor".
		style.setForeground("labels." + detailLevel.getTag(), color);
	}

	public Color getColor(Tag detailLevel)
	{
		return style.getForeground("labels." + detailLevel.getTag());
	}

	/**
	 * Clears the reference to the wrapped style, so this object must not be used after dispose.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		style = null;
	}
}
