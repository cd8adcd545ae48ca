package lt.selmera.math;

import java.util.Objects;

/**
 * Various matrix operations
 */
public class MatrixUtils {

	/**
	 * Matrix transpose. horizontal and vertical axis switching
	 * @param _in matrix to transpose
	 * @return transposed copy
	 */
	public static Double[][] transpose(Double[][] _in){
		Double[][] transposed = new Double[_in[0].length][_in.length];
		
		for(int i = 0;i < transposed.length; i++) {
			for(int j = 0;j < transposed[i].length; j++) {
				transposed[i][j] = _in[j][i];
			}
		}
		
		return transposed;
	}
	
	/**
	 * Checks if _m2 is transposed _m1
	 * @param <T> element type
	 * @param _m1 original matrix
	 * @param _m2 matrix to check
	 * @return true if _m2 is transposed _m1
	 */
	public static <T> boolean isTransposed(T[][] _m1, T[][] _m2) {
		boolean isTransposed = false;
		
		for(int i = 0;i < _m1.length; i++) {
			for(int j = 0; j < _m1[i].length; j++) {
				if(!Objects.equals(_m1[i][j], _m2[j][i])) return isTransposed;
			}
		}
		
		isTransposed = true;
		return isTransposed;
	}
}
