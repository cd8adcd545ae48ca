package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.util.Locale;

/**
 * <p>
 * Defines a scale for the {@link AxisMapper}.<br/>
 * The scale defines where labels and marks occur.
 * </p>
 */
public interface AxisScale extends Serializable {

    /**
     * <p>
     * Returns the location of a mark in [0..1].
     * </p>
     */
    double mapMark(int idx);

    /**
     * <p>
     * Returns the index of the major mark near the given position.
     * </p>
     */
    int findNearestMark(double position);

    int getMarkCount();

    /**
     * <p>
     * Returns the label for the mark at the given index.
     * </p>
     */
    String getLabelAt(int idx);

    /**
     * <p>
     * Returns the label for the mark at the given index.
     * </p>
     */
    String getLabelAt(int idx, Locale locale);

    /**
     * <p>
     * Defines a scale with a subdivision of the current scale (like 1,2,3,4,5,6,7,8,9,10 for a main scale of 1,2,5).
     * </p>
     */
    AxisScale getSubScale();

    /**
     * <p>
     * On non-linear scales the major mark at idx may be represented by more than one location.
     * </p>
     */
    double[] mapMarkTicks(int idx);

}
