/*
 * Provides a constant chart color scheme: getPalette returns the first requested number of its
 * twenty-three series colors, and the other methods return a white background and literal axis,
 * grid and legend arrays, with null for both marker accessors.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class GradientVividSunshineTheme extends AbstractColorThemes {
	private Color[] themeColors = 
		new Color[] {new Color(255, 0, 255), new Color(0, 255, 0),
  		 new Color(255, 255, 0), new Color(0, 255, 249),
  		 new Color(255, 123, 0), new Color(156, 0, 255),
  		 new Color(205, 255, 0), new Color(22, 196, 246),
  		 new Color(255, 208, 0), new Color(0, 168, 0),
  		 new Color(255, 85, 0), new Color(153, 0, 162),
  		 new Color(0, 208, 200), new Color(236, 16, 170),
  		 new Color(0, 0, 255), new Color(0, 207, 0),
  		 new Color(153, 0, 0), new Color(198, 228, 44),
  		 new Color(128, 128, 255), new Color(255, 102, 255),
  		 new Color(0, 255, 154), new Color(227, 102, 0),
  		 new Color(255, 234, 36)};
	
	public GradientVividSunshineTheme() {
		// Must stay equal to the themeColors length so that any size up to palette_size copies
		// without error.
		this.palette_size = 23;
	}
	
	public Color[] getPalette(int size) {
		Color[] res = new Color[size];
		// For size 23 the whole list is copied, and any larger size throws
		// IndexOutOfBoundsException from System.arraycopy.
		System.arraycopy(themeColors, 0, res, 0, size);
		
		return res;
	}

	public Color getBackgroundColor() {
		return Color.white;
	}

	public Color[] getAxesColors() {
		return new Color[] {new Color(204, 255, 0), Color.BLACK, Color.BLACK, Color.BLACK};
	}

	public Color[] getGridColors() {
		return new Color[] {new Color(237, 255, 149), new Color(204, 255, 0), Color.WHITE};
	}

	public Color[] getMarkerLineColors() {
		return null;
	}

	public Color[] getMarkerColors() {
		return null;
	}

	public Color[] getLegendColors() {
		return new Color[] {new Color(237, 255, 149), Color.BLACK, new Color(204, 255, 0), Color.WHITE};
	}

}
