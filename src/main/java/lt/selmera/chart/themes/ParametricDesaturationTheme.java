package lt.selmera.chart.themes;

import java.awt.Color;

import lt.selmera.util.ColorUtil;

public class ParametricDesaturationTheme extends ParametricTheme {

	private static final long serialVersionUID = -2793678601451512727L;
	
	private Color baseColor; 
	
	/**
	 * This theme produces dataseries colors created by the desaturation algorithm applied on supplied basecolor 
	 * for the 1..count number of dataseries. Color for the curretn dataseries chosen based on index number. 
	 * @see ColorUtil#generateGenericColorVariations(Color[], int, int)
	 * @param baseColor
	 * @param name
	 */
	public ParametricDesaturationTheme(Color baseColor, String name) {
		super(name);
		this.baseColor = baseColor;
	}

	@Override
	public Color getColor(int index, int count) {
		count = Math.max(count, 0);
		index = Math.max(Math.min(index, count), 0);
		
		return ColorUtil.generateGenericColorVariations(
				new Color[] {baseColor}, index, count).get(0);
	}

}
