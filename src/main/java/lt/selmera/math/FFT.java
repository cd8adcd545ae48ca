/*
 * Transforms interleaved real and imaginary values in place and returns the same array. The loops
 * never read or write index 0. A first pass swaps value pairs into positions tracked by the j
 * counter. Each round of the outer while loop then doubles the span mmax, combining entries mmax
 * apart with a twiddle factor (wr, wi) whose rotation direction is set by isign.
 */
package lt.selmera.math;

public class FFT {

    public double[] fft(final double[] data, final int nn, final int isign) {
        int mmax, m, j, istep, i;
        double wtemp, wr, wpr, wpi, wi, theta;
        double tempr, tempi;
        // n counts doubles, two for each of the nn complex values.
        int n = nn << 1;
        j = 1;

        for (i = 1; i < n; i += 2) {
            if (j > i) {
                tempr = data[j];
                data[j] = data[i];
                data[i] = tempr;
                tempi = data[j + 1];
                data[j + 1] = data[i + 1];
                data[i + 1] = tempi;
            }
            m = n >> 1;
            while (m >= 2 && j > m) {
                j -= m;
                m >>= 1;
            }
            j += m;
        }
        mmax = 2;

        while (n > mmax) {
            istep = mmax << 1;
            theta = isign * (6.283185307179586 / mmax);
            // wpr and wpi let the loop advance the twiddle factor by theta through a recurrence,
            // so the loop needs only these two sine calls per round.
            wtemp = StrictMath.sin(0.5 * theta);
            wpr = -2.0 * wtemp * wtemp;
            wpi = StrictMath.sin(theta);
            wr = 1.0;
            wi = 0.0;
            for (m = 1; m < mmax; m += 2) {
                for (i = m; i <= n; i += istep) {
                    j =i + mmax;
                    tempr = wr * data[j] - wi * data[j + 1];
                    tempi = wr * data[j + 1] + wi * data[j];
                    data[j] = data[i] - tempr;
                    data[j + 1] = data[i + 1] - tempi;
                    data[i] += tempr;
                    data[i + 1] += tempi;
                }
                wtemp = wr;
                wr += wr * wpr - wi * wpi;
                wi += wi * wpr + wtemp * wpi;
            }
            mmax = istep;
        }
        return data;
    }
}
