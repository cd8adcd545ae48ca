/*
 * Configures fields inherited from Abstract2ColorsThemes: the grid pair 0xFFCC99/0xFF8000, a
 * starting color, and per-channel limits whose widths are summed into range. Axes, grid,
 * marker-line and legend colors are fixed here, and gridBg is reused in the marker-line and legend
 * arrays.
 */
package lt.selmera.chart.themes;

import java.awt.Color;
import java.util.ArrayList;

/** 0xFF8000 */
public class OrangeBlueTheme extends Abstract2ColorsThemes {

	public OrangeBlueTheme() {
		gridBg = new Color(0xFFCC99);
		gridFg = new Color(0xFF8000);
		red = 0x16;
		green = 0xC4;
		blue = 0xF6;
		parentColor = new Color(red, green, blue);
		redLeftLimit = 0x16;
		redRightLimit = 0xF3;
		redRange = redRightLimit - redLeftLimit;
		greenLeftLimit = 0x64;
		greenRightLimit = 0xE6;
		greenRange = greenRightLimit - greenLeftLimit;
		blueLeftLimit = 0x96;
		blueRightLimit = 0xF6;
		blueRange = blueRightLimit - blueLeftLimit;
		// Computed only after all three widths: 0xF3-0x16 = 221, 0xE6-0x64 = 130 and 0xF6-0x96 =
		// 96, giving 447. Each width likewise has to follow its own limits.
		range = redRange + greenRange + blueRange;
		// New empty lists per instance, so no two theme objects share center state.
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
		return "Orange Blue";
	}

}
