/*
 * Defines a chart color theme that shares GradientOceanBlurTheme's 20-color palette and blue axes,
 * but uses a light green (175,255,128) and light yellow (255,255,128) grid and legend. getPalette
 * returns a leading slice. The axis, grid and legend getters return fixed arrays built on each
 * call, and the marker getters return null.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class GradientOceanCitricTheme extends AbstractColorThemes {

	private Color[] palette = {
			new Color(0,191,255), new Color(200,245,255), new Color(0,217,217), new Color(0,129,242), new Color(162,214,255), 
			new Color(0,163,217), new Color(0,255,255), new Color(153,182,255), new Color(163,255,166), new Color(0,179,179), 
			new Color(0,0,217), new Color(0,255,186), new Color(130,155,217), new Color(216,255,166), new Color(173,178,217),
			new Color(0,179,131), new Color(204,209,255), new Color(0,0,179), new Color(0,0,255), new Color(107,127,179)
	};

	public GradientOceanCitricTheme() {
		// Equal to the palette length of 20, which is the most colors getPalette can copy.
		super.palette_size = 20;
	}

	@Override
	public Color[] getPalette(int count) {
		Color[] palette_sized = new Color[count];
		// Copies count colors from index 0, so a count over 20 throws IndexOutOfBoundsException.
		System.arraycopy(palette, 0, palette_sized, 0, count);
			
		return palette_sized;
	}
	
	@Override
	public Color getBackgroundColor() {
		return Color.WHITE;
	}
	
	@Override
	public Color[] getAxesColors() {	
		return new Color[] {new Color(0,0,255), Color.black, Color.black, Color.black};
	}
	
	@Override
	public Color[] getGridColors() {
		return new Color[] {new Color(175,255,128), Color.BLACK, new Color(255,255,128)};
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
		// Entries 0 and 3 repeat the first and last grid colors.
		return new Color[] {new Color(175,255,128), Color.BLACK, Color.BLACK, new Color(255,255,128)};
	}

}
