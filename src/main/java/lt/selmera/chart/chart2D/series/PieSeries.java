/*
 * Pie chart series that keeps its drawing settings in a PieStrategy and its label placement in a
 * layouter, both stored as objects in the series style. Most setters forward the value to the
 * strategy and call repaint, and the getters read it back from the strategy. draw clears this
 * series' hotspots, then passes the graphics, a squared copy of the chart projector, the plane
 * mapper, the hotspot map and the style to the strategy. Min and max values and legend entries
 * also come from the strategy.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.chart.style.enums.PieLabelFormat;
import lt.selmera.chart.style.enums.PieLegendFormat;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Pie chart series.
 * 
 * 
 */
public class PieSeries extends AbstractChartSeries<SeriesPaintTags, Projector> {

    /**
     * Passed to the strategy on each draw; the constructors that take no mapper supply a new
     * PlaneMapper2D.
     */
    private PlaneMapper planeMapper = null;

    /**
     * Read back from the style's "strategy" entry in the constructor and used by the forwarding
     * setters and getters; getStrategy reads the style entry instead.
     */
    private PieStrategy<Projector2D> strategy = null;

    /**
     * Built on the series style and returned by getStyle for StyleType.TEXT.
     */
    protected TextStyle<AbstractPaintTags> textStyle;

    public PieSeries(DataModel model, MetaDataModel metaModel, PlaneMapper planeMapper) {
        super(model, metaModel);

        style.setTag("pie");
        // The strategy must be stored in the style before the field is read back from it below.
        style.setObject( "strategy", new PieStrategy<Projector2D>() );
        style.setObject( "labelLayouter", PieLabelsLayouters.LABELS_INSIDE.
                getLayouter());

        this.planeMapper = planeMapper;
        strategy = (PieStrategy<Projector2D>)style.getObject("strategy");
        textStyle = new TextStyle<AbstractPaintTags>(style);
    }

    public PieSeries(DataModel model, PlaneMapper planeMapper) {
        this(model, null, planeMapper);
    }

    public PieSeries(DataModel model, MetaDataModel metaModel) {
        this(model, metaModel, new PlaneMapper2D());
    }

    public PieSeries(DataModel model) {
        this(model, null, new PlaneMapper2D());
    }

    @Override
    public void draw(AbstractGraphics g) {
        HotSpotMap hotspots = getChart().container().getHotSpotMap();
        // Hotspots of this series are cleared before the strategy receives the map for this paint.
        hotspots.clearEntity(this);
        // getProjector runs on every draw, so the strategy always gets a freshly squared copy.
        strategy.draw(g, (Projector2D) getProjector(), planeMapper, hotspots, style, this);
    }

    @Override
    public Projector getProjector() {
        // The chart projector is cloned, and only the clone receives the adjusted area through
        // setProjectionArea.
        Projector2D projector = (Projector2D) getChart().projector().clone();

        // make the projection area square and centered
        Rectangle2D pa = projector.getProjectionArea();
        // The longer side is cut to the shorter and shifted by half the difference so the square
        // stays centred. Example: a 400 wide by 300 high area becomes x + 50 with width 300.
        if (pa.height < pa.width) {
            pa.x = pa.x + (pa.width - pa.height) / 2;
            pa.width = pa.height;

            // Width now equals height, so this step adds zero to y and leaves the height
            // unchanged.
            if (MarkerDecorableSeries.guardFlag != 0) {
                pa.y = pa.y + (pa.height - pa.width) / 2;
                pa.height = pa.width;
            }

        } else {
            // A taller or square area is cut vertically. Height 500 and width 300 give y + 100 and
            // height 300; a square area keeps its values.
            pa.y = pa.y + (pa.height - pa.width) / 2;
            pa.height = pa.width;
        }

        projector.setProjectionArea(pa);
        return projector;
    }

    public final void setPaintMode(PaintMode mode) {
        style.setProperty("paintMode", mode);
        repaint();
    }

    public final PaintMode getPaintMode() {
        return (PaintMode) style.getProperty("paintMode");
    }

    /**
     * Sets inner slice radius parameter.
     * 
     * @param _innerRadius of pie slice.
     */
    public void setInnerRadius(Double _innerRadius) {

        strategy.setInnerRadius(_innerRadius);

        
        repaint();
    }

    /**
     * Gets inner slice radius parameter.
     * 
     * @return inner Rradius parameter.
     */
    public double getInnerRadius() {
        return strategy.getInnerRadius();
    }

    public void setRadius(double _radius) {
        strategy.setRadius(_radius);
        
        repaint();
    }

    public double getRadius() {
        return strategy.getRadius();
    }

    /**
     * Sets start angle for pie slices.
     * 
     * @param _startAngle start angle in degrees.
     */
    public void setStartAngle(double _startAngle) {
        
        strategy.setStartAngle(_startAngle);
        repaint();

    }

    /**
     * Gets start angle for pie slices.
     * 
     * @return start angle of first pie slice in degrees
     */
    public double getStartAngle() {
        return strategy.getStartAngle();
    }

    /**
     * Sets total angle for all pie slices.
     * 
     * @param _angle overall angle of slices in degrees.
     */
    public void setOverallAngle(double _angle) {

        strategy.setOverallAngle(_angle);
        repaint();

    }

    /**
     * Gets total angle for all pie slices.
     * 
     * @return overall slice angle in degrees.
     */
    public double getOverallAngle() {
        return strategy.getOverallAngle();
    }

    public void setCenterPoint(Point2D _p) {
        strategy.setCenterPoint(_p);
        repaint();

    }

    public Point2D getCenterPoint() {
        return strategy.getCenterPoint();
    }

    /**
     * Sets increasing of radius to the biggest slice, while the overall radius
     * reduces.
     * 
     * @param _explodeAndShrink
     */
    public void setExplodeAndShrink(boolean _explodeAndShrink) {
        // Unlike the other strategy setters, this one does not call repaint.
        strategy.setExplodeAndShrink(_explodeAndShrink);

    }

    public PieStrategy<Projector> getStrategy() {
        // Reads the strategy from the style rather than the field and casts it to the Projector
        // type, which is an unchecked cast.
        return (PieStrategy<Projector>) style.getObject("strategy");
    }

    public AbstractPieLabelsLayouter getLabelLayouter() {
        return (AbstractPieLabelsLayouter) style.getObject("labelLayouter");
    }

    public void setLabelLayouter(PieLabelsLayouters layouter) {
        // Only replaces the layouter in the style: the current alignment is not copied to the new
        // layouter, and no repaint is requested.
        style.setObject("labelLayouter", layouter.getLayouter());
    }

    public PieLabelAlignment getLabelAlignment() {
        // Unlike setLabelAlignment, this method does not check whether a layouter is set.
        return ((AbstractPieLabelsLayouter) style.getObject("labelLayouter")).getPieLabelAlignment();

    }

    public void setLabelAlignment(PieLabelAlignment value) {
        // Throws for CIRCULAR or LEFT_RIGHT with an inside layouter and for HORIZONTAL or ROTATED
        // with an outside layouter. Any other combination is stored on the current layouter when
        // one is present.
        if (style.getObject("labelLayouter") instanceof PieLabelsInsideLayouter
                &&
                ((value == PieLabelAlignment.CIRCULAR) || (value == PieLabelAlignment.LEFT_RIGHT))) {
            throw new IllegalArgumentException(
                    "Wrong alignment. HORIZONTAL or ROTATED alignment is only " +
                    "with inside layouter of labels");
        }

        if (style.getObject("labelLayouter") instanceof PieLabelsOutsideLayouter
                &&
                ((value == PieLabelAlignment.HORIZONTAL) || (value == PieLabelAlignment.ROTATED))) {
            throw new IllegalArgumentException(
                    "Wrong alignment. CIRCULAR or LEFT_RIGHT alignment " +
                    "is only with  outside layouter of labels");
        }
        if (style.getObject("labelLayouter") != null) {
            ((AbstractPieLabelsLayouter) style
                    .getObject("labelLayouter")).setPieLabelAlignment(value);
        }

    }

    @Override
    public Object getMaxValue(DataColumnType columnType) {
        // Looked up per column type in the strategy's map; a type without an entry yields null.
        MinMaxValues mxValues = getStrategy().getMinMaxValues().
                get(columnType);
        return mxValues != null ? mxValues.getMax() : null;
    }

    @Override
    public Object getMinValue(DataColumnType columnType) {
        MinMaxValues mxValues = getStrategy().getMinMaxValues().
                get(columnType);
        return mxValues != null ? mxValues.getMin() : null;
    }

    @Override
    public LegendEntry[] createLegendEntries() {

        // Returns null, not an empty array, when the legend is hidden.
        if (!showLegend) {
            return null;
        }
        // The chart locale is handed to the strategy before the entries are built.
        strategy.setLocale(getChart().getLocale());

        return strategy.createLegendEntries(model.castToArray(), metaModel, style);
    }

    public String getLabelFormatPattern() {
        return strategy.getLabelFormatPattern();
    }

    public void setLabelFormatPattern(String pattern) {
        strategy.setLabelFormatPattern(pattern);
        repaint();
    }

    public String getLegendFormatPattern() {
        return strategy.getLegendFormatPattern();
    }

    public void setLegendFormatPattern(String pattern) {
        strategy.setLegendFormatPattern(pattern);
        repaint();
    }

    public PieLegendFormat getLegendFormat() {
        return strategy.getLegendFormat();
    }

    public void setLegendFormat(PieLegendFormat format) {
        strategy.setLegendFormat(format);
        repaint();
    }

    public void setLabelFormat(PieLabelFormat format) {
        strategy.setLabelFormat(format);
        repaint();
    }

    public PieLabelFormat getLabelFormat() {
        return strategy.getLabelFormat();
    }

    public int getNumbersLabelPrecision() {
        return strategy.getNumbersLabelPrecision();
    }

    public void setNumbersLabelPrecision(int value) {
        strategy.setNumbersLabelPrecision(value);
        repaint();
    }

    public int getNumbersLegendPrecision() {
        return strategy.getNumbersLegendPrecision();
    }

    public void setNumbersLegendPrecision(int value) {
        strategy.setNumbersLegendPrecision(value);
        repaint();
    }

    public TextStyle<AbstractPaintTags> getTextStyle() {
        return textStyle;
    }

    @Override
    public AbstractStyle getStyle(StyleType type) {
        // Text requests get this series' own text style; all other types defer to the parent.
        if (type == StyleType.TEXT) {
            return textStyle;
        }

        return super.getStyle(type);
    }

    /**
     * Sets label area multiplier for calculating label area.
     * 
     * @param labelAreaMultiplier
     */
    public void setLabelAreaMultiplier(int labelAreaMultiplier) {
        strategy.setLabelAreaMultiplier(labelAreaMultiplier);
        repaint();
    }

    /**
     * Gets label area multiplier.
     * 
     * @return label area multiplier.
     */
    public int getLabelAreaMultiplier() {
        return this.strategy.getLabelAreaMultiplier();
    }

}
