package lt.selmera.math.geom;

import lt.selmera.chart.util.DoubleComparator;

/**
 * 2D floating point coordinates vector
 */
public class Vector2D {
    public double x1, x2, y1, y2;

    /**
     * Constructor
     * @param x1 Start point x coord
     * @param y1 Start point y coord
     * @param x2 End point x coord
     * @param y2 End point y coord
     */
    public Vector2D(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
    }

    /**
     * Constructor for vector starting from (0,0).
     * Only end point specification is required.
     * @param x2 End point x coord
     * @param y2 End point y coord
     */
    public Vector2D(double x2, double y2) {
        this.x1 = 0;
        this.x2 = x2;
        this.y1 = 0;
        this.y2 = y2;
    }

    /**
	 * Vector length calculation 
	 */
    public double length() {
        return Math.sqrt(StrictMath.pow(this.x2 - this.x1, 2) +
                         StrictMath.pow(this.y2 - this.y1, 2));
    }
    
    /**
     * Calculates the angle in degrees between this and the given vector.
     */
    public double angleWithVector(Vector2D v2) {
        return Math.toDegrees(StrictMath.acos(((this.x2 - this.x1) * (v2.x2 - v2.x1) +
        		                               (this.y2 - this.y1) * (v2.y2 - v2.y1)) /
                              (this.length() * v2.length())));
    }
    
    /**
	 * Gives mid point coordinates 
	 */
    public Point2D getMidPoint() {
        return new Point2D((this.x1 + this.x2) / 2.0, (this.y1 + this.y2) / 2.0);
    }
    
    
    /**
     * Finds vector's first point y coordinate
     * @return vector's first point y coordinate
     */
    public double getY1() {
        return this.y1;
    }

    /**
     * Finds vector's second point y coordinate
     * @return vector's second point y coordinate
     */
    public double getY2() {
        return this.y2;
    }
    
    /**
     * Finds vector's first point x coordinate
     * @return vector's first point x coordinate
     */
    public double getX1() {
        return this.x1;
    }

    /**
     * Finds vector's second point x coordinate
     * @return vector's second point x coordinate
     */
    public double getX2() {
        return this.x2;
    }
    
    /**
     * Method for determining equality of vectors
     * @return true if all coordinates are equal
     */
    public boolean equals(Object o) {

    	if(o instanceof Vector2D)
    	{
    		Vector2D b = (Vector2D) o;
    		
	    	boolean result = (DoubleComparator.equals(b.x1,this.x1) && DoubleComparator.equals(b.x2,this.x2) && DoubleComparator.equals(b.y1,this.y1) && DoubleComparator.equals(b.y2,this.y2));
    
	        
	        if(result)
	        	return true;
	        else
	        	return false;
    	}

    	return false;
    }
    
    /**
     * Finds unit vector perpendicular to the given vector.
     * @param point1 Vector coordinates; normalized in place
     * @return Unit vector perpendicular to the given vector.
     */
    public static Point2D getPerpendicular(Point2D point1){
    	boolean offDebug = Point2D.debugMode;

        double inverse = 0;
    	Point2D retPoint = new Point2D();
    	
    	double s, c, absA, absB, w;
    	
    	absA = Math.abs(point1.x);
    	absB = Math.abs(point1.y);
    	s = 0;
    	c = 0;
    	   	
    	w = Math.sqrt(point1.x*point1.x + point1.y*point1.y);
    	
    	point1.x = point1.x/w;
    	point1.y = point1.y/w;
    	
    	if (absA == 0){
    		retPoint.x = 1;
    		retPoint.y = 0;
    		if (!offDebug){
    			return retPoint;
    		}
    	}
    	
    	if (absB == 0){
    		retPoint.x = 0;
    		retPoint.y = 1;
    		if (!offDebug){
    			return retPoint;
    		}
    	}
    	
    	if (absA < absB){
    		s = -point1.x/point1.y;
    		c = 1/Math.sqrt(1 + s*s);
    		retPoint.x = c;
    		retPoint.y = c*s;
    		if (!offDebug){
    			return retPoint;
    		}
    	}
    	
    	s = -point1.y/point1.x;
    	c = 1/Math.sqrt(1+s*s);
    	retPoint.x = c*s;
    	retPoint.y = c;
    	
    	return retPoint;
    }
    
    /**
     * Calculates if point c is left, or right from line ab
     * @return x>0 - left, x=0 - collinear, x<0 - right
     */
    public static double side(Point2D a, Point2D b, Point2D c){
    	return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }
    
}
