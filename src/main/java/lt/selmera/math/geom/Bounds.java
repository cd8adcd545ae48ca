/*
 * Holds a mutable axis-aligned range as minimum and maximum X and Y values, with no check that
 * each minimum stays at or below its maximum.
 */
package lt.selmera.math.geom;

public class Bounds {

    private double minX = 0;
    private double maxX = 0;
    private double minY = 0;
    private double maxY = 0;

    /**
     * Arguments come as minX, maxX, minY, maxY, pairing each axis's limits rather than grouping
     * corner points.
     */
    public Bounds(double minX, double maxX, double minY, double maxY) {
        this.maxX = maxX;
        this.maxY = maxY;
        this.minX = minX;
        this.minY = minY;
    }

    public double getMinX() {
        return minX;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public double getMinY() {
        return minY;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

}
