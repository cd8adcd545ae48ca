/*
 * Creates one Style and hands out paint and text views over it, so values set through either view
 * land in the same Style. Finalization disposes both views and nulls all three references.
 */
package lt.selmera.chart.style;

import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.style.tags.AbstractPaintTags;

public class Styles<E extends AbstractPaintTags> implements AbstractStyles<E>{

	/**
	 * Style(String) ignores its argument and uses the default parent with an empty tag.
	 */
	private Style style = new Style(this.getClass().getName());

	private PaintStyle<E> paintStyle = new PaintStyle<E>(style);
	
	private TextStyle<E> textStyle = new TextStyle<E>(style);

	private void releaseStyles(){
		paintStyle.dispose();
		paintStyle = null;
		textStyle.dispose();
		textStyle = null;
		style = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		releaseStyles();
		super.finalize();
	}
	
	public PaintStyle<E> getPaintStyle() {
		return paintStyle;
	}
	
	public TextStyle<E> getTextStyle() {
		return textStyle;
	}

	public Style getStyle(){
		return style;
	}
	
}
