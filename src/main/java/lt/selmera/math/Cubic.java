/*
 * Holds a cubic polynomial's four coefficients and evaluates it at u by Horner's rule;
 * coefficients 1, 2, 0, 0 at u = 3 give 7.
 */
package lt.selmera.math;

public class Cubic {
	 
    double constant;
    double linear;
    double quadratic;
    double cubic;
 
    public Cubic (double a, double b, double c, double d){
 
        constant = a;
        linear = b;
        quadratic = c;
        cubic = d;
    }
 
    public double eval(double u) {
 
        return (((((cubic * u) + quadratic) * u) + linear) * u) + constant;
    }
}
