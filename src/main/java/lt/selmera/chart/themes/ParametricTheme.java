/*
 * Base for themes whose series colors come from a formula. Subclasses implement getColor(index,
 * count), and getPalette calls it once per slot with count set to the palette size, so
 * ParametricGrayscaleTheme gives grays 0, 127 and 255 for size 3. Foreground colors darken that
 * same result, and the other colors are fixed black and white.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

import lt.selmera.util.ColorUtil;

public abstract class ParametricTheme extends AbstractColorThemes {

	private static final long serialVersionUID = 6077912980512410156L;

	private String name = null;

	public ParametricTheme(String name) {
		this.name = name;
	}

	/**
	 * Provides color for the dataseries by it's index and the count of dateseries within the chart
	 */
	public abstract Color getColor(int index, int count);

	/** foreground for point seriers */
	public Color getForgroundColor(int index, int count) {
		return ColorUtil.getDarkerColor((getColor(index, count)));
	}

	@Override
	public Color[] getPalette(int size) {
		// The inherited interrupted flag is read once. If it is already set, the loop ends at once
		// and all size slots stay null; a flag set later is not seen.
		boolean interupted = interrupted;
		Color[] result = new Color[size];
		for (int i = 0; i < size; i++) {
			if (interupted)
				break;
			result[i] = getColor(i, size);
		}
		return result;
	}

	@Override
	public Color getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	public Color[] getAxesColors() {
		return new Color[] { Color.BLACK, Color.BLACK,
				Color.BLACK, Color.BLACK };
	}

	@Override
	public Color[] getGridColors() {
		return new Color[] { Color.BLACK, Color.BLACK };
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
		return new Color[] { Color.WHITE, Color.BLACK, Color.BLACK };
	}

	@Override
	public String getName() {
		return name;
	}

}
