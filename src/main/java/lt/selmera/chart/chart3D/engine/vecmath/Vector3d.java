package lt.selmera.chart.chart3D.engine.vecmath;

import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Point3D;

public class Vector3d {
    
	public double x = 0, y = 0, z = 0;
	
    public Vector3d() {
		
	}

	public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3d(Point3D p) {
        x = p.getX();
        y = p.getY();
        z = p.getZ();
    }

    /**
     * Normalizes this vector in place.
     * @return Returns this vector, normalized.
     */
    public Vector3d normalize()
    {
        double fLength = this.length();

        //  Will also work for zero-sized vectors, but will change nothing
        if (fLength == 0) {
            return this;
        }

        fLength = 1.0f / fLength;
        x *= fLength;
        y *= fLength;
        z *= fLength;
        return this;
    }

    /**
     * Reverses this vector in place.
     * @return Returns this vector, reversed.
     */
    public Vector3d reverse()
    {
        x = -x;
        y = -y;
        z = -z;
        return this;
    }

    /**
     * Returns vector length squared.
     * @return Returns vector length squared.
     */
    public double lengthSq()
    {
        return dot(this, this);
    }

    /**
     * Returns vector length.
     * @return Returns vector length.
     */
    public double length()
    {
        return Math.sqrt(lengthSq());
    }

    public static Vector3d getNormal(Vector3d vec, Vector3d vec1, Vector3d vec2)
    {
        return crossProduct(sub(vec1, vec), sub(vec2, vec)).normalize();
    }

    
    @Deprecated
    public static Vector3d vectorProduct(Vector3d v1, Vector3d v2) {
        return crossProduct(v1,v2);
    }
    
    /**
     * Calculates vector dot product.
     * @return Returns dot product of given vectors.
     */
    public static double dot(Vector3d v1, Vector3d v2) {
        return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
    }
    
    public static Vector3d add(Vector3d v1, Vector3d v2) { return new Vector3d(v1.x + v2.x, v1.y + v2.y, v1.z + v2.z); }

    public static Vector3d sub(Vector3d v1, Vector3d v2) { return new Vector3d(v1.x - v2.x, v1.y - v2.y, v1.z - v2.z); }

    public static Vector3d scale(double f, Vector3d v1) { return new Vector3d(f * v1.x, f * v1.y, f * v1.z); }

    public Vector3d getCopy() { return new Vector3d(x, y, z); }

    @Override
	public String toString() { return "(" + x + ' ' + y + ' ' + z + ')'; }

    public boolean equals(Vector3d v2) {
        return DoubleComparator.equals(x-v2.x, 0.0) && DoubleComparator.equals(y-v2.y, 0.0) && DoubleComparator.equals(z-v2.z, 0.0);
    }

    /**
     * Calculates cross product of this and another vector.
     * @return Cross product of this and another vector.
     */
    public Vector3d crossProduct(Vector3d v) {
        return crossProduct(this, v);
    };

    /**
     * Calculates cross product of given vectors v1 and v2.
     * @return Cross product of given vectors v1 and v2.
     */
    public static Vector3d crossProduct(Vector3d v1, Vector3d v2) {
        return new Vector3d(v1.y * v2.z - v2.y * v1.z,
                v1.z * v2.x - v2.z * v1.x,
                v1.x * v2.y - v2.x * v1.y);
    }
    
    @Deprecated
    public static double angle(Vector3d v1, Vector3d v2) {
        v1.normalize();
        v2.normalize();
        return dot(v1, v2);
    }
    
	public static int flag = 0;
    
}
