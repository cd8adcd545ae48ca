/*
 * Supplies a constant chart colour scheme: the DeepPastel twenty-four-colour palette, a white
 * background, and axis, grid and legend arrays keyed to (168,97,77). (250,243,222) leads the grid
 * and legend arrays. Both marker getters return null, and each remaining getter constructs a fresh
 * array on every call.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class DeepPastelOnBodyTheme extends AbstractColorThemes {

	private Color[] paletteColors = 
		{new Color(173, 116, 140), new Color(79, 135, 179), new Color(97, 128, 53), 
		 new Color(102, 102, 204), new Color(163, 139, 31), new Color(193, 126, 84), 
		 new Color(135, 36, 110), new Color(0, 128, 128), new Color(217, 122, 28), 
		 new Color(113, 27, 179), new Color(115, 39, 128), new Color(127, 128, 0), 
		 new Color(56, 177, 177), new Color(89, 21, 140), new Color(153, 0, 0), 
		 new Color(106, 136, 177), new Color(50, 109, 111), new Color(166, 111, 166), 
		 new Color(56, 126, 2), new Color(96, 26, 79), new Color(0, 86, 141), 
		 new Color(128, 86, 128), new Color(104, 111, 126), new Color(135, 91, 140)};
	
	public DeepPastelOnBodyTheme()		
	{
		// Equal to paletteColors.length, 24.
		palette_size=24;
	}
	
	@Override
	public Color[] getPalette(int palette_size) {
		Color[] ret_val=new Color[palette_size];
		// The returned array is new, so changing it leaves paletteColors untouched, though the
		// Color objects are shared and immutable.
		System.arraycopy(paletteColors,0,ret_val,0,palette_size);
		return ret_val;
	}
	
	@Override
	public Color getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	public Color[] getAxesColors() {
		return new Color[]{new Color(168,97,77),Color.black,Color.black,Color.black};
	}
	
	@Override
	public Color[] getGridColors() {
		return new Color[]{new Color(250,243,222),new Color(168,97,77)};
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
		// Mirrors the grid colours at indices 0 and 2, with black between them.
		return new Color[]{new Color(250,243,222),Color.BLACK,new Color(168,97,77)};
	}

}
