package lt.selmera.math.geom;

public class PolarPoint extends Point2D {

    public PolarPoint(){ super(); }
    
    /**
     * Takes the angle first; the radius is stored as x and the angle as y.
     *
     * @param angle
     * @param radius
     */
    public PolarPoint(double angle, double radius) {
        this.x = radius;
        this.y = angle;
    }

    public PolarPoint(PolarPoint point) {
        this.x = point.getRadius();
        this.y = point.getAngle();
    }

    public double getRadius() {
        return getX();
    }

    public double getAngle() {
        return getY();
    }
}
