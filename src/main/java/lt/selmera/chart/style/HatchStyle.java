package lt.selmera.chart.style;

import java.awt.Color;
import java.awt.Paint;

import lt.selmera.chart.style.enums.HatchFills;
import lt.selmera.chart.style.tags.AbstractPaintTags;

public class HatchStyle<Tag extends AbstractPaintTags> extends MultiColorStyle<Tag> {

	public HatchStyle(Style style, String selector) {
		super(style, selector);
	}

	/**
	 * Stores the given paint. The Paint object may be a GradientPaint, a TexturePaint or any other
	 * {@link Paint}.
	 */
	public void setPaint(Paint paint) {
		style.setPaint(paint, selector);
	}

	public void setHatchFill(HatchFills fills) {
		style.setProperty(selector, "hatch", fills);
	}

	public HatchFills getHatchFill() {
		return (HatchFills) style.getProperty(selector, "hatch");
	}

	/*
	 * Returns the stored paint or a precomputed hatch fill paint
	 */
	public Paint getPaint() {
		HatchFills p = getHatchFill();
		if (p != null) {
			Color[] c = getColors();
			return p.getPaint(c[0], c[1]);
		}
		return (Paint)style.getPaint(selector);
	}

}
