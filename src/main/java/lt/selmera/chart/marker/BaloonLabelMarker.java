/*
 * Draws a text label in a box with a pointed tail that leads back to the marker's projected
 * location, with an offset shadow behind it. setEntity takes the label text from the entity's
 * description and finds the owning chart. prepare measures the text, places the box beside the
 * point inside the chart bounds and works out the overall bounds. draw then builds a seven-point
 * polygon, fills the shadow, fills and outlines the balloon and paints the text. The calls must
 * come in the order setEntity, setLocation, prepare, draw, because prepare reads the chart and
 * draw reads tipBounds. Empty text is detected by comparing widths with a second painter that
 * never holds text.
 */
package lt.selmera.chart.marker;

import java.awt.Dimension;
import java.awt.Font;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Displays text in a "baloon" like marker.
 */
public class BaloonLabelMarker extends AbstractTextMarker {
    /**
     * Horizontal spread of the tail, and also the gap kept between the point and the box.
     */
    private int tipWidth = 12;

    /**
     * Minimum distance the box keeps from the chart edges.
     */
    private int edgeInset = 5;

    /**
     * Pixels the shadow is shifted right and down from the balloon.
     */
    private int shadowOffset = 3;

    protected Rectangle2D tipBounds;

    private Rectangle2D balloonBounds;

    /**
     * Never given text. Its minimum size is that of an empty label with the same margin, which
     * tells whether painter holds any text.
     */
    private AbstractTextPainter measurePainter;

    public BaloonLabelMarker() {
        super();

        painter = new TextPainter("", Alignment.CENTER, Alignment.CENTER);
        measurePainter = new TextPainter("", Alignment.CENTER, Alignment.CENTER);
        measurePainter.setMargin(10);
        painter.setMargin(10);
    }

    public void setTextAlignment(Alignment horizontal, Alignment vertical) {
        // Both painters are replaced and must keep the same margin; otherwise the empty-text width
        // comparison would no longer match.
        painter = new TextPainter("", horizontal, vertical);
        measurePainter = new TextPainter("", horizontal, vertical);
        measurePainter.setMargin(10);
        painter.setMargin(10);
    }

    public void reset() {
        painter.setText("");
    }

    public void setEntity(ChartEntity entity) {
        boolean compat = AbstractMarker.compatMode;
        // A null description counts as empty. For empty text the method returns before the chart
        // lookup, so chart keeps its previous value.
        String description = entity.getDescription();
        if (description == null) description = "";
        painter.setText(description);
        if (description == null || description.length() == 0) return;

        // get associated chart
        chart = null;
        ChartEntity parent = entity;
        // Walks up the parent chain to the first entity that is a Chart, whose bounds and style
        // prepare and draw read; if none is found, an IllegalArgumentException is thrown.
        while (parent != null) {
            if (parent instanceof Chart) {
                chart = (Chart) parent;
                if (!compat) break;
            }
            parent = parent.getParentEntity();
            if (compat) break;
        }
        if (chart == null)
            throw new IllegalArgumentException("Chart entity does not have a chart parent");
    }

    public Rectangle2D getBounds() {
        return new Rectangle2D(balloonBounds);
    }

    public void prepare(AbstractGraphics g) {
        Dimension size2 = painter.getMinimumSize(g.getFontMetrics(textStyle
                .getFont()));
        Dimension size1 = measurePainter.getMinimumSize(g
                .getFontMetrics(textStyle.getFont()));
        // empty text measures the same as the blank measuring painter
        if (size2.width == size1.width) {
            tipBounds = new Rectangle2D(0, 0, 0, 0);
            balloonBounds = tipBounds;
            return;
        }

        // Text narrower than 20 is widened to 20, so even a very short label gets a box wide
        // enough for the tail.
        size2.width = size2.width < 20 ? 20 : size2.width;

        size2.width += 2;
        size2.height += 2;

        Rectangle2D chartBounds = chart.getBounds();

        // The box starts with its left edge at the point and its bottom tipWidth above it. If its
        // top falls within edgeInset of the chart top, it moves down by height + 2*tipWidth so
        // that it starts tipWidth below the point. For example, point y 30 and height 20 give 30 -
        // 20 - 12 = -2, then -2 + 44 = 42.
        Rectangle2D tipBounds = new Rectangle2D(projectedLocation.x,
                projectedLocation.y - size2.height - tipWidth, size2.width,
                size2.height);

        // adjust
        if (tipBounds.y < chartBounds.y + edgeInset)
            tipBounds.y += size2.height + tipWidth * 2;

        // The box is pushed back inside the chart with edgeInset to spare. The right-edge test
        // runs last, so a box wider than the chart ends up aligned to the right edge.
        if (tipBounds.x < chartBounds.x + edgeInset)
            tipBounds.x = chartBounds.x + edgeInset;
        if (tipBounds.x + tipBounds.width > chartBounds.x + chartBounds.width
                - edgeInset)
            tipBounds.x = chartBounds.x + chartBounds.width - tipBounds.width
                    - edgeInset;

        this.tipBounds = tipBounds;

        // balloonBounds covers the box and the point, then grows by shadowOffset + 1 to the right
        // and down and by 1 to the left and up, enough to hold the shadow and outline.
        balloonBounds = new Rectangle2D(this.tipBounds);
        balloonBounds.add(projectedLocation);

        balloonBounds.width += shadowOffset + 1;
        balloonBounds.height += shadowOffset + 1;

        balloonBounds.x -= 1;
        balloonBounds.y -= 1;
    }

    public void draw(final AbstractGraphics g, SeriesPaintTags paintTag, Style style) {
        boolean compat = AbstractMarker.compatMode;
        if (!isVisible()) return;
        Dimension size1 = measurePainter.getMinimumSize(g
                .getFontMetrics(textStyle.getFont()));
        Dimension size2 = painter.getMinimumSize(g.getFontMetrics(textStyle
                .getFont()));
        // Same empty-text test as in prepare, so nothing is drawn from a zero-sized tipBounds.
        if (size2.width == size1.width) return;

        Rectangle2D tipBounds = this.tipBounds;
        Point2D proj = projectedLocation;
        double x[] = new double[7];
        double y[] = new double[7];

        xPoints:
        {
            // When the point is left of the box centre, the tail's base runs from half tipWidth to
            // 4/3 tipWidth right of the point (6 and 16 pixels with the default 12), and the
            // corners follow left to right.
            if (proj.x < tipBounds.x + tipBounds.width / 2.0) {
                x[0] = proj.x;
                x[1] = proj.x + tipWidth / 2.0;
                x[2] = tipBounds.x;
                x[3] = tipBounds.x;
                x[4] = tipBounds.x + tipBounds.width - 1;
                x[5] = tipBounds.x + tipBounds.width - 1;
                x[6] = proj.x + tipWidth * 4 / 3.0;
                if (!compat) break xPoints;
            }
            // Otherwise the tail leans left by the same amounts; tipWidth / 2 here uses integer
            // division.
            x[0] = proj.x;
            x[1] = proj.x - tipWidth / 2;
            x[2] = tipBounds.x + tipBounds.width - 1;
            x[3] = tipBounds.x + tipBounds.width - 1;
            x[4] = tipBounds.x;
            x[5] = tipBounds.x;
            x[6] = proj.x - tipWidth * 4 / 3.0;
        }

        yPoints:
        {
            // A point above the box means prepare moved the box below it, so the tail joins the
            // top edge; otherwise it joins the bottom edge.
            if (proj.y < tipBounds.y) {
                y[0] = proj.y;
                y[1] = tipBounds.y;
                y[2] = tipBounds.y;
                y[3] = tipBounds.y + tipBounds.height - 1;
                y[4] = tipBounds.y + tipBounds.height - 1;
                y[5] = tipBounds.y;
                y[6] = tipBounds.y;
                if (!compat) break yPoints;
            }
            y[0] = proj.y;
            y[1] = tipBounds.y + tipBounds.height - 1;
            y[2] = tipBounds.y + tipBounds.height - 1;
            y[3] = tipBounds.y;
            y[4] = tipBounds.y;
            y[5] = tipBounds.y + tipBounds.height - 1;
            y[6] = tipBounds.y + tipBounds.height - 1;
        }

        // When the point lies within the box's vertical span, the tail instead meets the left edge
        // through a notch 6 pixels tall. The notch sits just below or above the point, depending
        // on which half of the box the point is in.
        if (proj.y >= tipBounds.y
                && proj.y <= tipBounds.y + tipBounds.height - 1) {
            x[0] = proj.x;
            x[1] = tipBounds.x;
            x[2] = tipBounds.x;
            x[3] = tipBounds.x + tipBounds.width - 1;
            x[4] = tipBounds.x + tipBounds.width - 1;
            x[5] = tipBounds.x;
            x[6] = tipBounds.x;

            y[0] = proj.y;
            y[1] = proj.y
                    + (proj.y < tipBounds.y + tipBounds.height / 2.0 ? 2 : -8);
            y[2] = tipBounds.y;
            y[3] = tipBounds.y;
            y[4] = tipBounds.y + tipBounds.height - 1;
            y[5] = tipBounds.y + tipBounds.height - 1;
            y[6] = proj.y
                    + (proj.y < tipBounds.y + tipBounds.height / 2.0 ? 8 : -2);
        }

        // Every vertex except index 0 shifts by shadowOffset, so the shadow's tail still meets the
        // anchored point.
        for (int i = 1; i <= 6; i++) {
            x[i] += shadowOffset;
            y[i] += shadowOffset;
            if (compat) break;
        }

        // The shadow composite and colour come from the chart style under the "shadow" key; the
        // composite is reset to null before the balloon itself is filled.
        Style cStyle = chart.getStyle();
        Font originalFont = g.getFont();
        Graphics2DFallback.strategy.setComposite(g, cStyle.getComposite("shadow"));
        g.setFont(textStyle.getFont());
        g.setColor(cStyle.getColor("shadow"));

        Polygon2D polygon = new Polygon2D(x, y, 7);
        polygon.close();
        g.fill(polygon);
        // The shadow, fill and outline polygons are each registered in the objects map under
        // paintTag.
        mapChartObject(paintTag, polygon);

        Graphics2DFallback.strategy.setComposite(g, null);
        // Moves the vertices back, so the balloon sits on the point and the shadow shows below and
        // to the right.
        for (int ii = 1; ii <= 6; ii++) {
            x[ii] -= shadowOffset;
            y[ii] -= shadowOffset;
            if (compat) return;
            if (compat) break;
        }


        g.setColor(paintStyle.getBackground());

        polygon = new Polygon2D(x, y, 7);
        polygon.close();
        g.fill(polygon);

        mapChartObject(paintTag, polygon);

        g.setColor(paintStyle.getForeground());

        polygon = new Polygon2D(x, y, 7);
        polygon.close();
        g.draw(polygon);

        mapChartObject(paintTag, polygon);

        g.setColor(textStyle.getColor());

        // The text is laid out inside tipBounds using the painter's alignment and its margin of
        // 10.
        painter.paint(g, tipBounds);

        // Restores the font that was in use before drawing.
        g.setFont(originalFont);
    }

    public void dispose() {
        // After this the marker cannot be prepared or drawn again, because measurePainter and the
        // bounds are gone.
        super.dispose();
        balloonBounds = null;
        measurePainter = null;
        tipBounds = null;
    }
}
