/*
 * Holds a Color array as the object stored under "palette" on the default tag of a wrapped Style.
 * The array is passed to and from the style without any check. After dispose, calls throw
 * NullPointerException.
 */
package lt.selmera.chart.style;

import java.awt.Color;

import lt.selmera.chart.style.tags.AbstractPaintTags;

public class PaletteStyle<Tag extends AbstractPaintTags> extends AbstractStyle<Tag>{

	private Style style;

	public PaletteStyle(Style style) {
		this.style = style;
	}

	public Color[] getPalette(){
		return (Color[])style.getObject("palette");
	}

	public void setPalette(Color[] palette){
		style.setObject("palette", palette);
	}

	@Override
	public void dispose() {
		super.dispose();
		this.style = null;
	}

}
