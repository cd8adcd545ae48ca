/*
 * Turns a rectangular matrix of values into filled contour bands and iso-lines. preprocesing must
 * run before draw or the legend builders. It reads the matrix and builds a zMapper when none is
 * given. It places every cell on a unit grid with its mapped value as z, fills null cells from
 * neighbour averages, and triangulates the grid into dataPoints and triangles. draw then walks
 * each triangle from its lowest to its highest vertex and cuts it at every contour level into band
 * polygons, which are filled and registered as hot spots; the level crossings are collected as
 * segments and stroked after all fills. The legend methods color one box per level with the same
 * palette interpolation and label it with zMapper.mapBack of its fraction.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.Color;
import java.awt.RenderingHints;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.internal.StylesHelper;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;

/**
 * Implements drawing strategy specific to ISO lines series.
 */
@SuppressWarnings("unchecked")
public class ContourStrategy <ChartProjector extends Projector> implements Serializable {

    /**
     * Matrix bound by preprocesing; computeMinMax and fillMissingValues read its KEY values cell
     * by cell through getValueAt.
     */
    private MatrixDataModel dataModel;
    /** The meta data */
    protected MetaDataModel metaModel;
    /**
     * xMapper and yMapper are replaced from the series on every draw call, so their values only
     * matter during drawing.
     */
    protected AxisMapper xMapper;
    protected AxisMapper yMapper;
    /**
     * Set by preprocesing, either the caller's mapper or one built from the KEY min and max; every
     * grid z value and every legend label goes through it.
     */
    protected AxisMapper zMapper;
    /**
     * Grid of rows by columns points: x is the row fraction, y the column fraction, both in 0..1,
     * and z is the mapped value, or NaN until fillMissingValues fills it.
     */
    protected Point3D[][] points;
    /**
     * Flattened grid points in row order, so x never decreases along the list; triangulate depends
     * on that order. Triangle indices refer to positions in this list.
     */
    protected ArrayList<Point3D> dataPoints = new ArrayList<Point3D>();
    /**
     * Index triples into dataPoints produced by triangulate; draw iterates them in list order.
     */
    protected ArrayList<Triangle> triangles = new ArrayList<Triangle>();
    /**
     * Rebuilt by computeMinMax, after which it holds just the KEY entry.
     */
    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<DataColumnType, MinMaxValues>(DataColumnType.class);
    /** The min. value */
    private double min = 0.0;
    /** The max. value */
    private double max = 0.0;
    /**
     * Matrix size read in preprocesing; both must be at least 2 or preprocesing throws.
     */
    protected int rows;
    protected int columns;
    /** The locale used by this strategy. */
    private Locale locale = Locale.US;
    /**
     * numberFormat and decimalFormat are the same object seen through two types, and setLocale
     * replaces both together.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
    /**
     * Patterns applied by the createLegendEntries overloads stay on this shared instance for later
     * calls until setLocale replaces it.
     */
    private DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
    /**
     * Distance in y below which circumcircle treats two triangle vertices as lying on one
     * horizontal line.
     */
    private static final double tolerance = 0.0001;
    /**
     * The rx/ry view bounds are overwritten from the x and y mappers at the start of each draw.
     */
    private double rxmax = 1.0;

    /**
     * Shared by all instances: fills are painted with antialiasing off and contour lines with it
     * on, and the previous hints are restored after each paint.
     */
    private static RenderingHints antialiasOffHints =
            new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    private static RenderingHints antialiasOnHints =
            new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    private double rymax = 1.0;
    private double rxmin = 0.0;
    private double rymin = 0.0;
    // Used in triangulate() only
    private double circleCenterX;
    private double circleCenterY;
    private double circleRadius;
    // Used in draw only
    private lt.selmera.math.geom.Line2D scratchLine = new lt.selmera.math.geom.Line2D();
    /**
     * Segments gathered while the bands are filled and stroked only after every triangle is done,
     * so the lines end up on top of the fills; cleared at both ends of draw.
     */
    private java.util.ArrayList<Line2D> contourLines = new java.util.ArrayList<Line2D>(100);
    /**
     * Holds the current triangle's vertices, re-sorted by ascending z for every triangle.
     */
    private Point3D[] trianglePoints = new Point3D[3];
    /**
     * Reused for every band polygon; a clone goes to the hot spot map because this instance is
     * cleared for the next band.
     */
    private Polygon2D scratchPolygon = new Polygon2D();
    private Point2D scratchPoint = new Point2D();

    /**
     * Create ISO Line strategy.
     */
    public ContourStrategy() {
    }

    //  ----------------------------------------------------------------------
    //
    //      DataModel stuff
    //
    //  ----------------------------------------------------------------------

    /**
     * Binds ContourStrategy to model and preprocesses it. During the preprocessing, the Z axis mapper
     * is created when none is given, missing values are filled and the data points are triangulated.
     *
     * @param model   the source tabular data.
     * @param zAxis   the Z axis mapper, or {@code null} to create one from the data range.
     */
    public void preprocesing(MatrixDataModel model, AxisMapper zAxis) {
        // A null model is rejected before any field is touched.
        if (model == null) {
            throw new IllegalArgumentException("MatixDataModel can't be null");
        }
        // The grid is allocated before the size check, so a too-small model still replaces rows,
        // columns, points and dataModel before the exception.
        columns = model.getPointCount(MatrixDimensions.COLUMNS);
        rows = model.getPointCount(MatrixDimensions.ROWS);
        this.points = new Point3D[rows][columns];
        this.dataModel = model;

        // Both the grid steps 1/(rows-1) and 1/(columns-1) and the triangulation need at least two
        // points in each direction.
        if (rows < 2 || columns < 2) {
            throw new IllegalArgumentException("MatixDataModel minimum size is 2x2 ");
        }
        // Min and max of the raw values are needed first because a missing zMapper is built from
        // them.
        computeMinMax();

        if (zAxis == null) {
            zMapper = new MathAxisMapper(getMin(), getMax());
        } else {
            zMapper = zAxis;
        }

        // Order matters: fillMissingValues needs zMapper to map values, and triangulate needs
        // every z filled.
        fillMissingValues();
        triangulate();
        // Runs again over the unchanged matrix values, so min, max and minMaxValues still describe
        // the raw KEY range.
        computeMinMax();
    }

    //  ----------------------------------------------------------------------
    //
    //      2D/3D self drawing stuff
    //
    //  ----------------------------------------------------------------------

    /**
     * Draws the chart using the specified rendering buffer.
     * Objects are drawn to the rendering device (such as a panel
     * on the screen) inside this method only.
     *
     * @param graphics   The rendering device.
     * @param projector  The projector performs the projection of two-dimensional
     *                   points into the render buffer coordinates.
     * @param objMapper  The rendering mapper provides resolution and view
     *                   range information.
     * @param map        The hotspot information is used to maintain the
     *                   bounding box of selectable component inside a scene.
     * @param parameters Specifies parameters used to render the scene.
     *                   The parameters should be considered read-only as modifying
     *                   them might interfere subsequent renderers.
     * @param series     the given series to draw
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public void draw(AbstractGraphics graphics, Projector projector,
                     PlaneMapper objMapper, HotSpotMap map, final Style parameters,
                     final ContourSeries series) {

        // Legend box colors are refreshed from the current palette and styles before the scene is
        // painted.
        updateLegendStyle(series);
        contourLines.clear();
        scratchPolygon.clear();
        trianglePoints[0] = null;
        trianglePoints[1] = null;
        trianglePoints[2] = null;
        // Receives projected coordinates; kept apart from scratchPoint so the source point and the
        // projected point never share one object.
        Point2D scratchPointLocal = new Point2D();
        // The band walk below compares each z with the levels in index order, so a band with index
        // j lies below contourLevels[j] and the last band, index contourLevels.length, lies above
        // all of them.
        final double[] contourLevels = series.getContourLevels();
        final Color[] colorPalette = series.getColorPalette();

        xMapper = series.getXMapper();
        yMapper = series.getYMapper();

        // The view ranges are in the same units as the grid x and y, which run from 0 to 1.
        rxmin = xMapper.getViewRange().getMinimum().doubleValue();
        rxmax = xMapper.getViewRange().getMaximum().doubleValue();
        rymin = yMapper.getViewRange().getMinimum().doubleValue();
        rymax = yMapper.getViewRange().getMaximum().doubleValue();

        // x*mulk - addk equals (x - rxmin)/(rxmax - rxmin), the position within the view. Example:
        // view 0.2..0.6 and x = 0.4 give 0.4*2.5 - 0.5 = 0.5.
        double mulk = 1.0 / (rxmax - this.rxmin);
        double mulm = 1.0 / (rymax - this.rymin);
        double addk = this.rxmin / (rxmax - this.rxmin);
        double addm = this.rymin / (rymax - this.rymin);

        // Each triangle is processed independently; no state from one triangle carries to the next
        // apart from contourLines and the polygon and hot spot output.
        for (Triangle currentTriangle : triangles) {
            trianglePoints[0] = dataPoints.get(currentTriangle.first);
            trianglePoints[1] = dataPoints.get(currentTriangle.second);
            trianglePoints[2] = dataPoints.get(currentTriangle.third);

            // A triangle is skipped only when all three vertices lie on the same outer side of the
            // view in x or in y; a triangle that straddles the view edge is still drawn in full.
            if (trianglePoints[0].x * mulk - addk < 0.0 && trianglePoints[1].x * mulk - addk < 0.0 &&
                    trianglePoints[2].x * mulk - addk < 0.0 ||
                    trianglePoints[0].x * mulk - addk > 1.0 && trianglePoints[1].x * mulk - addk > 1.0 &&
                            trianglePoints[2].x * mulk - addk > 1.0 ||
                    trianglePoints[0].y * mulm - addm < 0.0 && trianglePoints[1].y * mulm - addm < 0.0 &&
                            trianglePoints[2].y * mulm - addm < 0.0 ||
                    trianglePoints[0].y * mulm - addm > 1.0 && trianglePoints[1].y * mulm - addm > 1.0 &&
                            trianglePoints[2].y * mulm - addm > 1.0) {
                continue;
            }

            // Sorts the three vertices by ascending z with pairwise swaps, so the walk below
            // always starts at the lowest vertex and climbs.
            for (int i = 0; i < (trianglePoints.length - 1); i++) {
                for (int j = i; j < trianglePoints.length; j++) {
                    if (trianglePoints[j].z < trianglePoints[i].z) {
                        Point3D tmpdp = trianglePoints[j];
                        trianglePoints[j] = trianglePoints[i];
                        trianglePoints[i] = tmpdp;
                    }
                }
            }

            // i counts the sorted vertices already added to a band polygon; the walk ends when all
            // three are used.
            int i = 0;
            Point3D[] contourPoints = new Point3D[5];
            // 5 coz boundaries may clip any corner and needs 2 more points
            int contourPointCount = 0;
            // Trace for z values 0.1, 0.4, 0.7 and levels {0.3, 0.6}: band 0 is the lowest vertex
            // plus its two cuts at 0.3, band 1 is those cuts, the middle vertex and two cuts at
            // 0.6, and band 2 is those cuts plus the top vertex.
            contourPoints[contourPointCount++] = trianglePoints[i++];

            // j indexes the levels; once j passes the last level every remaining vertex belongs to
            // the top band.
            for (int j = 0; i < 3; j++) {
                // Levels at or below the current lower boundary give no band here; after the first
                // band contourPoints[0] holds a cut point whose z equals the previous level.
                if (j < contourLevels.length && contourPoints[0].z >= contourLevels[j]) {
                    continue;
                }

                // The next vertex lies below level j, so it joins the current band polygon instead
                // of producing a cut on the way to it.
                if (j >= contourLevels.length || trianglePoints[i].z < contourLevels[j]) {
                    contourPoints[contourPointCount++] = trianglePoints[i++];
                    if (i < 3) {
                        // If the following vertex is also below the level, the whole rest of the
                        // triangle sits in this band and no contour segment is emitted.
                        if (j >= contourLevels.length || trianglePoints[i].z < contourLevels[j]) {
                            contourPoints[contourPointCount++] = trianglePoints[i++];
                        } else {
                            // Cut on the edge from the last added vertex toward the next vertex,
                            // by linear interpolation: p = a + (b - a)*|(a.z - L)/(b.z - a.z)|.
                            // Example: a.z = 0.4, b.z = 0.7, L = 0.6 gives 2/3 of the way.
                            contourPoints[contourPointCount] =
                                    new Point3D
                                            ((contourPoints[contourPointCount - 1].x +
                                                    (trianglePoints[i].x -
                                                            contourPoints[contourPointCount - 1].x) *
                                                            Math.abs((contourPoints[contourPointCount - 1].z -
                                                                    contourLevels[j]) /
                                                                    (trianglePoints[i].z -
                                                                            contourPoints[contourPointCount - 1].z))),
                                                    (contourPoints[contourPointCount - 1].y +
                                                            (trianglePoints[i].y -
                                                                    contourPoints[contourPointCount - 1].y) *
                                                                    Math.abs((contourPoints[contourPointCount - 1].z -
                                                                            contourLevels[j]) /
                                                                            (trianglePoints[i].z -
                                                                                    contourPoints[contourPointCount - 1].z))),
                                                    contourLevels[j]);
                            contourPointCount++;
                            // Second cut on the edge from the band's first point toward the same
                            // vertex; together the two cuts close the band and form the iso-line.
                            contourPoints[contourPointCount] =
                                    new Point3D
                                            ((contourPoints[0].x +
                                                    (trianglePoints[i].x -
                                                            contourPoints[0].x) *
                                                            Math.abs((contourPoints[0].z - contourLevels[j]) /
                                                                    (trianglePoints[i].z - contourPoints[0].z))),
                                                    (contourPoints[0].y +
                                                            (trianglePoints[i].y -
                                                                    contourPoints[0].y) *
                                                                    Math.abs((contourPoints[0].z - contourLevels[j]) /
                                                                            (trianglePoints[i].z - contourPoints[0].z))),
                                                    contourLevels[j]);
                            contourPointCount++;
                            // The segment between the two cuts is stored in grid coordinates with
                            // the level index, which later selects its style.
                            contourLines.add
                                    (new Line2D
                                            (contourPoints[contourPointCount - 2].x,
                                                    contourPoints[contourPointCount - 2].y,
                                                    contourPoints[contourPointCount - 1].x,
                                                    contourPoints[contourPointCount - 1].y, j));
                        }
                    }
                } else {
                    // The next vertex is already at or above level j, so the level crosses the
                    // edge from the last band point toward that vertex.
                    contourPoints[contourPointCount] =
                            new Point3D
                                    ((contourPoints[contourPointCount - 1].x +
                                            (trianglePoints[i].x -
                                                    contourPoints[contourPointCount - 1].x) *
                                                    Math.abs((contourPoints[contourPointCount - 1].z -
                                                            contourLevels[j]) /
                                                            (trianglePoints[i].z -
                                                                    contourPoints[contourPointCount - 1].z))),
                                            (contourPoints[contourPointCount - 1].y +
                                                    (trianglePoints[i].y -
                                                            contourPoints[contourPointCount - 1].y) *
                                                            Math.abs((contourPoints[contourPointCount - 1].z -
                                                                    contourLevels[j]) /
                                                                    (trianglePoints[i].z -
                                                                            contourPoints[contourPointCount - 1].z))),
                                            contourLevels[j]);
                    contourPointCount++;
                    // With a vertex beyond the next one, the second cut lies on the edge from the
                    // band's first point toward it; otherwise both cuts head for the same top
                    // vertex.
                    if (i + 1 < 3) {
                        contourPoints[contourPointCount] =
                                new Point3D
                                        ((contourPoints[0].x +
                                                (trianglePoints[i + 1].x -
                                                        contourPoints[0].x) *
                                                        Math.abs((contourPoints[0].z - contourLevels[j]) /
                                                                (trianglePoints[i + 1].z - contourPoints[0].z))),
                                                (contourPoints[0].y +
                                                        (trianglePoints[i + 1].y -
                                                                contourPoints[0].y) *
                                                                Math.abs((contourPoints[0].z - contourLevels[j]) /
                                                                        (trianglePoints[i + 1].z - contourPoints[0].z))),
                                                contourLevels[j]);
                    } else {
                        contourPoints[contourPointCount] =
                                new Point3D
                                        ((contourPoints[0].x +
                                                (trianglePoints[i].x -
                                                        contourPoints[0].x) *
                                                        Math.abs((contourPoints[0].z - contourLevels[j]) /
                                                                (trianglePoints[i].z - contourPoints[0].z))),
                                                (contourPoints[0].y +
                                                        (trianglePoints[i].y -
                                                                contourPoints[0].y) *
                                                                Math.abs((contourPoints[0].z - contourLevels[j]) /
                                                                        (trianglePoints[i].z - contourPoints[0].z))),
                                                contourLevels[j]);
                    }
                    contourPointCount++;
                    contourLines.add
                            (
                                    new Line2D
                                            (
                                                    contourPoints[contourPointCount - 2].x,
                                                    contourPoints[contourPointCount - 2].y,
                                                    contourPoints[contourPointCount - 1].x,
                                                    contourPoints[contourPointCount - 1].y,
                                                    j
                                            )
                            );
                }

                // Fills are skipped in wire-frame mode and without a palette; contour segments are
                // still collected and stroked below.
                if (colorPalette != null && !series.isWireFrame()) {
                    scratchPolygon.clear();
                    for (int k = 0; k < contourPointCount; k++) {
                        // Each band point is normalized to the view, passed through mapBack and
                        // map of the axis mapper, and then projected to device coordinates.
                        scratchPoint.set(xMapper.map(xMapper.mapBack(contourPoints[k].x * mulk - addk)),
                                yMapper.map(yMapper.mapBack(contourPoints[k].y * mulm - addm)));

                        projector.project(scratchPoint, scratchPointLocal);
                        // Projected coordinates are rounded up to whole pixels, the same as the
                        // line ends, so fills and lines land on the same pixel grid.
                        scratchPointLocal.x = Math.ceil(scratchPointLocal.x);
                        scratchPointLocal.y = Math.ceil(scratchPointLocal.y);
                        scratchPolygon.addPoint(scratchPointLocal.x, scratchPointLocal.y);
                    }
                    scratchPolygon.close();
                    // The band index j picks the fill color or per-level style;
                    // contourLevels.length is the level count used for palette interpolation.
                    ContourStrategy.fillContourPolygon(graphics,
                            series, scratchPolygon, j, colorPalette, contourLevels.length);

                    // Each band polygon becomes a selectable hot spot tagged with its band index.
                    map.mapEntity(new IndexedChartElementEntity
                                    (series, series.getMetaDataModel(), series.getMarkerData(), j),
                            scratchPolygon.clone());
                }

                // The last two points, both cuts at level j, become the lower edge of the next
                // band, and the count restarts at 2.
                contourPoints[0] = contourPoints[contourPointCount - 1];
                contourPoints[1] = contourPoints[contourPointCount - 2];
                contourPointCount = 2;
            }
        }

        // Reused as the projected end point for every segment.
        Point2D lineEnd = new Point2D();
        // Segments go through the same normalize, mapper round trip and projection as the polygon
        // points.
        for (Line2D contourLine : contourLines) {
            scratchPoint.set(xMapper.map(xMapper.mapBack(contourLine.x1 * mulk - addk)),
                    yMapper.map(yMapper.mapBack(contourLine.y1 * mulm - addm)));

            projector.project(scratchPoint, scratchPointLocal);

            scratchPoint.set(xMapper.map(xMapper.mapBack(contourLine.x2 * mulk - addk)),
                    yMapper.map(yMapper.mapBack(contourLine.y2 * mulm - addm)));

            projector.project(scratchPoint, lineEnd);

            // Both line ends are rounded up to whole pixels, matching the fill polygons.
            scratchLine.setLine(Math.ceil(scratchPointLocal.x), Math.ceil(scratchPointLocal.y),
                    Math.ceil(lineEnd.x), Math.ceil(lineEnd.y));

            // Black is only a fallback used when the chosen style has no foreground color.
            ContourStrategy.drawContourLine(graphics, series, contourLine, scratchLine, Color.BLACK);
        }

        // Cleared after drawing so the collected segments do not outlive the call.
        contourLines.clear();
    }

    /**
     * Fills the bounding polygon using Painter-Component default utilities.
     *
     * @param graphics     the rendering device
     * @param series       If current series instance serving style description
     * @param polygon      the polygon zone which should be filled
     * @param contourIndex the index of the item used to interpolate specific color
     * @param colorPalette the active color palette used in color interpolation process
     * @param levelCount   the amount of contour levels
     */
    private static void fillContourPolygon(AbstractGraphics graphics, ContourSeries series, Polygon2D polygon,
                                           int contourIndex, Color[] colorPalette, int levelCount) {
        PaintStyle fillStyle = null;
        // A per-level STYLE entry in the metadata overrides the series paint style for this band.
        Styles contourMarker = (Styles) SeriesHelper.getMetaData
                (series.getMetaDataModel(), series.getDataModel(), DataColumnType.STYLE, contourIndex);

        // Without a per-level style the series paint style is used and later tinted with the
        // palette color.
        if (contourMarker == null) {
            fillStyle = series.getPaintStyle();
        } else {
            fillStyle = contourMarker.getPaintStyle();
            // Copies the series focus state for this index into the per-level style, so that style
            // reflects the same selection.
            StylesHelper.setFocused(contourIndex, contourMarker.getStyle(),
                    StylesHelper.isFocused(contourIndex, series.style));    // assign focus from series
        }

        // Antialiasing is switched off for the fill, and every return path below puts the saved
        // hints back.
        final RenderingHints oldHints = fillStyle.getRenderingHints();
        fillStyle.setRenderingHints(ContourStrategy.antialiasOffHints);

        // A focused band is painted with the series style, whatever per-level style exists.
        if (StylesHelper.isFocused(contourIndex, series.style)) {
            final RenderingHints oldHints_ = series.getPaintStyle().getRenderingHints();
            series.getPaintStyle().setRenderingHints(ContourStrategy.antialiasOffHints);
            // draw series default colored contour.

            ShapePainter.paintFill(graphics, DefaultPaintTags.DEFAULT, fillStyle.getPaintMode(), polygon, series.style,
                    contourIndex);

            // Both paint styles touched on this path get their previous hints back before
            // returning.
            series.getPaintStyle().setRenderingHints(oldHints_);

            fillStyle.setRenderingHints(oldHints);
            return;
        }

        // A per-level style paints with its own style sheet and keeps its own colors.
        if (contourMarker != null) {
            // draw custom colored contour.

            ShapePainter.paintFill(graphics, DefaultPaintTags.DEFAULT, fillStyle.getPaintMode(), polygon,
                    fillStyle.getStyleSheet(), contourIndex);

            fillStyle.setRenderingHints(oldHints);
            return;
        }

        // draw own colored contour.
        final Color oldBackground = fillStyle.getBackground();
        // The series background is swapped for the palette color only for this fill, then
        // restored, so the shared style is unchanged after the call.
        fillStyle.setBackground(interpolateColor(colorPalette, contourIndex, levelCount));

        ShapePainter.paintFill(graphics, DefaultPaintTags.DEFAULT, fillStyle.getPaintMode(), polygon,
                fillStyle.getStyleSheet(), contourIndex);

        // The saved background and hints are put back in the same call that changed them.
        fillStyle.setBackground(oldBackground);
        fillStyle.setRenderingHints(oldHints);
    }

    /**
     * Draws the contour line segment using Painter-Component default utilities.
     *
     * @param contour contourLine the item to draw him in specific style
     * @param segment the projected line segment to draw
     * @param series  If ContourSeries instance serving style description
     */
    private static void drawContourLine
            (AbstractGraphics graphics, ContourSeries series,
             Line2D contour, lt.selmera.math.geom.Line2D segment, Color color) {

        PaintStyle fillStyle = null;
        // The per-level style is looked up with the segment's level index, as for the fills.
        Styles contourMarker = (Styles) SeriesHelper.getMetaData
                (series.getMetaDataModel(), series.getDataModel(), DataColumnType.STYLE, contour.contourIx);

        // Without a per-level style, a series style with no foreground color means no contour
        // lines are drawn.
        if (contourMarker == null) {
            if (series.style.getForeground() == null) {
                return;
            }
            fillStyle = series.getPaintStyle();
        } else {
            // The series focus state for this level is copied into the per-level style before
            // painting.
            fillStyle = contourMarker.getPaintStyle();
            StylesHelper.setFocused(contour.contourIx, contourMarker.getStyle(),
                    StylesHelper.isFocused(contour.contourIx, series.style));
        }

        // Lines are stroked with antialiasing on; the saved hints are restored on every path
        // below.
        final RenderingHints oldHints = fillStyle.getRenderingHints();
        fillStyle.setRenderingHints(ContourStrategy.antialiasOnHints);

        // draw series default contour.
        if (StylesHelper.isFocused(contour.contourIx, series.style)) {

            // A focused level is outlined with the series style itself.
            ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, segment, series.style);
            fillStyle.setRenderingHints(oldHints);
            return;
        }

        // draw custom colored contour.
        if (contourMarker != null) {
            // The fallback color fills in only a missing foreground and is removed again after
            // painting.
            final Color oldForeground = fillStyle.getForeground();
            if (oldForeground == null) {
                fillStyle.setForeground(color);
            }
            ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, segment, fillStyle.getStyleSheet());
            fillStyle.setForeground(oldForeground);
            fillStyle.setRenderingHints(oldHints);
            return;
        }

        // draw own colored contour.
        final Color oldForeground = fillStyle.getForeground();
        // Same temporary foreground swap as above, here on the series paint style.
        if (oldForeground == null) {
            fillStyle.setForeground(color);
        }
        ShapePainter.paintOutline(graphics, DefaultPaintTags.DEFAULT, segment, fillStyle.getStyleSheet());
        // Restoring the saved foreground leaves it null again when it was null before the call.
        fillStyle.setForeground(oldForeground);
        fillStyle.setRenderingHints(oldHints);
    }

    /**
     * Interpolates the particular color based on the range information.
     *
     * @param colorPalette The palette with the colors.
     * @param index        The index inside of range.
     * @param levelCount   The range size.
     * @return the interpolated color
     */
    private static Color interpolateColor(Color[] colorPalette, int index, int levelCount) {
        // Index 0 and a one-color palette both give the first color with no blending.
        if (index == 0 || colorPalette.length == 1) {
            return colorPalette[0];
        }

        Color high = null;
        Color low = null;

        // Scales the index onto the palette. Example: 3 colors, levelCount 4, index 2 gives 3*2/4
        // = 1.5.
        double tfactor = ((colorPalette.length * index) / (double) levelCount);

        // The upper palette slot is the ceiling of that position; in the example it is 2.
        int nor = (int) Math.ceil(tfactor);

        // Position exactly at the palette length, as for index == levelCount: the top two colors
        // are blended, with a factor that is capped at 1, which yields the last color.
        if (nor == colorPalette.length) {
            nor--;
            high = colorPalette[nor];
            nor--;
            low = colorPalette[nor];

        } else {
            // Blends between the slot at the ceiling and the one below it; after the decrement nor
            // holds the lower slot.
            high = colorPalette[nor];
            nor--;
            low = colorPalette[nor];
        }

        // Fraction past the lower slot. Example: 1.5 - 1 = 0.5 gives the midpoint of palette[1]
        // and palette[2]. For 3 colors, levelCount 4, index 4: 3 - 1 = 2, capped at 1.
        double interfactor = Math.min(1.0, tfactor - nor);

        // Red, green, blue and alpha are each blended linearly, and the int cast truncates toward
        // the low color.
        return new Color(low.getRed() +
                (int) ((high.getRed() - low.getRed()) * interfactor),
                low.getGreen() +
                        (int) ((high.getGreen() - low.getGreen()) * interfactor),
                low.getBlue() +
                        (int) ((high.getBlue() - low.getBlue()) * interfactor),
                low.getAlpha() +
                        (int) ((high.getAlpha() - low.getAlpha()) * interfactor));
    }

    //  ----------------------------------------------------------------------
    //
    //      Preprocessing stuff
    //
    //  ----------------------------------------------------------------------

    /**
     * Fills missing values if they may be interpolated from neighbours
     */
    private void fillMissingValues() {
        // Grid steps that place the first row and column at 0 and the last at 1. Example: rows = 5
        // gives x = 0, 0.25, 0.5, 0.75, 1.
        double kstep = 1.0 / (rows - 1);
        double mstep = 1.0 / (columns - 1);
        boolean finished = false;

        // Holds {row, column} pairs of the null cells that are still waiting for a value.
        ArrayList noFillPoints = new ArrayList();

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Every cell gets a Point3D, even the null ones, so neighbourAverage can index the
                // grid freely.
                Object numberTest = dataModel.getValueAt
                        (DataColumnType.KEY, i, j);

                if (numberTest == null) {
                    noFillPoints.add(new int[]{i, j});
                } else {
                    numberTest = ((Number) numberTest).doubleValue();
                }

                // Non-null values are stored through zMapper, so filled cells average mapped
                // values, not raw ones.
                points[i][j] = new Point3D
                        (i * kstep, j * mstep,
                                (numberTest != null ? zMapper.map(Double.valueOf(((Number) numberTest).doubleValue())) : Double.NaN));
            }
        }

        // Repeats passes until no null cell remains; cells filled in one pass serve as neighbours
        // for later cells, even within the same pass.
        while (!finished) {
            if (noFillPoints.isEmpty()) {
                break;
            }
            boolean writed = false;
            int[] getRC;
            double newValue;

            // A cell whose neighbours are all still NaN gets NaN back and stays on the list for a
            // later pass.
            for (int i = 0; i < noFillPoints.size(); i++) {
                getRC = (int[]) noFillPoints.get(i);
                newValue = neighbourAverage(getRC[0], getRC[1]);

                if (!Double.isNaN(newValue)) {
                    points[getRC[0]][getRC[1]].setZ(newValue);
                    // The cell is taken off the pending list as soon as it has a value.
                    noFillPoints.remove(i);
                    writed = true;
                }
            }
            // A pass that fills nothing cannot progress, for example when every cell is null, so
            // the model is rejected.
            if (!writed) {
                throw new IllegalArgumentException("Data model is corrupted: to many null");
            }

            if (noFillPoints.isEmpty()) {
                break;
            }
        }
    }

    /**
     * Averages the non-NaN z values of the up to eight neighbours of a cell, using only the
     * neighbours that exist at edges and corners. With no valid neighbour it returns 0/0, which is
     * NaN.
     */
    private double neighbourAverage(int index1, int index2) {
        double nvalue;
        // The grid is rectangular, so the last row's length serves as the column count.
        int maxdim1 = points.length - 1;
        int maxdim2 = points[maxdim1].length - 1;
        int vcount = 0;
        nvalue = 0.0;

        // Interior cells have all eight neighbours. In a 2x2 grid every cell is a corner and takes
        // one of the branches below.
        if (index1 > 0 && index2 > 0 && index1 < maxdim1 && index2 < maxdim2) {
            if (!Double.isNaN(points[index1 - 1][index2 - 1].z)) {
                nvalue += points[index1 - 1][index2 - 1].z;
                vcount++;
            }
            if (!Double.isNaN(points[index1 - 1][index2].z)) {
                nvalue += points[index1 - 1][index2].z;
                vcount++;
            }
            if (!Double.isNaN(points[index1 - 1][index2 + 1].z)) {
                nvalue += points[index1 - 1][index2 + 1].z;
                vcount++;
            }
            if (!Double.isNaN(points[index1][index2 - 1].z)) {
                nvalue += points[index1][index2 - 1].z;
                vcount++;
            }
            if (!Double.isNaN(points[index1][index2 + 1].z)) {
                nvalue += points[index1][index2 + 1].z;
                vcount++;
            }
            if (!Double.isNaN(points[index1 + 1][index2 - 1].z)) {
                nvalue += points[index1 + 1][index2 - 1].z;
                vcount++;
            }
            if (!Double.isNaN(points[index1 + 1][index2].z)) {
                nvalue += points[index1 + 1][index2].z;
                vcount++;
            }
            if (!Double.isNaN(points[index1 + 1][index2 + 1].z)) {
                nvalue += points[index1 + 1][index2 + 1].z;
                vcount++;
            }
            // Example: neighbours 1.0, 2.0, NaN and five more NaN give 3.0/2 = 1.5.
            return nvalue / vcount;

        } else {
            // First row: the corner cases use three neighbours and the rest of the row uses five.
            if (index1 == 0) {
                if (index2 == 0) {
                    if (!Double.isNaN(points[1][0].z)) {
                        nvalue += points[1][0].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[1][1].z)) {
                        nvalue += points[1][1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[0][1].z)) {
                        nvalue += points[0][1].z;
                        vcount++;
                    }
                    return nvalue / vcount;

                } else if (index2 == maxdim2) {
                    if (!Double.isNaN(points[0][maxdim2 - 1].z)) {
                        nvalue += points[0][maxdim2 - 1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[1][maxdim2 - 1].z)) {
                        nvalue += points[1][maxdim2 - 1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[1][maxdim2].z)) {
                        nvalue += points[1][maxdim2].z;
                        vcount++;
                    }
                    return nvalue / vcount;

                } else {
                    // Left, right and the three cells of the next row.
                    if (!Double.isNaN(points[0][index2 - 1].z)) {
                        nvalue += points[0][index2 - 1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[0][index2 + 1].z)) {
                        nvalue += points[0][index2 + 1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[1][index2 - 1].z)) {
                        nvalue += points[1][index2 - 1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[1][index2].z)) {
                        nvalue += points[1][index2].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[1][index2 + 1].z)) {
                        nvalue += points[1][index2 + 1].z;
                        vcount++;
                    }
                    return nvalue / vcount;
                }

            } else if (index2 == 0) {
                // First column below the first row: five neighbours, or three at the last row's
                // corner.
                if (index1 < maxdim1) {
                    if (!Double.isNaN(points[index1 - 1][0].z)) {
                        nvalue += points[index1 - 1][0].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1 - 1][1].z)) {
                        nvalue += points[index1 - 1][1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1][1].z)) {
                        nvalue += points[index1][1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1 + 1][1].z)) {
                        nvalue += points[index1 + 1][1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1 + 1][0].z)) {
                        nvalue += points[index1 + 1][0].z;
                        vcount++;
                    }
                    return nvalue / vcount;

                } else {
                    if (!Double.isNaN(points[index1 - 1][0].z)) {
                        nvalue += points[index1 - 1][0].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1 - 1][1].z)) {
                        nvalue += points[index1 - 1][1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1][1].z)) {
                        nvalue += points[index1][1].z;
                        vcount++;
                    }
                    return nvalue / vcount;
                }

            } else if (index1 == maxdim1) {
                // Last row from the second column on: five neighbours, or three at the far corner.
                if (index2 < maxdim2) {
                    if (!Double.isNaN(points[index1][index2 - 1].z)) {
                        nvalue += points[index1][index2 - 1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1 - 1][index2 - 1].z)) {
                        nvalue += points[index1 - 1][index2 - 1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1 - 1][index2].z)) {
                        nvalue += points[index1 - 1][index2].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1 - 1][index2 + 1].z)) {
                        nvalue += points[index1 - 1][index2 + 1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1][index2 + 1].z)) {
                        nvalue += points[index1][index2 + 1].z;
                        vcount++;
                    }
                    return nvalue / vcount;

                } else {
                    if (!Double.isNaN(points[index1][index2 - 1].z)) {
                        nvalue += points[index1][index2 - 1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1 - 1][index2 - 1].z)) {
                        nvalue += points[index1 - 1][index2 - 1].z;
                        vcount++;
                    }
                    if (!Double.isNaN(points[index1 - 1][index2].z)) {
                        nvalue += points[index1 - 1][index2].z;
                        vcount++;
                    }
                    return nvalue / vcount;
                }

            } else if (index2 == maxdim2) {
                // Last column in a middle row: the three cells of the previous column plus the
                // cells above and below.
                if (!Double.isNaN(points[index1 - 1][index2 - 1].z)) {
                    nvalue += points[index1 - 1][index2 - 1].z;
                    vcount++;
                }
                if (!Double.isNaN(points[index1][index2 - 1].z)) {
                    nvalue += points[index1][index2 - 1].z;
                    vcount++;
                }
                if (!Double.isNaN(points[index1 + 1][index2 - 1].z)) {
                    nvalue += points[index1 + 1][index2 - 1].z;
                    vcount++;
                }
                if (!Double.isNaN(points[index1 - 1][index2].z)) {
                    nvalue += points[index1 - 1][index2].z;
                    vcount++;
                }
                if (!Double.isNaN(points[index1 + 1][index2].z)) {
                    nvalue += points[index1 + 1][index2].z;
                    vcount++;
                }
                return nvalue / vcount;
            }
        }
        // Returns NaN, which fillMissingValues treats as a cell it cannot fill yet.
        System.err.println("Unreachable code");
        return Double.NaN;
    }

    /**
     * Computes Delaunay triangulation for the current data points.
     */
    private void triangulate() {
        // Method used:
        //   1) create one big triangle that fully encloses the input data points.
        //   2) for every data point P do the following:
        //     a) find all triangles in the current triangulation whose
        //        circumcircle contains the point P and remove them.
        //     b) create new triangles connecting the not shared edges of
        //        the triangles removed in (a) with the point P.
        //   3) remove the triangles which use a vertex of the super-triangle.

        collectDataPoints();
        // Rebuilt from scratch on each preprocessing run.
        triangles.clear();

        // Parallel to triangles: a TRUE entry marks a triangle whose circumcircle lies left of the
        // current point and so cannot contain any later point; additions and removals keep the two
        // lists aligned.
        ArrayList badFlags = new ArrayList();
        // Edges of the triangles removed for the current point; edges shared by two removed
        // triangles are cancelled, and the rest outline the hole that is re-triangulated.
        ArrayList edges = new ArrayList();

        double maxx;                                // The maximum x position in the grid
        double maxy;                                // The maximum y position in the grid
        double minx;                                // The minimum x position in the grid
        double miny;                                // The minumum y position in the grid
        double scanW;                               // The range value of the scan pass
        double scanH;                               // The range value of the scan pass
        double scanMax;                             // The maximum scan pass range value

        // The grid always has at least four points, so index 0 exists.
        Point3D point = dataPoints.get(0);

        maxx = minx = point.x;
        maxy = miny = point.y;

        // Bounding box of all grid points; for the unit grid this is 0..1 in both directions.
        for (int i = 1; i < dataPoints.size(); i++) {
            point = dataPoints.get(i);

            minx = Math.min(minx, point.x);
            maxx = Math.max(maxx, point.x);
            miny = Math.min(miny, point.y);
            maxy = Math.max(maxy, point.y);
        }

        // The larger extent sizes the super-triangle, so it encloses the box even when it is wide
        // or tall.
        scanW = maxx - minx;                          // Scan'x pass range
        scanH = maxy - miny;                          // Scan's y pass range
        scanMax = scanW > scanH ? scanW : scanH;     // max range value
        // For the unit grid, mx = my = 0.5 and scanMax = 1, which gives super-triangle vertices
        // (-1.5, -0.5), (0.5, 2.5) and (2.5, -0.5).
        double mx = (maxx + minx) / 2.0;
        double my = (maxy + miny) / 2.0;

        // Supertriangle enclosing all the data points; it is removed
        // together with its triangles at the end.

        dataPoints.add(new Point3D(mx - 2.0 * scanMax, my - scanMax, 0.0));
        // The super-triangle vertices are appended after the grid points, so they are the last
        // three indices.
        dataPoints.add(new Point3D(mx, my + 2.0 * scanMax, 0.0));
        dataPoints.add(new Point3D(mx + 2.0 * scanMax, my - scanMax, 0.0));

        // The triangulation starts from just the super-triangle, indexed by those last three
        // positions.
        triangles.add
                (new Triangle
                        (dataPoints.size() - 3,
                                dataPoints.size() - 2,
                                dataPoints.size() - 1));

        // Keeps badFlags the same length as triangles.
        badFlags.add(Boolean.FALSE);      // added supertriangle

        // Inserts every grid point, leaving out the three super vertices, in increasing x order.
        for (int k = 0; k < dataPoints.size() - 3; k++) {
            double x = dataPoints.get(k).x;
            double y = dataPoints.get(k).y;

            // Each point starts with an empty edge list.
            edges.clear();
            for (int aa = 0; aa < triangles.size(); aa++) {
                Triangle triangle = triangles.get(aa);

                // Triangles already known to lie left of every remaining point are skipped.
                if (((Boolean) badFlags.get(aa)).booleanValue()) {
                    continue;
                }

                // circumcircle also stores the circle's center and radius, which the next test
                // reads.
                boolean val = circumcircle
                        (x, y,
                                dataPoints.get(triangle.first).x,
                                dataPoints.get(triangle.first).y,
                                dataPoints.get(triangle.second).x,
                                dataPoints.get(triangle.second).y,
                                dataPoints.get(triangle.third).x,
                                dataPoints.get(triangle.third).y);

                // Because points come in non-decreasing x, a circle whose right edge is left of x
                // can never contain a later point.
                if (circleCenterX + circleRadius < x) {
                    // The circumcircle lies fully left of the point,
                    // so the triangle is not checked any more.
                    badFlags.remove(aa);
                    badFlags.add(aa, Boolean.TRUE);
                }

                // The point lies inside or on the circumcircle, so the triangle breaks the
                // Delaunay condition and is replaced.
                if (val) {
                    edges.add(new Edge(triangle.first, triangle.second));
                    edges.add(new Edge(triangle.second, triangle.third));
                    edges.add(new Edge(triangle.third, triangle.first));
                    // The triangle and its flag are removed together, and aa is stepped back so
                    // the element that slides into this slot is examined too.
                    triangles.remove(aa);
                    badFlags.remove(aa);
                    aa--;
                }
            }
            // Pairwise comparison of all collected edges, quadratic in their number.
            for (int i = 0; i < edges.size() - 1; i++) {
                Edge edge = (Edge) edges.get(i);
                for (int j = i + 1; j < edges.size(); j++) {
                    Edge edge1 = (Edge) edges.get(j);

                    // An edge shared by two removed triangles shows up in reversed order; both
                    // copies are cancelled with -1.
                    if ((edge.start == edge1.end) && (edge.end == edge1.start)) {
                        edge.start = edge.end = edge1.start = edge1.end = -1;
                        continue;
                    }

                    // The same edge in matching order is cancelled as well.
                    if ((edge.start == edge1.start) && (edge.end == edge1.end)) {
                        edge.start = edge.end = edge1.start = edge1.end = -1;
                    }
                }
            }

            // Each edge still intact lies on the hole boundary and is joined to the new point k to
            // form a triangle.
            for (Object edge1 : edges) {
                Edge edge = (Edge) edge1;
                if (edge.start == -1 || edge.end == -1) {
                    continue;
                }
                // New triangles start unflagged, so later points test them.
                triangles.add(new Triangle
                        (edge.start, edge.end, k));
                badFlags.add(Boolean.FALSE);
            }
        }

        // Removes the three super vertices, which are the last three entries.
        dataPoints.remove(dataPoints.size() - 1);
        dataPoints.remove(dataPoints.size() - 1);
        dataPoints.remove(dataPoints.size() - 1);

        // Any triangle that still uses a removed super-vertex index is dropped, with i stepped
        // back after each removal.
        for (int i = 0; i < triangles.size(); i++) {
            Triangle triangle = triangles.get(i);
            if (triangle.first > (dataPoints.size() - 1) ||
                    triangle.second > (dataPoints.size() - 1) ||
                    triangle.third > (dataPoints.size() - 1)) {
                triangles.remove(i);
                i--;
            }
        }
        badFlags.clear();
        edges.clear();
    }

    /**
     * Copies the grid into dataPoints row by row, adding a point only when the list does not
     * already contain an equal one.
     */
    private void collectDataPoints() {
        dataPoints.clear();
        // Reserves room for one entry per grid cell.
        dataPoints.ensureCapacity(rows * columns);
        for (int j = 0, length = points.length; j < length; j++) {
            for (int i = 0, length1 = points[j].length; i < length1; i++) {
                // contains compares with equals against the whole list, so building the list is
                // quadratic in the cell count.
                if (!dataPoints.contains(points[j][i])) {
                    dataPoints.add(points[j][i]);
                }
            }
        }
    }

    /**
     * Checks whether a point lies inside or on the circle passing through
     * the three points of a triangle. The center and the radius of that
     * circle are stored for later checks.
     *
     * @param vx the x coordinate of the checked point.
     * @param vy the y coordinate of the checked point.
     * @param cx {@code currentTriangle} is point #1
     * @param cy {@code currentTriangle} is point #1
     * @param dx {@code currentTriangle} is point #2
     * @param dy {@code currentTriangle} is point #2
     * @param ex {@code currentTriangle} is point #3
     * @param ey {@code currentTriangle} is point #3
     * @return {@code true} if the point lies inside or on the circle
     */
    protected boolean circumcircle
            (double vx, double vy,
             double cx, double cy,
             double dx, double dy,
             double ex, double ey) {

        // Though we're using doubles, fuzz the last bit.
        if (Math.abs(cy - dy) < tolerance &&
                Math.abs(dy - ey) < tolerance) {
            // Three points with nearly equal y have no usable circumcircle from the bisector
            // slopes, and such a triangle is reported as not containing the point.
            return false;
        }

        // When c and d share a y, their perpendicular bisector is the vertical line x = (c+d)/2;
        // the center lies where it crosses the bisector of d and e. Example: c (0,0), d (2,0), e
        // (0,2) give m2 = 1, center (1,1), radius √2.
        if (Math.abs(dy - cy) < tolerance) {
            double m2 = -(ex - dx) / (ey - dy);
            double mx2 = (dx + ex) / 2.0;
            double my2 = (dy + ey) / 2.0;
            circleCenterX = (dx + cx) / 2.0;
            circleCenterY = m2 * (circleCenterX - mx2) + my2;

        } else if (Math.abs(ey - dy) < tolerance) {
            // Mirror case: d and e share a y, so the center x is their midpoint and y comes from
            // the bisector of c and d.
            double m1 = -(dx - cx) / (dy - cy);
            double mx1 = (cx + dx) / 2.0;
            double my1 = (cy + dy) / 2.0;
            circleCenterX = (ex + dx) / 2.0;
            circleCenterY = m1 * (circleCenterX - mx1) + my1;

        } else {
            // General case: m1 and m2 are the slopes of the perpendicular bisectors of cd and de,
            // each passing through its edge midpoint.
            double m1 = -(dx - cx) / (dy - cy);
            double m2 = -(ex - dx) / (ey - dy);
            double mx1 = (cx + dx) / 2.0;
            double mx2 = (dx + ex) / 2.0;
            double my1 = (cy + dy) / 2.0;
            double my2 = (dy + ey) / 2.0;
            // Intersection of the two bisector lines, solved for x and then put into the first
            // bisector.
            circleCenterX = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
            circleCenterY = m1 * (circleCenterX - mx1) + my1;
        }

        // The radius is measured from d; any of the three vertices would give the same distance.
        double dx_ = dx - circleCenterX;
        double dy_ = dy - circleCenterY;
        double rsqr = dx_ * dx_ + dy_ * dy_;
        // Only the square root is stored for the left-of-point test; the containment test itself
        // compares squares.
        circleRadius = Math.sqrt(rsqr);

        dx_ = vx - circleCenterX;
        dy_ = vy - circleCenterY;
        double drsqr = dx_ * dx_ + dy_ * dy_;

        // Points on the circle count as inside, so cocircular grid points cause the existing
        // triangle to be replaced.
        return (drsqr <= rsqr);
    }

    //  ----------------------------------------------------------------------
    //
    //      Internal stuff
    //
    //  ----------------------------------------------------------------------

    /**
     * Releases the point grid.
     */
    public void dispose() {
        // Only the grid is released; draw reads only dataPoints and triangles and does not need
        // it, while preprocesing builds a new grid.
        points = null;
    }

    //  ----------------------------------------------------------------------
    //
    //      Legend Stuff
    //
    //  ----------------------------------------------------------------------

    /**
     * Creates the legend entries for this renderer.
     *
     * @param series   the series.
     * @param rowIndex the row index.
     * @param rowCount the row count
     * @return the legend entries
     */
    public LegendEntry[] createLegendEntries
            (final ContourSeries series, final int rowIndex, final int rowCount) {
        // rowIndex has no effect on the result.
        return createLegendEntries(series, rowCount);
    }

    /**
     * Creates legend entries with the specified number pattern.
     *
     * @param series        the series.
     * @param dataIndex     The index.
     * @param rowCount      The row count.
     * @param numberPattern The number pattern.
     * @return The entries.
     */
    public LegendEntry[] createLegendEntries
            (final ContourSeries series, final int dataIndex,
             final int rowCount, final String numberPattern) {
        // firstly override with number pattern used.
        decimalFormat.applyPattern(numberPattern);
        // The pattern stays applied to the shared format after this call returns.
        return createLegendEntries(series, dataIndex, rowCount);
    }

    /**
     * Creates legend entries with the specified number pattern.
     *
     * @param series        the series.
     * @param rowCount      The row count.
     * @param numberPattern The number pattern.
     * @return The entries.
     */
    public LegendEntry[] createLegendEntries
            (final ContourSeries series, final int rowCount, final String numberPattern) {
        // firstly override with number pattern used.
        decimalFormat.applyPattern(numberPattern);
        // Same lasting pattern change as the overload above.
        return createLegendEntries(series, rowCount);
    }

    /**
     * Updates the colors of the legend box symbols.
     *
     * @param series the series.
     */
    protected void updateLegendStyle(final ContourSeries series) {
        // Expects the layout built by createLegendEntries: a name entry first, one box per band,
        // and a final entry for the top value.
        final LegendEntry[] legendEntries = series.getLegendEntries();
        final Color[] colorPalette = series.getColorPalette();

        // Nothing is recolored when there are no entries or no palette colors.
        if (legendEntries == null || colorPalette == null || colorPalette.length == 0) {
            return;
        }

        // The first and last entries are skipped because they carry no box for a band; entry i
        // shows band i-1.
        for (int i = 1; i < legendEntries.length - 1; i++) {
            if (legendEntries[i] != null && legendEntries[i].getSymbol() != null &&
                    legendEntries[i].getSymbol() instanceof LegendBoxSymbol) {
                final LegendBoxSymbol symbol = (LegendBoxSymbol) legendEntries[i].getSymbol();

                // Looks up the per-level style for band i-1, the same index draw uses for that
                // band's fill.
                Styles contourMarker = (Styles) SeriesHelper.getMetaData
                        (series.getMetaDataModel(), series.getDataModel(), DataColumnType.STYLE, i - 1);

                // Wire-frame mode draws no fills, so every box shows the series background.
                if (series.isWireFrame()) {
                    symbol.getStyle().setBackground(series.getPaintStyle().getBackground());
                    continue;

                } else if (contourMarker == null || contourMarker.getPaintStyle().getBackground() == null) {
                    // Interpolated over length - 2 bands, the same count createLegendEntries used
                    // as rows, so the colors match the ones it assigned.
                    symbol.getStyle().setBackground
                            (interpolateColor(colorPalette, i - 1, legendEntries.length - 2));

                } else {
                    symbol.getStyle().setBackground(contourMarker.getPaintStyle().getBackground());
                }
            }
        }
    }

    /**
     * Creates simple number based legend.
     *
     * @param series the series.
     * @param rows   number of rows
     * @return The entries.
     */
    public LegendEntry[] createLegendEntries
            (final ContourSeries series, final int rows) {
        // Requires preprocesing first, because the labels are computed through zMapper.
        final Color[] colorPalette = series.getColorPalette();
        // One name entry, rows box entries, and a final label for the upper end.
        final LegendEntry[] entries = new LegendEntry[rows + 2]; // series name entry plus the top level entry

        // A missing or empty series name still takes the first slot, as an empty label.
        if (series.getName() == null || series.getName().length() == 0) {
            entries[0] = new LegendEntry("", null);
        } else {
            entries[0] = new LegendEntry(series.getName(), null);
        }

        DecimalFormat nf = decimalFormat;
        // A NUMBER_FORMAT pattern in the metadata at index 0 gives a fresh format for this call
        // and leaves the shared one untouched.
        final String numberPattern = (String) SeriesHelper.getMetaData
                (series.getMetaDataModel(), series.getDataModel(), DataColumnType.NUMBER_FORMAT, 0);
        if (numberPattern != null) {
            nf = new DecimalFormat(numberPattern);
        }

        int kitem = 0;

        // Each box gets the color rule used by updateLegendStyle: series background in wire-frame
        // mode, otherwise the per-level background or the palette interpolation.
        for (; kitem < rows; kitem++) {

            final Color icolor;

            if (series.isWireFrame()) {
                icolor = series.getPaintStyle().getBackground();

            } else {
                final Styles contourMarker = (Styles) SeriesHelper.getMetaData
                        (series.getMetaDataModel(), series.getDataModel(), DataColumnType.STYLE, kitem);

                // A per-level style with no background of its own falls back to the palette color.
                if (contourMarker == null || contourMarker.getPaintStyle().getBackground() == null) {
                    icolor = interpolateColor(colorPalette, kitem, rows);

                } else {
                    icolor = contourMarker.getPaintStyle().getBackground();
                }
            }

            final LegendBoxSymbol symbol = new LegendBoxSymbol(icolor);

            // Labels sit at even fractions of the z mapper range. Example: rows = 4 gives mapBack
            // of 0, 0.25, 0.5 and 0.75.
            final String z = nf.format(zMapper.mapBack(kitem / (double) rows));
            entries[kitem + 1] = new LegendEntry(z, symbol);
        }

        // After the loop kitem equals rows, so this adds the label for fraction 1.0 with an empty
        // symbol that closes the scale.
        if (kitem >= 0) {
            String z = nf.format(zMapper.mapBack(kitem / (double) rows));
            entries[kitem + 1] = new LegendEntry(z, new NullLegendSymbol());
        }

        return entries;
    }

    public Locale getLocale() {
        return this.locale;
    }

    /**
     * Rejects null before anything changes.
     */
    public void setLocale(final Locale locale) {
        if (locale == null) {
            throw new IllegalArgumentException("The locale can't be null");
        }
        this.locale = locale;
        // A new format for the locale replaces both fields together, and any pattern applied
        // before is dropped.
        this.numberFormat = NumberFormat.getNumberInstance(locale);
        this.decimalFormat = (DecimalFormat) numberFormat;
    }

    /**
     * Raw KEY minimum from the last computeMinMax; it stays at Double.MAX_VALUE when every cell is
     * null.
     */
    public double getMin() {
        return this.min;
    }

    public double getMax() {
        return this.max;
    }

    protected Map<DataColumnType, MinMaxValues> getMinMaxValues() {
        return this.minMaxValues;
    }


    /**
     * Scans every non-null KEY value of the bound matrix and publishes the range both in min/max
     * and in minMaxValues.
     */
    private void computeMinMax() {
        //  Z ---
        max = -Double.MAX_VALUE;
        // The start values let the first real value replace both bounds.
        min = Double.MAX_VALUE;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                Object value = dataModel.getValueAt(DataColumnType.KEY, i, j);

                // Null cells are left out of the range.
                if (value == null) {
                    continue;
                }

                if (((Number) value).doubleValue() > max) {
                    max = ((Number) value).doubleValue();
                }

                if (((Number) value).doubleValue() < min) {
                    min = ((Number) value).doubleValue();
                }
            }
        }
        // Cleared first, so only the KEY entry remains after the call.
        minMaxValues.clear();
        MinMaxValues mm = new MinMaxValues();
        mm.setMax(this.max);
        mm.setMin(this.min);
        minMaxValues.put(DataColumnType.KEY, mm);
    }

    public double getRxmax() {
        return this.rxmax;
    }

    /**
     * draw overwrites all four view bounds from the mappers before using them.
     */
    public void setRxmax(double rxmax) {
        this.rxmax = rxmax;
    }

    public double getRymax() {
        return this.rymax;
    }

    public void setRymax(double rymax) {
        this.rymax = rymax;
    }

    public double getRxmin() {
        return this.rxmin;
    }

    public void setRxmin(double rxmin) {
        this.rxmin = rxmin;
    }

    public double getRymin() {
        return this.rymin;
    }

    public void setRymin(double rymin) {
        this.rymin = rymin;
    }

    /**
     * Three indices into dataPoints; draw reads the vertices through them.
     */
    private static class Triangle implements Serializable {
        public int first;
        public int second;
        public int third;

        public Triangle(int a, int b, int c) {
            first = a;
            second = b;
            third = c;
        }

        public String toString() {
            return "[" + first + ' ' + second + ' ' + third + ']';
        }
    }

    /**
     * Directed edge between two dataPoints indices; -1 in both ends marks an edge cancelled as
     * shared.
     */
    private static class Edge implements Serializable {
        public int start;
        public int end;

        public Edge(final int start, final int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * One contour segment in grid coordinates before projection.
     */
    protected static class Line2D implements Serializable {
        public double x1;
        public double y1;
        public double x2;
        public double y2;
        /**
         * Level index used to look up the segment's style and focus state.
         */
        public int contourIx;

        public Line2D(double x1, double y1, double x2, double y2, int ix) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.contourIx = ix;
        }
    }

}
