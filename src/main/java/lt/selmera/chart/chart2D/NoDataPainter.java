package lt.selmera.chart.chart2D;

import java.awt.Paint;
import java.awt.Shape;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.engine.SimpleChartEntity;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Paints a shape and a label of no data on the chart.
 */
public class NoDataPainter extends SimpleChartEntity {

    private static final long serialVersionUID = 3450475130430350856L;
    /**
     * Label text.
     */
    private String text = "No data";
    /**
     * Label orientation.
     */
    private Orientation orientation = Orientation.VERTICAL;
    /**
     * Text painter.
     */
    private TextPainter labelPainter;
    /**
     * Interactivity map.
     */
    private HotSpotMap hotSpotMap;
    /**
     * No data style.
     */
    public Style style = new Style(getClass().getName());
    /**
     * Shape affected by hot spot map.
     */
    private Primitive shape;

    /**
     * Returns text painter for label.
     *
     * @return text painter for label.
     */
    protected TextPainter getLabelPainter() {
        return labelPainter;
    }

    /**
     * Creates a Chart2D no data painter.
     *
     * @param orientation label orientation.
     * @param hotSpotMap  interactivity map.
     */
    public NoDataPainter(Orientation orientation, HotSpotMap hotSpotMap) {
        super(null);
        style.setTag("noData");
        this.orientation = orientation;
        this.hotSpotMap = hotSpotMap;
    }

    /**
     * Set style.
     *
     * @param style style to set.
     */
    public void setStyle(Style style) {
        if (style != null) {
            this.style = style;
        }
    }

    /**
     * Set label description.
     *
     * @param description description to set.
     */
    @Override
    public void setDescription(String description) {
        super.setDescription(description);
    }

    /**
     * Sets text for label.
     *
     * @param text label's text.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Draws shape and label for no data in graphics context using projector.
     *
     * @param g         graphics context.
     * @param onData    bounds in data space.
     * @param projector projector.
     */
    public void draw(AbstractGraphics g, Rectangle2D onData, Projector projector) {
        shape = projector.project(onData);
        hotSpotMap.mapEntity(this, shape);
        g.setColor(style.getBackground());
        g.setPaint((Paint) style.getPaint());
        g.fill(shape);
        g.setColor(style.getForeground());
        g.draw(shape);
        g.setColor(style.getForeground("label"));
        g.setFont(style.getFont());
        labelPainter = orientation == Orientation.VERTICAL ? Chart2D.mirrorAxes ? new TextPainter(text)
                : new Rotated90TextPainter(text) : new TextPainter(text);
        labelPainter.setHorizontalAlignment(Alignment.CENTER);
        labelPainter.setVerticalAlignment(Alignment.CENTER);
        labelPainter.findBounds(g, ((Polygon2D) shape).getBounds2D());
        labelPainter.paint(g, ((Polygon2D) shape).getBounds2D());
    }

    /**
     * Return shape affected by hot spot map.
     *
     * @return no data shape.
     */
    public Shape getShape() {
        return shape;
    }

}
