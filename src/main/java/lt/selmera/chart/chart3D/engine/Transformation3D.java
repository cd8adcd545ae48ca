/*
 * Holds a 4x4 affine matrix that scales, rotates and translates points about a centre the caller
 * supplies. The nine-argument constructor builds the matrix as scale first, then rotations about
 * x, y and z in that order, and writes the offsets into the last column. The getters report the
 * scale and rotation values the matrix was built from. transform subtracts the centre, multiplies
 * by the matrix and adds the centre back, so scaling and rotation pivot on that centre while the
 * offsets move the result.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;

/**
 * <p>
 * Generates a 3D transformation matrix 4x4 which scales and rotates on the
 * center of the object and moves to a new position in 3D space.
 * </p>
 * <b>Example showing how to use:</b>
 * 
 * <pre>
 * Transformation3D t = new Transformation3D(2.0, 1.0, 1.0, 1.5, 0.0, 0.5, 25,
 * 		0, -25);
 * Point3D result = t.transform(new Point3D(10, 10, 10), 2.5, 2.5, 2.5);
 * System.out.println(result.x);
 * System.out.println(result.y);
 * System.out.println(result.z);
 * </pre>
 * 
 * @see Projector3D
 * 
 */
public class Transformation3D {
	/**
	 * 4x4 Transformation Matrix
	 */
	private double[][] matrix;
	
	/**
	 * Rotation around 'x' axis in radians
	 */
	private double xRotation = 0.0;
	
	/**
	 * Rotation around 'y' axis in radians
	 */
	private double yRotation = 0.0;
	
	/**
	 * Rotation around 'z' axis in radians
	 */
	private double zRotation = 0.0;
	
	/**
	 * Multiply point in 'x' axis
	 */
	private double xScale = 1.0;
	
	/**
	 * Multiply point in 'y' axis
	 */
	private double yScale = 1.0;
	
	/**
	 * Multiply point in 'z' axis
	 */
	private double zScale = 1.0;
	
	/**
	 * Default constructor.
	 */
	public Transformation3D() {
		// Identity matrix: transform then only subtracts and re-adds the centre, returning the
		// point's coordinates unchanged, and the getters report rotation 0 and scale 1.
		matrix = new double[4][4];

		matrix[0][0] = 1;
		matrix[1][0] = 0;
		matrix[2][0] = 0;
		matrix[3][0] = 0;

		matrix[0][1] = 0;
		matrix[1][1] = 1;
		matrix[2][1] = 0;
		matrix[3][1] = 0;

		matrix[0][2] = 0;
		matrix[1][2] = 0;
		matrix[2][2] = 1;
		matrix[3][2] = 0;

		matrix[0][3] = 0;
		matrix[1][3] = 0;
		matrix[2][3] = 0;
		matrix[3][3] = 1;
	}

	/**
	 * Constructs the transformation matrix.
	 * 
	 * @param transform
	 *            the transformation matrix
	 */
	public Transformation3D(double[][] transform) {
		// The array is stored by reference, so later changes made by the caller alter this
		// transformation. transform's working arrays have length 4, so the array is expected to be
		// 4x4. The rotation and scale getters keep their defaults here whatever the matrix holds.
		matrix = transform;
	}

	/**
	 * Constructs the transformation matrix using the data to define the
	 * transformation matrix.
	 * 
	 * @param xScale
	 *            horizontal scale factor
	 * @param yScale
	 *            vertical scale factor
	 * @param zScale
	 *            z (depth) scale factor
	 * @param xOffset
	 *            horizontal offset distance
	 * @param yOffset
	 *            vertical offset distance
	 * @param zOffset
	 *            z (depth) offset distance
	 * @param xAngle
	 *            rotation around X in degrees
	 * @param yAngle
	 *            rotation around Y in degrees
	 * @param zAngle
	 *            rotation around Z in degrees
	 */
	public Transformation3D(double xScale, double yScale, double zScale,
			double xOffset, double yOffset, double zOffset, double xAngle,
			double yAngle, double zAngle) {
		// Scratch buffer for two rows: each rotation computes two new rows from the old values of
		// both, so the results are collected here before either row is overwritten.
		double d[] = new double[8];

		matrix = new double[4][4];

		// Convert degrees to radians
		xRotation = Math.toRadians(xAngle);
		yRotation = Math.toRadians(yAngle);
		zRotation = Math.toRadians(zAngle);

		// Kept only for the getters; transform reads only the matrix.
		this.xScale = xScale;
		this.yScale = yScale;
		this.zScale = zScale;
		
		// Starts from a pure scale matrix; column 3 is zero in rows 0-2, so the rotations leave it
		// zero until the offsets are written.
		matrix[0][0] = xScale;
		matrix[1][0] = 0;
		matrix[2][0] = 0;
		matrix[3][0] = 0;

		matrix[0][1] = 0;
		matrix[1][1] = yScale;
		matrix[2][1] = 0;
		matrix[3][1] = 0;

		matrix[0][2] = 0;
		matrix[1][2] = 0;
		matrix[2][2] = zScale;
		matrix[3][2] = 0;

		matrix[0][3] = 0;
		matrix[1][3] = 0;
		matrix[2][3] = 0;
		matrix[3][3] = 1;

		// Each block left-multiplies the current matrix by one rotation, so the result is Rz * Ry
		// * Rx * S: points are scaled, then rotated about x, then y, then z. An angle of exactly 0
		// skips its block, which gives the same matrix, since cos 0 = 1 and sin 0 = 0.
		if (xAngle != 0) {
			double cosx = StrictMath.cos(xRotation);
			double sinx = StrictMath.sin(xRotation);

			// Example: with unit scale, xAngle 90 gives cos ≈ 0 and sin = 1, so row 1 becomes (0,
			// 0, -1, 0) and row 2 becomes (0, 1, 0, 0); the relative point (0, 1, 0) then maps to
			// (0, 0, 1).
			d[0] = cosx * matrix[1][0] - sinx * matrix[2][0];
			d[1] = cosx * matrix[1][1] - sinx * matrix[2][1];
			d[2] = cosx * matrix[1][2] - sinx * matrix[2][2];
			d[3] = cosx * matrix[1][3] - sinx * matrix[2][3];

			d[4] = sinx * matrix[1][0] + cosx * matrix[2][0];
			d[5] = sinx * matrix[1][1] + cosx * matrix[2][1];
			d[6] = sinx * matrix[1][2] + cosx * matrix[2][2];
			d[7] = sinx * matrix[1][3] + cosx * matrix[2][3];

			matrix[1][0] = d[0];
			matrix[1][1] = d[1];
			matrix[1][2] = d[2];
			matrix[1][3] = d[3];

			matrix[2][0] = d[4];
			matrix[2][1] = d[5];
			matrix[2][2] = d[6];
			matrix[2][3] = d[7];
		}

		// Mixes rows 0 and 2 with +sin in the new row 0 and -sin in the new row 2, the usual
		// rotation about y.
		if (yAngle != 0) {
			double cosy = StrictMath.cos(yRotation);
			double siny = StrictMath.sin(yRotation);

			d[0] = cosy * matrix[0][0] + siny * matrix[2][0];
			d[1] = cosy * matrix[0][1] + siny * matrix[2][1];
			d[2] = cosy * matrix[0][2] + siny * matrix[2][2];
			d[3] = cosy * matrix[0][3] + siny * matrix[2][3];

			d[4] = -siny * matrix[0][0] + cosy * matrix[2][0];
			d[5] = -siny * matrix[0][1] + cosy * matrix[2][1];
			d[6] = -siny * matrix[0][2] + cosy * matrix[2][2];
			d[7] = -siny * matrix[0][3] + cosy * matrix[2][3];

			matrix[0][0] = d[0];
			matrix[0][1] = d[1];
			matrix[0][2] = d[2];
			matrix[0][3] = d[3];

			matrix[2][0] = d[4];
			matrix[2][1] = d[5];
			matrix[2][2] = d[6];
			matrix[2][3] = d[7];
		}

		// Mixes only rows 0 and 1, so row 2 from the y step is left as it is.
		if (zAngle != 0) {
			double cosz = StrictMath.cos(zRotation);
			double sinz = StrictMath.sin(zRotation);

			d[0] = cosz * matrix[0][0] - sinz * matrix[1][0];
			d[1] = cosz * matrix[0][1] - sinz * matrix[1][1];
			d[2] = cosz * matrix[0][2] - sinz * matrix[1][2];
			d[3] = cosz * matrix[0][3] - sinz * matrix[1][3];

			d[4] = sinz * matrix[0][0] + cosz * matrix[1][0];
			d[5] = sinz * matrix[0][1] + cosz * matrix[1][1];
			d[6] = sinz * matrix[0][2] + cosz * matrix[1][2];
			d[7] = sinz * matrix[0][3] + cosz * matrix[1][3];

			matrix[0][0] = d[0];
			matrix[0][1] = d[1];
			matrix[0][2] = d[2];
			matrix[0][3] = d[3];

			matrix[1][0] = d[4];
			matrix[1][1] = d[5];
			matrix[1][2] = d[6];
			matrix[1][3] = d[7];
		}

		// Translation is written after the rotations, so the offsets are neither scaled nor
		// rotated; they are added as they stand to the centre-relative result.
		matrix[0][3] = xOffset;
		matrix[1][3] = yOffset;
		matrix[2][3] = zOffset;
		matrix[3][3] = 1;
	}

	/**
	 * @return the xRotation
	 */
	public double getXRotation() {
		// Returned in radians although the constructor takes degrees; it is 0 after the other two
		// constructors.
		return xRotation;
	}

	/**
	 * @return the yRotation
	 */
	public double getYRotation() {
		return yRotation;
	}

	/**
	 * @return the zRotation
	 */
	public double getZRotation() {
		return zRotation;
	}

	/**
	 * @return the xScale
	 */
	public double getXScale() {
		// 1 unless set by the nine-argument constructor; it is not read back from the matrix.
		return xScale;
	}

	/**
	 * @return the yScale
	 */
	public double getYScale() {
		return yScale;
	}

	/**
	 * @return the zScale
	 */
	public double getZScale() {
		return zScale;
	}
	
	/**
	 * Transforms a 3D coordinate.
	 * 
	 * @param p
	 *            the 3D point coordinate to transform
	 * @param cx
	 *            the 3D center of the object x coordinate
	 * @param cy
	 *            the 3D center of the object y coordinate
	 * @param cz
	 *            the 3D center of the object z coordinate
	 * 
	 * @return the transformed 3D point
	 */
	public Point3D transform(Point3D p, double cx, double cy, double cz) {
		// The homogeneous coordinate 1 makes column 3 add the offsets during the multiply.
		double[] tmp = new double[4];
		tmp[0] = p.x - cx;
		tmp[1] = p.y - cy;
		tmp[2] = p.z - cz;
		tmp[3] = 1;
		
		double[] result = new double[4];
		
		// Loop bounds come from the matrix itself. result[3] is computed but not returned, so no
		// perspective divide takes place.
		for (int i = 0; i < matrix.length; ++i) {
			result[i] = 0;
			
			for (int j = 0; j < matrix[i].length; ++j) {
				result[i] += matrix[i][j] * tmp[j];
			}
		}
		
		// Adding the centre back makes it the pivot. Example with scale (2, 1, 1), offset (1, 0,
		// 0) and no rotation: p = (3, 0, 0) and centre (1, 0, 0) give tmp (2, 0, 0, 1), x = 2 * 2
		// + 1 = 5, and then 5 + 1 = 6.
		result[0] += cx;
		result[1] += cy;
		result[2] += cz;
		
		return new Point3D(result[0], result[1], result[2]);
	}
	
	/**
	 * Transforms a 3D coordinate.
	 * 
	 * @param p
	 *            the 3D point coordinate to transform
	 * @param center
	 *            the 3D center of the object
	 * 
	 * @return the transformed 3D point
	 */
	public Point3D transform(Point3D p, Point3D center) {
		// center must not be null, since its fields are read directly.
		return this.transform(p, center.x, center.y, center.z);
	}
}
