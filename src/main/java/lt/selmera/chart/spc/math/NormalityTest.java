/*
 * Runs a Shapiro-Wilk normality test over a list of doubles. isNormal sorts the list, copies it
 * into a 1-based array and calls computeWStatistic, which writes the coefficient array, the W
 * statistic, its significance level and a fault code through one-element arrays used as output
 * parameters. computeWStatistic builds its coefficients with normalQuantile and
 * evaluatePolynomial, then converts W into a normal deviate whose tail area normalCdf returns. All
 * working state is local to a single call, and the static constants are the fixed coefficients of
 * these approximations.
 */
package lt.selmera.chart.spc.math;

import java.util.Collections;
import java.util.List;

import lt.selmera.chart.spc.DataFormatException;

/**
 * Stateless Shapiro-Wilk normality test utility
 */
class NormalityTest {

    /**
     * Coefficients of the rational approximations in normalCdf and normalQuantile; the prefixes do
     * not match their use exactly, since cdfLeadingCoeff and cdfTailU are read only by
     * normalQuantile.
     */
    private static final double cdfCrossoverUpper = 1.28;
    private static final double cdfTailFloor = 7.;
    private static final double cdfTailCeiling = 18.66;
    private static final double cdfPdfAmplitude = 0.398942280444;
    private static final double cdfPdfRefine = 0.399903485040;
    private static final double cdfPdfAsymptote = 0.398942280385;
    private static final double cdfPadeG = 5.75885480458;
    private static final double cdfPadeH = 2.62433121679;
    private static final double cdfPadeI = 5.92885724438;
    private static final double cdfPadeJ = -29.8213557807;
    private static final double cdfPadeK = 48.6959930692;
    private static final double cdfPadePadding = -3.8052e-8;
    private static final double cdfPadeL = 0.000398064794;
    private static final double cdfPadeM = -0.151679116635;
    private static final double cdfPadeN = 4.8385912808;
    private static final double cdfPadeO = 0.742380924027;
    private static final double cdfPadeP = 3.99019417011;
    private static final double cdfTailLeadingCoeff = 1.00000615302;
    private static final double cdfTailQ = 1.98615381364;
    private static final double cdfTailR = 5.29330324926;
    private static final double cdfTailS = -15.1508972451;
    private static final double cdfTailT = 30.789933034;
    private static final double cdfTailU = 3.38713271790;
    private static final double cdfLeadingCoeff = 50.4342719380;
    private static final double quantileStableCrit = 159.291132020;
    private static final double quantileA = 59.1093747200;
    private static final double quantileB = 17.8951694690;
    private static final double quantileC = 78.7577576640;
    private static final double quantileD = 67.1875636000;
    private static final double quantileLogBias = 1.42343727770;
    private static final double quantileLogScale = 2.75681539;
    private static final double quantileLogLeading = 1.30672848160;
    private static final double quantileE = 0.170238211030;
    private static final double quantileF = 0.737001642500;
    private static final double quantileG = 0.120211329750;
    private static final double quantileTailBias = 6.65790511500;
    private static final double quantileTailScale = 3.08122638600;
    private static final double quantileTailLeading = 0.428682943370;
    private static final double quantileH = 0.0173372039970;
    private static final double quantileI = 0.241978942250;
    private static final double quantileJ = 0.0122582026350;
    private static final double quantileThreshold = 0.425;
    private static final double quantileTailStart = 5.;
    private static final double quantileMidwayOffset = 0.180625;
    private static final double quantileCrossoverLift = 1.6;
    /**
     * Each array keeps NaN at index 0 because evaluatePolynomial starts reading at index 1; a
     * stray read of index 0 would therefore show up as NaN rather than as a plausible number.
     */
    private static final double[] wCoeffsHiA = new double[] {Double.NaN, 0., .221157, -.147981, -2.07119, 4.434685, -2.706056};
    private static final double[] wCoeffsHiB = new double[] {Double.NaN, 0., .042981, -.293762, -1.752461, 5.682633, -3.582633};
    private static final double[] wCoeffsMuA = new double[] {Double.NaN, .544, -.39978, 0.025054, -6.714E-4};
    private static final double[] wCoeffsLogSdA = new double[] {Double.NaN, 1.3822, -.77857, 0.062767, -.0020322};
    private static final double[] wCoeffsMuB = new double[] {Double.NaN, -1.5861, -.31082, -.083751, .0038915};
    private static final double[] wCoeffsLogSdB = new double[] {Double.NaN, -.4803, -.082676, .0030302};
    private static final double[] polyCoeffsA = new double[] {Double.NaN, .164, .533};
    private static final double[] polyCoeffsB = new double[] {Double.NaN, .1736, .315};
    private static final double[] polyCoeffsC = new double[] {Double.NaN, .256, -.00635};
    private static final double[] polyCoeffsD = new double[] {Double.NaN, -2.273, .459};
    /**
     * These values are read only in the branch of computeWStatistic that adjusts for censored
     * samples.
     */
    private static final double conditionalInc90 = 1.2816;
    private static final double conditionalInc95 = 1.6449;
    private static final double conditionalInc99 = 2.3263;
    private static final double conditionalStatMidGlobal = 1.7509;
    private static final double conditionalStatScaleGlobal = .56268;
    private static final double conditionalQuantile = .8378;
    private static final double conditionalStatMid90Shift = .556;
    private static final double conditionalStatScale95Offset = .622;
    /**
     * Used as the single coefficient when exactly three values are tested.
     */
    private static final double SQRT_HALF = 0.70711;
    private static final double BLOM_OFFSET = 0.375;
    private static final double EPSILON_MIN = 1e-19;
    private static final double TWO_OVER_PI = 1.909859;
    private static final double ARCSIN_QUARTER_PI = 1.047198;
    private static final boolean UPPER_TAIL = true;

    /**
     * Determines if provided values follows normal distribution.
     * @param values the values to check.
     * @return true if provided values follows normal distribution.
     * @throws DataFormatException in case of error.
     */
    public static boolean isNormal(List<Double> values) throws DataFormatException {
        // Fewer than three values are refused before any array is allocated.
        if(values.size() < 3) {
            throw new DataFormatException("Normality tests works only with more than 3 values");
        }

        // Sorts the caller's list in place; the test works on order statistics, so ascending order
        // is required here.
        Collections.sort( values );
        // Copied into a 1-based array, leaving index 0 at 0.0 and unused.
        double[] data0 = new double[values.size() + 1];
        for(int idx = 1; idx < data0.length; idx++ ) {
            data0[idx] = values.get( idx - 1 );
        }

        // One-element arrays act as output parameters. initialized starts false so coefficients
        // are computed, w starts at 0 so computeWStatistic recomputes W from the data, and ifault
        // starts at -1.
        boolean[] initialized = new boolean[1];
        double[] a = new double[values.size() + 1];
        double[] w = new double[1];
        double[] pw = new double[1];
        int[] ifault = new int[]{-1};
        // Passing the sample size as truncate means no censoring, and n/2 as the cutoff equals the
        // middle index, so the first bounds check passes.
        computeWStatistic(initialized, data0, values.size(), values.size(), values.size() / 2, a, w, pw, ifault);

        // initial screening of the obtained results
        if(ifault[0] != 0 && ifault[0] != 2) {
            throw new DataFormatException("Error in normality caclulations");
        }
        // now approve normality hypothesis
        double pvalue = pw[0];
        // a significance level of at least 0.05 does not reject the hypothesis at the 95% level
        return pvalue >= 0.05;
    }

    /**
     * Calculates the W statistic and its significance level.
     * Arrays are 1-based; index 0 is unused.
     */

    private static void computeWStatistic(boolean[] initialized, double[] rawValues,
            int sampleSize, int truncate, int testCutoff, double[] luCoefficients,
            double[] statisticW, double[] pValue, int[] diagnostic) {
        // Defaults are set before any early return: pValue is 1, and W becomes 1 unless the caller
        // supplied a negative W to reuse.
        pValue[0] = 1.;

        if(statisticW[0] >= 0.) {
            statisticW[0] = 1.;
        }

        double smallestImportantValue = EPSILON_MIN;
        double maximumSampleSize = 5000;
        /*          initial error return on bad input values */
        diagnostic[0] = 3;
        // initialize and check N
        double realSampleSize = sampleSize;

        int middleN = sampleSize / 2;
        if(testCutoff < middleN) {
            return;
        } else {
            diagnostic[0] = 1;
            if(sampleSize < 3) {
                return;
            }
        }

        // Coefficients are computed only while the flag is false and the flag is then set, so a
        // caller reusing the same arrays skips this work.
        if(!initialized[0]) {
            if(sampleSize == 3) {
                luCoefficients[1] = SQRT_HALF;
            } else {
                // coefficients from normal quantiles of the expected order statistics
                double averG = realSampleSize + 0.25;
                double sumA2 = 0.;
                for(int i = 1; i <= testCutoff; i++ ) {
                    // Quantiles at (i - 0.375)/(n + 0.25) for the lower half only; for n = 10, i =
                    // 1 gives 0.625/10.25, about 0.061, so the quantile is negative.
                    luCoefficients[i] = normalQuantile((i - BLOM_OFFSET) / averG);
                    sumA2 += luCoefficients[i] * luCoefficients[i];
                }
                // Doubled because only half the coefficients were summed and the other half mirror
                // them by symmetry.
                sumA2 *= 2;
                double sumA_2 = Math.sqrt(sumA2);
                double rootN = 1 / Math.sqrt(realSampleSize);
                // The first coefficient is replaced by a polynomial in 1/sqrt(n) minus its
                // normalised quantile; for n = 16, rootN is 0.25.
                double a1 = evaluatePolynomial(wCoeffsHiA, 6, rootN) - luCoefficients[1] / sumA_2;

                double fact = 0.;
                int leastCount = 0;
                // Above five values the first two coefficients are corrected, otherwise only the
                // first; leastCount marks where plain rescaling starts, and fact is chosen so that
                // the corrected and rescaled coefficients keep a sum of squares of one.
                if(sampleSize > 5) {
                    leastCount = 3;
                    double a2 = -luCoefficients[2] / sumA_2 + evaluatePolynomial(wCoeffsHiB, 6, rootN);
                    fact = Math.sqrt((sumA2 - 2 * luCoefficients[1] * luCoefficients[1] - 2 * luCoefficients[2] * luCoefficients[2]) / (1 - 2 * a1 * a1 - 2 * a2 * a2));
                    luCoefficients[1] = a1;
                    luCoefficients[2] = a2;
                } else {
                    leastCount = 2;
                    fact = Math.sqrt((sumA2 - 2 * luCoefficients[1] * luCoefficients[1]) / (1 - 2 * a1 * a1));
                    luCoefficients[1] = a1;
                }

                for(int i1 = leastCount; i1 <= middleN; i1++ ) {
                    // Divides by fact and flips the sign, so these entries take the same sign as
                    // the corrected leading coefficients.
                    luCoefficients[i1] = -luCoefficients[i1] / fact;
                }
            }
            initialized[0] = true;
        }

        /*          check bounds on truncate value */
        if(truncate < 3) {
            return;
        }

        /*          number of censored values */
        int nuncen = sampleSize - truncate;
        /*              error return on incorrect bounds on truncate */
        diagnostic[0] = 4;
        // Censoring is accepted only for samples of 20 or more values, and truncate may never
        // exceed the sample size.
        if(nuncen < 0 || (nuncen > 0 && sampleSize < 20)) {
            return;
        }
        /*              error return on too much censoring */
        diagnostic[0] = 5;
        // This is the censored fraction nuncen / n; for example, 30 censored values out of 100
        // gives 0.3, which is accepted because only fractions above 0.8 fail.
        double censoredFraction = nuncen / realSampleSize;
        if(censoredFraction > 0.8) {
            return;
        }
        /*          calculate the statisticW statistic */
        double sumMean = 0.;
        double centered = 0.;
        double range = 0.;
        double overlap = 0.;
        double distributionFactor = 0.;
        double computed = 1.;

        // A negative incoming W is taken as already computed, so 1 + W is used as 1 - W and the
        // data is not read.
        if(statisticW[0] < 0.) {
            computed = 1 + statisticW[0];
            diagnostic[0] = 0;
        } else {
            diagnostic[0] = 6;
            // The range of the sorted uncensored values scales every value, keeping the sums below
            // moderate; a range below 1e-19 returns with fault 6.
            range = rawValues[truncate] - rawValues[1];
            if(range < smallestImportantValue) {
                return;
            }
            /* .... 6 returns if range is nearly 0! */
            diagnostic[0] = 7;
            double normMin = rawValues[1] / range;
            sumMean = normMin;
            double minus = -luCoefficients[1];
            int variable = sampleSize - 1;

            int idx = 2;

            // idx walks up from 2 while variable walks down from n - 1, so applySign picks the
            // mirrored coefficient with a minus sign in the lower half. The loop sums the scaled
            // values and the coefficients for their means.
            while(true) {
                if(idx > truncate) {
                    break;
                }
                double raw = rawValues[idx];
                double normedVal = raw / range;
                sumMean += normedVal;

                if(idx != variable) {
                    minus += applySign(1, idx - variable) * luCoefficients[Math.min(idx, variable)];
                }
                variable--;
                idx += 1;
            }

            diagnostic[0] = 0;

            // Samples above 5000 still get a result, but fault 2 flags them.
            if(sampleSize > maximumSampleSize) {
                diagnostic[0] = 2; /* sample size above the supported maximum */
            }

            minus /= truncate;

            /*          GET SSQY AND SSQA */
            centered = 0.;
            distributionFactor = 0.;
            overlap = 0.;

            sumMean /= truncate;
            int tmpSum = sampleSize;
            int K2 = 1;

            // Second pass: tmpSum runs from n downwards and mirrors K2, so each step pairs a
            // coefficient minus its mean with a centred scaled value. It accumulates both sums of
            // squares and their cross product; in the middle of an odd sample the coefficient is
            // 0, so only -minus remains.
            while(true) {
                if(K2 > truncate) {
                    break;
                }

                double minTmp;
                if(K2 == tmpSum) {
                    minTmp = -minus;
                } else {
                    minTmp = applySign(1, K2 - tmpSum) * luCoefficients[Math.min(K2, tmpSum)] - minus;
                }
                double distFactTmp = rawValues[K2];
                distFactTmp /= range;
                distFactTmp -= sumMean;
                centered += minTmp * minTmp;
                distributionFactor += distFactTmp * distFactTmp;
                overlap += minTmp * distFactTmp;

                if(K2 == truncate) {
                    break;
                }

                tmpSum -= 1;
                K2 = K2 + 1;
            }

            /*          compute statisticW */
            double a1 = Math.sqrt(centered * distributionFactor);
            // Expanding the product gives (c*d - o*o)/(c*d), that is 1 minus the squared
            // correlation between coefficients and data; this is 1 - W.
            computed = ((a1 - overlap) * (a1 + overlap)) / (centered * distributionFactor);
        }
        statisticW[0] = 1 - computed;

        /*          calculate significance level for statisticW (exact for N=3) */
        if(sampleSize == 3) { // special case N = 3
            // Closed form for n = 3, returned before the normal approximation below.
            pValue[0] = TWO_OVER_PI * (StrictMath.asin(Math.sqrt(statisticW[0])) - ARCSIN_QUARTER_PI);
            return;
        }
        // The significance calculation works on log(1 - W) rather than on W itself.
        double y = StrictMath.log(computed);
        double xx = StrictMath.log(realSampleSize);
        double mu = 0.0;
        double sigma = 1.0;

        // For 4 to 11 values, gamma is -2.273 + 0.459*n (2.317 for n = 10). If y reaches gamma,
        // pValue is set to the 1e-19 floor; otherwise y is transformed and the mean and
        // log-deviation polynomials use n itself.
        if(sampleSize <= 11) {
            double gamma = evaluatePolynomial(polyCoeffsD, 2, realSampleSize);
            if(y >= gamma) {
                pValue[0] = smallestImportantValue;
                return;
            }
            y = -StrictMath.log(gamma - y);
            mu = evaluatePolynomial(wCoeffsMuA, 4, realSampleSize);
            sigma = StrictMath.exp(evaluatePolynomial(wCoeffsLogSdA, 4, realSampleSize));

        } else {
            // For 12 or more values the mean and log-deviation polynomials use log n instead of n.
            mu = evaluatePolynomial(wCoeffsMuB, 4, xx);
            sigma = StrictMath.exp(evaluatePolynomial(wCoeffsLogSdB, 3, xx));
        }

        // Censored samples shift the mean and scale the deviation using three interpolated
        // quantiles and their average.
        if(nuncen > 0) {
            // adjust mean and deviation for censored samples
            double censoredLog = -StrictMath.log(censoredFraction);
            double asym2 = 1 + conditionalQuantile * xx;
            double z90 = conditionalInc90 + asym2 * StrictMath.pow(evaluatePolynomial(polyCoeffsA, 2, StrictMath.pow(conditionalStatMid90Shift, xx)), censoredLog);
            double z95 = conditionalInc95 + asym2 * StrictMath.pow(evaluatePolynomial(polyCoeffsB, 2, StrictMath.pow(conditionalStatScale95Offset, xx)), censoredLog);
            double z99 = conditionalInc99 + asym2 * StrictMath.pow(evaluatePolynomial(polyCoeffsC, 2, xx), censoredLog);
            double isspl = (z90 + z95 + z99) / 3;
            double lqspl = (conditionalInc90 * (z90 - isspl) + conditionalInc95 * (z95 - isspl) + conditionalInc99 * (z99 - isspl)) / conditionalStatScaleGlobal;
            double yb = isspl - lqspl * conditionalStatMidGlobal;
            mu += yb * sigma;
            sigma *= lqspl;
        }

        double a = (y - mu) / sigma;
        // The standardised deviate's upper-tail area becomes the significance level.
        pValue[0] = normalCdf(a, UPPER_TAIL);

        return;
    }

    private static double normalCdf(double aa, boolean upper) {
        boolean upverted = upper;
        double x = aa;
        // Negative inputs are reflected and the requested tail flipped, so only positive x needs
        // an approximation.
        if(x < 0) {
            upverted = !upverted;
            x = -x; // use symmetry (only need one tail)
        }
        double cumulative;
        // Beyond 7 the wanted tail counts as 0, or beyond 18.66 when the upper tail is wanted;
        // after the final flip this yields 0 or 1.
        if(x > cdfTailFloor && (!upverted || x > cdfTailCeiling)) {
            cumulative = 0;
        } else {
            double y = 0.5 * x * x;
            // Up to 1.28 one rational form around the density is used; above that a continued
            // fraction times exp(-x*x/2) gives the upper tail.
            if(x <= cdfCrossoverUpper) {
                cumulative = 0.5 - x * (cdfPdfAmplitude - cdfPdfRefine * y / (y + cdfPadeG + cdfPadeJ / (y + cdfPadeH + cdfPadeK / (y + cdfPadeI))));
            } else {
                cumulative = cdfPdfAsymptote * StrictMath.exp(-y) / (x + cdfPadePadding + cdfTailLeadingCoeff / (x + cdfPadeL + cdfTailQ / (x + cdfPadeM + cdfTailR / (x + cdfPadeN + cdfTailS / (x + cdfPadeO + cdfTailT / (x + cdfPadeP))))));
            }
        }

        // cumulative holds the upper-tail area up to here; it is complemented when the other tail
        // was requested.
        if(!upverted) {
            cumulative = 1 - cumulative;
        }
        return cumulative;
    }

    private static double normalQuantile(double xx) {
        double y = xx - 0.5;
        // Probabilities within 0.425 of one half use a single rational function of 0.180625 - y*y.
        if(Math.abs(y) <= quantileThreshold) {
            double t = quantileMidwayOffset - y * y;
            return y * (((quantileA * t + quantileStableCrit) * t + cdfLeadingCoeff) * t + cdfTailU) / (((quantileD * t + quantileC) * t + quantileB) * t + 1.0);
        }

        double apprEps;
        // Tails use the smaller of p and 1 - p; a value of 0 or less, meaning p is outside (0, 1),
        // returns 0.0.
        if(y < 0) {
            apprEps = xx ;
        } else {
            apprEps = 1 - xx;
        }

        if(apprEps <= 0) {
            return 0.0;
        }

        double inner = Math.sqrt(-StrictMath.log(apprEps));
        double result;
        // Two rational pieces in sqrt(-log(eps)) cover the tail, switching at 5; the result is
        // computed positive and negated for the lower tail.
        if(inner <= quantileTailStart) {
            inner = inner - quantileCrossoverLift;
            result = (((quantileE * inner + quantileLogLeading) * inner + quantileLogScale) * inner + quantileLogBias) / ((quantileG * inner + quantileF) * inner + 1.0);
        } else {
            double tail = inner - quantileTailStart;
            result = (((quantileH * tail + quantileTailLeading) * tail + quantileTailScale) * tail + quantileTailBias) / ((quantileJ * tail + quantileI) * tail + 1.0);
        }

        if(y < 0) {
            result = -result;
        } /* return sign(x) * result */
        return result;
    }

    /**
     * Evaluates value of algebraic polynomial.
     * @param a - polynomial coefficients, starting at index 1.
     * @param n - number of coefficients.
     * @param xx - variable value.
     * @return evaluated polynomial value.
     */
    private static double evaluatePolynomial(double[] a, int n, double xx) {
        // Horner's scheme with a[1] as the constant term and a[n] as the highest power. For a =
        // {_, 1, 2, 3} and xx = 2: y = 6, then (6 + 2)*2 = 16, and the result is 17.
        double result = a[1];
        if(n == 1) {
            return result;
        }
        double y = xx * a[n];
        if(n != 2) {
            int j = n - 1;
            for(int i = 1; i <= n - 2; i++) {
                y = (y + a[j]) * xx;
                j--;
            }
        }
        result += y;
        return result;
    }

    private static int applySign(int a, int b) {
        // absolute value of a with the sign of b
        int result = Math.abs(a);
        // A zero b counts as positive, so applySign(1, 0) is 1 and applySign(1, -3) is -1.
        if(b < 0) {
            result = -result;
        }
        return result;
    }
}
