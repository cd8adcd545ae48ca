/*
 * Places values on a radar chart as polar points. The axis mapper's relative value times radius
 * gives the distance, and the angle is initAngle plus either the raw index or the axis index
 * spread evenly over a full turn.
 */
package lt.selmera.chart.mapper;

import lt.selmera.math.geom.PolarPoint;

public class RadarMapper extends AbstractRadarMapper {

    public RadarMapper(AxisMapper axisMapper) {
        super(axisMapper);
    }

    @Override
    public PolarPoint map(Double index, Object value) {
        // The index is added directly to initAngle as an angle, unlike mapAxis.
        double r = axisMapper.map(value) * radius;
        final double t = index + initAngle;
        return new PolarPoint(t, r);
    }

    @Override
    public PolarPoint mapAxis(Integer index, Object value) {
        double r = axisMapper.map(value) * radius;
        // With axisCount 4 and index 1, t is PI/2 plus initAngle.
        final double t = (Math.PI * 2 * index / axisCount) + initAngle;
        return new PolarPoint(t, r);
    }

    public PolarPoint mapAxis(Integer index, Double value, PolarPoint result) {
        // The value is used as already relative, so axisMapper is skipped; a non-null result is
        // reused instead of allocating a new point.
        double r = value * radius;
        final double t = (Math.PI * 2 * index / axisCount) + initAngle;
        if (result == null) {
            return new PolarPoint(t, r);
        }
        result.set(r, t);
        return result;
    }

}
