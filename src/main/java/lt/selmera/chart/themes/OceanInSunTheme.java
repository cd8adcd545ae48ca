/*
 * Provides a constant chart color scheme: twenty series colors, a white background, and axis, grid
 * and legend arrays that share the color 217, 199, 119, with 255, 255, 170 first in the grid and
 * legend arrays. getPalette returns a prefix of the series colors.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class OceanInSunTheme extends AbstractColorThemes {
	private Color[] themeColors = 
		new Color[] {new Color(0, 191, 255), new Color(200, 245, 255),
  		 new Color(0, 217, 217), new Color(0, 129, 242),
  		 new Color(162, 214, 255), new Color(0, 163, 217),
  		 new Color(0, 255, 255), new Color(153, 182, 255),
  		 new Color(163, 255, 166), new Color(0, 179, 179),
  		 new Color(0, 0, 217), new Color(0, 255, 186),
  		 new Color(130, 155, 217), new Color(216, 255, 166),
  		 new Color(173, 178, 217), new Color(0, 179, 131),
  		 new Color(204, 209, 255), new Color(0, 0, 179),
  		 new Color(0, 0, 255), new Color(107, 127, 179)};
	
	public OceanInSunTheme() {
		// Equals the themeColors count, so keep the two in step when colors are added.
		this.palette_size = 20;
	}

	public Color[] getPalette(int size) {
		// For example, size 3 yields the colors at indexes 0, 1 and 2 in a fresh array, and any
		// size above 20 throws IndexOutOfBoundsException.
		Color[] res = new Color[size];
		System.arraycopy(themeColors, 0, res, 0, size);
		
		return res;
	}
	
	public Color getBackgroundColor() {
		return Color.white;
	}

	public Color[] getAxesColors() {
		return new Color[] {new Color(217, 199, 119), Color.black, Color.black, Color.black};
	}

	public Color[] getGridColors() {
		return new Color[] {new Color(255, 255, 170), new Color(217, 199, 119)};
	}

	public Color[] getMarkerLineColors() {
		return null;
	}

	public Color[] getMarkerColors() {
		return null;
	}

	public Color[] getLegendColors() {
		return new Color[] {new Color(255, 255, 170), Color.BLACK, new Color(217, 199, 119)};
	}

}
