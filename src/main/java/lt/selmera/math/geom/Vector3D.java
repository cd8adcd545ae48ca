package lt.selmera.math.geom;

import lt.selmera.chart.engine.AbstractChartObject;

/**
 * 3D floating point coordinates vector
 */
public class Vector3D {
    public double x1, x2, y1, y2, z1, z2;

    /**
     * Constructor
     * @param x1 Start point x coord
     * @param y1 Start point y coord
     * @param x2 End point x coord
     * @param y2 End point y coord
     */
    public Vector3D(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
        this.z1 = z1;
        this.z2 = z2;

    }

    /**
     * Constructor for vector starting from (0,0,0).
     * Only end point specification is required.
     * @param x2 End point x coord
     * @param y2 End point y coord
     */
    public Vector3D(double x2, double y2, double z2) {
        this(0.0, 0.0, 0.0, x2, y2, z2);
    }

    /**
     * Calculates its length
     * @return vector length
     */
    public double length() {
        return Math.sqrt(StrictMath.pow(this.x2 - this.x1, 2) + 
                         StrictMath.pow(this.y2 - this.y1, 2) + 
                         StrictMath.pow(this.z2 - this.z1, 2));
    }
    
    /**
     * Calculates angle between this and provided vectors.
     * @param v2
     * Second vector
     * @return Angle in degrees.
     * @see StrictMath#acos(double)
     */
    public double angle(Vector3D v2) {
        return Math.toDegrees(StrictMath.acos(((this.x2 - this.x1) * (v2.x2 - v2.x1) +
        		                               (this.y2 - this.y1) * (v2.y2 - v2.y1) +
        		                               (this.z2 - this.z1) * (v2.z2 - v2.z1)) / 
                              (this.length() * v2.length())));
    }
    
    /**
     * Builds a unit vector normal to provided vectors at their intersection
     * @param v1
     * First vector.
     * @param v2
     * Second vector.
     */
    public void normalTo(Vector3D v1, Vector3D v2){
        boolean offDebug = Point2D.debugMode;

        this.x2 = (v1.y2 - v1.y1)*(v2.z2 - v2.z1) -
        	(v1.z2 - v1.z1)*(v2.y2 - v2.y1);
        this.y2 = (v1.z2 - v1.z1)*(v2.x2 - v2.x1) -
        	(v1.x2 - v1.x1)*(v2.z2 - v2.z1);
        this.z2 = (v1.x2 - v1.x1)*(v2.y2 - v2.y1) -
        	(v1.y2 - v1.y1)*(v2.x2 - v2.x1);
        this.x1 = 0;
        this.y1 = 0;
        this.z1 = 0;
        this.normalize();
        if (offDebug){
        	int value = AbstractChartObject.debugCounter;
        	value++;
        	AbstractChartObject.debugCounter = value;
        }      
    }
    
    /**
     * Builds a unit vector normal to the plane through the given points
     * @param p1
     * First point.
     * @param p2
     * Second point.
     * @param p3
     * Third point.
     */
    public void normalTo(Point3D p1, Point3D p2, Point3D p3){
        this.x1 = 0;
        this.y1 = 0;
        this.z1 = 0;
        this.x2 = (p2.y - p1.y)*(p3.z - p1.z) -
        	(p2.z - p1.z)*(p3.y - p1.y);
        this.y2 = (p2.z - p1.z)*(p3.x - p1.x) -
        	(p2.x - p1.x)*(p3.z - p1.z);
        this.z2 = (p2.x - p1.x)*(p3.y - p1.y) -
        	(p2.y - p1.y)*(p3.x - p1.x);        
        this.normalize();    
    }
    
    /**
     * Adds other vector
     */
    public void add(Vector3D v1){
    	this.x2 += v1.x2 - v1.x1;
    	this.y2 += v1.y2 - v1.y1;
    	this.z2 += v1.z2 - v1.z1;
    }
    
    /**
     * Multiplies vector coordinates by factor.
     * @param factor Factor by which vector coordinates are amplified
     */
    public void mul(double factor){
    	this.x1 *= factor;
    	this.y1 *= factor;
    	this.z1 *= factor;
    	this.x2 *= factor;
    	this.y2 *= factor;
    	this.z2 *= factor;
    }
    
    /**
     * Scales vector to unit length without changing its orientation.
     */
    public void normalize(){
    	this.mul(1/this.length());
    }
    
    /**
     * Dot product calculation (scalar product)
     * @param a
     * First vector.
     * @param b
     * Second vector.
     * @return Dot product of given vectors.
     */
    public static double dotProduct(Vector3D a, Vector3D b){
    	return (a.x2 - a.x1)*(b.x2 - b.x1) +
        	(a.y2 - a.y1)*(b.y2 - b.y1) +
        	(a.z2 - a.z1)*(b.z2 - b.z1);
    }
    
    public Point3D getMidPoint(){
    	return new Point3D((this.x2+this.x1)/2, (this.y1+this.y2)/2, (this.z1+this.z2)/2);
    }
}
