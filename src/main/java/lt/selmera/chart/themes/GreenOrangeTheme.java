/*
 * Sets up a two-color theme whose base color is RGB 255, 128, 0 and whose grid uses two fixed
 * colors, then precomputes each channel's span and their sum. The color accessors return literal
 * arrays or arrays built from gridBg and gridFg, and getName returns a fixed string.
 */
package lt.selmera.chart.themes;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Green - Orange color scheme: green grid, orange base color.
 */
public class GreenOrangeTheme extends Abstract2ColorsThemes {

	public GreenOrangeTheme() {
		this.gridBg = new Color(143, 179, 0);
		this.gridFg = new Color(204, 255, 0);

		this.red = 255;
		this.green = 128;
		this.blue = 0;
		// Must follow the three channel assignments above, because it reads red, green and blue.
		this.parentColor = new Color(red, green, blue);

		this.redLeftLimit = 200;
		this.redRightLimit = 255;
		this.redRange = redRightLimit - redLeftLimit;

		this.greenLeftLimit = 50;
		this.greenRightLimit = 220;
		this.greenRange = greenRightLimit - greenLeftLimit;

		this.blueLeftLimit = 0;
		this.blueRightLimit = 150;
		this.blueRange = blueRightLimit - blueLeftLimit;

		// Worked out: red 255 - 200 = 55, green 220 - 50 = 170 and blue 150 - 0 = 150, so range is
		// 375.
		this.range = redRange + greenRange + blueRange;
		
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
		return "Green Orange";
	}
}
