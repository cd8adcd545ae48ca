/*
 * Lists the radar drawing strategies; getStrategy builds a new strategy object on every call, so
 * each caller gets its own instance.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Projector2D;

public enum RadarStrategies {
    RADAR_STRATEGY, POLAR_RADAR_STRATEGY;

    public AbstractRadarStrategy<Projector2D> getStrategy() {
        switch (this) {
        case RADAR_STRATEGY:
            return new RadarStrategy<Projector2D>();

        case POLAR_RADAR_STRATEGY:
            return new PolarRadarStrategy<Projector2D>();

        default:
            return null;
        }
    }
}
