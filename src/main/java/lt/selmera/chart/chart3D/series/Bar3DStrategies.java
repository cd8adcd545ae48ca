/*
 * Maps each named bar style to a newly built 3D bar strategy. FLOATING_BAR_STRATEGY gets
 * FloatingBar3DStrategy and every other constant gets Bar3DStrategy.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.engine.Projector3D;

public enum Bar3DStrategies {

    BAR_STRATEGY, ERROR_BAR_STRATEGY,
    EVENT_STRATEGY,
    FLOATING_BAR_STRATEGY,
    WATERFALL_STRATEGY;

    public AbstractBar3DStrategy<Projector3D> getStrategy() {
        switch (this) {
            // The default label shares the BAR_STRATEGY branch, so any constant without a case
            // yields a plain Bar3DStrategy; each call returns a new instance.
            default:
            case BAR_STRATEGY:
                return new Bar3DStrategy<Projector3D>();
            case ERROR_BAR_STRATEGY:
                return new Bar3DStrategy<Projector3D>();
            case EVENT_STRATEGY:
                return new Bar3DStrategy<Projector3D>();
            case FLOATING_BAR_STRATEGY:
                return new FloatingBar3DStrategy<Projector3D>();
            case WATERFALL_STRATEGY:
                return new Bar3DStrategy<Projector3D>();
        }
    }
}
