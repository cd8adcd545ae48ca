/*
 * Uses the same 23-color palette and copying getPalette as SilentNightTheme. It differs only in
 * axes, grid and legend colors, and returns null for both marker arrays.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class SilentNightInSpringTheme extends AbstractColorThemes {
	private Color[] palette = new Color[] { new Color(0, 0, 168),
			new Color(127, 48, 217), new Color(161, 146, 179),
			new Color(4, 123, 191), new Color(139, 0, 196),
			new Color(108, 108, 217), new Color(166, 166, 166),
			new Color(174, 118, 196), new Color(81, 136, 148),
			new Color(196, 178, 217), new Color(38, 38, 38),
			new Color(231, 209, 255), new Color(89, 89, 179),
			new Color(150, 56, 255), new Color(0, 0, 129),
			new Color(128, 128, 255), new Color(204, 204, 204),
			new Color(3, 98, 153), new Color(86, 0, 120),
			new Color(113, 0, 158), new Color(77, 77, 77),
			new Color(140, 95, 158), new Color(104, 39, 179) };

	public SilentNightInSpringTheme() {
		palette_size = 23;
	}

	@Override
	public Color[] getPalette(int size) {
		// Returns a new array holding palette[0..size-1]. A size above 23 makes System.arraycopy
		// throw, and a negative size fails at allocation.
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
		// RGB (0, 86, 141) recurs as the second grid color and the third legend color. The first
		// legend slot repeats the first grid color.
		return new Color[] { new Color(0, 86, 141), Color.black,
				Color.black, Color.black };
	}

	@Override
	public Color[] getGridColors() {
		return new Color[] { new Color(216, 255, 166),
				new Color(0, 86, 141) };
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
		return new Color[] { new Color(216, 255, 166), Color.BLACK,
				new Color(0, 86, 141) };
	}

}
