package lt.selmera.chart.themes;

import java.awt.Color;

public class ParametricGrayscaleTheme extends ParametricTheme {

	private static final long serialVersionUID = -2315637373793172491L;

	/**
	 * This theme produces dataseries colors of gradually changing grayscak colors from black for the first dataseries to white for the last.
	 * Color for the curretn dataseries chosen based on index number. 
	 */
	public ParametricGrayscaleTheme() {
		super("Grayscale");
	}

	@Override
	public Color getColor(int index, int count) {
		count = Math.max(count, 0);
		index = Math.max(Math.min(index, count), 0);
		
		int step = 255;
		int gray;
		if ( count-1 == 0)
			gray = 0;
		else
			gray = ((index * step) / (count-1));
		return new Color(gray, gray, gray);
	}

}
