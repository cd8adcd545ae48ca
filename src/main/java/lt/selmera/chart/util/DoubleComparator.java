/*
 * Compares doubles with a tolerance, by default 1e-5. Values closer than epsilon count as equal,
 * while greater and less need a gap larger than epsilon. Each two-argument method passes EPSILON
 * to its three-argument form.
 */
package lt.selmera.chart.util;

/**
 * Utility class to compare doubles using an EPSILON factor
 * 
 */
public class DoubleComparator {

  public static final double EPSILON = 1.0e-5;

  public static boolean equals(double a, double b) {
    return equals(a, b, EPSILON);
  }

  public static boolean equals(double a, double b, double epsilon) {
    // The exact check also covers equal infinities, where a - b would be NaN.
    if(a == b) return true;
    
    return Math.abs(a - b) < epsilon;
  }

  public static boolean greaterThan(double a, double b) {
    return greaterThan(a, b, EPSILON);
  }

  public static boolean greaterThan(double a, double b, double epsilon) {
    double d = a - b;
    // For example, a=1.000005 and b=1.0 give d≈5e-6, which is not greater, though equals holds.
    return d > epsilon;
  }

  public static boolean lessThan(double a, double b) {
    return lessThan(a, b, EPSILON);
  }

  public static boolean lessThan(double a, double b, double epsilon) {
    return greaterThan(b, a, epsilon);
  }

  public static boolean lessOrEqual(double a, double b) {
    return lessOrEqual(a, b, EPSILON);
  }

  public static boolean lessOrEqual(double a, double b, double epsilon) {
    // A gap of exactly epsilon is neither less nor equal: a=0 and b=1e-5 return false.
    return lessThan(a, b, epsilon) || equals(a, b, epsilon);
  }

  public static boolean greaterOrEqual(double a, double b) {
    return greaterOrEqual(a, b, EPSILON);
  }

  public static boolean greaterOrEqual(double a, double b, double epsilon) {
    return greaterThan(a, b, epsilon) || equals(a, b, epsilon);
  }

}
