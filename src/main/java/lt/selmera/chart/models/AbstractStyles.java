/*
 * Exposes the text, paint and general styles of one object, with the text and paint styles typed
 * by the same tag set E.
 */
package lt.selmera.chart.models;

import java.io.Serializable;

import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.tags.AbstractPaintTags;

public interface AbstractStyles<E extends AbstractPaintTags> extends Serializable
{
	TextStyle<E> getTextStyle();
	PaintStyle<E> getPaintStyle();
	Style getStyle();
}
