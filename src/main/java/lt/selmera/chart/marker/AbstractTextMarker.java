/*
 * Extends the 2D marker with a text style built on the same style object, a text painter that
 * subclasses create, and a chart reference that subclasses fill in. It also starts both the paint
 * background and foreground at a pale yellow, and adds the text style to the style lookup.
 */
package lt.selmera.chart.marker;

import java.awt.Color;

import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;

/**
 * A skeletal implementation of <code>Marker</code> interface.
 */
public abstract class AbstractTextMarker extends AbstractMarker {
    /**
     * RGB 250, 250, 200, set as both fill and outline colour, so a new marker's outline matches
     * its fill until the foreground is changed.
     */
    protected final Color defaultBackground = new Color(250, 250, 200);

    protected TextStyle<MarkerTextPaintTags> textStyle;

    /**
     * <code>AbstractTextPainter</code> associated with this marker
     */
    protected AbstractTextPainter painter;

    protected Chart<Projector2D> chart;

    public AbstractTextMarker() {
        super();
        // Built on the style created by super(), so the text and paint styles share one underlying
        // style.
        textStyle = new TextStyle<MarkerTextPaintTags>(style);
        paintStyle.setBackground(defaultBackground);
        paintStyle.setForeground(defaultBackground);
    }

    /**
     * Returns <code>TextStyle</code> associated with this marker
     *
     * @return a <code>TextStyle</code> object
     */
    public TextStyle<MarkerTextPaintTags> getTextStyle() {
        return textStyle;
    }

    /**
     * Returns <code>TextPainter</code> associated with this marker
     *
     * @return a <code>TextPainter</code> object
     */
    public AbstractTextPainter getPainter() {
        return painter;
    }

    public AbstractStyle getStyle(StyleType type) {
        // Serves the text style for TEXT and hands every other type to the base lookup.
        if (type == StyleType.TEXT) {
            return textStyle;
        }
        return super.getStyle(type);
    }

    public Object getParent() {
        return this;
    }
}
