package lt.selmera.chart.mapper;

import java.io.Serializable;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

/**
 * <p>
 * Base interface for mapping between values and ranged coordinate system. Value are projected into range [0..1].
 * </p>
 */
public interface AxisMapper extends Serializable {

    void addListener(AxisMapperListener l);

    void removeListener(AxisMapperListener l);

    /**
     * <p>
     * Returns an AxisMapperScale to be associated with an axis. The scale is intended to provide a scheme for drawing
     * the axis.
     * </p>
     */
    AxisScale getScale();

    /**
     * maps obj to range [0..1] on mapped axes
     */
    double map(Object obj);

    /**
     * maps alpha from range [0..1] back to a value
     */
    Object mapBack(double alpha);

    String formatKey(Object obj);

    /**
     * <p>
     * Sets the value range that is 'projected' to the provided range. Values in {@link #getViewRange()} are projected
     * to [min..max] while values not in the viewable range may be projected onto values smaller than min or larger than
     * max.
     * </p>
     */
    void setProjectionRange(double min, double max);

    /**
     * <p>
     * Returns the range of the data model that is actually projected at the moment of calling this method.
     * </p>
     */
    AxisMapperRange getProjectionRange();

    /**
     * @return - value range that is associated with [0..1]. All values not in this range are projected onto values
     *         smaller than 0 or larger than 1.
     */
    AxisMapperRange getViewRange();

    double getPreferredHeight(AbstractGraphics graphics, AbstractTextPainter paint);

    double getPreferredWidth(AbstractGraphics graphics, AbstractTextPainter paint);

}
