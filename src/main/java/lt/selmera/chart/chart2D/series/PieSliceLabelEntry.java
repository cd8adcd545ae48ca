package lt.selmera.chart.chart2D.series;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartElementEntity;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.text.LabelTextPainter;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Label of a single slice in a pie. A label consists of
 * text, icon or both.
 * 
 * 
 */
public class PieSliceLabelEntry extends LabelTextPainter {

    private static final long serialVersionUID = -5930830345713656871L;

    protected double radius = 0;

    protected double explode = 0;

    protected double inner = 0;

    protected double startAngle = 0;

    protected double halfAngle = 0;

    protected double sliceAngle = 0;

    protected double rotate = 0;

    private Point2D center = null;

    protected Rectangle2D labelPosition = null;

    protected FontMetrics fmetrics = null;

    protected double lmargin = 0;

    private Polygon2D line = null;

    private int index = 0;

    protected Image image = null;

    protected double imageMargin = 2;

    private Rectangle2D textBounds = null;

    private ChartElementEntity sliceLabelEntity;

    private ChartElementEntity sliceLabelConnectorEntity;

    private boolean outsideLabel = false;

    // Constructors --------------------------------------------------

    /**
     * Creates a label entry without an image.
     * 
     * @param text a text of label.
     * @param radius a radius of pie slice.
     * @param explode a explode parameter of pie slice.
     * @param inner a inner radius parameter of pie slice.
     * @param startAngle a start angle of slice.
     * @param sliceAngle a total angle of slice.
     * @param center a center point of pie.
     * @param fmetrics font metrics of the label.
     * @param lmargin a compensation parameters for the pie size.
     */
    public PieSliceLabelEntry(String text, double radius, double explode, double inner, double startAngle,
            double sliceAngle, Point2D center, FontMetrics fmetrics, double lmargin) {
        this.refreshSliceLabelEntry(text, radius, explode, inner, startAngle, sliceAngle, center, fmetrics, lmargin,
                null);
    }

    /**
     * Empty constructor.
     */
    public PieSliceLabelEntry() {

    }

    /**
     * Initializes the label entry.
     * 
     * @param text
     * @param radius
     * @param explode
     * @param inner
     * @param startAngle
     * @param sliceAngle
     * @param center
     * @param fmetrics
     * @param lmargin
     * @param image
     */
    public void refreshSliceLabelEntry(String text, double radius, double explode, double inner, double startAngle,
            double sliceAngle, Point2D center, FontMetrics fmetrics, double lmargin, Image image) {
        this.setText(text);
        this.radius = radius;
        this.explode = explode;
        this.inner = inner;
        this.startAngle = startAngle;
        this.sliceAngle = sliceAngle;
        this.halfAngle = sliceAngle / 2;
        this.center = center;
        this.fmetrics = fmetrics;
        this.lmargin = lmargin;
        this.image = image;
        xMargin = 0;
        yMargin = 0;

    }

    // Label parameters -----------------------------------------------

    /**
     * Gets half angle of slice
     * 
     * @return half angle of slice.
     */
    public double getHalfAngle() {
        return halfAngle;
    }

    public double getExplodeRadius() {
        return explode;
    }

    public double getStartAngle() {
        return startAngle;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * @return Returns the sliceAngle.
     */
    public double getAngle() {
        return sliceAngle;
    }

    public Point2D getCenter() {
        return center;
    }

    public double getInner() {
        return inner;
    }

    public FontMetrics getFontMetrics() {
        return fmetrics;
    }

    public double getPieMargin() {
        return lmargin;
    }

    public Polygon2D getLine() {
        return line;
    }

    public void setLine(Polygon2D line) {
        this.line = line;
    }

    public double getRotate() {
        return rotate;
    }

    public void setRotate(double rotate) {
        this.rotate = rotate;
    }

    public void setLabelPosition(Rectangle2D position) {
        labelPosition = position;
    }

    /**
     * Returns label position for this label entry.
     * 
     * @return label position of this label entry.
     */
    public Rectangle2D getLabelPosition() {
        return labelPosition;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns entity for this pie slice label.
     * 
     * @param series
     * @param labelBounds
     * @param paintStyle
     * @param textStyle
     * @return entity of the label.
     */
    public ChartElementEntity getSliceLabelEntity(AbstractChartSeries<?, ?> series, Rectangle2D labelBounds,
            PaintStyle<?> paintStyle, TextStyle<?> textStyle) {
        if (sliceLabelEntity == null) {
            sliceLabelEntity = new ChartElementEntity();
        }

        sliceLabelEntity.refreshEntity(series, labelBounds, paintStyle, textStyle);
        return sliceLabelEntity;
    }

    /**
     * Getter for slice label connector.
     * 
     * @param series
     * @param connectorBounds
     * @param paintStyle
     * @return entity of the label connector.
     */
    public ChartElementEntity getSliceLabelConnectorEntity(AbstractChartSeries<?, ?> series, Rectangle2D connectorBounds,
            PaintStyle<?> paintStyle) {
        if (sliceLabelConnectorEntity == null) {
            sliceLabelConnectorEntity = new ChartElementEntity();
        }

        sliceLabelConnectorEntity.refreshEntity(series, connectorBounds, paintStyle, null);
        return sliceLabelConnectorEntity;
    }

    public Dimension getFullSize() {
        Dimension dim = super.getFullSize(fmetrics);
        if (image != null) {
            dim.setSize(dim.width + image.getWidth(null) + imageMargin, Math.max(dim.height, image.getHeight(null)));
        }

        return dim;
    }

    @Override
    public Rectangle2D getPreferredBounds(AbstractGraphics g, Font defaultFont) {
        this.setRotationPoint(new Point2D(labelPosition.x, labelPosition.y));
        Rectangle2D rect = super.getPreferredBounds(g, defaultFont);
        
        textBounds = new Rectangle2D( rect );
        if (image != null) {
            rect.setSize(rect.width + image.getWidth(null) + imageMargin, Math.max(rect.height, image.getHeight(null)));
        }

        return rect;
    }

    @Override
    public void paint(AbstractGraphics g, Rectangle2D rect) {
        double rads = Math.toRadians(rotate);
        Rectangle2D buff = this.getLabelPosition();
        g.rotate(rads, buff.x, buff.y);

        Rectangle2D textRect;
        if (image != null) {
            double height = image.getHeight(null);
            double width = image.getWidth(null);
            g.drawImage(image, rect.x, rect.y + rect.height / 2 - height / 2, null);
            textRect = new Rectangle2D(rect.x + width + imageMargin, rect.y + rect.height / 2 - textBounds.height / 2,
                    rect.width - width, textBounds.height);

            if (MarkerDecorableSeries.guardFlag == 0) {
                super.paint(g, textRect);
                g.rotate(-rads, buff.x, buff.y);
                return;
            }
        }

        textRect = new Rectangle2D(rect);
        super.paint(g, textRect);

        g.rotate(-rads, buff.x, buff.y);
    }

    public void setOutsideLabel(boolean outsideLabel) {
        this.outsideLabel = outsideLabel;
    }

    public boolean isOutsideLabel() {
        return outsideLabel;
    }

    /**
     * Returns the area covered by the rotated label.
     * 
     * @return area of the label.
     */
    public Area getFullArea() {
        double rads = Math.toRadians(rotate);
        double sin = StrictMath.sin(rads);
        double cos = StrictMath.cos(rads);

        Polygon2D polygon = new Polygon2D();

        Rectangle2D buff = this.getLabelPosition();
        double x = buff.x - 1;
        double y = buff.y - 1;

        Dimension dim = this.getFullSize();
        double width = dim.width + 2;
        double height = dim.height + 2;

        double newx, newy;
        if (rads < 0) {

            polygon.addPoint(x, y);

            polygon.addPoint(x + (int) Math.abs(cos * width), y - (int) Math.abs(sin * width));

            newx = x + (int) Math.abs(sin * height);
            newy = y + (int) Math.abs(cos * height);

            polygon.addPoint(newx + (int) Math.abs(cos * width), newy - (int) Math.abs(sin * width));

            polygon.addPoint(newx, newy);

            if (MarkerDecorableSeries.guardFlag == 0) {
                return new Area(polygon);
            }
        }

        polygon.addPoint(x, y);

        polygon.addPoint(x + (int) Math.abs(cos * width), y + (int) Math.abs(sin * width));

        newx = x - (int) Math.abs(sin * height);
        newy = y + (int) Math.abs(cos * height);

        polygon.addPoint(newx + (int) Math.abs(cos * width), newy + (int) Math.abs(sin * width));

        polygon.addPoint(newx, newy);

        return new Area(polygon);
    }
}
