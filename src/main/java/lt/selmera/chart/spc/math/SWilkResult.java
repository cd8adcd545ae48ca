package lt.selmera.chart.spc.math;

/**
 * Holds Shapiro-Wilk test results
 */
class SWilkResult {
  // Shapiro-Wilk statistic value
  public double statistic = 0.0d;
  // calculation status
  public int status = -1;
  // p-value
  public double pValue = 0.0d;
  // Is result valid
  public boolean valid = false;
}
