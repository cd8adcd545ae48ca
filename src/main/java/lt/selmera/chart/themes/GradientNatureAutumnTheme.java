/*
 * Defines a chart color theme with a 17-color green and yellow palette, served as a prefix by
 * getPalette. It also gives a white background, gray axes, and grid and legend arrays built from
 * yellow, gray and brown (133,84,5). The axis, grid and legend getters return a newly built array
 * on each call.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class GradientNatureAutumnTheme extends AbstractColorThemes {

	private Color[] palette = {
			new Color(0,214,0), new Color(216,255,166), new Color(0,217,159), new Color(111,166,0), new Color(168,252,0),
			new Color(0,255,186), new Color(0,252,0), new Color(0,90,0), new Color(220,255,0), new Color(188,217,0),
			new Color(0,128,0), new Color(163,255,166), new Color(166,212,150), new Color(255,255,0), new Color(0,179,131),
			new Color(220,255,217), new Color(50,125,91)
	};

	public GradientNatureAutumnTheme() {
		// Matches the 17 palette entries, so getPalette with a count of 18 or more throws
		// IndexOutOfBoundsException.
		super.palette_size = 17;
	}
	
	@Override
	public Color[] getPalette(int count) {
		Color[] palette_sized = new Color[count];
		// Takes colors from index 0, so count 3 gives (0,214,0), (216,255,166) and (0,217,159).
		System.arraycopy(palette, 0, palette_sized, 0, count);
		
		return palette_sized;
	}
	
	@Override
	public Color getBackgroundColor() {
		return Color.WHITE;
	}
		
	@Override
	public Color[] getAxesColors() {	
		return new Color[] {Color.GRAY, Color.black, Color.black, Color.black};
	}
	
	@Override
	public Color[] getGridColors() {
		return new Color[] {Color.YELLOW, Color.GRAY, new Color(133,84,5)};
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
		return new Color[] {Color.YELLOW, Color.BLACK, Color.GRAY, new Color(133,84,5)};
	}

}
