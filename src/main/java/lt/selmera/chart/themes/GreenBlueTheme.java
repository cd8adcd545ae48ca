/*
 * Configures a two-color theme from constants: two grid colors, a base color of RGB 141, 181, 255,
 * and lower and upper limits for each channel whose spans are precomputed. Background, axis,
 * marker-line and legend colors come from fixed values and the two grid fields.
 */
package lt.selmera.chart.themes;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Green - Blue color scheme: green grid, blue base color.
 */
public class GreenBlueTheme extends Abstract2ColorsThemes {

	public GreenBlueTheme() {
		this.gridBg = new Color(129, 219, 0);
		this.gridFg = new Color(83, 143, 0);

		this.red = 141;
		this.green = 181;
		this.blue = 255;
		// Built only after red, green and blue are assigned above, since it reads those three
		// fields.
		this.parentColor = new Color(red, green, blue);

		this.redLeftLimit = 100;
		this.redRightLimit = 237;
		// Each span comes from its limits: red 237 - 100 = 137, green 230 - 100 = 130, blue 255 -
		// 190 = 65, so range is 332.
		this.redRange = redRightLimit - redLeftLimit;

		this.greenLeftLimit = 100;
		this.greenRightLimit = 230;
		this.greenRange = greenRightLimit - greenLeftLimit;

		this.blueLeftLimit = 190;
		this.blueRightLimit = 255;
		this.blueRange = blueRightLimit - blueLeftLimit;

		this.range = redRange + greenRange + blueRange;
		
		// Each instance gets its own empty lists, so two theme objects never share center values.
		this.redCenters = new ArrayList<Integer>();
		this.greenCenters = new ArrayList<Integer>();
		this.blueCenters = new ArrayList<Integer>();
	}

	public Color getBackgroundColor() {
		return Color.white;
	}

	public Color[] getAxesColors() {
		return new Color[] {Color.black, Color.black, Color.black, Color.black};
	}

	public Color[] getGridColors() {
		return new Color[] {gridBg, gridFg};
	}

	public Color[] getMarkerLineColors() {
		return new Color[] {Color.RED, gridBg, Color.BLACK};
	}

	public Color[] getMarkerColors() {
		return null;
	}

	public Color[] getLegendColors() {
		return new Color[] {gridBg, Color.BLACK, Color.BLACK};
	}
	
	public String getName() {
		return "Green Blue";
	}
}
