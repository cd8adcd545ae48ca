/*
 * Exposes the paint settings of a wrapped Style: colors, stroke, rendering hints, composite,
 * shadow offset, transparency and paint mode. Each setting has two forms. One without a tag uses
 * the style's default entry, and one that takes a Tag stores under the string from tag.getTag().
 * Gradient, background image and hatch views are built fresh on each call over the same Style, so
 * their values are shared with this object. After dispose the style reference is null, so any
 * later call throws NullPointerException.
 */
package lt.selmera.chart.style;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.RenderingHints;
import java.awt.Stroke;

import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;

/**
 * Paint related view over a {@link Style}, with values optionally set per tag.
 */
public class PaintStyle<Tag extends AbstractPaintTags> extends AbstractStyle<Tag>{

	/**
	 * Backing store for every value read or written here; the same instance is also passed to
	 * every sub-view and returned by getStyleSheet.
	 */
	protected Style style;
	
	public PaintStyle(Style style) {
		this.style = style;
	}
	
	/**
	 * Sets style's default foreground color.
	 */
	public void setForeground(Color foreground) {
		style.setForeground(foreground);
	}
	
	/**
	 * Sets style's default background color.
	 */
	public void setBackground(Color background) {
		style.setBackground(background);
	}
	
	/**
	 * Gets style's default foreground color.
	 */
	public Color getForeground() {
		return style.getForeground();
	}
	
	/**
	 * Gets style's default background color.
	 */
	public Color getBackground() {
		return style.getBackground();
	}

	/**
	 * Tagged accessors key values by the tag's string, so two Tag objects with equal getTag()
	 * strings share one entry.
	 */
	public void setBackground(Tag tag, Color color) {
		style.setBackground(tag.getTag(), color);
	}

	public Color getBackground(Tag tag) {
		return style.getBackground(tag.getTag());
	}

	public void setForeground(Tag tag, Color color) {
		style.setForeground(tag.getTag(), color);		
	}

	public Color getForeground(Tag tag) {
		return style.getForeground(tag.getTag());
	}

	/**
	 * The int tag becomes its decimal string, and the result is true only when the "selection"
	 * flag under that tag equals exactly 1.
	 */
	public boolean isFocused(int tag) {
		if(style.getFlag(String.valueOf(tag), "selection") == 1) return true;
		return false;
	}
	
	/**
	 * Cleans up style's internal references.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Cleared after super.dispose(), so the parent's cleanup still runs while the style is
		// reachable.
		this.style = null;
	}
	
	
	public void setStroke(Stroke stroke) {
		style.setStroke(stroke);
	}
	
	public void setStroke(Tag tag, Stroke stroke) {
		style.setStroke(tag.getTag(), stroke);
	}
	
	public Stroke getStroke() {
		// The Style getters return Object, so the value is cast; a stored value of another type
		// fails here with ClassCastException.
		return (Stroke)style.getStroke();
	}
	
	public Stroke getStroke(Tag tag) {
		return (Stroke)style.getStroke(tag.getTag());
	}

	/**
	 * Gets style's default rendering hints.
	 * 
	 * @return Returns hints previously set for this object.
	 */
	public RenderingHints getRenderingHints() {
		return (RenderingHints) style.getRenderingHints();
	}

	/**
	 * Sets style's default rendering hints.
	 * 
	 * @param hints
	 *            Rendering hints.
	 */
	public void setRenderingHints(RenderingHints hints) {
		style.setRenderingHints(hints);
	}
	
	public RenderingHints getRenderingHints(Tag tag){
		return (RenderingHints)style.getRenderingHints(tag.getTag());
	}
	
	public void setRenderingHints(Tag tag, RenderingHints hints){
		style.setRenderingHints(tag.getTag(), hints);
	}

	public Composite getComposite() {
		return (Composite) style.getComposite();
	}
	
	public void setComposite(Composite composite) {
		style.setComposite(composite);
	}
	
	public Composite getComposite(Tag tag) {
		return (Composite) style.getComposite(tag.getTag());
	}
	
	public void setComposite(Tag tag, Composite composit) {
		style.setComposite(tag.getTag(), composit);
	}
	
	/**
	 * Sets drop shadow offset.
	 * 
	 * @param xOffset Amount to move shadow by X axis
	 * @param yOffset Amount to move shadow by Y axis
	 */
	public void setShadowOffset(int xOffset, int yOffset) {
		// Both offsets are stored as flags under the "shadow" tag, with the keys "xoffset" and
		// "yoffset".
		style.setFlag("shadow", "xoffset", xOffset);
		style.setFlag("shadow", "yoffset", yOffset);
	}
	
	/**
	 * Gets drop shadow offset.
	 * 
	 * @return int[2]: [xOffset, yOffset]
	 */
	public int[] getShadowOffset() {
		int[] retVal = new int[2];
		// Values are cast to Integer and unboxed, so both keys must resolve to Integer objects.
		retVal[0] = (Integer)style.getObject("shadow", "xoffset");
		retVal[1] = (Integer)style.getObject("shadow", "yoffset");
		return retVal;
	}

	/**
	 * Clamps amount to 0..255 and stores it as a SRC_OVER AlphaComposite with alpha amount/255f.
	 * For example, 300 becomes 255 and gives alpha 1.0, while -5 becomes 0 and gives alpha 0.0.
	 * This replaces any composite already set for the tag.
	 */
	public final void setTransparencyValue(Tag tag, int amount){
		if (amount < 0) {
			amount = 0;
			if (!AbstractStyle.enabled) {
				style.setComposite(tag.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, amount/255f));
				return;
			}
		}
		if (amount > 255)
			amount = 255;
		style.setComposite(tag.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, amount/255f));
	}

	public final int getTransparencyValue(Tag tag){
		// Reverses setTransparencyValue by scaling alpha to 255 and truncating. For example, alpha
		// 1.0 gives 255 and alpha 0.0 gives 0.
		Composite composite = (Composite) style.getComposite(tag.getTag());
		if (composite instanceof AlphaComposite) {
			return (int)(255f * (((AlphaComposite) composite).getAlpha()));
		} 
		// A null composite or one that is not an AlphaComposite counts as fully opaque.
		return 255;
	}

	/**
	 * Untagged counterpart of the tagged setter, with the same clamping and the same alpha
	 * mapping.
	 */
	public final void setTransparencyValue(int amount){
		if (amount < 0) {
			amount = 0;
			if (!AbstractStyle.enabled) {
				style.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, amount/255f));
				return;
			}
		}
		if (amount > 255)
			amount = 255;
		style.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, amount/255f));
	}

	public final int getTransparencyValue(){
		Composite composite = (Composite) style.getComposite();
		if (composite instanceof AlphaComposite) {
			return (int)(255f * (((AlphaComposite) composite).getAlpha()));
		} 
		return 255;
	}

	public GradientStyle<Tag> getGradientStyle(Tag tag){
		return new GradientStyle<Tag>(style, tag.getTag());
	}

	/**
	 * Without a tag, the view is bound to DefaultPaintTags.DEFAULT.
	 */
	public GradientStyle<Tag> getGradientStyle(){
		return new GradientStyle<Tag>(style, DefaultPaintTags.DEFAULT.getTag());
	}
	
	public BackgroundImageStyle<Tag> getBackgroundImageStyle(Tag tag){
		return new BackgroundImageStyle<Tag>(style, tag.getTag());
	}

	public BackgroundImageStyle<Tag> getBackgroundImageStyle(){
		return new BackgroundImageStyle<Tag>(style, DefaultPaintTags.DEFAULT.getTag());
	}

	public HatchStyle<Tag> getHatchStyle(Tag tag){
		return new HatchStyle<Tag>(style, tag.getTag());
	}
	
	public HatchStyle<Tag> getHatchStyle(){
		return new HatchStyle<Tag>(style, DefaultPaintTags.DEFAULT.getTag());
	}

	public Style getStyleSheet(){
		return style;
	}

	public PaintMode getPaintMode() {
		// Reads the "paintMode" property and casts it to PaintMode.
		return (PaintMode)style.getProperty("paintMode");
	}
	
	public void setPaintMode(PaintMode paintMode) {
		style.setProperty("paintMode", paintMode);
	}

	public PaintMode getPaintMode(Tag tag) {
		return (PaintMode)style.getProperty(tag.getTag(), "paintMode");
	}
	
	public void setPaintMode(Tag tag, PaintMode paintMode) {
		style.setProperty(tag.getTag(), "paintMode", paintMode);
	}
	
}
