/*
 * Draws a pie series in 3D and records the screen regions of its slices, labels and connectors.
 * draw takes the series' data model on its first call, then either paints a placeholder for an
 * empty series or draws one slice per numeric point. Before drawing slices it may shrink the
 * projection area to leave room for labels, and it gathers one label entry per drawn slice.
 * drawLabels then passes those entries to the style's "labelLayouter" and paints connectors and
 * flat or rotated label boxes. slices2 is kept between draws, while sliceLabels and
 * sliceLabelIndices are rebuilt on every draw.
 */
package lt.selmera.chart.chart3D.series;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Shape;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.series.PieStrategy;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.chart.style.internal.StylesHelper;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Rectangle2D;

public class Pie3DStrategy<ChartProjector extends Projector> extends PieStrategy<ChartProjector> implements Serializable {
    /**
     * Pie centre in mapper coordinates. Slice rims are placed in the x–z plane around it (cosine
     * on x, sine on z), and y is kept constant, so y is the axis along which the height runs.
     */
    private Point3D centerPoint2 = new Point3D(0.5, 0.5, 0.5);
    /**
     * Share of the projection area's height given up to the label gap; set in draw and passed to
     * every label entry. For example, a 90 px gap on a 600 px tall area gives 0.15.
     */
    private double labelScale = 0;
    /**
     * Default slice thickness, used for any point that has no PIE_HEIGHT metadata.
     */
    private double pieHeight = 0.1;

    /**
     * Slice objects indexed like the model's points. They are recreated only when the point count
     * changes, so a value that a draw does not set again carries over from the previous draw, such
     * as the explode radius of a point without PIE_EXPLODE metadata.
     */
    private ArrayList<Pie3DChartSlice> slices2 = new ArrayList<Pie3DChartSlice>();
    /**
     * Label entries for the slices drawn in the current draw, in drawing order.
     */
    private ArrayList<Pie3DSliceLabelEntry> sliceLabels = new ArrayList<Pie3DSliceLabelEntry>();
    /**
     * Model index for each entry in sliceLabels at the same position. It is needed because
     * non-numeric points are skipped: values [3, null, 5] give two entries with indices [0, 2].
     */
    private ArrayList<Integer> sliceLabelIndices = new ArrayList<Integer>();

    public Pie3DStrategy() {
        super();
        // Prepares the min/max trackers; draw reads the VALUE tracker from them and widens it with
        // each slice value.
        initMinMaxValues();
        // When an outside label layouter is used, the label gap on each side is six label-font
        // line heights.
        labelAreaMultiplier = 6;
    }

    @Override
    public void dispose() {
        // Releases the data only after draw has captured it; the flag makes a second call do
        // nothing. slices2 is kept.
        if (dirty) {
            values = null;
            percentages = null;
            sliceLabels.clear();
            metaModel = null;
            model = null;
            style = null;
            dirty = false;
        }
    }

    @SuppressWarnings("unchecked")
    public void draw(AbstractGraphics graphics, ChartProjector projector, PlaneMapper mapper, HotSpotMap map, Style style, Pie3DSeries series) {
        ChartObjectsMap hMap = series.getChart().container().getChartObjectsMap();
        // Removes every chart object this series registered in the previous draw under the four
        // tags, so no stale hit regions remain after repainting.
        hMap.clearChartObject(series, SeriesPaintTags.DEFAULT);
        hMap.clearChartObject(series, SeriesPaintTags.NULL);
        hMap.clearChartObject(series, SeriesPaintTags.LABEL);
        hMap.clearChartObject(series, SeriesPaintTags.CONNECTOR);

        // Model, metadata, style and mapper are captured only on the first draw, or on the first
        // draw after dispose. Later draws keep using them.
        if (model == null) {
            model = series.getDataModel().castToArray();
            metaModel = series.getMetaDataModel();
            this.style = style;
            this.mapper = mapper;
            dirty = true;
        }

        if (model == null || model.getPointCount() == 0) {
            // For an empty series, the centre is mapped to 2D so that a placeholder image can be
            // centred on it.
            GeneralPoint projectedP = projector.project(this.mapper.map(centerPoint2.x, centerPoint2.y));
            // If a NULL-tag background image exists, it is drawn at its natural size centred on
            // the projected centre and nothing else is painted. For a 100×40 image, the top-left
            // corner is at the centre minus (50, 20).
            if ((series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL) != null)
                    && (series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL).getBackgroundImage() != null)) {
                Image img = series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL).getBackgroundImage();
                double imgWidth = img.getWidth(null);
                double imgHeight = img.getHeight(null);
                ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, PaintMode.IMAGE_PAINT, new Rectangle2D(projectedP.getX() - (imgWidth / 2),
                        projectedP.getY() - (imgHeight / 2), imgWidth, imgHeight), style);
                return;
            }

            // Without an image, a flat outline disc is drawn at the centre height with the shrunk
            // radius, as a substitute for the pie.
            Point3D center = (Point3D) projector.project(centerPoint2);
            double dRadius = overallRadius - calculateShrink();
            double dFrom = 0;
            double dTo = this.startAngle + overallAngle;
            // The rim is sampled every 2 degrees from startAngle to startAngle + overallAngle. A
            // full 360 degrees gives 181 rim points.
            double dStep = 2.0;
            Polygon3D thePie = new Polygon3D();
            Polygon3D filledPie = new Polygon3D();
            Point3D currentP = new Point3D();
            for (double dAngle = this.startAngle; ((dAngle <= dTo)); dAngle += dStep) {
                currentP.x = centerPoint2.getX() + dRadius * StrictMath.cos(Math.toRadians(dAngle));
                currentP.z = centerPoint2.getZ() + dRadius * StrictMath.sin(Math.toRadians(dAngle));
                currentP.y = centerPoint2.getY();
                currentP = (Point3D) projector.project(currentP);

                thePie.addPoint(currentP);
                // Each rim point is followed by the centre, so the fill polygon zig-zags between
                // the rim and the centre. thePie holds the rim alone and is used for the outline.
                filledPie.addPoint(currentP);
                filledPie.addPoint(center);
            }

            // Falls back to FILL_PAINT if paintMode has not yet been set from the series, which
            // only happens further down in draw.
            PaintMode tempPaintMode = paintMode == null ? PaintMode.FILL_PAINT : paintMode;
            ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, tempPaintMode, filledPie, style);

            ShapePainter.paintOutline(graphics, SeriesPaintTags.NULL, thePie, style, 0);

            String sTitle;
            // "<no data>" is used only when the "empty"/"title" style object is absent. A style
            // value of an empty string shows no title.
            if (style.getObject("empty", "title") == null) {
                sTitle = "<no data>";
            } else {
                sTitle = (String) style.getObject("empty", "title");
            }
            if (sTitle != null && sTitle.length() > 0) {
                Color prev = graphics.getColor();
                Font prevFont = graphics.getFont();
                Font f = series.getTextStyle().getFont(SeriesPaintTags.NULL);
                Font f2 = f;
                // At a scale level above 1, the font used to measure the title grows to scale ×
                // size × 0.95.
                if (((Chart3D) series.getChart()).getScaleLevel() > 1) {
                    f2 = f2.deriveFont((float) ((Chart3D) series.getChart()).getScaleLevel() * f2.getSize() * 0.95f);
                }
                graphics.setColor(series.getTextStyle().getColor(SeriesPaintTags.NULL) == null ? Color.lightGray : series.getTextStyle()
                        .getColor(SeriesPaintTags.NULL));
                graphics.setFont(f2);
                // The metrics come from the scaled font, and the baseline is placed (ascent −
                // descent)/2 below the centre so the text sits vertically around it.
                FontMetrics fm = graphics.getFontMetrics();
                int w = fm.stringWidth(sTitle);
                graphics.setFont(f);
                ((lt.selmera.chart.engine.Graphics3D) graphics).drawString(sTitle, center.x - (w / 2.0), center.y + (fm.getAscent() - fm.getDescent()) / 2.0, center.z);
                // Restores the caller's font and colour, which were changed only to draw the
                // title.
                graphics.setFont(prevFont);
                graphics.setColor(prev);
            }
            return;
        }

        // Widened with every slice value drawn in this call.
        MinMaxValues mmv = minMaxValues.get(DataColumnType.VALUE);

        this.projector = projector;
        paintMode = series.getPaintMode();

        int labelGap = 0;

        // No gap is reserved when the layouter is the inside layouter or absent. Otherwise the gap
        // is labelAreaMultiplier label line heights: with a 15 px line, 6 × 15 = 90 px.
        if ((style.getObject("labelLayouter") instanceof Pie3DLabelsInsideLayouter) || (style.getObject("labelLayouter") == null)) {
        } else {
            labelGap = graphics.getFontMetrics(style.getFont("label")).getHeight() * labelAreaMultiplier;
        }
        Rectangle2D recProjectionArea = projector.getProjectionArea();
        Rectangle2D pieArea = new Rectangle2D(recProjectionArea.x, recProjectionArea.y, recProjectionArea.width, recProjectionArea.height);
        // Growing by a negative amount shrinks each side by labelGap, so the width and height each
        // lose 2 × labelGap.
        pieArea.grow(-labelGap, -labelGap);
        labelScale = labelGap / recProjectionArea.height;
        // The smaller area is left on the projector; this method does not restore it.
        projector.setProjectionArea(pieArea);
        if (projector instanceof SimpleProjector3D) {
            // the projector centres on the area's size alone, so the smaller pie is moved back to the middle
            Point2D shift = ((SimpleProjector3D) projector).get2DTranslation();
            ((SimpleProjector3D) projector).set2DTranslation(shift.x + labelGap, shift.y + labelGap);
        }
        // Must follow the area and translation changes so that later projections use them.
        projector.prepare();

        int iPCount = model.getPointCount();
        double dCurrentStartAngle = this.startAngle;

        // Runs before any slice is drawn, so that label composites are already set when labels are
        // painted.
        fixStyles();
        validateExplodeData();
        // Point count changed: every slice is recreated, and state carried from earlier draws is
        // lost.
        if (slices2.size() != model.getPointCount()) {
            slices2.clear();
            for (int i = 0; i < model.getPointCount(); i++) {
                Pie3DChartSlice cs = new Pie3DChartSlice((Chart3D) series.getChart());
                slices2.add(cs);
            }
        }
        updateLegendStyle();

        // Otherwise shrinkRadius keeps whatever value it already holds.
        if (explodeAndShrink) {
            shrinkRadius = calculateShrink();
        }

        // Both lists are rebuilt together in the loop so that they stay parallel.
        sliceLabels.clear();
        sliceLabelIndices.clear();

        // Null or non-Number values are skipped entirely: no slice, no label, and the start angle
        // does not advance.
        for (int i = 0; i < iPCount; i++) {
            Object oVal = model.getValueAt(DataColumnType.VALUE, i);
            if (oVal != null && oVal instanceof Number) {
                Object dataMetaData = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
                Object pieExplode = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i);
                Object pieHeight = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_HEIGHT, i);
                PaintMode localPaintMode = series.getPaintMode();
                Style styl = style;
                // A per-point style replaces the series style and its paint mode, and receives the
                // series' focus state for index i.
                if (dataMetaData != null) {
                    styl = ((AbstractStyles) dataMetaData).getStyle();
                    localPaintMode = new PaintStyle<SeriesPaintTags>(styl).getPaintMode();
                    StylesHelper.setFocused(i, styl, StylesHelper.isFocused(i, this.style));
                }

                Pie3DChartSlice cs = slices2.get(i);
                if (pieHeight != null) {
                    // PIE_HEIGHT metadata must be a Double, or this cast throws.
                    cs.setHeight((Double) pieHeight);
                } else {
                    cs.setHeight(this.pieHeight);
                }
                cs.setSliceRadius(overallRadius - shrinkRadius);
                // The inner radius shrinks in proportion to the outer one. Overall 0.4, shrink 0.1
                // and inner 0.2 give 0.2 × 0.3 / 0.4 = 0.15.
                cs.setInnerRadius(innerRadius * (((overallRadius - shrinkRadius) / overallRadius)));
                // Each slice starts where the previously drawn slice ended (see cs.getEndAngle
                // below).
                cs.setStartAngle(dCurrentStartAngle);
                cs.setOverallAngle(overallAngle);

                cs.setValue(((Number) oVal).doubleValue());
                mmv.setMinMax(cs.getValue());
                // Every slice is given the total of all values, against which its percentage is
                // computed.
                cs.setEntireValue(sumAllValues());
                cs.setCenterPoint(centerPoint2);

                if (pieExplode != null) {
                    // PIE_EXPLODE metadata must also be a Double.
                    cs.setExplodeRadius((Double) pieExplode);
                }

                // The slice draws itself and returns its hit shapes. Only the first shape is
                // registered below.
                List hotSpots = cs.draw(graphics, i, styl, projector, localPaintMode);
                Font f = styl.getFont(SeriesPaintTags.LABEL.getTag());
                // The label font scales with the full scale level, without the 0.95 factor used
                // for the empty title.
                if (((Chart3D) series.getChart()).getScaleLevel() > 1) {
                    f = f.deriveFont((float) ((Chart3D) series.getChart()).getScaleLevel() * f.getSize());
                }
                // The entry's text comes from getLabelText with the value, the percentage and the
                // KEY column, which must be a String. Its geometry comes from the slice's radii,
                // angles, height and outlines.
                Pie3DSliceLabelEntry se = cs.getSliceLabelEntry(getLabelText(cs.getValue(), cs.getPercentage(), (String) model.getValueAt(DataColumnType.KEY, i)),
                        cs.getSliceRadius(), cs.getExplodeRadius(), cs.getInnerRadius(), cs.getStartAngle(), cs.getOuterAngle(), centerPoint2, graphics.getFontMetrics(f), labelScale, cs.getHeight(), cs.getOutlines(), (java.awt.Image) model.getValueAt(DataColumnType.LABEL_IMAGE, i));
                sliceLabels.add(se);
                sliceLabelIndices.add(i);
                dCurrentStartAngle = cs.getEndAngle();
                // Registers the slice's first hot spot both for the hot-spot map and as a DEFAULT
                // chart object.
                if (hotSpots != null && hotSpots.size() > 0) {
                    map.mapEntity(new IndexedChartElementEntity(series, metaModel, model, i), (Shape) hotSpots.get(0));
                    hMap.mapChartObject(cs.getSliceEntity(series, new Rectangle2D(((Shape) hotSpots.get(0)).getBounds2D()), new PaintStyle<SeriesPaintTags>(styl)), SeriesPaintTags.DEFAULT, (Shape) hotSpots.get(0));
                }
            } // if
        } // for

        // Labels are drawn after all slices so that they paint over them.
        drawLabels(graphics, projector, map, style, hMap, series);
    }

    /**
     * Paints an unrotated label. The entry's z position is the screen baseline, lifted by the font
     * descent, and the rectangle's y is passed as the depth argument.
     */
    private void drawFlatLabel(lt.selmera.chart.engine.Graphics3D graphics, Pie3DSliceLabelEntry labelEntry, PaintStyle<SeriesPaintTags> labelPaintStyle, TextStyle<SeriesPaintTags> textStyle, Style labelStyle, Pie3DSeries series, ChartObjectsMap hMap) {
        graphics.drawString(labelEntry.getText(), labelEntry.getLabelPosition().x, labelEntry.getZPosition()
                - labelEntry.getFontMetrics().getDescent(), labelEntry.getLabelPosition().y);

        //draw background and border
        Rectangle2D rect = labelEntry.getLabelPosition();
        // The box spans rect.height upward from the z position, which is screen y.
        double depth = labelEntry.getZPosition();
        // Background fill and outline are each painted only when the label style defines that
        // colour.
        if (labelPaintStyle.getBackground(SeriesPaintTags.LABEL) != null) {
            Polygon3D pol = new Polygon3D();
            pol.addPoint(new Point3D(rect.x, depth, rect.y));
            pol.addPoint(new Point3D(rect.x, depth - rect.height, rect.y));
            pol.addPoint(new Point3D(rect.x + rect.width, depth - rect.height, rect.y));
            pol.addPoint(new Point3D(rect.x + rect.width, depth, rect.y));
            ShapePainter.paintFill(graphics, SeriesPaintTags.LABEL, PaintMode.FILL_PAINT, pol, labelStyle);
        }
        if (labelPaintStyle.getForeground(SeriesPaintTags.LABEL) != null) {
            Polygon3D pol = new Polygon3D();
            pol.addPoint(new Point3D(rect.x, depth, rect.y));
            pol.addPoint(new Point3D(rect.x, depth - rect.height, rect.y));
            pol.addPoint(new Point3D(rect.x + rect.width, depth - rect.height, rect.y));
            pol.addPoint(new Point3D(rect.x + rect.width, depth, rect.y));
            pol.close();
            ShapePainter.paintOutline(graphics, SeriesPaintTags.LABEL, pol, labelStyle);
        }

        //update chart object
        Polygon2D pol1 = new Polygon2D();
        // Shifted by the chart's x and y, so that the registered region is in the chart's
        // enclosing coordinates.
        pol1.addPoint(new Point2D(rect.x + series.getChart().getX(), depth + series.getChart().getY()));
        pol1.addPoint(new Point2D(rect.x + series.getChart().getX(), depth + series.getChart().getY() - rect.height));
        pol1.addPoint(new Point2D(rect.x + series.getChart().getX() + rect.width, depth + series.getChart().getY() - rect.height));
        pol1.addPoint(new Point2D(rect.x + series.getChart().getX() + rect.width, depth + series.getChart().getY()));
        pol1.close();
        hMap.mapChartObject(labelEntry.getSliceLabelEntity(series, pol1.getBounds2D(), labelPaintStyle, textStyle), SeriesPaintTags.LABEL, pol1);
    }

    /**
     * Paints a label rotated by getRotate, which is in radians, and registers the rotated box
     * around it.
     */
    private void drawRotatedLabel(lt.selmera.chart.engine.Graphics3D graphics, Pie3DSliceLabelEntry labelEntry, PaintStyle<SeriesPaintTags> labelPaintStyle, TextStyle<SeriesPaintTags> textStyle, Style labelStyle, Pie3DSeries series, ChartObjectsMap hMap) {
        graphics.drawString(labelEntry.getText(), labelEntry.getLabelPosition().x, labelEntry.getZPosition()
                - labelEntry.getFontMetrics().getDescent(), labelEntry.getLabelPosition().y, labelEntry.getLabelPosition().width, labelEntry.getLabelPosition().height, labelEntry.getRotate());

        double depth = labelEntry.getZPosition();
        Rectangle2D rect = labelEntry.getLabelPosition();
        double x = rect.x;
        double y = rect.y;
        double w = rect.width;
        double h = rect.height;
        // Corners of a w×h box centred at (x, depth), rotated by the angle. At angle 0 the corners
        // are (x − w/2, depth + h/2) and (x + w/2, depth − h/2).
        double sin = Math.sin(labelEntry.getRotate());
        double cos = Math.cos(labelEntry.getRotate());
        double x1 = x - ((w / 2) * cos) - ((h / 2) * sin);
        double z1 = depth - ((w / 2) * sin) + ((h / 2) * cos);
        double x2 = x - ((w / 2) * cos) + ((h / 2) * sin);
        double z2 = depth - ((w / 2) * sin) - ((h / 2) * cos);
        double x3 = x + ((w / 2) * cos) + ((h / 2) * sin);
        double z3 = depth + ((w / 2) * sin) - ((h / 2) * cos);
        double x4 = x + ((w / 2) * cos) - ((h / 2) * sin);
        double z4 = depth + ((w / 2) * sin) + ((h / 2) * cos);

        //draw background and border
        if (labelPaintStyle.getBackground(SeriesPaintTags.LABEL) != null) {
            Polygon3D pol = new Polygon3D();
            // Point3D order here is screen x, screen y, then the rectangle's y as depth, matching
            // the drawString call above.
            pol.addPoint(new Point3D(x1, z1, y));
            pol.addPoint(new Point3D(x2, z2, y));
            pol.addPoint(new Point3D(x3, z3, y));
            pol.addPoint(new Point3D(x4, z4, y));
            ShapePainter.paintFill(graphics, SeriesPaintTags.LABEL, PaintMode.FILL_PAINT, pol, labelStyle);
        }
        if (labelPaintStyle.getForeground(SeriesPaintTags.LABEL) != null) {
            Polygon3D pol1 = new Polygon3D();
            pol1.addPoint(new Point3D(x1, z1, y));
            pol1.addPoint(new Point3D(x2, z2, y));
            pol1.addPoint(new Point3D(x3, z3, y));
            pol1.addPoint(new Point3D(x4, z4, y));
            pol1.close();
            ShapePainter.paintOutline(graphics, SeriesPaintTags.LABEL, pol1, labelStyle);
        }

        //update chart object
        double context_x = series.getChart().getX();
        double context_y = series.getChart().getY();

        Polygon2D pol1 = new Polygon2D();
        pol1.addPoint(new Point2D(x1 + context_x, z1 + context_y));
        pol1.addPoint(new Point2D(x2 + context_x, z2 + context_y));
        pol1.addPoint(new Point2D(x3 + context_x, z3 + context_y));
        pol1.addPoint(new Point2D(x4 + context_x, z4 + context_y));
        pol1.close();

        hMap.mapChartObject(labelEntry.getSliceLabelEntity(series, pol1.getBounds2D(), labelPaintStyle, textStyle), SeriesPaintTags.LABEL, pol1);
    }

    @SuppressWarnings("unchecked")
    private void drawLabels(AbstractGraphics graphics, ChartProjector projector, HotSpotMap map, Style style, ChartObjectsMap hMap, Pie3DSeries series) {
        // Without a layouter no labels are painted, even though draw built their entries.
        if (style.getObject("labelLayouter") == null) {
            return;
        }
        AbstractPie3DLabelsLayouter labelLayouter = (AbstractPie3DLabelsLayouter) style.getObject("labelLayouter");
        // Rotated drawing is used only by the inside layouter with ROTATED alignment; every other
        // case draws flat labels.
        boolean rotatedLabels = (labelLayouter instanceof Pie3DLabelsInsideLayouter)
                && (labelLayouter.getPieLabelAlignment() == Pie3DLabelAlignment.ROTATED);

        // The layouter assigns positions, connector lines and outside flags to the entries before
        // they are painted.
        labelLayouter.layout(sliceLabels, projector);
        for (int i = 0; i < sliceLabels.size(); i++) {
            Pie3DSliceLabelEntry labelEntry = sliceLabels.get(i);

            Color foregroundLabel = null;
            Color alternativeForeground = null;
            // The parallel index list maps the label back to its model point, because skipped
            // points make the positions differ.
            Object dataMetaData = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, sliceLabelIndices.get(i));
            Style sliceStyle = style;
            if (dataMetaData != null) {
                sliceStyle = ((AbstractStyles) dataMetaData).getStyle();
                foregroundLabel = ((AbstractStyles) dataMetaData).getTextStyle().getColor(SeriesPaintTags.LABEL);
                alternativeForeground = ((AbstractStyles) dataMetaData).getTextStyle().getColor(SeriesPaintTags.ALTERNATIVE_COLOR);
                // Falls back to the per-point text colour when no LABEL colour is set. Without
                // per-point metadata both colours stay null.
                if (foregroundLabel == null) {
                    foregroundLabel = ((AbstractStyles) dataMetaData).getTextStyle().getColor();
                }
            }

            PaintStyle<SeriesPaintTags> labelPaintStyle = new PaintStyle<SeriesPaintTags>(sliceStyle);
            TextStyle<SeriesPaintTags> textStyle = new TextStyle<SeriesPaintTags>(sliceStyle);

            // A connector is painted one segment at a time. Its points, offset by the chart
            // position, form a polygon that is widened into a selectable CONNECTOR region.
            if (labelEntry.getLine() != null) {
                lt.selmera.math.geom.Line3D line3d = new lt.selmera.math.geom.Line3D();
                List points = labelEntry.getLine().get3DPoints();
                Polygon2D pol = new Polygon2D();
                for (int z = 0; z < points.size() - 1; z++) {
                    pol.addPoint(new Point2D(((Point3D) points.get(z)).getX() + series.getChart().getX(), ((Point3D) points.get(z)).getY() + series.getChart().getY()));
                    line3d.setLine((Point3D) points.get(z), (Point3D) points.get(z + 1));
                    ShapePainter.paintOutline(graphics, SeriesPaintTags.CONNECTOR, line3d, sliceStyle);
                }
                pol.addPoint(new Point2D(((Point3D) points.get(points.size() - 1)).getX() + series.getChart().getX(), ((Point3D) points.get(points.size() - 1)).getY() + series.getChart().getY()));
                pol = ShapePainter.calculateSelection(pol);
                hMap.mapChartObject(labelEntry.getSliceLabelConnectorEntity(series, pol.getBounds2D(), labelPaintStyle), SeriesPaintTags.CONNECTOR, pol);
            }

            // The alternative colour is used only for outside labels placed by the auto layouter,
            // and only when that colour is set.
            if (!(labelLayouter instanceof Pie3DLabelsAutoLayouter) || !labelEntry.isOutsideLabel() || (alternativeForeground == null)) {
                graphics.setColor(foregroundLabel);
            } else {
                graphics.setColor(alternativeForeground);
            }
            ((lt.selmera.chart.engine.Graphics3D) graphics).setFont(textStyle.getFont(SeriesPaintTags.LABEL));
            if (rotatedLabels) {
                drawRotatedLabel((lt.selmera.chart.engine.Graphics3D) graphics, labelEntry, labelPaintStyle, textStyle, sliceStyle, series, hMap);
            } else {
                drawFlatLabel((lt.selmera.chart.engine.Graphics3D) graphics, labelEntry, labelPaintStyle, textStyle, sliceStyle, series, hMap);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the cached data, as dispose does, when the object is finalized.
        dispose();
        super.finalize();
    }

    @Override
    public void setCenterPoint(GeneralPoint centerPoint) {
        // The point must be a Point3D; any other GeneralPoint fails the cast.
        if (centerPoint == null) {
            throw new IllegalArgumentException("The center point can't be null");
        }

        this.centerPoint2 = (Point3D) centerPoint;
    }

    @Override
    public Point3D getCenterPoint() {
        return centerPoint2;
    }

    @Override
    protected void fixStyles() {
        // Requires style and model to be set, which draw does first. When no label background
        // exists, a fully transparent SRC_OVER composite (alpha 0) is put on the LABEL tag of the
        // series style.
        super.fixStyles();
        if (style.getBackground("label") == null) {
            style.setComposite(SeriesPaintTags.LABEL.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
        }
        // Applies the same treatment to each per-point style.
        for (int i = 0; i < model.castToArray().getPointCount(); i++) {
            Object dataMetaData = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
            if (dataMetaData != null) {
                Style sliceStyle = ((AbstractStyles) dataMetaData).getStyle();
                if (sliceStyle.getBackground("label") == null) {
                    sliceStyle.setComposite(SeriesPaintTags.LABEL.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
                }
            }
        }
    }

    /**
     * Returns the height of the pie.
     *
     * @return The height of the pie.
     */
    public double getPieHeight() {
        return pieHeight;
    }

    /**
     * Sets the height of the pie. The default value is 0.1.
     * <p>
     * The height can be overridden per slice using the PIE_HEIGHT data column.
     *
     * @param pieHeight A safe double (not NaN or Infinite). Must not be negative!
     */
    public void setPieHeight(double pieHeight) {
        // Zero is accepted, which gives slices with no thickness.
        if ((Double.isNaN(pieHeight)) || (Double.isInfinite(pieHeight))) {
            throw new IllegalArgumentException("The value can't be NaN or Infinite.");
        }
        if (pieHeight < 0) {
            throw new IllegalArgumentException("The value must be positive");
        }
        this.pieHeight = pieHeight;
    }

    /**
     * @param index  the index of the slice
     * @param radius the distance from a projected center point
     * @return a 2D absolute point in the specified radius in the middle of the slice
     */
    @Override
    public Point2D getSliceHalfPoint(int index, double radius) {
        // index must lie within slices2, which is filled only by draw; otherwise get throws. The
        // half point is delegated to that slice.
        if ((Double.isNaN(radius)) || (Double.isInfinite(radius))) {
            throw new IllegalArgumentException("The radius can't be NaN or Infinite.");
        }

        if (slices2.get(index) != null) {
            return slices2.get(index).calculateHalfSlicePoint(radius);
        } else {
            return null;
        }
    }
}
