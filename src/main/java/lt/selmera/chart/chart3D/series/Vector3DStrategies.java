package lt.selmera.chart.chart3D.series;

/**
 * Vector 3D chart series drawing strategies
 *
 * @see Vector3DStrategy
 */
public enum Vector3DStrategies {

    /**
     * Implements  3D vector drawing
     */
    VECTOR_STRATEGY;

    public AbstractVector3DStrategy<?> getStrategy() {
        switch (this) {
            case VECTOR_STRATEGY:
                return new Vector3DStrategy();
            default:
                return new Vector3DStrategy();
        }
    }
}
