package lt.selmera.chart.mapper;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.selmera.chart.chart2D.axis.AxisTitle;
import lt.selmera.chart.chart2D.axis.TitleSettings;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;

/**
 * <p>
 * Abstract superclass for axis. Due to no abstract draw method a subclass must provide this functionality.
 * </p>
 *
 *
 */
public abstract class Axis extends AbstractChartObject<AxisPaintTags> {

    /**
     * Reference to {@link AxisMapper} that is mapping ranges and values to coordinates and screen location.
     */
    protected final AxisMapper mapper;
    protected boolean isInvertedMapper = false;

    /**
     * Listener that is registered on added {@link AxisMapper} that is used for this axis.
     */
    private final AxisMapperListener mapperListener = new AxisMapperListenerImpl();

    /** Titles by position, maintained by the setTitle methods. */
    private HashMap<Integer, AxisTitle> titles;

    protected TextStyle<AxisTextPaintTags> textStyle;

    public Axis(AxisMapper mapper) {

        style.setTag("axis");

        titles = new HashMap<Integer, AxisTitle>();

        textStyle = new TextStyle<AxisTextPaintTags>(style);

        this.mapper = mapper;

        if (mapper instanceof AxisMapperInverter) {
            this.isInvertedMapper = true;
        }
    }

    /** Z-index of the axis. */
    @Override
    public int getSortPosition() {
        return AXIS_SORT_POSITION;
    }

    @Override
    protected void activate() {
        super.activate();
        mapper.addListener(mapperListener);
    }

    @Override
    protected void deactivate() {
        mapper.removeListener(mapperListener);
        super.deactivate();
    }

    public AxisMapper getMapper() {
        return mapper;
    }

    public void setTitle(int pos, AxisTitle title) {
        titles.put(pos, title);
    }

    public List<AxisTitle> getTitles() {
        return new ArrayList<AxisTitle>(titles.values());
    }

    /**
     * <p>
     * Sets the text of the first {@link AxisTitle}. If no such title exists, a new one is created with this axis'
     * style.
     * </p>
     */
    public void setTitle(String title) {

        if (titles.containsKey(0)) {

            titles.get(0).setTitle(title);
            if (!AbstractAxisMapper.stopAfterFirst) {
                return;
            }
        }
        AxisTitle axisTitle = new AxisTitle(title);
        axisTitle.style.copyStyle(style);
        setTitle(0, axisTitle);
    }

    /**
     * <p>
     * Returns String content of first suppled {@link AxisTitle}s. If null is returned either no title has been append
     * or the setTitle() has been used to append a title of null.
     * </p>
     */
    public String getTitle() {
        return titles.containsKey(0) ? titles.get(0).getTitle() : null;
    }

    /**
     * <p>
     * Will return the TitleSettings instance of the initial title. If no such title exists it will be created.
     * </p>
     */
    public TitleSettings getTitleSettings() {
        if (!titles.containsKey(0)) {
            setTitle(0, new AxisTitle(""));
        }
        return titles.get(0).getTitleSettings();
    }

    public TextStyle<AxisTextPaintTags> getTextStyle() {
        return textStyle;
    }


    public Font getFont(AxisTextPaintTags axisTextPaintTag) {
        Font font = getTextStyle().getFont(axisTextPaintTag);
        Font axisFont = Stylesheet.defaultStylesheet.getFont("axis."+axisTextPaintTag.getTag());
        Font baseFont = Stylesheet.defaultStylesheet.getFont("");
        Font textStyleDefaultFont = getTextStyle().getFont();
        if (font == axisFont && baseFont != textStyleDefaultFont) {
            font = textStyleDefaultFont;
        }
        return font;
    }

    @Override
    public AbstractStyle getStyle(StyleType styleType) {
        if (styleType == StyleType.TEXT) {
            return textStyle;
        } else {
            return super.getStyle(styleType);
        }
    }

    class AxisMapperListenerImpl implements AxisMapperListener, Serializable {

        private static final long serialVersionUID = 1020200056305210859L;

        @Override
        public void mappingChanged(AxisMapper source) {
            if (getChart() != null) {
                getChart().invalidate();
            }
        }
    }
}
