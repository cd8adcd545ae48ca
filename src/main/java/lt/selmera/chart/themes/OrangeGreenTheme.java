/*
 * Has the same structure as OrangeBlueTheme, with the same grid pair and the same fixed axes,
 * marker-line and legend arrays. Only the starting color, the channel limits and the name differ.
 */
package lt.selmera.chart.themes;

import java.awt.Color;
import java.util.ArrayList;

/** 0xFF8000 */
public class OrangeGreenTheme extends Abstract2ColorsThemes {

	public OrangeGreenTheme() {
		gridBg = new Color(0xFFCC99);
		gridFg = new Color(0xFF8000);
		red = 0xCC;
		green = 0xFF;
		blue = 0x00;
		parentColor = new Color(red, green, blue);
		redLeftLimit = 0x5A;
		redRightLimit = 0xF3;
		redRange = redRightLimit - redLeftLimit;
		greenLeftLimit = 0xCD;
		greenRightLimit = 0xFF;
		greenRange = greenRightLimit - greenLeftLimit;
		blueLeftLimit = 0xB2;
		blueRightLimit = 0xF0;
		blueRange = blueRightLimit - blueLeftLimit;
		// Widths 0xF3-0x5A = 153, 0xFF-0xCD = 50 and 0xF0-0xB2 = 62 give a range of 265. It must
		// be computed after all three.
		range = redRange + greenRange + blueRange;
		// Fresh empty lists per instance, so no center state is shared between theme objects.
		redCenters = new ArrayList<Integer>();
		greenCenters = new ArrayList<Integer>();
		blueCenters = new ArrayList<Integer>();
	}

	@Override
	public Color getBackgroundColor() {
		return Color.white;
	}

	@Override
	public Color[] getAxesColors() {
		return new Color[] { Color.black, Color.black, Color.black,
				Color.black };
	}

	@Override
	public Color[] getGridColors() {
		return new Color[] { gridBg, gridFg };
	}

	@Override
	public Color[] getMarkerLineColors() {
		return new Color[] { Color.RED, gridBg, Color.BLACK };
	}

	@Override
	public Color[] getMarkerColors() {
		return null;
	}

	@Override
	public Color[] getLegendColors() {
		return new Color[] { gridBg, Color.BLACK, Color.BLACK };
	}

	@Override
	public String getName() {
		return "Orange Green";
	}

}
