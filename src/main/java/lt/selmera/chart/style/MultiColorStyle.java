package lt.selmera.chart.style;

import java.awt.Color;

import lt.selmera.chart.style.tags.AbstractPaintTags;

class MultiColorStyle<Tag extends AbstractPaintTags> extends AbstractStyle<Tag> {
	
	protected Style style;
	protected String selector;
	
	public MultiColorStyle(Style style, String selector){
		this.style = style;
		this.selector = selector;
	}
	
	/**
	 * Stores the two main colors as color1 and color2.
	 */
	public void setColors(Color c1, Color c2){
		style.setColor(this.selector, "color1", c1);
		style.setColor(this.selector, "color2", c2);
	}
	
	/**
	 * Returns the stored color1 and color2 members in an array
	 * 
	 * @return Color[] color[0] = color1, color[1] = color2
	 */
	public Color[] getColors(){
		Color[] c = new Color[2];
		c[0] = style.getColor(this.selector, "color1");
		c[1] = style.getColor(this.selector, "color2");
		return c;
	}

	public void dispose(){
		super.dispose();
		this.style = null;
		this.selector = null;
	}

}
