/*
 * Implements the vertical (Y) chart axis: it measures its labels and titles, then paints ticks,
 * labels, the axis line and titles beside the plot. prepare builds throwaway labels against the
 * whole chart bounds to fix preferredWidth, maxLabelWidth, totalLabelWidth and verticalInset.
 * drawTicksLabels rebuilds the labels against the real projector and bounds, painting ticks on the
 * way, and stores them in visibleLabels for drawLabels and getVisibleLabels. So prepare must run
 * before drawing, and drawTicksLabels before drawLabels. Every tick and label pass walks the scale
 * chain from mapper.getScale() through getSubScale, counting one level per scale, and stops at the
 * first scale whose marks would be packed tighter than minTickSpacing.
 */
package lt.selmera.chart.chart2D.axis;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.axis.layouters.MultiLevelLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AnalogAxisScale;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.RotatedLabelPainter;
import lt.selmera.chart.util.FormulaPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class Axis2DY extends Axis2D {
    private static final long serialVersionUID = -4400260662093981659L;

    /**
     * Set by prepare as twice the label offset plus the total label width, plus the tick length
     * for outside ticks, plus the widest title's extra width. getWidth returns it.
     */
    protected double preferredWidth;

    protected double labelWidth;

    /**
     * Half the layouter's preferred height, rounded up, plus one pixel. It is reported as the top
     * and bottom insets so labels centred on the end marks have room.
     */
    private double verticalInset;

    /**
     * Reused by drawAxis as the input point for both projections, so no new points are allocated
     * there.
     */
    private Point2D scratchPoint = new Point2D(0, 0);

    private Axis2DY stackAxis;

    /**
     * Null until drawTicksLabels runs, and drawLabels does nothing while it is null.
     */
    protected AbstractAxisLabel[] visibleLabels;

    /**
     * For a multi-level layouter this is the widest single level; otherwise it equals
     * totalLabelWidth.
     */
    protected double maxLabelWidth;

    /**
     * Width of all label levels together as reported by the layouter. drawTitle and the
     * inline-title width in prepare also use it.
     */
    protected double totalLabelWidth;

    public Axis2DY(AxisMapper mapper) {
        this(mapper, null, null);
    }

    public Axis2DY(AxisMapper mapper, MetaDataModel mdm, DataModel dm) {

        super(mapper, Orientation.VERTICAL, mdm, dm);

        // The axis starts on the mapper's current view range.
        range = mapper.getViewRange();

        // The unit vector (0, 1) given to both listeners is the vertical direction, matching this
        // axis's orientation.
        mouseListener = new MouseListenerImpl(new Point2D(0, 1), axisOrientation);
        mouseMotionListener = new MouseMotionListenerImpl(new Point2D(0, 1),
                axisOrientation);
    }

    /**
     * Measures the axis before its final bounds are known. Labels are created against a projector
     * spanning the whole chart bounds, with painting disabled, so no ticks are drawn here. Without
     * a chart it returns early and keeps the sizes from the previous run.
     */
    @Override
    public void prepare(final AbstractGraphics g) {
        // we need chart here
        final Chart c = getChart();

        if (c == null) {
            return;
        }

        final int tickLength = getTickLength();
        final int labelOffset = labelSettings.getLabelOffset();

        // Rendering hints are applied before any measuring so that font metrics match later
        // painting.
        Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());

        // determine preferred width
        double prefWidth;
        final Color textColor = textStyle.getColor(AxisTextPaintTags.LABEL);
        // A null label colour means labels are hidden, and then only an outside tick contributes
        // width.
        if (textColor != null) {
            final Rectangle2D bounds = c.getBounds();
            final SimpleProjector2D helper = new SimpleProjector2D();
            helper.setProjectionArea(bounds);

            // A clone is prepared so the layouter later used by drawLabels keeps its own state.
            LinearLabelLayouter ll = (LinearLabelLayouter) labelSettings.getLabelLayouter().clone();

            if (ll != null) {
                AxisLabel[] labels = createLabels(g, ll, helper, bounds, false);

                ll.setVisibleRange(bounds.y, bounds.y + bounds.height);

                if (ll instanceof MultiLevelLabelLayouter) {
                    ((MultiLevelLabelLayouter) ll).setAxisParams(axisOrientation, axisAlign);
                }

                ll.prepare(labels);

                totalLabelWidth = ll.getPreferredWidth();

                if (ll instanceof MultiLevelLabelLayouter) {
                    maxLabelWidth = ((MultiLevelLabelLayouter) ll).getMaxLevelLabelSize();

                } else {
                    maxLabelWidth = totalLabelWidth;
                }

                // For example, a preferred height of 15 gives ceil(7.5) + 1 = 9.
                verticalInset = Math.ceil(ll.getPreferredHeight() / 2.0) + 1;

            } else {
                totalLabelWidth = 0;
                maxLabelWidth = 0;
                verticalInset = 0;
            }

            // For example, label offset 4 and label width 40 give 48, and an outside tick of
            // length 5 makes it 53. A negative offset can push the sum below zero, which is
            // clamped.
            preferredWidth = 2 * labelOffset + totalLabelWidth;

            if (preferredWidth < 0) {
                preferredWidth = 0;
            }

            if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
                preferredWidth += tickLength;
            }

        }
        else {
            preferredWidth = 0;
            if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
                preferredWidth = tickLength;
            }
        }

        // apply axes default values of title settings
        for (final AxisTitle title : getTitles()) {
            final TitleSettings ts = title.getTitleSettings();
            if (ts.getVerticalAlignment() == null) {
                if (ts.getPosition() == TitlePosition.INLINE) {
                    ts.setVerticalAlignment(Alignment.TOP);
                } else {
                    ts.setVerticalAlignment(Alignment.CENTER);
                }
            }
            if (ts.getHorizontalAlignment() == null) {
                ts.setHorizontalAlignment(Alignment.CENTER);
            }
        }

        // determine width of titles
        prefWidth = 0;
        for (final AxisTitle title : getTitles()) {
            final TitleSettings ts = title.getTitleSettings();
            double w = measureTitle(g, title);
            // An inline title shares space with the labels, so only its excess over the labels and
            // offset adds width. For example, a title of 60 with labels 40 and offset 4 adds 16.
            if (ts.getPosition() == TitlePosition.INLINE) {
                if (totalLabelWidth + labelSettings.getLabelOffset() >= 0) {
                    w = Math.max(0, w - totalLabelWidth
                            - labelSettings.getLabelOffset());
                } else {
                    w = Math.max(0, w);
                }
            }
            prefWidth = Math.max(prefWidth, w);
        }

        // Titles are not summed; only the widest one widens the axis.
        preferredWidth += prefWidth;
    }

    public double getWidth() {
        return preferredWidth;
    }

    @Override
    public Insets getPreferredInsets() {
        // Top and bottom get the vertical inset, and left and right get the label offset.
        return new Insets((int) verticalInset, labelSettings.getLabelOffset(),
                (int) verticalInset, labelSettings.getLabelOffset());
    }

    /**
     * Paints tick marks for each visible scale level without creating labels. x2 is the edge of
     * the bounds that touches the plot: bounds.x for a right-aligned axis, the last pixel column
     * otherwise. p1 is the projection of value 0 (the bottom, larger y) and p2 of value 1 (the
     * top).
     */
    public void drawTicks(final AbstractGraphics g, final LinearLabelLayouter ll) {
        final int minTickSpacing = tickSettings.getMinTickSpacing();
        final Projector2D p = getProjector();
        final Rectangle2D bounds = getBounds();
        final double x2 =
                axisAlign == Alignment.RIGHT ? bounds.x : bounds.x + bounds.width
                        - 1;
        int tickLength = tickSettings.getTickLength();

        final Point2D lp;
        final Point2D up2D = new Point2D(0, 0);
        lp = new Point2D();

        final Point2D p1 = (Point2D) p.project(up2D.set(0, 0));
        final Point2D p2 = (Point2D) p.project(up2D.set(0, 1));
        int level = 1;

        up2D.set(0, 0);
        boolean interleaving = false;
        int lastMarkCount = 0;
        // A level is drawn only while the pixel span divided by (marks + 1) exceeds
        // minTickSpacing. For example, a span of 300 with 29 marks gives 10, which stops the walk
        // when the minimum spacing is 10.
        for (AxisScale scale = mapper.getScale(); scale != null
                && (p1.y - p2.y) / (scale.getMarkCount() + 1) > minTickSpacing;
             scale = scale.getSubScale(), level++) {

            // A level with more than two marks beyond the previous one forces interleaving.
            // tickLength is carried across levels, so each interleaved level halves it again, down
            // to a floor of 1.
            if (lastMarkCount != 0 && scale.getMarkCount() > lastMarkCount + 2) {
                interleaving = true;
            }
            if (interleaving) {
                tickLength /= 2;
            }
            if (tickLength < 1) {
                tickLength = 1;
            }

            int markCount = 0;
            finestVisibleScale = scale;
            // Marks are visited from the last index down. The first mark below the bottom ends the
            // level, and marks above the top are skipped, which relies on lower indices lying
            // further down.
            for (int i = scale.getMarkCount() - 1; i >= 0; i--) {
                up2D.y = scale.mapMark(i);
                p.project(up2D, lp);

                // is the marker inside the projection area?
                if (lp.y > p1.y) {
                    break;
                }
                if (lp.y < p2.y) {
                    continue;
                }

                markCount++;

                // Outside ticks point away from the plot (rightward for a right-aligned axis), and
                // inside ticks point into it.
                switch (tickSettings.getTickLayout()) {
                    case OUTSIDE:
                        paintTickLine(g, x2, lp, axisAlign == Alignment.RIGHT ? x2 + tickLength : x2
                                - tickLength);
                        break;
                    case INSIDE:
                        paintTickLine(g, x2, lp, axisAlign == Alignment.RIGHT ? x2 - tickLength : x2
                                + tickLength);

                        break;
                    default:
                        break;
                }
            }

            // The next level is treated as interleaved when this level showed more marks than the
            // previous one, unless this is the first level and it has only a single mark.
            interleaving = markCount > lastMarkCount && (lastMarkCount != 0 || markCount > 1);
            lastMarkCount = markCount;

        }
    }

    private void paintTickLine(final AbstractGraphics g, final double startX, final Point2D y,
            final double endX) {
        final Line2D l = new Line2D(startX, y.y, endX, y.y);
        ShapePainter.paintOutline(g, AxisPaintTags.TICKS, l, style);
    }

    /**
     * Draws one horizontal tick starting tickOffset pixels from p.x and spanning tickLength + 1
     * pixels. It goes rightward for a left-aligned inside or right-aligned outside tick, and
     * leftward otherwise. For example, p.x 100, offset 2 and length 5 to the right span 102 to
     * 108.
     */
    private void paintTickAt(final AbstractGraphics g, final TickLayout tl, final int tickOffset, final int tickLength, final Point2D p) {

        if ((axisAlign == Alignment.LEFT && tl == TickLayout.INSIDE)
                || (axisAlign == Alignment.RIGHT && tl == TickLayout.OUTSIDE)) {
            final Line2D line = new Line2D(p.x + tickOffset, p.y, p.x + tickOffset
                    + tickLength + 1, p.y);
            ShapePainter.paintOutline(g, AxisPaintTags.TICKS, line, style);
        }
        if ((axisAlign == Alignment.LEFT && tl == TickLayout.OUTSIDE)
                || (axisAlign == Alignment.RIGHT && tl == TickLayout.INSIDE)) {
            final Line2D line2 = new Line2D(p.x - tickOffset, p.y, p.x - tickOffset
                    - tickLength - 1, p.y);
            ShapePainter.paintOutline(g, AxisPaintTags.TICKS, line2, style);
        }
    }

    @Override
    protected void drawTicksLabels(final AbstractGraphics g, final LinearLabelLayouter layouter) {

        // Uses the real projector and bounds and enables tick painting, so ticks are drawn while
        // the labels are built.
        visibleLabels = createLabels(g, layouter, getProjector(), getBounds(), true);
    }

    /**
     * Walks the scale levels and builds one AxisLabel per mark that has a label, painting ticks
     * when labelsEnabled is set. A label is created before its mark is tested against the visible
     * span, so marks above the top and the first mark below the bottom also get labels. The result
     * is ordered level by level, with indices descending within each level.
     */
    private AxisLabel[] createLabels(final AbstractGraphics g, final LinearLabelLayouter layouter, final Projector helper,
            final Rectangle2D bounds, final boolean labelsEnabled) {

        final int minTickSpacing = tickSettings.getMinTickSpacing();

        ArrayList<AxisLabel> labels = new ArrayList<>();

        final double x2 = axisAlign == Alignment.RIGHT ? bounds.x : bounds.x + bounds.width - 1;
        int tickLength = tickSettings.getTickLength();

        final int labelOffset = labelSettings.getLabelOffset();
        final int tickLengthSetting = getTickLength();
        final int tickOffset = tickSettings.getTickOffset();
        final Color textColor = textStyle.getColor(AxisTextPaintTags.LABEL);
        final TickLayout tickLayout = tickSettings.getTickLayout();

        // Coarse levels use the key-label font while finer labelled levels can still be shown.
        // Once a level is the finest, or interleaving begins, the plain label font is used, and
        // keysVisible is never set back to true for later levels.
        Font multiFont = getFont(AxisTextPaintTags.LABEL);
        Font keyFont = getFont(AxisTextPaintTags.KEY_LABEL);
        Font labelFont = keyFont;

        final Point2D lp = new Point2D(0, 0);
        final Point2D max2D = new Point2D(0, 0);

        final Point2D p1 = (Point2D) helper.project(max2D.set(0, 0));
        final Point2D p2 = (Point2D) helper.project(max2D.set(0, 1));

        max2D.set(0, 0);
        int level = 1;

        boolean interleaving = false;
        int lastMarkCount = 0;
        AxisScale scale = mapper.getScale();

        boolean keysVisible = true;
        boolean multiLevelLayout = layouter instanceof MultiLevelLabelLayouter;
        boolean highlightMiddle = tickSettings.getHighlightMiddleSubtick();

        while (scale != null) {
            int subCount = tickSettings.getSubscaleTickCount();
            // The configured subscale tick count is pushed into analog scales before their mark
            // count is read below.
            if (scale instanceof AnalogAxisScale) {
                ((AnalogAxisScale) scale).setSubscaleTickCount(subCount);
            }

            if ((p1.y - p2.y) / (scale.getMarkCount() + 1) <= minTickSpacing) {
                break;
            }

            // Here interleaving starts only when a level has more than 11 marks beyond the
            // previous one, unlike the threshold of 2 used in drawTicks.
            if (lastMarkCount != 0 && scale.getMarkCount() > lastMarkCount + 11) {
                interleaving = true;
            }

            // A level shows plain labels, not keys, when it has no subscale, when its subscale's
            // first label is null, or when the subscale is too dense to pass the spacing test.
            if (scale.getSubScale() == null
                    || (scale.getSubScale().getMarkCount() > 0 && scale.getSubScale().getLabelAt(
                    0, getChart().getLocale()) == null)
                    || (p1.y - p2.y) / (scale.getSubScale().getMarkCount() + 1) <= minTickSpacing) {
                labelFont = multiFont;
                keysVisible = false;
            }
            if (interleaving) {
                tickLength /= 2;
                labelFont = multiFont;
                keysVisible = false;
            }
            if (tickLength < 1) {
                tickLength = 1;
            }

            int markCount = 0;
            g.setFont(labelFont);
            final FontMetrics fm = g.getFontMetrics();

            // Each level can have its own label rotation.
            final double angle = labelSettings.getRotationAngle(level);

            int i = scale.getMarkCount() - 1;

            while (true) {
                if (i >= 0) {
                    max2D.y = scale.mapMark(i);
                    helper.project(max2D, lp);

                    if (textColor != null) {
                        final String label = scale.getLabelAt(i, getChart().getLocale());
                        if (label != null) {
                            RotatedLabelPainter painter =
                                    labelSettings.getTextPaintMode().getPainter();

                            painter.setText(label);
                            painter.setRotationAngle(angle);

                            final Rectangle2D txtBounds =
                                    painter.getFullArea(fm).getBounds2D();

                            double x;
                            // A left-aligned axis right-justifies text against the plot edge, less
                            // the offset and any outside tick. A right-aligned axis starts the
                            // text after them. For example, bounds.x 0, width 60, outside tick 5,
                            // offset 4 and text width 20 give x = 31.
                            if (axisAlign == Alignment.LEFT) {
                                if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
                                    x = bounds.x + bounds.width - tickLengthSetting - labelOffset
                                            - txtBounds.width;
                                } else {
                                    x = bounds.x + bounds.width - labelOffset - txtBounds.width;
                                }
                            } else {
                                if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
                                    x = bounds.x + tickLengthSetting + labelOffset;
                                } else {
                                    x = bounds.x + labelOffset;
                                }
                            }

                            // The vertical anchor is the mark's y minus half the text height,
                            // shifted by half the height times the relative position. For example,
                            // with height 12 at y 100, position 0 gives 94 and position 1 gives
                            // 100.
                            final float pos = labelSettings.getRelativeLabelPosition();
                            painter.setRotationPoint(new Point2D(x, lp.y - (txtBounds.height / 2)
                                    + (txtBounds.height / 2) * pos));

                            final Rectangle2D pb = painter.getPreferredBounds(g, labelFont);

                            labels.add(new AxisLabel(level, pb, labelFont, label, painter, fm, Orientation.VERTICAL,
                                    i, keysVisible));
                        }
                    }
                    if (lp.y > p1.y) {
                        break;
                    }
                    if (lp.y < p2.y) {
                        i--;
                        continue;
                    }

                    markCount++;

                    lp.x = x2;
                    if (labelsEnabled) {
                        // When middle subticks are highlighted, a mark on a finer level whose
                        // index modulo the subtick count equals half that count gets a tick three
                        // times as long. For example, with a count of 4 these are indices 2, 6 and
                        // so on.
                        paintTickAt(g, tickLayout, tickOffset,
                                highlightMiddle && level > 1 && i % subCount == subCount / 2 ? tickLength * 3 : tickLength, lp);
                    }
                    i--;
                    continue;
                }

                break;
            }

            if (markCount > 11) {
                keyFont = multiFont;
            }

            // Without a multi-level layouter, the walk stops once the level exceeds the layouter's
            // maximum level.
            if (level > layouter.getMaxLevel() && !multiLevelLayout) {
                break;
            }
            // If a finer level shows fewer marks than the one before, markCount labels are dropped
            // from the end of the list and the walk stops. For example, 30 labels with 5 marks
            // keep the first 25.
            if (lastMarkCount > 0 && markCount > 0 && lastMarkCount > markCount) {
                int count = labels.size() - markCount;
                count = count >= labels.size() ? labels.size() - 1 : count;
                labels = new ArrayList<>(labels.subList(0, count));
                break;
            }

            // finestVisibleScale and the interleaving state advance only for levels that were
            // kept.
            finestVisibleScale = scale;
            interleaving = markCount > lastMarkCount && (lastMarkCount != 0 || markCount > 1);
            lastMarkCount = markCount;
            scale = scale.getSubScale();

            level++;
        }

        return labels.toArray(new AxisLabel[labels.size()]);
    }

    /**
     * Lays out and paints the labels stored by drawTicksLabels, and registers each painted area
     * with the chart objects map and the hot spot map.
     */
    @Override
    public void drawLabels(final AbstractGraphics g, final LinearLabelLayouter layouter) {

        if (visibleLabels == null) {
            return;
        }

        final ChartObjectsMap chartObjectsMap = getChart().container()
                .getChartObjectsMap();
        // Areas from the previous paint are cleared first so that stale label regions do not stay
        // mapped.
        chartObjectsMap.clearChartObject(this, AxisPaintTags.LABEL);
        chartObjectsMap.clearChartObject(this, AxisPaintTags.KEY_LABEL);
        chartObjectsMap.clearChartObject(this, AxisTextPaintTags.LABEL);
        chartObjectsMap.clearChartObject(this, AxisTextPaintTags.KEY_LABEL);

        final HotSpotMap hsm = getChart().container().getHotSpotMap();

        final AxisEntity ce = new AxisEntity(this);
        hsm.clearEntity(ce);

        AbstractAxisLabel l;

        final int tickLength = tickSettings.getTickLength();

        getChart().validate(g);

        final double widthBackup = getTitleWidth(g);
        final Rectangle2D bounds = getBounds();
        // A right-aligned axis widens the bounds by its width minus the title width plus the tick
        // length, which gives the layouter room to the right of the plot.
        if (axisAlign == Alignment.RIGHT) {
            bounds.width += getWidth() - widthBackup + tickLength;
        }

        if (layouter != null) {
            layouter.setVisibleRange(bounds.y, bounds.y + bounds.height);

            if (layouter instanceof MultiLevelLabelLayouter) {
                ((MultiLevelLabelLayouter) layouter).setAxisParams(axisOrientation, axisAlign);
            }

            // Multi-level ticks are painted only after layout, because they read the level
            // positions that layout computes.
            layouter.layout(visibleLabels);
            if (layouter instanceof MultiLevelLabelLayouter) {
                Projector p = getProjector();
                paintMultiLevelTicks(g, (MultiLevelLabelLayouter) layouter, p, bounds);
            }
        }

        // paint labels
        for (final AbstractAxisLabel visibleLabel : visibleLabels) {
            l = visibleLabel;
            if (l != null) {
                final String series = l.getText();
                final int index = l.getIndex();
                // A label's style is looked up in the meta data, using the label text as the
                // series and its mark index; without one, the axis style is used.
                final Styles dst = (Styles) SeriesHelper
                        .getMetaData(metaModel, dataModel, DataColumnType.STYLE, series,
                                index);
                Style s = style;
                if (dst != null) {
                    s = dst.getStyle();
                }

                TextStyle labelTextStyle = new TextStyle(s);

                // A label whose colour for its kind is null is skipped entirely: no background, no
                // mapping and no hot spot.
                if (l.isKeyLabel()) {
                    final Color c = labelTextStyle.getColor(AxisTextPaintTags.KEY_LABEL);
                    if (c != null) {
                        g.setColor(c);
                    } else {
                        continue;
                    }
                } else {
                    final Color c = labelTextStyle.getColor(AxisTextPaintTags.LABEL);
                    if (c != null) {
                        g.setColor(c);
                    } else {
                        continue;
                    }
                }
                if (l.isKeyLabel()) {
                    ShapePainter.paint(g, AxisPaintTags.KEY_LABEL, getPaintStyle().getPaintMode(AxisPaintTags.KEY_LABEL), l.getLabelArea(), s);
                    chartObjectsMap.mapChartObject(this,
                            AxisPaintTags.KEY_LABEL, l.getLabelArea());
                    chartObjectsMap.mapChartObject(this,
                            AxisTextPaintTags.KEY_LABEL, l.getLabelArea());
                } else {
                    ShapePainter.paint(g, AxisPaintTags.LABEL, getPaintStyle().getPaintMode(AxisPaintTags.LABEL), l.getLabelArea(), s);
                    chartObjectsMap.mapChartObject(this, AxisPaintTags.LABEL,
                            l.getLabelArea());
                    chartObjectsMap.mapChartObject(this,
                            AxisTextPaintTags.LABEL, l.getLabelArea());
                }
                l.paint(g);

                // Each painted label area becomes part of one AxisEntity for this axis in the hot
                // spot map.
                hsm.mapEntity(ce, l.getLabelArea());
            }
        }
    }

    @Override
    protected void drawAxis(final AbstractGraphics g) {
        final ChartObjectsMap chartObjectsMap = getChart().container()
                .getChartObjectsMap();
        chartObjectsMap.clearChartObject(this, AxisPaintTags.AXIS);
        Line2D line;
        final Rectangle2D bounds = getBounds();

        final Projector p = getProjector();
        final Point2D p1 = (Point2D) p.project(scratchPoint.set(0, 0));
        final Point2D p2 = (Point2D) p.project(scratchPoint.set(1, 1));

        // The line is drawn at the mapped value coordinate, shifted by the bounds width minus one
        // for a left-aligned axis so it sits on the plot edge. Only the y values of the two
        // projections are used, and the whole bounds are mapped rather than just the line.
        if (axisAlign == Alignment.LEFT) {
            line = new Line2D(getMappedValueCoord() + bounds.width - 1, p1.y, getMappedValueCoord()
                    + bounds.width - 1, p2.y);
            ShapePainter.paintOutline(g, AxisPaintTags.AXIS, line, style);
            chartObjectsMap.mapChartObject(this, AxisPaintTags.AXIS, bounds);
            return;
        }
        line = new Line2D(getMappedValueCoord(), p1.y, getMappedValueCoord(), p2.y);
        ShapePainter.paintOutline(g, AxisPaintTags.AXIS, line, style);
        chartObjectsMap.mapChartObject(this, AxisPaintTags.AXIS, bounds);
    }

    /**
     * Sets the i-th title, rotated by -90 degrees to read along the axis.
     */
    @Override
    public void setTitle(final int index, final AxisTitle title) {
        final TitleSettings ts = title.getTitleSettings();
        ts.setRotationAngle(Math.toRadians(-90));
        super.setTitle(index, title);
    }

    /**
     * Places and paints one title beside the axis, in one of three modes: rotated text, a
     * background image, or a formula image. Empty titles are skipped.
     */
    @Override
    protected void drawTitle(final AbstractGraphics g, final LinearLabelLayouter layouter,
            final AxisTitle title) {
        if (title.getTitle() == null || title.getTitle().length() == 0) {
            return;
        }

        title.setParent(this);

        final String labelText = title.getTitle();

        final TitleSettings ts = title.getTitleSettings();
        final RotatedLabelPainter labelPainter = ts.getTextPaintMode().getPainter();

        if (labelText != null) {
            labelPainter.setText(labelText);
        }

        labelPainter.setHorizontalAlignment(ts.getHorizontalAlignment());
        labelPainter.setVerticalAlignment(ts.getVerticalAlignment());
        labelPainter.setRotationAngle(ts.getRotationAngle());
        labelPainter.setRotationPoint(new Point2D(0, 0));

        final PaintStyle ps = (PaintStyle) title.getStyle(StyleType.PAINT);

        final ChartObjectsMap chartObjectsMap = getChart().container()
                .getChartObjectsMap();
        chartObjectsMap.clearChartObject(title, AxisPaintTags.TITLE);
        chartObjectsMap.clearChartObject(title, AxisTextPaintTags.TITLE);

        // measureTitle includes twice the title offset, so subtracting one offset below leaves a
        // single offset of margin in the width.
        final double wid = measureTitle(g, title);
        final int border = ts.getOffset();
        final int tickLength = getTickLength();

        double preWidth = totalLabelWidth + labelSettings.getLabelOffset();
        if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
            preWidth += tickLength;
        }
        if (preWidth < 0) {
            preWidth = 0;
        }

        final Rectangle2D bounds = getBounds();
        bounds.width = wid - border;

        g.setFont(title.getFont(AxisTextPaintTags.TITLE));
        g.setColor(title.textStyle.getColor(AxisTextPaintTags.TITLE));

        // An inline title sits right against the outside tick. On a left-aligned axis its right
        // end lands at the far edge of the axis width.
        if (ts.getPosition() == TitlePosition.INLINE) {
            double dif = 0;
            if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
                dif = getTickLength();
            }

            if (axisAlign == Alignment.RIGHT) {
                bounds.x = mappedValueCoord + dif + border;
            } else {
                bounds.x = mappedValueCoord - dif + getWidth() - wid;
            }
        } else {
            // A title that is not inline is placed beyond the labels and ticks (preWidth) on a
            // right-aligned axis, or at the outer edge on a left-aligned one.
            if (axisAlign == Alignment.RIGHT) {
                bounds.x = mappedValueCoord + preWidth + border;
            } else {
                bounds.x = mappedValueCoord + border;
            }
        }

        if (ps.getPaintMode(AxisPaintTags.TITLE) != PaintMode.IMAGE_PAINT) {
            if (labelText == null) {
                return;
            }
            if (labelPainter == null) {
                return;
            }

            final Projector p = getProjector();
            final Point2D p1 = (Point2D) p.project(pt2D1.set(0, 0));
            final Point2D p2 = (Point2D) p.project(pt2D2.set(1, 1));

            // The title box spans the plot's full height, from the top projection to the bottom.
            bounds.y = p2.y;
            bounds.height = p1.y - p2.y;

            labelPainter.setRotationPoint(new Point2D(bounds.x, bounds.y));
            final Rectangle2D r = labelPainter.findBounds(g, bounds);
            // findBounds decides the centred position. Only top and bottom alignment snap r.y to
            // the plot edge.
            if (ts.getVerticalAlignment() == Alignment.TOP) {
                r.y = p2.y;
            } else {
                if (ts.getVerticalAlignment() == Alignment.BOTTOM) {
                    r.y = p1.y - r.height;
                }
            }

            Area allArea = labelPainter.getFullArea(g.getFontMetrics());
            // The layouter receives the title's full rotated area.
            layouter.setTitleArea(allArea);

            ShapePainter.paint(g, AxisTextPaintTags.TITLE, ps.getPaintMode(AxisPaintTags.TITLE), allArea, title.getFullStyle());
            labelPainter.setRotationPoint(new Point2D(r.x, r.y));
            labelPainter.paint(g, r);
            chartObjectsMap.mapChartObject(title, AxisPaintTags.TITLE, r);
            chartObjectsMap.mapChartObject(title, AxisTextPaintTags.TITLE, r);
            return;
        }

        // In image mode with a background image, that image fills the computed bounds and no text
        // is drawn.
        if (ps.getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() != null) {
            ShapePainter.paint(g, AxisPaintTags.TITLE, ps.getPaintMode(AxisPaintTags.TITLE), bounds, title.getFullStyle());
            chartObjectsMap.mapChartObject(title, AxisPaintTags.TITLE, bounds);
            return;
        }

        if (labelText != null) {
            final Image img = FormulaPainter.getImage(labelText, ts.getRotationAngle(), paintStyle.getForeground(AxisPaintTags.TITLE), title.getFont(AxisTextPaintTags.TITLE).getSize());
            if (img != null) {
                int imgSize = img.getHeight(null);
                // A formula image is centred vertically. For example, a bounds height of 200 and
                // an image height of 40 move y down by 80.
                bounds.y += (bounds.height / 2) - (imgSize / 2.0);
                g.drawImage(img, bounds.x, bounds.y, null);
                chartObjectsMap.mapChartObject(title, AxisTextPaintTags.TITLE, bounds);
                chartObjectsMap.mapChartObject(title, AxisPaintTags.TITLE, bounds);
                return;
            }
            System.err.println("You don't have JMathTeX library to paint formulas.");
        }
    }

    @Deprecated
    public static void setStackedYAxisMargin(final Chart<Projector2D> chart, final float margin) {
        // Only Chart2D charts take the margin; other chart types are left unchanged.
        if (chart instanceof Chart2D) {
            ((Chart2D) chart).setStackedYAxisMargin(margin);
        }
    }

    /**
     * Sets a secondary Y-Axis stacked with this axis.
     *
     * @param stackAxis the stack axis.
     */
    public void setStackAxis2DY(final Axis2DY stackAxis) {
        this.stackAxis = stackAxis;
    }

    /**
     * Returns the secondary Y-Axis.
     *
     * @return the stack axis, or null if none was set.
     */
    public Axis2DY getStackAxis2DY() {
        return stackAxis;
    }

    @Override
    public AbstractAxisLabel[] getVisibleLabels() {
        return visibleLabels;
    }

    /**
     * Collects every Y axis of the chart, including this one, that has zooming enabled. Without a
     * chart it returns an empty array.
     */
    @Override
    protected Axis2D[] getZoomableAxes() {
        final ArrayList<Axis2D> zoomableAxes = new ArrayList<>();
        if (getChart() == null) {
            return new Axis2D[0];
        }
        for (final Axis2D axis : ((Chart2D) getChart()).getYAxes()) {
            if (axis instanceof Axis2DY && axis.isZoomingEnabled()) {
                zoomableAxes.add(axis);
            }
        }
        return zoomableAxes.toArray(new Axis2D[zoomableAxes.size()]);
    }

    @Override
    protected Rectangle2D getActiveArea() {
        final Projector p = getProjector();
        final Point2D pt = (Point2D) p.project(new Point2D(0, 1));
        final Point2D pt2 = (Point2D) p.project(new Point2D(1, 0));
        if (axisAlign == Alignment.RIGHT) {
            // The area covers the plot width plus the axis width on the axis's side. For example,
            // on a left-aligned axis with plot x from 50 to 250 and width 40, it starts at 10 with
            // width 240.
            return new Rectangle2D(pt.x, pt.y, pt2.x - pt.x + getWidth(), pt2.y - pt.y);
        } else {
            return new Rectangle2D(pt.x - getWidth(), pt.y, pt2.x - pt.x + getWidth(), pt2.y
                    - pt.y);
        }

    }

    /**
     * Returns the widest title, each measured with its two-sided offset, or 0 with no titles.
     */
    public int getTitleWidth(final AbstractGraphics g) {
        int width = 0;

        for (final AxisTitle title : getTitles()) {
            width = Math.max(width, measureTitle(g, title));
        }

        return width;
    }

    /**
     * This helper method measures a title in pixels, also considering the title
     * rotation angle.
     *
     * @return width of the title in pixels.
     */
    private int measureTitle(final AbstractGraphics g, final AxisTitle title) {
        final String labelText = title.getTitle();

        final TitleSettings ts = title.getTitleSettings();
        ts.getTextPaintMode().getPainter();

        final int border = 2 * ts.getOffset();

        // In text mode the width is the painter's preferred bounds after rotation plus twice the
        // offset. With the -90 degree rotation from setTitle, that width follows the text's height
        // rather than its length. A missing or empty title measures 0.
        if (paintStyle.getPaintMode(AxisPaintTags.TITLE) != PaintMode.IMAGE_PAINT) {
            if (labelText == null || labelText.length() == 0) {
                return 0;
            }

            // init the graphics
            Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());

            int width = border;

            // init label painter
            final RotatedLabelPainter labelPainter = ts.getTextPaintMode().getPainter();

            // adjust label painter
            labelPainter.setText(labelText);
            labelPainter.setHorizontalAlignment(ts.getHorizontalAlignment());
            labelPainter.setVerticalAlignment(ts.getVerticalAlignment());
            labelPainter.setRotationAngle(ts.getRotationAngle());
            labelPainter.setRotationPoint(new Point2D(0, 0));

            g.setFont(getFont(AxisTextPaintTags.TITLE));
            width += labelPainter.getPreferredBounds(g, getFont(AxisTextPaintTags.TITLE)).width;
            return width;
        }

        // In image mode with a background image, the width is that image's width plus the border.
        if (getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() != null) {
            int width = 0;

            final Image img = getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();
            width += border;
            if (img != null) {
                width += img.getWidth(null);
            }

            return width;
        }

        // Otherwise the title is rendered as a formula image and its width plus the border is
        // used, or the border alone when no image is produced.
        if (labelText != null) {
            final Image img = FormulaPainter.getImage(labelText, ts.getRotationAngle(), paintStyle.getForeground(AxisPaintTags.TITLE), getFont(AxisTextPaintTags.TITLE).getSize());
            if (img != null) {
                return border + img.getWidth(null);
            }

            return border;
        }

        return 0;
    }

    /**
     * For each labelled mark on each level, draws ticks at the positions returned by mapMarkTicks.
     * Each tick reaches from the plot edge to that level's label band as set by the layouter.
     */
    private void paintMultiLevelTicks(final AbstractGraphics g, final MultiLevelLabelLayouter layouter, final Projector p, final Rectangle2D bounds) {
        int minTickSpacing = tickSettings.getMinTickSpacing();
        final int tickOffset = tickSettings.getTickOffset();

        final int labelOffset = labelSettings.getLabelOffset();

        final TickLayout tickLayout = tickSettings.getTickLayout();

        final double x2 = axisAlign == Alignment.LEFT ? bounds.x + bounds.width - 1 : bounds.x;

        final Point2D lp = new Point2D();
        final Point2D up2D = new Point2D(0, 0);

        final Point2D p1 = (Point2D) p.project(up2D.set(0, 0));
        final Point2D p2 = (Point2D) p.project(up2D.set(0, 1));

        up2D.set(0, 0);

        double heightDif;
        AxisScale scale = mapper.getScale();
        int level = 1;
        while (scale != null && (p1.y - p2.y) / (scale.getMarkCount() + 1) >
                minTickSpacing) {

            for (int i = scale.getMarkCount() - 1; i >= 0; i--) {
                up2D.y = scale.mapMark(i);
                p.project(up2D, lp);

                // is the marker inside the projection area?
                if (lp.y > p1.y) {
                    break;
                }
                if (lp.y < p2.y) {
                    continue;
                }

                final String label = scale.getLabelAt(i, getChart().getLocale());

                final int topPos = layouter.getTopPos(level);
                final int bottomPos = layouter.getBottomPos(level);

                // A position of -1 from the layouter means the level has no band, and its ticks
                // are skipped.
                if (label != null && topPos != -1 && bottomPos != -1) {
                    // On a right-aligned axis the length runs from bounds.x to the level's top
                    // position, less the tick and label offsets. For example, top 70, bounds.x 50,
                    // offsets 2 and 4 give 14. Negative lengths are clamped to 0.
                    if (axisAlign == Alignment.RIGHT) {
                        heightDif = topPos - bounds.x - tickOffset - labelOffset;
                    } else {
                        heightDif = x2 - bottomPos - tickOffset - labelOffset;
                    }

                    if (heightDif < 0) {
                        heightDif = 0;
                    }
                    // as on the horizontal axis, the ticks of a level mark the ends of its
                    // labelled span, so that they do not cross the labels of finer levels
                    for (double tick : scale.mapMarkTicks(i)) {
                        up2D.y = tick;
                        p.project(up2D, lp);
                        // Tick positions outside the visible span are skipped individually, rather
                        // than ending the level.
                        if (lp.y > p1.y || lp.y < p2.y) {
                            continue;
                        }
                        lp.x = x2;
                        paintTickAt(g, tickLayout, tickOffset, (int) heightDif, lp);
                    }
                }
            }

            scale = scale.getSubScale();
            level++;
        }
    }
}
