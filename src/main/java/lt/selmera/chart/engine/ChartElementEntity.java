/*
 * Carries an arbitrary parent object, bounds used for style previews, a paint style and an
 * optional text style for the style editor. Both filled constructors delegate to refreshEntity,
 * which overwrites all four fields, so one instance can be reused for different elements. getStyle
 * hands out the text or paint style, or the sub-styles held by the paint style.
 */
package lt.selmera.chart.engine;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Class used for paint and text styles mapping
 * 
 */
public class ChartElementEntity implements StyleEditorEntity {

	private Object parent;
	private Rectangle2D chartObjectBounds;
	private PaintStyle paintStyle;
	private TextStyle textStyle;
	
	public ChartElementEntity(Object parent, Rectangle2D chartObjectBounds, PaintStyle paintStyle, TextStyle textStyle) {
		refreshEntity(parent, chartObjectBounds, paintStyle, textStyle);
	} 
	
	public ChartElementEntity(Object parent, Rectangle2D chartObjectBounds, PaintStyle paintStyle) {
		// The text style is null here, so getStyle(TEXT) returns null for entities built this way.
		refreshEntity(parent, chartObjectBounds, paintStyle, null);
	}
	
	
	/**
	 * All fields stay null until refreshEntity runs, so every getStyle call returns null before
	 * then.
	 */
	public ChartElementEntity() {
	} 

	
	/**
	 * Refreshes the entity data
	 * @param parent The Object that is getting the style
	 * @param chartObjectBounds The bounds of the object, used for style preview
	 * @param paintStyle The paint style of the given object
	 * @param textStyle The text style of the given object
	 */
	public void refreshEntity(Object parent, Rectangle2D chartObjectBounds, PaintStyle<?> paintStyle, TextStyle<?> textStyle) {
		// Every field is replaced, including with null, so a refresh cannot keep an older style.
		this.parent = parent;
		this.chartObjectBounds = chartObjectBounds;
		this.paintStyle = paintStyle;
		this.textStyle = textStyle;
	}
	
	public Rectangle2D getChartObjectBounds() {
		return chartObjectBounds;
	}

	public Object getParent() {
		return parent;
	}

	/**
	 * TEXT and PAINT return the stored styles, and the image, gradient and hatch types come from
	 * the paint style. Unknown types, or a null paint style, give null.
	 */
	public AbstractStyle getStyle(StyleType type) {
		if (type == StyleType.TEXT)
			return textStyle;
		else if (type == StyleType.PAINT)
			return paintStyle;
		else if (type == StyleType.BACKGROUNDIMG) {
			if (paintStyle != null)
				return paintStyle.getBackgroundImageStyle();
		} else if (type == StyleType.GRADIENT) {
			if (paintStyle != null)
				return paintStyle.getGradientStyle();
		} else if (type == StyleType.HATCH) {
			if (paintStyle != null)
				return paintStyle.getHatchStyle();
		}		
		
		return null;
	}
	
}
