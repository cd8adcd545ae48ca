/*
 * Reads and writes gradient settings for one selector in the shared Style: start and end points as
 * pairs of horizontal and vertical alignment, a factor and a cyclic flag, plus the two colors from
 * MultiColorStyle. Each value is its own object entry, so each getter fetches and unboxes its own
 * keys.
 */
package lt.selmera.chart.style;

import java.awt.Color;

import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.util.DoubleComparator;

public class GradientStyle<Tag extends AbstractPaintTags> extends MultiColorStyle<Tag> {

	public GradientStyle(Style style, String selector) {
		super(style, selector);
	}

	/**
	 * Sets the gradient start point as horizontal and vertical alignment.
	 * 
	 * @param s
	 *            the horizontal alignment of the start point
	 * @param e
	 *            the vertical alignment of the start point
	 */
	public void setGradientStart(float s, float e) {
		style.setObject(selector, "starthalign", Float.valueOf(s));
		style.setObject(selector, "startvalign", Float.valueOf(e));
	}

	public float[] getGradientStart() {
		float[] start = new float[2];
		// The (Float) cast unboxes straight into a float, so a null entry throws
		// NullPointerException and a non-Float entry throws ClassCastException.
		start[0] = (Float) style.getObject(selector, "starthalign");
		start[1] = (Float) style.getObject(selector, "startvalign");
		return start;
	}

	public void setGradientEnd(float s, float e) {
		style.setObject(selector, "endhalign", Float.valueOf(s));
		style.setObject(selector, "endvalign", Float.valueOf(e));
	}

	public float[] getGradientEnd() {
		float[] end = new float[2];
		end[0] = (Float) style.getObject(selector, "endhalign");
		end[1] = (Float) style.getObject(selector, "endvalign");
		return end;
	}

	/**
	 * Sets the gradient factor.
	 */
	public void setGradientFactor(float g) {
		style.setObject(selector, "factor", Float.valueOf(g));
	}

	public float getGradientFactor() {
		return (Float)style.getObject(selector, "factor");
	}

	/**
	 * Sets whether the gradient is cyclic.
	 */
	public void setCyclic(boolean c) {
		style.setObject(selector, "cyclic", Boolean.valueOf(c));
	}

	public boolean isCyclic() {
		// This unboxes the same way, so it needs a Boolean stored under "cyclic".
		return (Boolean)style.getObject(selector, "cyclic");
	}

	/**
	 * Compares the two colors null-aware, then each start and end coordinate and the factor
	 * through DoubleComparator, then the cyclic flag, and returns false at the first difference.
	 * Its parameter is a GradientStyle, so it is chosen only when the argument's static type
	 * matches; calls typed as Object go to Object.equals.
	 */
	public boolean equals(GradientStyle<? extends AbstractPaintTags> gStyle) {
		if (gStyle == null) {
			return false;
		}
		if (!colorsEqual(getColors()[0], gStyle.getColors()[0])) {
			return false;
		}
		if (!colorsEqual(getColors()[1], gStyle.getColors()[1])) {
			return false;
		}
		if (!DoubleComparator.equals(getGradientStart()[0], gStyle.getGradientStart()[0])) {
			return false;
		}
		if (!DoubleComparator.equals(getGradientStart()[1], gStyle.getGradientStart()[1])) {
			return false;
		}
		if (!DoubleComparator.equals(getGradientEnd()[0], gStyle.getGradientEnd()[0])) {
			return false;
		}
		if (!DoubleComparator.equals(getGradientEnd()[1], gStyle.getGradientEnd()[1])) {
			return false;
		}
		if (!DoubleComparator.equals(getGradientFactor(), gStyle.getGradientFactor())) {
			return false;
		}
		if (isCyclic() != gStyle.isCyclic()) {
			return false;
		}
		return true;
	}

	/**
	 * Two nulls count as equal; a null against a color does not.
	 */
	private boolean colorsEqual(Color c1, Color c2) {
		if ((c1 == null) && (c2 == null)) {
			return true;
		} else if ((c1 != null) && (c2 != null)) {
			return c1.equals(c2);
		}
		return false;
	}

}
