/*
 * Mutable pair of int coordinates with public fields; the no-argument constructor leaves both at
 * zero.
 */
package lt.selmera.chart.chart3D.engine.core;

public class Point2i {

    public int x, y;

    public Point2i() {
    }

    public Point2i(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
