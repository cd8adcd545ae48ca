/*
 * Replaces getPalette with a gray ramp spread evenly from black to white over the requested size.
 * Axes, grid, marker and legend colors are fixed black, white, gray and red.
 */
package lt.selmera.chart.themes;

import java.awt.Color;
import java.util.ArrayList;

public class PrinterFriendlyTheme extends Abstract2ColorsThemes {
	Color primaryColor = Color.BLACK;
	Color secondaryColor = Color.BLACK;

	public PrinterFriendlyTheme() {
		palette_size = 13;
	}

	@Override
	public Color[] getPalette(int size) {
		// The static flag is copied once, so a change during the loop has no effect.
		boolean interrupted = AbstractColorThemes.interrupted;
		// create list
		ArrayList<Color> colors = new ArrayList<Color>();
		// fill list
		int step = 255;
		for (int i = 0; i < size; i++) {
			if (interrupted)
				break;
			int gray;
			// A single slot gets black, which also keeps the division below off zero. For size 3
			// the grays are 0, 255/2 = 127 and 255.
			if ( size-1 == 0)
				gray = 0;
			else
				gray = ((i * step) / (size-1));
			colors.add(new Color(gray, gray, gray));
		}
		// convert to array; an interrupted run leaves one slot less
		Color[] result = new Color[interrupted && size > 0 ? size - 1 : size];
		// The array returned by toArray is dropped. This works because result is never smaller
		// than the list; when interrupted, the list is empty and result holds only nulls.
		colors.toArray(result);
		return result;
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
		return new Color[] { Color.WHITE, Color.GRAY.brighter() };
	}

	@Override
	public Color[] getMarkerLineColors() {
		return new Color[] { Color.BLACK, Color.WHITE, Color.BLACK };
	}

	@Override
	public Color[] getMarkerColors() {
		return new Color[] { Color.RED, Color.RED };
	}

	@Override
	public Color[] getLegendColors() {
		return new Color[] { Color.WHITE, Color.BLACK, Color.BLACK };
	}

}
