/*
 * Lists the label placement choices for a pie chart; getLayouter returns a fresh layouter for
 * each, or null for LABELS_OFF, so callers must check for null.
 */
package lt.selmera.chart.chart2D.series;

/**
 * Enumerate available chart layouters
 */
public enum PieLabelsLayouters {
  // Enumeration objects required for construction
  LABELS_OFF,
  LABELS_INSIDE,
  LABELS_OUTSIDE,
  LABELS_OUTSIDE_WITH_STRAIGHT_LINE,
  LABELS_OUTSIDE_WITH_ELBOW;

  /**
   * Get related label layouter
   *
   * @return label layouter
   */
  public AbstractPieLabelsLayouter getLayouter() {
    // Each call builds a new instance, so no layout state is shared between callers.
    switch (this) {
      case LABELS_OFF:
        return null;

      case LABELS_INSIDE:
        return new PieLabelsInsideLayouter();

      case LABELS_OUTSIDE:
        return new PieLabelsOutsideLayouter();

      case LABELS_OUTSIDE_WITH_STRAIGHT_LINE:
        return new PieLabelsOutsideWithLineLayouter();

      case LABELS_OUTSIDE_WITH_ELBOW:
        return new PieLabelsOutsideWithElbowLayouter();

      // Not reached with the current constants; it falls back to inside placement.
      default:
        // Defalut one in case something is wrong
        return new PieLabelsInsideLayouter();
    }
  }
}
