/*
 * Wraps another AxisMapper and mirrors its projection. map returns 1 minus the wrapped result, and
 * mapBack mirrors the position before delegating, so a value the wrapped mapper places at 0.25
 * lands at 0.75. getScale wraps the wrapped scale in a new AxisScaleInverter on each call.
 * Listeners, projection and view ranges, key formatting and preferred sizes go straight to the
 * wrapped mapper, so changes made through the inverter alter that mapper.
 */
package lt.selmera.chart.mapper;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

/**
 * <p>
 * Wrapping {@link AxisMapper} implementing an inverted range [0..1] -> values, i.e. for x-axis the projection of the
 * values is from right to left.
 * </p>
 */
public class AxisMapperInverter implements AxisMapper {

    protected AxisMapper mapper;

    public AxisMapperInverter(AxisMapper mapper) {
        this.mapper = mapper;
    }

    public AxisMapper getMapper() {
        return mapper;
    }

    @Override
    public void addListener(AxisMapperListener l) {
        mapper.addListener(l);
    }

    @Override
    public void removeListener(AxisMapperListener l) {
        mapper.removeListener(l);
    }

    @Override
    public AxisScale getScale() {

        // need to invert manually...
        return new AxisScaleInverter(mapper.getScale());
    }

    @Override
    public double map(Object obj) {
        // The two mirrorings cancel: mapBack(map(x)) equals the wrapped mapper's mapBack(map(x)).
        return 1d - mapper.map(obj);
    }

    @Override
    public Object mapBack(double alpha) {

        return mapper.mapBack(1d - alpha);
    }

    @Override
    public String formatKey(Object obj) {
        return mapper.formatKey(obj);
    }

    /**
     * The projection range is passed through unmirrored; only the [0..1] mapping is inverted.
     */
    @Override
    public void setProjectionRange(double min, double max) {
        mapper.setProjectionRange(min, max);
    }

    @Override
    public AxisMapperRange getProjectionRange() {
        return mapper.getProjectionRange();
    }

    @Override
    public double getPreferredHeight(AbstractGraphics graphics, AbstractTextPainter paint) {
        return mapper.getPreferredHeight(graphics, paint);
    }

    @Override
    public double getPreferredWidth(AbstractGraphics graphics, AbstractTextPainter paint) {
        return mapper.getPreferredWidth(graphics, paint);
    }

    @Override
    public AxisMapperRange getViewRange() {
        return mapper.getViewRange();
    }

}
