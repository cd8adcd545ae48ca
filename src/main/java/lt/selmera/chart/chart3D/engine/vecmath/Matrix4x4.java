/*
 * Builds and combines 4x4 affine transformation matrices for 3D points, stored row-major as
 * elements[row][col]. Factory methods return fresh identity, scale, translation, axis-angle,
 * per-axis rotation and mirror matrices. mul_m4_m4 composes them, and mul_m4_v3 applies the result
 * to a Point3D taken as a column vector with an implied w of 1. Every static method allocates a
 * new matrix and only reads its arguments.
 */
package lt.selmera.chart.chart3D.engine.vecmath;

import java.io.Serializable;

import lt.selmera.math.geom.Point3D;

public class Matrix4x4 implements Serializable {

    /**
     * Java zero-fills the array, so a new Matrix4x4() is the zero matrix, not the identity.
     */
    private double elements[][] = new double[4][4];

    /**
     * Returns the live internal array, so writes through it change this matrix.
     */
    public double[][] get(){
        return this.elements;
    }

    /**
     * Each cell is row i of m1 times column j of m2, so applied to a point the product acts as m2
     * first, then m1. Results go into a new matrix, so the same object may be passed as both
     * arguments.
     */
    public static Matrix4x4 mul_m4_m4(Matrix4x4 m1, Matrix4x4 m2) {
        Matrix4x4 newMatrix = new Matrix4x4();
        for(int i = 3; i >= 0; i--) {
            for(int j = 3; j >= 0; j--) {
                newMatrix.elements[i][j] = 0;
                for(int k = 3; k >= 0; k--) {
                    newMatrix.elements[i][j] += m1.elements[i][k]*m2.elements[k][j];
                }
            }
        }
        return newMatrix;
    }

    /**
     * The fourth column adds the translation and the bottom row is ignored, so there is no
     * perspective divide; a translation by (5,0,0) maps (1,2,3) to (6,2,3).
     */
    public static Point3D mul_m4_v3(Matrix4x4 mat, Point3D v3) {
        Point3D v = new Point3D();
        v.x = v3.x * mat.elements[0][0] + v3.y * mat.elements[0][1] + v3.z * mat.elements[0][2] + mat.elements[0][3];
        v.y = v3.x * mat.elements[1][0] + v3.y * mat.elements[1][1] + v3.z * mat.elements[1][2] + mat.elements[1][3];
        v.z = v3.x * mat.elements[2][0] + v3.y * mat.elements[2][1] + v3.z * mat.elements[2][2] + mat.elements[2][3];
        return v;
    }

    /**
     * Copies each row, so later changes to either matrix don't affect the other.
     */
    public static Matrix4x4 getCopy(Matrix4x4 mat) {
        Matrix4x4 newMatrix = new Matrix4x4();
        for(int i = 0; i < 4; i++) {
            System.arraycopy(mat.elements[i], 0, newMatrix.elements[i], 0, 4);
        }
        return newMatrix;
    }

    public static Matrix4x4 unitMatrix() {
        Matrix4x4 newMatrix = new Matrix4x4();
        for(int i =3; i >= 0; i--) {
            for(int k = 3; k >= 0; k--) {
                if(i == k) {
                    newMatrix.elements[i][k] = 1;
                } else {
                    newMatrix.elements[i][k] = 0;
                }
            }
        }
        return newMatrix;
    }

    public void setValue(int row, int col, double value){
        this.elements[row][col] = value;
    }

    /**
     * Diagonal (v.x, v.y, v.z, 1); v = (2,3,1) maps (1,1,1) to (2,3,1).
     */
    public static Matrix4x4 scaleMatrix(Point3D v) {
        Matrix4x4 newMatrix = new Matrix4x4();
        for(int i = 3; i >= 0; i--) {
            for(int k = 3; k >= 0; k--) {
                newMatrix.elements[i][k] = 0;
            }
        }
        newMatrix.elements[0][0] = v.x;
        newMatrix.elements[1][1] = v.y;
        newMatrix.elements[2][2] = v.z;
        newMatrix.elements[3][3] = 1;
        return newMatrix;
    }

    /**
     * The offset sits in the last column, which mul_m4_v3 adds because of the implied w of 1.
     */
    public static Matrix4x4 translationMatrix(Point3D v) {
        Matrix4x4 newMatrix = unitMatrix();
        newMatrix.elements[0][3] = v.x;
        newMatrix.elements[1][3] = v.y;
        newMatrix.elements[2][3] = v.z;
        return newMatrix;
    }

    /**
     * Rotation by am radians about axis dhs through the origin, in the form cos·I +
     * (1−cos)·axis·axisᵀ + sin·[axis]×. It is a pure rotation only when dhs has unit length, which
     * is not enforced here. With dhs = (0,0,1) and am = π/2, (1,0,0) maps to (0,1,0).
     */
    public static Matrix4x4 rotationMatrix(Point3D dhs, double am) {
        double cosa, sina, one_minc_a;
        cosa = StrictMath.cos(am);
        sina = StrictMath.sin(am);
        one_minc_a = 1.0f - cosa;
        Matrix4x4 newMatrix = new Matrix4x4();
        newMatrix.elements[0][0] = cosa + one_minc_a * StrictMath.pow(dhs.x, 2.0d);
        newMatrix.elements[0][1] = one_minc_a * dhs.x * dhs.y - sina * dhs.z;
        newMatrix.elements[0][2] = one_minc_a * dhs.x * dhs.z + sina * dhs.y;
        newMatrix.elements[0][3] = 0;
        newMatrix.elements[1][0] = one_minc_a * dhs.x * dhs.y + sina * dhs.z;
        newMatrix.elements[1][1] = one_minc_a * StrictMath.pow(dhs.y, 2.0d) + cosa;
        newMatrix.elements[1][2] = one_minc_a * dhs.y * dhs.z - sina * dhs.x;
        newMatrix.elements[1][3] = 0;
        newMatrix.elements[2][0] = one_minc_a * dhs.x * dhs.z - sina * dhs.y;
        newMatrix.elements[2][1] = one_minc_a * dhs.y * dhs.z + sina * dhs.x;
        newMatrix.elements[2][2] = one_minc_a * StrictMath.pow(dhs.z, 2.0d) + cosa;
        newMatrix.elements[2][3] = 0;
        newMatrix.elements[3][0] = 0;
        newMatrix.elements[3][1] = 0;
        newMatrix.elements[3][2] = 0;
        newMatrix.elements[3][3] = 1;
        return newMatrix;
    }

    /**
     * Equals rotationMatrix((1,0,0), −am), so am = π/2 maps (0,1,0) to (0,0,−1).
     */
    public static Matrix4x4 rotationAboutX(double am) {
        Matrix4x4 mat = unitMatrix();
        double co = StrictMath.cos(am);
        double si = StrictMath.sin(am);
        mat.elements[1][1] = co;
        mat.elements[2][2] = co;
        mat.elements[1][2] = si;
        mat.elements[2][1] = -si;
        return mat;
    }

    /**
     * Equals rotationMatrix((0,1,0), am), so am = π/2 maps (1,0,0) to (0,0,−1).
     */
    public static Matrix4x4 rotationAboutY(double am) {
        Matrix4x4 mat = unitMatrix();
        double co = StrictMath.cos(am);
        double si = StrictMath.sin(am);
        mat.elements[0][0] = co;
        mat.elements[2][2] = co;
        mat.elements[0][2] = si;
        mat.elements[2][0] = -si;
        return mat;
    }

    /**
     * Equals rotationMatrix((0,0,1), −am), so am = π/2 maps (1,0,0) to (0,−1,0).
     */
    public static Matrix4x4 rotationAboutZ(double am) {
        Matrix4x4 mat = unitMatrix();
        double co = StrictMath.cos(am);
        double si = StrictMath.sin(am);
        mat.elements[0][0] = co;
        mat.elements[1][1] = co;
        mat.elements[0][1] = si;
        mat.elements[1][0] = -si;
        return mat;
    }

    /**
     * Negates y, mirroring across the x-z plane: (2,3,4) becomes (2,−3,4).
     */
    public static Matrix4x4 flipAboutY(){
        Matrix4x4 mat = unitMatrix();
        mat.elements[1][1] = -1.0;
        return mat;
    }

}
