/*
 * Draws, for each point of two data models, a line between its VALUE and EXTENT positions at its
 * KEY position, with a line marker at one end and a cross marker at the other. Each draw call
 * re-reads the top and bottom models into arrays of axis-mapped triples. It then sizes both
 * markers to fit a category slot, whose width comes from the axis mappers and the bar spacing.
 * Last, it draws the top set with the line marker reversed at the VALUE end, and the bottom set
 * with the line marker at the EXTENT end. Orientation decides throughout which mapper handles keys
 * and which handles values. The projector and the start and end points are scratch state shared
 * between these steps.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.BasicStroke;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;

/**
 * A series specialized for creating whisker box
 * plots, which can be used to serve two purposes: either to represent a
 * set of data ranges or to describe degree of error in a static data
 * series. In this chart type every data point is represented by two
 * whiskers (visually cogs) which mark the range of values and a
 * connecting line shows the error swing of the single data value.
 * 
 */
public class BoxWhiskerSeries extends
        AbstractChartSeries<SeriesPaintTags, Projector2D> {
    /**
     * Upper bounds for marker sizes in pixels; adjustMarkerSizes shrinks a marker below its bound
     * when the category slot is narrower, but never grows it above the bound.
     */
    private double lineMarkerMaxSize = 15;
    private double whiskerMarkerMaxSize = 15;
    /**
     * Rows of {key, value, extent} already mapped by the axis mappers, rebuilt from topModel on
     * every draw.
     */
    private double[][] topWhisker;
    /**
     * Only its point count is read: to skip marker sizing when it is empty, and as the fallback
     * category count.
     */
    private ChartDataModel dataModel;
    private double[][] bottomWhisker;
    private LineMarker lineMarker;
    private AbstractMarker whiskerMarker;
    private Line2D connectingLine = new Line2D();
    /**
     * Scratch points reused by adjustMarkerSizes and drawWhiskers; they hold projected coordinates
     * after project and plane coordinates after set, depending on the step.
     */
    private Point2D startPoint = new Point2D();
    private Point2D endPoint = new Point2D();
    private Orientation orientation = Orientation.VERTICAL;
    /**
     * Set at the start of each draw; the sizing and drawing helpers read it, so they must not run
     * before draw.
     */
    private Projector2D projector;
    private ChartDataModel topModel;
    private ChartDataModel bottomModel;

    public BoxWhiskerSeries(ChartDataModel datamodel, ChartDataModel topWhiskerValues, ChartDataModel bottomWhiskerValues, AxisMapper xMapper, AxisMapper yMapper) {
        this.bottomModel = bottomWhiskerValues;
        this.topModel = topWhiskerValues;
        this.dataModel = datamodel;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        this.lineMarker = new LineMarker();
        // The starting size equals the default caps of 15 held for both markers.
        this.lineMarker.setMarkerSize(15);
        this.lineMarker.setOrientation(orientation);
        this.whiskerMarker = new Simple90CrossMarker();
        ((Simple90CrossMarker)this.whiskerMarker).setMarkerSize(15);
        this.lineMarker.getPaintStyle().setStroke(new BasicStroke(2));
    }
    
    /**
     * Reallocates both whisker arrays to the current point counts of their models and fills them,
     * so model changes show up at the next draw; any array passed to setBottomWhisker is replaced
     * here.
     */
    public void updateChildSeries() {
        this.bottomWhisker = new double[this.bottomModel.getPointCount()][3];
        this.topWhisker = new double[this.topModel.getPointCount()][3];
        fillWhiskerValues(this.bottomModel, this.bottomWhisker);
        fillWhiskerValues(this.topModel, this.topWhisker);
    }
    
    @Override
    public void draw(AbstractGraphics g) {
        // Refreshing first keeps the drawn whiskers in step with the models and the current
        // orientation.
        this.updateChildSeries();
        projector = getProjector();

        // Must follow the projector assignment, since it projects the bar width.
        adjustMarkerSizes();

        // Top whiskers are drawn with invert true and bottom ones with false, so the two sets put
        // the line and cross markers at opposite ends.
        drawWhiskers(g, topWhisker, true);
        drawWhiskers(g, bottomWhisker, false);
    }
    
    /**
     * Makes sure that the markers in this series does not overlap each other.
     */
    private void adjustMarkerSizes() {
         // With no points, countCategories can return 0 and the width below would divide by zero,
         // so the markers keep their current sizes.
         if (dataModel.getPointCount() <= 0) return;
        // Width of one category slot in normalized axis units, turned into pixels by projecting it
        // from the origin along the category axis. Example: if the origin projects to x 40 and the
        // width lands at x 52.4, the painted value is 12, so both markers shrink to 12 under caps
        // of 15.
        double paintedValue = computeBarWidth();

        if (orientation.equals(Orientation.VERTICAL)) {
            startPoint = (Point2D) projector.project(new Point2D(0, 0));
            endPoint = (Point2D) projector.project(new Point2D(paintedValue, 0));
            paintedValue = Math.round(endPoint.x - startPoint.x);
        } else {
            startPoint = (Point2D) projector.project(new Point2D(0, 0));
            endPoint = (Point2D) projector.project(new Point2D(0, paintedValue));
            // The difference is taken start minus end, the reverse of the vertical case, so the
            // result is positive when projected y falls as plane y rises.
            paintedValue = Math.round(startPoint.y - endPoint.y);
        }
        
        if (lineMarker instanceof SimpleCachableMarker) {
            if (paintedValue < lineMarkerMaxSize) {
                lineMarker.setMarkerSize(paintedValue);
            } else {
                lineMarker.setMarkerSize(lineMarkerMaxSize);
            }
        }
        
        if (whiskerMarker instanceof SimpleCachableMarker) {
            if (paintedValue < whiskerMarkerMaxSize) {
                ((SimpleCachableMarker)whiskerMarker).setMarkerSize(paintedValue);
            } else {
                ((SimpleCachableMarker)whiskerMarker).setMarkerSize(whiskerMarkerMaxSize);
            }
        }
    }
    
    
    /**
     * Returns the normalized width of one category: the share of a unit left after bar and series
     * spacing, divided among the categories, times the normalized size of one axis unit. Example:
     * 5 labels, view range 0..10, bar spacing 0.2 and series spacing 0.1 give 0.7 / 5 * 0.1 =
     * 0.014.
     */
    private double computeBarWidth() {
        int length;
        double unitValue;
        float bs;
        float ss;
        switch (orientation) {
        // Vertical series lay categories along the x axis, so its mapper supplies the count, scale
        // and spacings; any other orientation uses the y axis.
        case VERTICAL:
            length = countCategories(xMapper);
            unitValue = getUnitScale(xMapper);
            bs = BarSeries.getBarSpacing(xMapper);
            ss = BarSeries.getSeriesSpacing(xMapper);
            break;
        default:
            length = countCategories(yMapper);
            unitValue = getUnitScale(yMapper);
            bs = BarSeries.getBarSpacing(yMapper);
            ss = BarSeries.getSeriesSpacing(yMapper);

        }
        // Spacings that add up to more than 1 clamp the share to 0 instead of going negative.
        double scaledSpacing = Math.max(0.0, 1.0 - bs - ss);
        double scaledBarSize = scaledSpacing / length;
        double barWidth = scaledBarSize * unitValue;
        return barWidth;
    }
    
    
    /**
     * Countable mappers supply their label count; otherwise each data point counts as one
     * category.
     */
    private int countCategories(AxisMapper mapper) {
        if (mapper instanceof CountableAxisMapper) {
            return ((CountableAxisMapper) mapper).getLabelCount();
        }
        return dataModel.getPointCount();
    }

    
    /**
     * @param mapper
     *            AxisMapper
     * @return The value of 1 unit as mapped to projection area in range of 1..0
     *         (i.e. 0.1 if the axis is labeled 1..10 )
     */
    private double getUnitScale(AxisMapper mapper) {
        return 1 / (mapper.getViewRange().getMaximum().doubleValue() - mapper
                .getViewRange().getMinimum().doubleValue());
    }
    
    
    /**
     * Draws the whisker series
     * @param g Graphics object to draw on
     * @param whisker Whiskers to draw
     * @param invert When true, the line marker is reversed and placed at the start point
     */
    private void drawWhiskers(AbstractGraphics g, double[][] whisker, boolean invert) {
        // set line proportions
        for (int i=0; i<whisker.length; i++) {
            
            // Vertical: key on x, value and extent on y; horizontal swaps the axes. The projected
            // ends give the connecting line from the value to the extent.
            if (orientation.equals(Orientation.VERTICAL)) { // vertical orientation
                startPoint = (Point2D) projector.project(new Point2D(whisker[i][0], whisker[i][1]));
                endPoint = (Point2D) projector.project(new Point2D(whisker[i][0], whisker[i][2]));
            } else { // horizontal orientation
                startPoint = (Point2D) projector.project(new Point2D(whisker[i][1], whisker[i][0]));
                endPoint = (Point2D) projector.project(new Point2D(whisker[i][2], whisker[i][0]));
            }

            connectingLine.setLine(startPoint, endPoint);


            // Draw the whisker connecting lines
            ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, connectingLine, lineMarker.style);

            // Set-up the marker points
            if (orientation.equals(Orientation.VERTICAL)) { // vertical orientation
                // The marker points are reset to unprojected plane coordinates because setLocation
                // takes the projector and does the projection itself.
                startPoint.set(whisker[i][0], whisker[i][1]);
                endPoint.set(whisker[i][0], whisker[i][2]);
            } else { // horizontal orientation
                startPoint.set(whisker[i][1], whisker[i][0]);
                endPoint.set(whisker[i][2], whisker[i][0]);
            }
            
            // Draw the markers
            if (invert) {
                // Top whiskers: the reversed line marker sits on the value end and the cross
                // marker on the extent end.
                lineMarker.setReversed(true);
                lineMarker.setLocation(projector, startPoint);
                lineMarker.draw(g, SeriesPaintTags.DEFAULT);

                whiskerMarker.setLocation(projector, endPoint);
                whiskerMarker.draw(g, SeriesPaintTags.DEFAULT);

            } else {
                // Bottom whiskers: the line marker, not reversed, sits on the extent end and the
                // cross marker on the value end.
                lineMarker.setReversed(false);
                lineMarker.setLocation(projector, endPoint);
                lineMarker.draw(g, SeriesPaintTags.DEFAULT);

                whiskerMarker.setLocation(projector, startPoint);
                whiskerMarker.draw(g, SeriesPaintTags.DEFAULT);
            }

        }
    }
    
    /**
     * Each row stores the key mapped by the category-axis mapper, and the value and extent mapped
     * by the other mapper; draw runs this before drawWhiskers, so both see the same orientation.
     */
    private void fillWhiskerValues(ArrayDataModel datamodel, double[][] values) {
        if (orientation.equals(Orientation.VERTICAL)) { // vertical orientation
            for (int i = 0; i < values.length; i++) {
                values[i][0] = xMapper.map(datamodel.getValueAt(DataColumnType.KEY, i));
                values[i][1] = yMapper.map(datamodel.getValueAt(DataColumnType.VALUE, i));

                values[i][2] = yMapper.map(datamodel.getValueAt(DataColumnType.EXTENT, i));
            }
        } else { // horizontal orientation
            for (int i = 0; i < values.length; i++) {
                values[i][0] = yMapper.map(datamodel.getValueAt(DataColumnType.KEY, i));
                values[i][1] = xMapper.map(datamodel.getValueAt(DataColumnType.VALUE, i));

                values[i][2] = xMapper.map(datamodel.getValueAt(DataColumnType.EXTENT, i));
            }
        }
    }
    
        
    /**
     * Gets the series orientation: either vertical or horizontal.
     * 
     * @return orientation of the graph .
     */
    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * Sets the series orientation: either vertical or horizontal.
     * 
     * @param orientation
     *            Orientation : orientation of the graph .
     */
    public void setOrientation(Orientation orientation) {
        // The line marker keeps its own orientation, so it is updated alongside; the whisker
        // arrays pick up the change at the next draw.
        this.orientation = orientation;
        this.lineMarker.setOrientation(orientation);
    }

    /**
     * Gets the marker used for drawing series whiskers.
     * 
     * @return The marker object used for drawing series whiskers
     */
    public AbstractMarker getWhiskerMarker() {
        return whiskerMarker;
    }

    /**
     * Sets the marker used for drawing series whiskers.
     * 
     * @param whiskerMarker  The marker object used for drawing series whiskers
     */
    public void setWhiskerMarker(AbstractMarker whiskerMarker) {
        // For a SimpleCachableMarker, the new marker's current size becomes the cap used by
        // adjustMarkerSizes; for other markers the previous cap is kept.
        this.whiskerMarker = whiskerMarker;
        if (whiskerMarker instanceof SimpleCachableMarker) {
            this.whiskerMarkerMaxSize = ((SimpleCachableMarker) whiskerMarker)
                    .getMarkerSize();
        }
    }

    public double[][] getBottomWhisker() {
        return bottomWhisker;
    }

    /**
     * The array set here is used only until the next draw, which rebuilds it from the bottom
     * model.
     */
    public void setBottomWhisker(double[][] bottomWhisker) {
        this.bottomWhisker = bottomWhisker;
    }

    public PaintStyle<AbstractPaintTags> getWhiskerLineStyle() {
        // Returns the line marker's paint style, whose stroke the constructor sets to width 2.
        return this.lineMarker.getPaintStyle();
    }
    
    
    /////////////////////////////////////////////////////////////////
    // Overrides:    
    /////////////////////////////////////////////////////////////////
    
    @Override
    public Object getMaxValue(DataColumnType columnType) {
        return null;

    }

    @Override
    public Object getMinValue(DataColumnType columnType) {
        return null;

    }
}
