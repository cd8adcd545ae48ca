/*
 * Supplies an axis mapper that does no real scaling: map just unwraps a Number to its double
 * value, listeners are ignored, and getProjectionRange and getViewRange return the same
 * SimpleAxisMapperRange. Setting the projection range therefore moves the view range as well.
 */
package lt.selmera.chart.mapper;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

/**
 * AxisMapper for chart axes that need no real mapping.
 */
public class NullAxisMapper implements AxisMapper {
    private SimpleAxisMapperRange range;
    
    public NullAxisMapper() {
        range = new SimpleAxisMapperRange();
    }

    @Override
    public void addListener(AxisMapperListener listener) {
        //do nothing
    }

    @Override
    public void removeListener(AxisMapperListener listener) {
        //do nothing
    }

    @Override
    public AxisScale getScale() {
        return null;
    }

    @Override
    public double map(Object value) {
        // A value that is not a Number throws ClassCastException, and null throws
        // NullPointerException.
        return ((Number)value).doubleValue();
    }

    @Override
    public Object mapBack(double relative) {
        return null;
    }

    @Override
    public String formatKey(Object key) {
        return "";
    }

    @Override
    public void setProjectionRange(double min, double max) {
        // Values are clamped into [0..1] by SimpleAxisMapperRange, so setProjectionRange(-5, 20)
        // requests [0, 1].
        range.setRange(min, max);
    }

    @Override
    public AxisMapperRange getProjectionRange() {
        return range;
    }

    @Override
    public AxisMapperRange getViewRange() {
        return range;
    }

    @Override
    public double getPreferredHeight(AbstractGraphics g, AbstractTextPainter tp) {
        return 0d;
    }

    @Override
    public double getPreferredWidth(AbstractGraphics g, AbstractTextPainter tp) {
        return 0d;
    }


}
