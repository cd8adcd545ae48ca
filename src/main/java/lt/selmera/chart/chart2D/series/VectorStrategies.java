/*
 * Names the vector drawing strategies; getStrategy builds a new VectorStrategy on every call, and
 * the named case and the default branch return the same type.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Projector2D;

public enum VectorStrategies {
    VECTOR_STRATEGY;

    public AbstractVectorStrategy<Projector2D> getStrategy() {
        switch (this) {
            case VECTOR_STRATEGY:
                return new VectorStrategy<Projector2D>();
            default:
                return new VectorStrategy<Projector2D>();
        }
    }
}
