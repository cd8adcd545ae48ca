/*
 * Defines a constant chart color scheme of seventeen series colors on a white background, with
 * fixed axis, grid and legend arrays; the grid array has two entries and the legend array three.
 * getPalette returns a leading subset of the series colors, sized by the caller.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class NatureInDeepTheme extends AbstractColorThemes {
    private Color[] themeColors = 
	      new Color[]{new Color(0, 214, 0), new Color(216, 255, 166),
	      			  new Color(0, 217, 159), new Color(111, 166, 0),
	    		      new Color(168, 252, 0), new Color(0, 255, 186),
	    		      new Color(0, 252, 0), new Color(0, 90, 0),
	    		      new Color(220, 255, 0), new Color(188, 217, 0),
	    		      new Color(0, 128, 0), new Color(163, 255, 166),
	    		      new Color(166, 212, 150), new Color(255, 255, 0),
	    		      new Color(0, 179, 131), new Color(220, 255, 217),
	    		      new Color(50, 125, 91)};
    
    public NatureInDeepTheme() {
		// Seventeen is the number of themeColors entries and so the largest palette size
		// available.
		this.palette_size = 17;
	}
    
    public Color[] getPalette(int size) {
    	// Each call allocates a new array, so edits by a caller leave themeColors untouched; sizes
    	// over 17 throw IndexOutOfBoundsException.
    	Color[] res = new Color[size];
		System.arraycopy(themeColors, 0, res, 0, size);
		
		return res;
	}
    
    public Color getBackgroundColor() {
		return Color.white;
	}

	public Color[] getAxesColors() {
		return new Color[] {new Color(173, 159, 102), Color.BLACK, Color.BLACK, Color.BLACK};
	}
	
	public Color[] getGridColors() {
		return new Color[] {new Color(0, 95, 73), new Color(173, 159, 102)};
	}
	
	public Color[] getMarkerLineColors() {
		return null;
	}
	
	public Color[] getMarkerColors() {
		return null;
	}
	
	public Color[] getLegendColors() {
		return new Color[] {new Color(0, 95, 73), new Color(168, 252, 0), new Color(173, 159, 102)};
	}
	
}
