/*
 * Holds a 2D affine transform as a 3x3 homogeneous matrix, where row 0 yields the new x and row 1
 * the new y. Points are transformed relative to a given offset, which is added back afterwards.
 * Shape2D passes the bounds corner as that offset, so scaling and rotation act around it. The
 * getters, setters and getAffineTransform expose the same six coefficients.
 */
package lt.selmera.chart.chart2D.engine;

import java.awt.geom.AffineTransform;
import java.io.Serializable;

import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class Transformation implements Cloneable, Serializable {
    protected double[][] matrix;
    protected int dimension = 2;

    public Transformation() {
        // Row 2 stays 0, 0, 1 in each constructor, so the third result component is always 1 and
        // is ignored.
        matrix = new double[3][3];

        // Create identity transformation
        matrix[0][0] = 1.0;
        matrix[1][0] = 0.0;
        matrix[0][1] = 0.0;
        matrix[1][1] = 1.0;
        matrix[0][2] = 0.0;
        matrix[1][2] = 0.0;
        matrix[2][2] = 1.0;
        dimension = 2;
    }

    public Transformation(double xScale, double xShear,
                          double yShear, double yScale,
                          double xShift, double yShift) {

        matrix = new double[3][3];
        // xShear multiplies x into the new y, and yShear multiplies y into the new x;
        // getAffineTransform passes them in that same layout.
        matrix[0][0] = xScale;
        matrix[1][0] = xShear;
        matrix[0][1] = yShear;
        matrix[1][1] = yScale;
        matrix[0][2] = xShift;
        matrix[1][2] = yShift;
        matrix[2][2] = 1.0;
        dimension = 2;
    }
    public Transformation(double angle) {
        matrix = new double[3][3];

        // Rotation by angle radians: with angle pi/2, relative (1, 0) goes to (0, 1).
        matrix[0][0] = StrictMath.cos(angle);
        matrix[0][1] = -StrictMath.sin(angle);
        matrix[1][0] = StrictMath.sin(angle);
        matrix[1][1] = StrictMath.cos(angle);

        matrix[2][2] = 1.0;

        dimension = 2;
    }

    int getDimension() {
        return dimension;
    }

    public Point2D transform(Point2D point, double xOffs, double yOffs) {
        double[] inVector = new double[3];
        // Example: point (12, 7) with offset (10, 5) and x scale 2 gives relative (2, 2), then new
        // x 4, and finally the result (14, 7).
        inVector[0] = point.x - xOffs;
        inVector[1] = point.y - yOffs;
        inVector[2] = 1.0;

        double[] resultVector = new double[3];
        for (int i = 0; i < matrix.length; i ++) {
            resultVector[i] = 0;

            if (Shape2D.guard != 0) {
                return new Point2D(resultVector[0], resultVector[1]);
            }

            for(int j = 0; j < matrix[i].length; j ++) {
                resultVector[i] += matrix[i][j] * inVector[j];
            }

        }
        resultVector[0] += xOffs;
        resultVector[1] += yOffs;

        return new Point2D(resultVector[0], resultVector[1]);
    }

    public Point2D transform(Point2D point, Point2D offs) {
        return transform(point, offs.x, offs.y);
    }

    /**
     * Both corners are transformed about the rectangle's own x and y corner, so that corner stays
     * put unless shifts are set; flips or rotations can give a negative width or height, which is
     * kept.
     */
    public Rectangle2D transform(Rectangle2D rectangle) {
        Point2D ul = new Point2D(rectangle.x, rectangle.y);
        Point2D ur = new Point2D(rectangle.x + rectangle.width,
                rectangle.y + rectangle.height);
        Point2D ulTransformed = transform(ul, ul);
        Point2D urTransformed = transform(ur, ul);
        return new Rectangle2D(ulTransformed.x, ulTransformed.y,
                urTransformed.x - ulTransformed.x, urTransformed.y - ulTransformed.y);
    }

    public double getXScale() {
        return matrix[0][0];
    }

    public double getYScale() {
        return matrix[1][1];
    }

    public double getXShift() {
        return matrix[0][2];
    }

    public double getYShift() {
        return matrix[1][2];
    }

    public double getXShear() {
        return matrix[1][0];
    }

    public double getYShear() {
        return matrix[0][1];
    }

    public void setXScale(double value) {
        matrix[0][0] = value;
    }

    public void setYScale(double value) {
        matrix[1][1] = value;
    }

    public void setXShift(double value) {
        matrix[0][2] = value;
    }

    public void setYShift(double value) {
        matrix[1][2] = value;
    }

    public void setXShear(double value) {
        matrix[1][0] = value;
    }

    public void setYShear(double value) {
        matrix[0][1] = value;
    }

    /**
     * Copies each matrix row, so the clone's setters do not change this transform; dimension keeps
     * the constructor's value of 2.
     */
    protected Object clone() {
        Transformation t = new Transformation();
        double[][] m = new double[3][3];

        for (int i = 0; i < matrix.length; i ++) {
            System.arraycopy(matrix[i], 0, m[i], 0, matrix[i].length);

            if (Shape2D.guard != 0) {
                return t;
            }
        }
        t.matrix = m;
        return t;
    }

    /**
     * AffineTransform takes m00, m10, m01, m11, m02 and m12, which are exactly these matrix cells.
     */
    public AffineTransform getAffineTransform() {
        return new AffineTransform(matrix[0][0], matrix[1][0],
                matrix[0][1], matrix[1][1],
                matrix[0][2], matrix[1][2]);

    }
}
