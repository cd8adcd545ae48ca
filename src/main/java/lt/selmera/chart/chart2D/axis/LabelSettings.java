package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.TextPaintMode;
import lt.selmera.chart.style.tags.AxisTextPaintTags;

/**
 * Represents axis label settings
 */
public class LabelSettings extends AbstractStyle<AxisTextPaintTags> {
	private static final long serialVersionUID = -7008635173306443577L;

	/**
	 * The base style
	 */
	private Style baseStyle;

	/**
	 * Creates label settings backed by the given style
	 * 
	 * @param style
	 *            the style to use
	 */
	protected LabelSettings(final Style style) {
		baseStyle = style;
	}

	/**
	 * set offset of labels from axis
	 * 
	 * @param i
	 *            the offset of labels from axis
	 */
	public void setLabelOffset(final int i) {
		baseStyle.setFlag("label", "offset", i);
	}

	/**
	 * Returns the offset of labels from axis
	 * 
	 * @return the offset of labels from axis
	 */
	public int getLabelOffset() {
		return Integer.valueOf(baseStyle.getFlag("label", "offset"))
				.intValue();
	}

	/**
	 * @return the labelLayouter
	 */
	public LinearLabelLayouter getLabelLayouter() {
		return (LinearLabelLayouter) baseStyle.getObject("label", "layouter");
	}

	/**
	 * @param labelLayouter
	 *            the labelLayouter to set
	 */
	public void setLabelLayouter(final LinearLabelLayouter labelLayouter) {
		baseStyle.setObject("label", "layouter", labelLayouter);
	}

	/**
	 * Sets the rotation angle for axis labels
	 * 
	 * @param angle
	 *            the label rotation angle in radians
	 * @throws IllegalArgumentException
	 *             if rotation angle is too steep
	 */
	public void setRotationAngle(final double angle) throws IllegalArgumentException {
		setRotationAngle(0, angle);
	}

	/**
	 * Sets the rotation angle for labels at specified level
	 * 
	 * @param level
	 *            the labels level, can't be negative value
	 * @param angle
	 *            the label rotation angle in radians
	 * @throws IllegalArgumentException
	 *             if rotation angle is too steep or level is negative
	 */
	public void setRotationAngle(final int level, final double angle)
			throws IllegalArgumentException {
		if (angle > Math.PI / 2 || angle < -Math.PI / 2) {
			throw new IllegalArgumentException(
					"Axis labels can't be rotated by more than 90 degrees");
		} else if (level < 0) {
			throw new IllegalArgumentException(
					"Level can't be negative");
		} else if (level == 0) {
			baseStyle.setObject("label", "rotation", Double.valueOf(angle));
		} else {
			baseStyle.setObject("label.level_" + level, "rotation", Double
					.valueOf(angle));
		}
	}

	/**
	 * Returns the rotation angle for axis labels
	 * 
	 * @return the label rotation angle in radians
	 */
	public double getRotationAngle() {
		return getRotationAngle(0);
	}

	/**
	 * Returns the rotation angle for axis labels of specified level
	 * 
	 * @param level
	 *            the labels level, can't be negative value
	 * @return the label rotation angle in radians or zero if level is negative
	 *         value
	 */
	public double getRotationAngle(final int level) {
		Object o;
		if (level < 0) {
			o = null;
		} else if (level == 0) {
			o = baseStyle.getObject("label", "rotation");
		} else {
			o = baseStyle.getObject("label.level_" + level, "rotation");
		}
		if (o == null) {
			return 0;
		}

		return ((Number) o).doubleValue();
	}

	/**
	 * Sets text painting mode
	 * 
	 * @param mode
	 *            the text paint mode
	 */
	public void setTextPaintMode(final TextPaintMode mode) {
		baseStyle.setObject("label", "mode", mode);
	}

	/**
	 * Returns text painting mode of this axis
	 * 
	 * @return text painting mode of this axis
	 */
	public TextPaintMode getTextPaintMode() {
		return (TextPaintMode) baseStyle.getObject("label", "mode");
	}

	/**
	 * Sets relative position of labels if there is inverse tick on the axis
	 * 
	 * @param relativePosition
	 *            the position on the axis for projections.
	 */
	public void setRelativeLabelPosition(final float relativePosition) {
		float p = relativePosition;
		if (relativePosition < -1) {
			p = -1;
		}
		
		if (relativePosition > 1) {
			p = 1;
		}
		
		baseStyle.setObject("label", "relativePosition", Float.valueOf(p));
	}

	/**
	 * Returns the relative position of labels if there is inverse tick on axis
	 * 
	 * @return the relative position on the axis
	 */
	public float getRelativeLabelPosition() {
		final Object o = baseStyle.getObject("label", "relativePosition");
		if (o == null) {
			return 0;
		}

		return ((Number) o).floatValue();
	}
}
