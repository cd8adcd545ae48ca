/*
 * Mutable pair of double components with public fields and plain getters.
 */
package lt.selmera.chart.chart3D.engine.vecmath;

public class Vector2d {

    public double x = 0, y = 0;

    public Vector2d(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
