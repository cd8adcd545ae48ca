/*
 * Defines a chart color theme with a 20-color purple and magenta palette, handed out as a leading
 * slice by getPalette. It also gives a white background and fixed axis, grid and legend arrays in
 * pink, purple and yellow. The axis, grid and legend getters allocate a fresh array per call, and
 * the marker getters return null.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class GradientDarkMagicCurtainTheme extends AbstractColorThemes {

	private Color[] palette = new Color[] {
			new Color(170, 0, 217), new Color(158, 30, 111), new Color(164, 151, 207), new Color(119, 0, 145), new Color(247, 0, 247),
			new Color(201, 26, 76), new Color(242, 75, 187), new Color(204, 145, 204), new Color(196, 37, 138), new Color(120, 23, 84),
			new Color(103, 95, 130), new Color(240, 31, 90), new Color(87, 0, 107), new Color(207, 119, 95), new Color(166, 118, 166),
			new Color(168, 97, 77), new Color(161, 18, 158), new Color(133, 123, 168), new Color(130, 75, 60), new Color(209, 0, 209)
	};

	public GradientDarkMagicCurtainTheme() {
		// Matches the 20 entries of palette, which is the upper bound on count for getPalette.
		super.palette_size = 20;
	}
	
	@Override
	public Color[] getPalette(int count) {
		Color[] palette_sized = new Color[count];
		// Count 4 returns entries 0 to 3. A count above 20 throws IndexOutOfBoundsException, and a
		// negative count throws NegativeArraySizeException on allocation.
		System.arraycopy(palette, 0, palette_sized, 0, count);
		
		return palette_sized;
	}
	
	@Override
	public Color getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	public Color[] getAxesColors() {	
		return new Color[] {new Color(122,13,121), Color.black, Color.black, Color.black};
	}
	
	@Override
	public Color[] getGridColors() {
		return new Color[] {new Color(255,153,255), new Color(122,13,121), new Color(204,204,0)};
	}
	
	@Override
	public Color[] getMarkerLineColors() {
		// No marker line colors are defined, so the result is null rather than an empty array.
		return null;
	}
	
	@Override
	public Color[] getMarkerColors() {
		return null;
	}

	@Override
	public Color[] getLegendColors() {
		return new Color[] {new Color(255,153,255), Color.BLACK, Color.BLACK, new Color(204,204,0)};
	}

}
