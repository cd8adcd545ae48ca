package lt.selmera.chart.mapper;

import java.awt.Color;
import java.io.Serializable;

import lt.selmera.chart.models.DataColumnType;

/**
 *
 * A mapper for values of arbitrary type to color.<br>
 * Given the the color mapper's range a color can be projected to map for the value.<br>
 * Without a color palette the color is interpolated in HSB space between the
 * start and end colors.
 *
 *
 */
public class ColorMapper implements Serializable {

	private AxisMapper mapper = null;
	private Color startColor = Color.red;
	private Color endColor = Color.green;
	private DataColumnType _valueType;
	private Color[] colorPalette = null;

	public ColorMapper(DataColumnType valueType) {
		this._valueType = valueType;
	}

	public void setMapper(AxisMapper mapper) {
		this.mapper = mapper;
	}

	public AxisMapper getMapper() {
		return mapper;
	}

	/**
	 * Defines the interpolation of hue from startColor to endColor.<br>
	 * Intermediate interpolated hues will always be larger than the startHue and
	 * smaller than the endHue (not with regard to HUE color ramp).
	 *
	 * @param startColor
	 * @param endColor
	 */
	public void setColors(Color startColor, Color endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public Color getColor(Object value) {

		double start = mapper.getViewRange().getMinimum();
		double end = mapper.getViewRange().getMaximum();
		double alpha = start + (end - start) * mapper.map(value);

		if (colorPalette == null) {
			float[] startHSB = Color.RGBtoHSB(startColor.getRed(), startColor.getGreen(), startColor.getBlue(), null);
			float[] endHSB = Color.RGBtoHSB(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), null);

			return Color.getHSBColor(
					(float) ((startHSB[0]) + (endHSB[0] - startHSB[0]) * alpha),
					(float) ((startHSB[1]) + (endHSB[1] - startHSB[1]) * alpha),
					(float) ((startHSB[2]) + (endHSB[2] - startHSB[2]) * alpha));
		} else {

			int index = (int) Math.round(alpha * (colorPalette.length - 1));
			return colorPalette[index];

		}
	}

	public void setColorPalette(Color[] colorPalette) {
		this.colorPalette = colorPalette;
	}

	public Color[] getColorPalette() {
		return colorPalette;
	}

	public DataColumnType getValueType() {
		return _valueType;
	}

}
