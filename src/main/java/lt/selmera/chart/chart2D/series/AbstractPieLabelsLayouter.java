/*
 * Base of the pie label layouters. It holds the label entries handed to layout and the alignment
 * chosen through setPieLabelAlignment, and gives the subclasses the point on a slice bisector at a
 * model radius and tells whether the leader lines must start at the slice perimeter.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.util.List;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Point2D;

/**
 * Label layout for Pie chart.
 */
public abstract class AbstractPieLabelsLayouter implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Slices narrower than this angle in degrees make the pie difficult.
   */
  protected static final double MIN_SLICE_ANGLE = 10.0d;

  /**
   * Label entries of the last layout
   */
  protected List<PieSliceLabelEntry> pieLabelList;

  /**
   * Label alignment
   */
  protected PieLabelAlignment labelAlignment = PieLabelAlignment.HORIZONTAL;

  /**
   * Lays out the labels of the pie slices, setting each entry's label position.
   *
   * @param pieLabelList label entries of the slices
   * @param projector projector of the pie
   */
  public abstract void layout(List<PieSliceLabelEntry> pieLabelList, Projector projector);

  public PieLabelAlignment getPieLabelAlignment() {
    return labelAlignment;
  }

  public void setPieLabelAlignment(PieLabelAlignment labelAlignment) {
    this.labelAlignment = labelAlignment;
  }

  /**
   * Point on the bisector (or any direction) at a model distance from the center.
   *
   * @param radius distance from the center in model units
   * @param angle angle in degrees
   * @param center pie center in model units
   * @return the point in model units
   */
  protected Point2D calculateLabelPosition(double radius, double angle, Point2D center) {
    return new Point2D(center.x + radius * StrictMath.cos(Math.toRadians(angle)),
        center.y + radius * StrictMath.sin(Math.toRadians(angle)));
  }

  /**
   * A pie is difficult when one of its slices is so narrow that a leader line starting inside
   * it would run over its neighbours; the leader lines then start at the slice perimeter.
   *
   * @return true if a slice of the laid out labels is narrower than MIN_SLICE_ANGLE
   */
  protected boolean isPieDifficult() {
    if (pieLabelList == null) {
      return false;
    }
    for (PieSliceLabelEntry ple : pieLabelList) {
      if (ple != null && ple.getHalfAngle() * 2 < MIN_SLICE_ANGLE) {
        return true;
      }
    }
    return false;
  }
}
