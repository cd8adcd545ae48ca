package lt.selmera.util;

import java.awt.Color;
import java.awt.color.ColorSpace;

/**
 * The CMYK color space: cyan, magenta, yellow and black components in the range 0..1, converted
 * to and from sRGB (and through it to CIEXYZ).
 */
public class ColorSpaceCMYK extends ColorSpace {

	private static final long serialVersionUID = 1L;

	private static final ColorSpace sRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

	public ColorSpaceCMYK() {
		super(ColorSpace.TYPE_CMYK, 4);
	}

	/**
	 * Creates an opaque color of this color space.
	 */
	public Color createColor(float c, float m, float y, float k) {
		return new Color(this, new float[] { c, m, y, k }, 1f);
	}

	@Override
	public float[] toRGB(float[] cmyk) {
		float k = 1 - cmyk[3];
		return new float[] { (1 - cmyk[0]) * k, (1 - cmyk[1]) * k, (1 - cmyk[2]) * k };
	}

	@Override
	public float[] fromRGB(float[] rgb) {
		float k = 1 - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
		if (k >= 1)
			return new float[] { 0, 0, 0, 1 };
		return new float[] { (1 - rgb[0] - k) / (1 - k), (1 - rgb[1] - k) / (1 - k),
				(1 - rgb[2] - k) / (1 - k), k };
	}

	@Override
	public float[] toCIEXYZ(float[] cmyk) {
		return sRGB.toCIEXYZ(toRGB(cmyk));
	}

	@Override
	public float[] fromCIEXYZ(float[] xyz) {
		return fromRGB(sRGB.fromCIEXYZ(xyz));
	}
}
