/*
 * Exercises the lt.selmera.math classes with small inputs whose results are worked out by hand.
 * FormulaParser and LogicalParser bind eval arguments positionally to x0, x1 and so on, the spline
 * classes turn knots into line points and interpolated values, and DelaunayTriangulation and
 * NeighbourInterpolator estimate values at scattered points. Fourier, FFT and MatrixUtils get one
 * case each. The eval and test helpers build a fresh parser for each call.
 */
package lt.selmera.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.math.Interpolator2D.Point;
import lt.selmera.math.geom.Point2D;

public class MathTest {

    /**
     * The tolerance for comparing doubles.
     */
    static final double EPS = 1e-9;

    static double eval(String formula, Double... x) throws Exception {
        return new FormulaParser(formula).eval(x);
    }

    static boolean test(String formula, Double... x) throws Exception {
        return new LogicalParser(formula).eval(x);
    }

    @Test
    public void formulaParserEvaluatesOperatorsFunctionsAndVariables() throws Exception {
        assertEquals(14, eval("2+3*4"), EPS);
        assertEquals(20, eval("(2+3)*4"), EPS);
        // Subtraction and division are left associative: 10-4-3 gives 3, not 9, and 8/4/2 gives 1,
        // not 4.
        assertEquals(3, eval("10-4-3"), EPS);
        assertEquals(1, eval("8/4/2"), EPS);
        assertEquals(3, eval("7%4"), EPS);
        assertEquals(10, eval("x0*2+x1", 3.0, 4.0), EPS);
        assertEquals(6, eval("-x0+10", 4.0), EPS);
        assertEquals(7, eval("sqrt(16)+abs(0-3)", 0.0), EPS);
        assertEquals(2 * Math.PI, eval("2*PI"), EPS);
        assertEquals(2, eval("1e-3*2000"), EPS);
        // The variable values are passed directly as an array: 6 - 5 + 2 = 3.
        assertEquals(3, new FormulaParser("x1-x0+2").eval(new Double[] {5.0, 6.0}), EPS);
    }

    @Test
    public void formulaParserStatisticsReadTheDataModel() throws Exception {
        FormulaParser p = new FormulaParser("mean(x1)+variance(x1)");
        // Row 0 holds labels and row 1 the values 2, 4 and 6, which mean(x1) and variance(x1)
        // read.
        p.setDataModel(new ChartDataModel(new Object[][] {{"a", "b", "c"}, {2.0, 4.0, 6.0}}));
        // mean 4, sample variance (4 + 0 + 4) / 2 = 4
        assertEquals(8, p.eval(), EPS);
        // Without a data model the statistics throw.
        assertThrows(IllegalArgumentException.class, () -> new FormulaParser("mean(x1)").eval());
    }

    @Test
    public void formulaErrors() throws Exception {
        assertThrows(Exception.class, () -> new FormulaParser("(1+2"));
        // Division by zero throws instead of giving infinity.
        assertThrows(ArithmeticException.class, () -> eval("1/(2-2)"));
        assertThrows(IllegalArgumentException.class, () -> new FormulaParser("x0+1").eval());
        // The square root of a negative number throws instead of giving NaN.
        assertThrows(IllegalArgumentException.class, () -> eval("sqrt(0-1)"));
        assertTrue(FormulaUtil.isExpression("x0+sin(x1)"));
        assertFalse(FormulaUtil.isExpression("2+"));
        // A name without an index is rejected.
        assertThrows(IllegalArgumentException.class, () -> FormulaUtil.isVariable("x"));
        assertEquals(-1, FormulaUtil.compareOperators("*", "+"));
    }

    @Test
    public void logicalParserEvaluatesComparisonsAndConnectives() throws Exception {
        assertTrue(test("x0 > 5 && x1 < 3", 6.0, 2.0));
        assertFalse(test("x0 > 5 && x1 < 3", 6.0, 4.0));
        assertTrue(test("x0 >= 2 || x0 <= -2", -3.0));
        assertFalse(test("x0 >= 2 || x0 <= -2", 0.0));
        assertFalse(test("!(x0 == 1)", 1.0));
        assertTrue(test("!(x0 == 1)", 2.0));
        assertTrue(test("(x0+1)*2 != 4", 2.0));
        // && binds tighter than ||: (false && false) || true
        assertTrue(test("x0 == 1 && x1 == 1 || x1 == 0", 2.0, 0.0));
        // The same terms in the other order also give true, so precedence decides and not
        // left-to-right order.
        assertTrue(test("x1 == 0 || x0 == 1 && x1 == 1", 2.0, 0.0));
        assertTrue(test("true ## x0 < 0", 1.0));
        // In these two cases "##" acts as exclusive or: true with false gives true, and true with
        // true gives false.
        assertFalse(test("true ## x0 < 0", -1.0));
        assertThrows(Exception.class, () -> new LogicalParser("x0 > "));
    }

    @Test
    public void cubicSplineIsNatural() {
        // knots (0,0) (0.5,1) (1,0): 2h/3 * M1 = -2 - 2 gives M1 = -12, so at 0.25
        // y = 0.5 + (0.125 - 0.5) * -12 * 0.25 / 6 = 0.6875
        CubicSpline s = new CubicSpline();
        // The 5 line points fall at 0, 0.25, 0.5, 0.75 and 1; on this symmetric curve p[3] at 0.75
        // mirrors 0.25.
        s.setData(new double[] {0, 0.5, 1}, new double[] {0, 1, 0}, 3, 2);
        assertEquals(0.6875, s.interpolateYAt(0.25)[0], EPS);
        Point2D[] p = s.getLines();
        assertEquals(5, p.length);
        assertEquals(0.75, p[3].x, EPS);
        assertEquals(0.6875, p[3].y, EPS);
        // One knot with count 2 is rejected, while one knot with count 1 is accepted further down.
        assertThrows(IllegalArgumentException.class, () -> s.setData(new double[] {0}, new double[] {0}, 2, 2));

        // the same knots ten times wider: the line points follow the curve across the whole range
        s.setData(new double[] {10, 15, 20}, new double[] {0, 1, 0}, 3, 2);
        // 10 + 3 * 2.5 = 17.5 sits at the same relative place as 0.75 did before.
        assertEquals(17.5, s.getLines()[3].x, EPS);
        assertEquals(0.6875, s.getLines()[3].y, EPS);
        s.setData(new double[] {4}, new double[] {7}, 1, 2);
        // A single knot gives back its own value at its x.
        assertEquals(7, s.interpolateYAt(4)[0], EPS);
    }

    @Test
    public void parametricCubicSplines() {
        // values 0,1,0: knot derivatives 1.5, 0, -1.5, so the first piece is 1.5u - 0.5u^3 (0.6875 at u = 0.5)
        double[] x = {0, 1, 2}, y = {0, 1, 0};
        double[][] expected = {{0, 0}, {0.5, 0.6875}, {1, 1}, {1.5, 0.6875}, {2, 0}};
        // CubicSplineReal takes the data in its constructor and NaturalCubicSpline through
        // setData; both must give the same five points.
        CubicSplineReal real = new CubicSplineReal(x, y, 3, 2);
        NaturalCubicSpline natural = new NaturalCubicSpline();
        natural.setData(x, y, 3, 2);
        for (Point2D[] lines : new Point2D[][] {real.getLines(), natural.getLines()}) {
            assertEquals(5, lines.length);
            for (int i = 0; i < 5; i++) {
                assertEquals(expected[i][0], lines[i].x, EPS);
                assertEquals(expected[i][1], lines[i].y, EPS);
            }
        }
        // 0.34375 is halfway between the line points (0,0) and (0.5,0.6875), not the curve value
        // 0.367 at u = 0.25, so this interpolateYAt works linearly between line points.
        assertArrayEquals(new double[] {0.34375}, real.interpolateYAt(0.25), EPS);
        assertArrayEquals(new double[] {1}, real.interpolateYAt(1), EPS); // a knot between two pieces
    }

    @Test
    public void cardinalSplineFollowsBezierSegments() {
        // tension 6: controls of the first piece are (1/3,1/3) and (2/3,1); at p = 0.5 the point is (0.5, 0.625)
        CardinalSpline s = new CardinalSpline(new double[] {0, 1, 2}, new double[] {0, 1, 0}, 3, 6, 2, 0);
        // The point lists are read only after interpolate().
        s.interpolate();
        assertArrayEquals(new Double[] {0.0, 0.5, 1.0, 1.5, 2.0}, s.getWholeSplinePointsX());
        Double[] ys = s.getWholeSplinePointsY();
        double[] expected = {0, 0.625, 1, 0.625, 0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ys[i], EPS);
        }
        // One partial list per piece: 3 knots give 2.
        assertEquals(2, s.getPartialSplinePointsX().size());
        assertThrows(IllegalArgumentException.class, () -> new CardinalSpline(new double[] {0}, new double[] {0}, 1, 6, 2, 0));
    }

    @Test
    public void delaunayPicksTheShortDiagonal() {
        // rhombus: the short diagonal (2,-1)-(2,1) is the Delaunay edge, so (2,0) lies on it
        DelaunayTriangulation d = new DelaunayTriangulation(new Point[] {
            new Point(0, 0, 0), new Point(4, 0, 0), new Point(2, 1, 4), new Point(2, -1, 4)});
        // The rhombus splits into 2 triangles along the short diagonal.
        assertEquals(2, d.triangles.length);
        assertEquals(4, d.interpolateAt(2, 0), EPS);
        // In the left triangle the plane through (0,0,0), (2,1,4) and (2,-1,4) is z = 2x, so (1,0)
        // gives 2.
        assertEquals(2, d.interpolateAt(1, 0), EPS);
        // Outside the triangulation the result is 0.
        assertEquals(0, d.interpolateAt(10, 10), EPS);
        // Two points with the same x and y are rejected.
        assertThrows(IllegalArgumentException.class,
                () -> new DelaunayTriangulation(new Point[] {new Point(1, 1, 0), new Point(1, 1, 2)}));
    }

    @Test
    public void neighbourInterpolatorWeightsByInverseFourthPower() {
        NeighbourInterpolator n = new NeighbourInterpolator(new Point[] {new Point(0, 0, 0), new Point(2, 0, 10)});
        // Equal distances give equal weights: (0 + 10) / 2 = 5.
        assertEquals(5, n.interpolateAt(1, 0), EPS);
        // weights 16 and 16/81: 10 * (16/81) / (16 + 16/81) = 10/82
        assertEquals(10.0 / 82, n.interpolateAt(0.5, 0), EPS);
        // At a data point its value comes back exactly.
        assertEquals(10, n.interpolateAt(2, 0), EPS);
    }

    @Test
    public void fourierTransforms() {
        // DFT of 1,2,3,4 with exp(-i...): 10, -2+2i, -2, -2-2i
        double[] re = {1, 2, 3, 4}, im = new double[4];
        // The transform works in place and overwrites re and im.
        Fourier.fft(re, im, -1);
        assertArrayEquals(new double[] {10, -2, -2, -2}, re, EPS);
        assertArrayEquals(new double[] {0, 2, 0, -2}, im, EPS);

        // The input has an unused slot at index 0, followed by real and imaginary pairs for 4
        // points, here 1, 2, 3 and 4 with zero imaginary parts; the output uses the same layout.
        double[] data = new FFT().fft(new double[] {0, 1, 0, 2, 0, 3, 0, 4, 0}, 4, -1);
        assertArrayEquals(new double[] {0, 10, 0, -2, 2, -2, 0, -2, -2}, data, EPS);
    }

    @Test
    public void matrixTranspose() {
        Double[][] m = {{1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}};
        Double[][] t = MatrixUtils.transpose(m);
        assertArrayEquals(new Double[][] {{1.0, 4.0}, {2.0, 5.0}, {3.0, 6.0}}, t);
        assertTrue(MatrixUtils.isTransposed(m, t));
        // t[2][0] was 3.0, and one changed entry is enough to fail the check.
        t[2][0] = 0.0;
        assertFalse(MatrixUtils.isTransposed(m, t));
    }
}
