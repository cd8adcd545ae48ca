package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/**
 * LegendSymbol abstracts a symbol that can be drawn in the Legend for the
 * ChartSeries object.
 * 
 */
public abstract class LegendSymbol implements Serializable {

	protected PaintStyle<SeriesPaintTags> paintStyle;
	private ChartEntity referencedEntity;

	/**
	 * Sets the entity that this legend symbol refers to.
	 * 
	 * @param entity
	 *            ChartEntity that this entity refers to and its style might be
	 *            editable from this one.
	 */
	@Deprecated
	public void setReferencedEntity(ChartEntity entity) {
		this.referencedEntity = entity;
	}

	/**
	 * Gets the entity that this legend symbol refers to.
	 * 
	 * @return ChartEntity shared referenced entity.
	 */
	@Deprecated
	public ChartEntity getReferencedEntity() {
		return referencedEntity;
	}

	public abstract int getPreferredHeight(AbstractGraphics g);

	public abstract int getPreferredWidth(AbstractGraphics g);

	/**
	 * Draws the Legend symbol on Graphics.
	 * 
	 * @param g
	 *            AbstractGraphics
	 * @param style
	 *            Style that is marking the symbol.
	 * @param r
	 *            Rectangle2D to draw the symbol in.
	 * @param mode
	 *            PaintMode to use.
	 */
	public abstract void draw(AbstractGraphics g, Style style, Rectangle2D r, PaintMode mode);

}
