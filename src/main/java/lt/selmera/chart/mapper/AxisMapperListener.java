package lt.selmera.chart.mapper;

/**
 * <p>
 * Implement AxisMapperListener to receive notification of changes on a
 * mapper.
 * </p>
 */
public interface AxisMapperListener {

    /**
     * <p>
     * This is called whenever a mapper is altered.
     * </p>
     */
    void mappingChanged(AxisMapper source);

}
