/*
 * Draws one text string as a chart view and hands measuring and drawing to a replaceable text
 * painter that holds the text and its alignment. The text is kept both in the field and in the
 * painter, so setText updates both. setOrientation swaps in a plain or rotated painter and keeps
 * the current alignments. getPreferredSize measures the text with the TextStyle font. paint draws
 * the background shape, then the text, then records the view's area in the container's chart
 * objects map.
 */
package lt.selmera.chart.view;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.List;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

public class LabelView<E extends AbstractPaintTags> extends AbstractView<E> {

    private static final long serialVersionUID = -8699249250080688548L;

    private String text;

    /**
     * Holds its own copy of the text and does all measuring and drawing; setOrientation replaces
     * this object, so any reference to the old painter goes stale.
     */
    private AbstractTextPainter textPainter;

    private TextStyle<E> textStyle;

    public LabelView(String text) {
        super();
        // Tags the shared style as "title" before the TextStyle is built over that same style
        // object.
        style.setTag("title");
        this.textStyle = new TextStyle<E>(style);
        this.text = text;
        this.textPainter = new TextPainter(text, Alignment.CENTER, Alignment.CENTER);
        // A zero margin makes the preferred size the text extent alone; every painter built in
        // setOrientation is reset to zero margin as well.
        textPainter.setMargin(0);
    }

    public LabelView() {
        this("");
    }

    public void setText(String text) {
        this.text = text;
        textPainter.setText(text);
    }

    public String getText() {
        return text;
    }

    public void setHorizontalAlignment(Alignment alignment) {
        textPainter.setHorizontalAlignment(alignment);
    }

    public void setVerticalAlignment(Alignment alignment) {
        textPainter.setVerticalAlignment(alignment);
    }

    public void setOrientation(Orientation orientation) {
        // The painter is rebuilt rather than changed, so the alignments are read first and copied
        // across; only they and a zero margin carry over to the new painter.
        Alignment h = textPainter.getHorizontalAlignment();
        Alignment v = textPainter.getVerticalAlignment();
        switch (orientation) {
        case HORIZONTAL:
            this.textPainter = new TextPainter(text, h, v);
            textPainter.setMargin(0);
            if (!CompositeView.breakLoops)
                break;
            // falls through
        case VERTICAL:
            this.textPainter = new Rotated90TextPainter(text);
            textPainter.setHorizontalAlignment(h);
            textPainter.setVerticalAlignment(v);
            textPainter.setMargin(0);
            break;
        }
    }


    @Override
    public Dimension getPreferredSize(AbstractGraphics g) {
        // Hints are applied before the metrics are taken because Java2D font metrics can change
        // with hints such as fractional metrics, so the measured size matches how paint later
        // draws with the same hints.
        Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());
        FontMetrics m = g.getFontMetrics(textStyle.getFont());

        return textPainter.getMinimumSize(m);
    }


    @Override
    protected void paint(AbstractGraphics g) {
        ChartObjectsMap map = container().getChartObjectsMap();
        // Clears the previous entry so that only the area recorded at the end of this paint stays
        // mapped for this view.
        map.clearChartObject(this, LabeledChartPaintTags.DEFAULT);

        Rectangle2D r = getBounds();
        // Shrinking by one pixel keeps the shape's right and bottom edges inside the bounds; for
        // example, a 100x20 label is drawn as 99x19, while the text still uses the full bounds.
        r.width -= 1;
        r.height -= 1;

        ShapePainter.paint(g, LabeledChartPaintTags.DEFAULT, getPaintMode(), r, getStyle());

        g.setRenderingHints(getPaintStyle().getRenderingHints());
        g.setColor(textStyle.getColor());
        g.setFont(textStyle.getFont());
        textPainter.paint(g, getBounds());

        // Maps the same shrunk rectangle that was used for the background shape.
        map.mapChartObject(this, LabeledChartPaintTags.DEFAULT, r);
    }

    public TextStyle<E> getTextStyle() {
        return textStyle;
    }

    @Override
    public AbstractStyle getStyle(StyleType styleType) {
        // TEXT requests get the label's own text style; every other style type falls back to the
        // inherited lookup.
        if (styleType == StyleType.TEXT) {
            return textStyle;
        }
        return super.getStyle(styleType);
    }

    @Override
    public Object getParent() {
        return this;
    }

    public List<?> getContainingObjects() {
        return null;
    }

}
