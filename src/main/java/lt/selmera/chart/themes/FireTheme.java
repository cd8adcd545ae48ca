/*
 * Defines the base Fire scheme: twenty-five series colours, a white background, and red as the
 * accent for axes index 0, grid index 1 and legend index 2. White begins the grid and legend
 * arrays. The marker getters return null, and the rest build fresh arrays per call.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class FireTheme extends AbstractColorThemes {

	private Color[] paletteColors = 
		{new Color(246, 22, 196), new Color(217, 0, 98), new Color(198, 22, 196), 
		 new Color(255, 0, 0), new Color(255, 195, 166), new Color(245, 120, 176), 
		 new Color(255, 0, 249), new Color(255, 102, 120), new Color(217, 0, 0), 
		 new Color(255, 219, 241), new Color(179, 0, 176), new Color(161, 18, 158), 
		 new Color(245, 128, 15), new Color(245, 200, 0), new Color(0xAA00D9), 
		 new Color(255, 156, 107), new Color(122, 13, 121), new Color(255, 117, 156), 
		 new Color(0xC600FF), new Color(0xff0071), new Color(0xB30050), 
		 new Color(0xC82800), new Color(217, 0, 213), new Color(168, 15, 135), new Color(207, 19, 166)};
	
	public FireTheme()		
	{
		// Calling super() explicitly is what Java inserts anyway, so it behaves like the sibling
		// constructors that omit it.
		super();
		// Matches the 25 colours in paletteColors.
		palette_size=25;
	}
	
	@Override
	public Color[] getPalette(int palette_size) {
		Color[] ret_val=new Color[palette_size];
		// Copies the leading palette_size colours into a new array. For example, getPalette(4)
		// gives indices 0 to 3.
		System.arraycopy(paletteColors,0,ret_val,0,palette_size);
		return ret_val;
	}
	
	@Override
	public Color getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	public Color[] getAxesColors() {
		return new Color[]{Color.red,Color.black,Color.black,Color.black};
	}
	
	@Override
	public Color[] getGridColors() {
		return new Color[]{Color.WHITE,Color.RED};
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
		return new Color[]{Color.WHITE,Color.BLACK,Color.RED};
	}

}
