/*
 * Computes an in-place complex discrete Fourier transform of paired real and imaginary arrays
 * whose length must be a power of two. It reorders the samples by bit reversal, then runs
 * butterfly passes of doubling span; isign sets the sign of the exponent, and the result is not
 * divided by n.
 */
package lt.selmera.math;

public class Fourier
{
	public static void fft(double[] data_real, double[] data_image, double isign)
	{
		int n = data_real.length;
		// bit-reversal
		int j = 0;
		// j holds i with its bits reversed, and each pair swaps only once, when j > i; for n = 8,
		// i = 1 swaps with 4.
		for (int i = 0; i < n; i++)
		{
			if (j > i)
			{
				double temp = data_real[i];
				data_real[i] = data_real[j];
				data_real[j] = temp;
				temp = data_image[i];
				data_image[i] = data_image[j];
				data_image[j] = temp;
			}
			int m = n / 2;
			while ((m >= 1) && (j + 1 > m))
			{
				j -= m;
				m /= 2;
			}
			j += m;
		}

		int mmax = 1;
		while (mmax < n)
		{
			double temp;
			int istep = mmax * 2;
			double theta = Math.PI * isign / ((double) mmax);
			double sinTheta2 = StrictMath.sin(0.5 * theta);
			// wpr is cos θ − 1 and wpi is sin θ, so each update after a column rotates the twiddle
			// w by θ without a trig call.
			double wpr = -2.0 * sinTheta2 * sinTheta2;
			double wpi = StrictMath.sin(theta);
			double wr = 1.0;
			double wi = 0.0;
			for (int m = 0; m < mmax; m++)
			{
				for (int i = m; i < n; i += istep)
				{
					j = i + mmax;
					double tmp_r = wr * data_real[j] - wi * data_image[j];
					double tmp_i = wr * data_image[j] + wi * data_real[j];
					data_real[j] = data_real[i] - tmp_r;
					data_image[j] = data_image[i] - tmp_i;
					data_real[i] = data_real[i] + tmp_r;
					data_image[i] = data_image[i] + tmp_i;
				}
				temp = wr;
				wr = temp * wpr - wi * wpi + wr;
				wi = wi * wpr + temp * wpi + wi;
			}
			mmax = istep;
		}
	}
}
