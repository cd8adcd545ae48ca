package lt.selmera.chart.spc;

import lt.selmera.math.geom.Bounds;

/**
 * Bounds of an SPC chart's mappers together with the range of the data on the
 * x axis.
 */
class ChartBounds extends Bounds {

    private double xRange;

    public ChartBounds(double minX, double maxX, double minY, double maxY, double xRange) {
        super(minX, maxX, minY, maxY);
        this.xRange = xRange;
    }

    public double getXRange() {
        return xRange;
    }

}
