package lt.selmera.chart.mapper;

/**
 * Listens to various changes of the underlying {@link AxisMapperRange}.
 *
 *
 */
public interface AxisMapperRangeListener {

    /**
     * Called if the axis range is shifted.
     */
    void rangeShifted(AxisMapperRange sender);

    /**
     * At the end of an axis range adjustment.
     */
    void rangeChanged(AxisMapperRange sender);

    /**
     * <p>
     * Adjusting event may occur on adjusting the {@link AxisMapperRange
     * mapper's range} as within an incremental sequence (adjusting = false).
     * </p>
     */
    void rangeAdjusting(AxisMapperRange sender);

}
