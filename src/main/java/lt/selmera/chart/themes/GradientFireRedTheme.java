/*
 * Defines a chart color theme with a 25-color red, pink and magenta palette, handed out as a
 * prefix by getPalette. It also gives a white background, red axes, and grid and legend arrays
 * built from red, black and a near-black red (40,0,0). The axis, grid and legend getters return a
 * new array on each call.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class GradientFireRedTheme extends AbstractColorThemes {

	private Color[] palette = {
			new Color(246,22,196), new Color(217,0,98), new Color(198,22,196), new Color(255,0,0), new Color(255,195,166),
			new Color(245,120,176), new Color(255,0,249), new Color(255,102,120), new Color(217,0,0), new Color(255,219,241),
			new Color(179,0,176), new Color(161,18,158), new Color(245,128,15), new Color(245,200,0), new Color(170,0,217),
			new Color(255,156,107), new Color(122,13,121), new Color(255,117,156), new Color(198,0,255), new Color(255,0,113),
			new Color(179,0,80), new Color(200,40,0), new Color(217,0,213), new Color(168,15,135), new Color(207,19,166)
	};
	
	public GradientFireRedTheme() {
		// Matches the 25 palette entries, which is the largest count getPalette accepts.
		super.palette_size = 25;
	}
	
	@Override
	public Color[] getPalette(int count) {
		Color[] palette_sized = new Color[count];
		// Count 2 returns (246,22,196) and (217,0,98). A count above 25 makes arraycopy throw
		// IndexOutOfBoundsException.
		System.arraycopy(palette, 0, palette_sized, 0, count);
			
		return palette_sized;
	}
	
	@Override
	public Color getBackgroundColor() {
		return Color.WHITE;
	}
	
	@Override
	public Color[] getAxesColors() {	
		return new Color[] {Color.red, Color.black, Color.black, Color.black};
	}
	
	@Override
	public Color[] getGridColors() {	
		return new Color[] {Color.RED, Color.BLACK, new Color(40,0,0)};
	}
	
	@Override
	public Color[] getMarkerLineColors() {
		// No marker line colors are defined, so callers receive null rather than an array.
		return null;
	}
	
	@Override
	public Color[] getMarkerColors() {
		return null;
	}

	@Override
	public Color[] getLegendColors() {
		return new Color[] {Color.RED, Color.BLACK, Color.BLACK, new Color(40,0,0)};
	}

}
