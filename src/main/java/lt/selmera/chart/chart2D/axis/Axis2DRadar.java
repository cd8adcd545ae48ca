/*
 * Draws one spoke of a radar chart. The axis line and tick labels are not painted, so the visible
 * output is the optional mark labels placed along the spoke and a title placed just beyond the
 * radar's outer radius. Positions come from casting the axis mapper to RadarMapper and projecting
 * through the chart's projector, with the index field choosing the spoke, so the mapper must be a
 * RadarMapper and the index must be set before drawing. Each label or title rectangle is recorded
 * in the chart objects map under both the paint tag and the text tag, after the previous entries
 * are cleared at the start of each drawing pass.
 */
package lt.selmera.chart.chart2D.axis;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.RadarMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.RotatedLabelPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Radar axis implementation
 */
public class Axis2DRadar extends Axis2D {

    private static final long serialVersionUID = -5831883885368019734L;

    /**
     * Axis index
     */
    private int index;

    /**
     * Indicates whether axis' labels should be drawn at all
     */
    private boolean showLabels = false;

    /**
     * Chart axes constructor
     * 
     * @param mapper the axis mapper
     * @param position one of the position types
     */
    public Axis2DRadar(final AxisMapper mapper, final Orientation position) {
        // Arrows are switched off in both constructors, after the superclass has set up the arrow
        // settings.
        super(mapper, position);
        disableArrow();
    }

    /**
     * Chart axes constructor
     * 
     * @param mapper the axis mapper
     * @param position one of the position types
     * @param metaDataModel axis model class
     * @param dataModel data model for mapper
     */
    public Axis2DRadar(final AxisMapper mapper, final Orientation position,
        final MetaDataModel metaDataModel, final DataModel dataModel) {
        super(mapper, position, metaDataModel, dataModel);
        disableArrow();
    }

    /**
     * Disables arrow painting at the end of an axis
     */
    private void disableArrow() {
        arrowSettings.setDrawArrow(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void drawAxis(final AbstractGraphics g) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void drawLabels(final AbstractGraphics g,
        final LinearLabelLayouter labelLayouter) {
        // Prepare area
        final ChartObjectsMap map = getChart().container().getChartObjectsMap();
        // Clearing happens even when labels are hidden, so label areas from an earlier paint do
        // not remain in the objects map.
        map.clearChartObject(this, AxisPaintTags.LABEL);
        map.clearChartObject(this, AxisTextPaintTags.LABEL);

        // Reused output point; each projection in the loop overwrites it.
        final Point2D p1 = new Point2D();

        // Check if label drawing is enabled at all
        if (showLabels) {
            // Prepare graphical context
            final Color oldColor = g.getColor();
            final Font oldFont = g.getFont();
            // Font and colour are saved above and restored after the loop, so label styling does
            // not carry over to later drawing on the same graphics.
            final TextPainter painter = labelSettings.getTextPaintMode()
                    .getPainter();
            g.setFont(getFont(AxisTextPaintTags.LABEL));

            final AxisScale scale = mapper.getScale();

            // Calculate labels parameters
            final FontMetrics fm = g.getFontMetrics();

            // Process labels
            for (int i = 0; i < scale.getMarkCount(); i++) {
                // Calculate label text
                getChart().projector()
                        .project(
                            ((RadarMapper) mapper).mapAxis(
                                Integer.valueOf(index),
                                Double.valueOf(scale.mapMark(i)), null), p1);
                // p1 now holds the projected position of mark i on this spoke; the label text
                // comes from the scale using the chart locale.
                final String label = scale.getLabelAt(i, getChart().getLocale());
                painter.setText(label);

                // Calculate string width
                final int sw = fm.stringWidth(label);
                // The box starts a quarter line height right of the mark point. Because sh equals
                // the ascent, its top is p1.y minus half the ascent plus the descent; for example,
                // ascent 12 and descent 3 give p1.y - 3 before findBounds adjusts it.
                final int sh = fm.getAscent();

                // Calculate bounds
                final Rectangle2D r = painter.findBounds(g, new Rectangle2D(p1.x
                    + fm.getHeight() / 4, p1.y + sh / 2 - fm.getAscent()
                    + fm.getDescent(), sw, sh));

                // Paint background
                ShapePainter.paintFill(g, AxisPaintTags.LABEL, getPaintStyle()
                        .getPaintMode(AxisPaintTags.LABEL), r, style);
                // Fill and outline use the same rectangle that the text is painted into and that
                // is recorded in the map.
                ShapePainter.paintOutline(g, AxisPaintTags.LABEL, r, style);

                // Paint text label
                final Color textColor = textStyle
                        .getColor(AxisTextPaintTags.LABEL);
                // Without a tag colour the current graphics colour is kept.
                if (textColor != null) {
                    g.setColor(textColor);
                }
                painter.paint(g, r);

                // Remember position
                map.mapChartObject(this, AxisPaintTags.LABEL, r);
                // The same rectangle is stored under both tags, so lookups by paint tag or text
                // tag find the label.
                map.mapChartObject(this, AxisTextPaintTags.LABEL, r);
            }

            // Restore context
            g.setFont(oldFont);
            g.setColor(oldColor);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void drawTicksLabels(final AbstractGraphics g,
        final LinearLabelLayouter labelLayouter) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTitle(final int level, final AxisTitle title) {
        // Fix title settings
        final TitleSettings ts = title.getTitleSettings();
        // Title alignment is forced to centre on both axes before the title is stored, replacing
        // whatever the caller set.
        ts.setVerticalAlignment(Alignment.CENTER);
        ts.setHorizontalAlignment(Alignment.CENTER);
        super.setTitle(level, title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void drawTitle(final AbstractGraphics g,
        final LinearLabelLayouter layouter, final AxisTitle axisTitle) {
        // Prepare local variables
        String title = axisTitle.getTitle();
        final TitleSettings settings = axisTitle.getTitleSettings();
        RotatedLabelPainter painter = null;
        final ChartObjectsMap map = getChart().container().getChartObjectsMap();
        // Old title areas are cleared before the paint-mode and empty-text checks, so a title that
        // is skipped leaves no map entry.
        map.clearChartObject(this, AxisPaintTags.TITLE);
        map.clearChartObject(this, AxisTextPaintTags.TITLE);

        getBounds();

        // Titles are not drawn in image paint mode
        if (paintStyle.getPaintMode(AxisPaintTags.TITLE) != PaintMode.IMAGE_PAINT) {
            // Prepare the painter only if there is text to draw
            if (title != null && title.length() != 0) {
                // Prepare graphical context
                Graphics2DFallback.strategy.setHints(g,
                    paintStyle.getRenderingHints());
                // Painter and font are set up only for non-empty text; an empty string leaves the
                // painter null and the next check skips drawing.
                painter = settings.getTextPaintMode().getPainter();
                painter.setText(title);
                painter.setHorizontalAlignment(settings.getHorizontalAlignment());
                painter.setVerticalAlignment(settings.getVerticalAlignment());
                painter.setRotationAngle(settings.getRotationAngle());
                // Rotation is applied about the origin point.
                painter.setRotationPoint(new Point2D(0, 0));
                g.setFont(getFont(AxisTextPaintTags.TITLE));
            }

            if ((title != null) && (painter != null)) {
                // Get projector
                final Projector proj = getProjector();

                // Project position
                final RadarMapper m = (RadarMapper) mapper;
                final Point2D p = new Point2D();
                // Spokes are spaced evenly around the circle, starting from the mapper's initial
                // position; for example, with 5 axes, index 2 sits at 4π/5 radians plus that
                // offset.
                final double angle = 2 * Math.PI * index / m.getAxisCount()
                        + m.getInitAxisPosition();
                // Place the title just outside the radar radius
                proj.project(new PolarPoint(angle, 1.1 * m.radius), p);
                // The size covers every line of a multi-line title, and the box is centred on the
                // projected point using integer halves.
                final Dimension size = measureText(title, g.getFontMetrics());
                final int sw = size.width;
                final int sh = size.height;

                // Calculate label bounds
                final Rectangle2D r = painter.findBounds(g, new Rectangle2D(p.getX()
                    - sw / 2, p.getY() - sh / 2, sw, sh));
                // The painter's full area, read after findBounds, is handed to the layouter as the
                // title area.
                layouter.setTitleArea(painter.getFullArea(g.getFontMetrics()));

                // Draw label
                final Color textColor = textStyle
                        .getColor(AxisTextPaintTags.TITLE);
                final Color oldColor = g.getColor();
                if (textColor != null) {
                    g.setColor(textColor);
                }

                // The background is painted over the painter's full area before the text, so the
                // text is drawn on top.
                ShapePainter.paint(g, AxisPaintTags.TITLE, getPaintStyle()
                        .getPaintMode(AxisPaintTags.TITLE),
                    painter.getFullArea(g.getFontMetrics()), style);
                painter.paint(g, r);

                // Restore colour
                g.setColor(oldColor);

                // Mark title area
                map.mapChartObject(this, AxisPaintTags.TITLE, r);
                map.mapChartObject(this, AxisTextPaintTags.TITLE, r);
            }
        }
    }

    /**
     * Not supported
     */
    @Override
    protected Rectangle2D getActiveArea() {
        // Returns null here; getVisibleLabels and getZoomableAxes below do the same, so callers
        // get no active area, labels or zoomable axes from a radar axis.
        return null;
    }

    /**
     * Not supported
     */
    @Override
    public AbstractAxisLabel[] getVisibleLabels() {
        return null;
    }

    /**
     * Not supported
     */
    @Override
    protected Axis2D[] getZoomableAxes() {
        return null;
    }

    /**
     * Not supported
     */
    @Override
    public void prepare(AbstractGraphics g) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Projector2D getProjector() {
        // Returns a clone of the chart's projector instead of the chart's own instance, cast to
        // Projector2D, so the chart projector must be a Projector2D.
        return (Projector2D) getChart().projector().clone();
    }

    /**
     * Measures text split into lines by '\n' symbols
     * 
     * @param text text to be measured
     * @param metrics font metrics
     * @return text parameters
     */
    private Dimension measureText(final String text, final FontMetrics metrics) {
        // Count lines
        int number = 1;
        // Null text measures as zero by zero; otherwise the line count is one plus the number of
        // newlines, so an empty string still counts as one line.
        int maxLength = 0;
        if (text == null) {
            return new Dimension(0, 0);
        } else {
            for (int c = 0; c < text.length(); c++) {
                if (text.charAt(c) == '\n') {
                    number++;
                }
            }
        }

        // Each line starts as an empty string so characters can be appended to it.
        final String[] result = new String[number];
        for (int i = 0; i < result.length; i++) {
            result[i] = new String();
        }

        // Carriage returns are dropped and each newline moves on to the next line; for example,
        // "ab\r\ncd" gives "ab" and "cd".
        int i = 0;
        for (int c = 0; c < text.length(); c++) {
            switch (text.charAt(c)) {
                case '\r':
                    break;
                case '\n':
                    i++;
                    break;
                default:
                    result[i] += text.charAt(c);
                    break;
            }
        }

        for (i = 0; i < result.length; i++) {
            maxLength = Math.max(maxLength, metrics.stringWidth(result[i]));
        }

        // Width is the widest line and height is the font's line height times the line count; for
        // example, two lines at height 15 give 30.
        return new Dimension(maxLength, metrics.getHeight() * result.length);
    }

    /**
     * @return the axis index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param index the axis index to set
     */
    public void setIndex(final int index) {
        // The index picks the spoke used by mapAxis and in the title angle; an index equal to the
        // axis count gives 2π, which is the same angle as index zero.
        this.index = index;
    }

    /**
     * @return the showLabels
     */
    public boolean isShowLabels() {
        return showLabels;
    }

    /**
     * @param showLabels the showLabels to set
     */
    public void setShowLabels(final boolean showLabels) {
        // Labels are off by default; drawLabels checks this flag on every pass.
        this.showLabels = showLabels;
    }
    
}
