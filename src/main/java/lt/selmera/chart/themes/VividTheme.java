/*
 * Serves a fixed 23-color RGB palette, shared entry for entry with the two other Vivid themes.
 * Everything else is plain: white background, black axes, a white and black grid pair, and null
 * marker arrays.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class VividTheme extends AbstractColorThemes {
	private Color[] palette = new Color[] { new Color(255, 0, 255),
			new Color(0, 255, 0), new Color(255, 255, 0),
			new Color(0, 255, 249), new Color(255, 123, 0),
			new Color(156, 0, 255), new Color(205, 255, 0),
			new Color(22, 196, 246), new Color(255, 208, 0),
			new Color(0, 168, 0), new Color(255, 85, 0),
			new Color(153, 0, 162), new Color(0, 208, 200),
			new Color(236, 16, 170), new Color(0, 0, 255),
			new Color(0, 207, 0), new Color(153, 0, 0),
			new Color(198, 228, 44), new Color(128, 128, 255),
			new Color(255, 102, 255), new Color(0, 255, 154),
			new Color(227, 102, 0), new Color(255, 234, 36) };

	public VividTheme() {
		palette_size = 23;
	}

	@Override
	public Color[] getPalette(int size) {
		// Builds a new array per call holding palette[0..size-1]. A size above 23 throws
		// IndexOutOfBoundsException from System.arraycopy, and a negative size throws
		// NegativeArraySizeException.
		Color[] result = new Color[size];
		System.arraycopy(palette, 0, result, 0, size);
		return result;
	}

	@Override
	public Color getBackgroundColor() {
		return Color.white;
	}

	@Override
	public Color[] getAxesColors() {
		return new Color[] { Color.black, Color.black, Color.black,
				Color.black };
	}

	@Override
	public Color[] getGridColors() {
		return new Color[] { Color.white, Color.BLACK };
	}

	@Override
	public Color[] getMarkerLineColors() {
		return null;
	}

	@Override
	public Color[] getMarkerColors() {
		return null;
	}

	@Override
	public Color[] getLegendColors() {
		// Mirrors the grid pair in slots 0 and 1 and repeats black in slot 2.
		return new Color[] { Color.white, Color.BLACK, Color.BLACK };
	}

}
