package lt.selmera.chart.mapper;

public interface AxisMapperRange extends Range<Double> {

    void addListener(AxisMapperRangeListener l);

    void removeListener(AxisMapperRangeListener l);

    boolean isAdjusting();

    void setMinimum(double min);

    /**
     * <p>
     * Creates a new range of the given extent with low value based on current
     * minimum.
     * </p>
     */
    void setExtent(double extent);

    void setRange(double min, double max);

    void setIsAdjusting(boolean isModifying);

    /**
     * <p>
     * Returns true if the underlying key range objects support more zoom levels
     * than are currently active.
     * </p>
     */
    boolean isMoreZoomAvailable();
}
