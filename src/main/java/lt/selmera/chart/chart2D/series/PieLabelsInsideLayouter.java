/*
 * Places pie labels inside their wedges. Each label is anchored at a projected point on the wedge
 * bisector: midway between inner and outer radius for rings, at half the radius for full wedges,
 * in both cases pushed out by the explode radius. HORIZONTAL alignment keeps labels unrotated with
 * their top-left corner at the anchor; every other alignment rotates labels to follow the bisector
 * and centers the rectangle on the anchor. All labels are marked as not outside.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.Dimension;
import java.util.List;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Label layout for Pie chart.
 * With in slices labels
 */
public class PieLabelsInsideLayouter extends AbstractPieLabelsLayouter {
  /**
   * Layouter implementation
   */
  @Override
  public void layout(List<PieSliceLabelEntry> pieLabelList, Projector projector) {
    // Stored in the inherited field that both layout helpers iterate.
    this.pieLabelList = pieLabelList;
    // Layout alignment horizontal
    if (labelAlignment == PieLabelAlignment.HORIZONTAL) {
      layoutHorizontal(projector);
    } else { 
      // Layout alignment rotated
      layoutRotated(projector);
    }
  }

  /**
   * Layout alignment for horizontal
   */
  private void layoutHorizontal(Projector projector) {
    for (PieSliceLabelEntry ple : pieLabelList) {
      Point2D labelPoint;
      // Ring labels sit midway across the ring: radius 0.3, inner 0.1 and explode 0.05 give 0.05 +
      // (0.3 + 0.1) / 2 = 0.25 along the bisector.
      if (ple.getInner() != 0) {// Calculate lable point in Y coordinate system
        labelPoint = (Point2D) projector
            .project(calculateLabelPosition(
                ple.getExplodeRadius() + ((ple.getRadius() + ple.getInner()) / 2.0d),
                ple.getStartAngle() + ple.getHalfAngle(),
                ple.getCenter()));
      } else {
        // Full wedges use half the radius: radius 0.3 and explode 0.05 give 0.2.
        labelPoint = (Point2D) projector
            .project(calculateLabelPosition(
                ple.getExplodeRadius() + ple.getRadius() / 2.0d,
                ple.getStartAngle() + ple.getHalfAngle(),
                ple.getCenter()));
      }
      // Get label full size 
      Dimension ld = ple.getFullSize();
      double lh = ld.getHeight();
      double lw = ld.getWidth();
      // Set label position in pie slice
      ple.setLabelPosition(
          new Rectangle2D(labelPoint.x,
              labelPoint.y,
              lw,
              lh));
      // The rectangle starts at the anchor rather than being centered on it.
      ple.setOutsideLabel(false);
    }
  }

  /**
   * Layout alignment for rotated
   */
  private void layoutRotated(Projector projector) {
    for (PieSliceLabelEntry ple : pieLabelList) {
      Point2D labelPoint;
      if (ple.getInner() != 0) {// Calculate lable point in Y coordinate system
        labelPoint = (Point2D) projector
            .project(calculateLabelPosition(
                ple.getExplodeRadius() + ((ple.getRadius() + ple.getInner()) / 2.0d),
                ple.getStartAngle() + ple.getHalfAngle(),
                ple.getCenter()));
      } else {
        labelPoint = (Point2D) projector
            .project(calculateLabelPosition(
                ple.getExplodeRadius() + ple.getRadius() / 2.0d,
                ple.getStartAngle() + ple.getHalfAngle(),
                ple.getCenter()));
      }
      // Get label full size 
      Dimension ld = ple.getFullSize();
      double lh = ld.getHeight();
      double lw = ld.getWidth();
      // Rotation
      double a = computeLabelAngle(ple.getStartAngle(), ple.getHalfAngle());
      // The label angle in degrees is stored on the entry for drawing.
      ple.setRotate(a);
      // TODO:Set lable height
      // Calculate lable rectangle top left point
      double x = labelPoint.x - (StrictMath.cos(Math.toRadians(a)) * lw / 2.0d)
          + StrictMath.cos(Math.toRadians(90 - a)) * lh / 2.0d;
      // Together with x above, this steps back half the width along the rotated baseline and half
      // the height across it, so the rectangle's middle lands on the anchor; with a = 0 the corner
      // is (px - lw/2, py - lh/2).
      double y = labelPoint.y - StrictMath.sin(Math.toRadians(a)) * lw / 2.0d
          - StrictMath.sin(Math.toRadians(90 - a)) * lh / 2.0d;
      // Set label position in pie slice
      ple.setLabelPosition(
          new Rectangle2D(x, y, lw, lh));
      ple.setOutsideLabel(false);
    }
  }

  /**
   * Folds the bisector into a tilt within (-90, 90]: 30 gives -30, 120 gives 60, 200 gives -20 and
   * 300 gives 60. Only one turn is removed and negative inputs pass through unchanged.
   */
  private double computeLabelAngle(double startAngle, double halfAngle) {
    double angle = startAngle + halfAngle;
    if (angle >= 360.0) {
      angle = angle - 360.0;
    }
    if (angle >= 0.0 && angle < 90.0) {
      // counter clockwise rotation
      angle = -angle;
    }
    if (angle >= 90.0 && angle < 180.0) {
      // clockwise rotation
      angle = 180 - angle;
    }
    if (angle >= 180.0 && angle < 270.0) {
      // counter clockwise rotation
      angle = -(90 - (270 - angle));
    }
    if (angle >= 270.0 && angle < 360.0) {
      // clockwise rotation
      angle = 360 - angle;
    }
    return angle;
  }
}
