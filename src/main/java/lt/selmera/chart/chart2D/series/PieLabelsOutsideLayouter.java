/*
 * Places pie labels outside the pie and then moves overlapping ones vertically. layout stores the
 * list, runs either the circular placement (each label beside its own wedge) or the left-right
 * placement (two straight columns), and then always runs corectLabel, which edits the rectangles
 * in place. A label whose bisector lies strictly between 90 and 270 goes on the left with its
 * right edge at the anchor; any other goes on the right with its left edge there. In both cases
 * the rectangle's bottom sits at the anchor's y.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.Dimension;
import java.util.List;
import java.util.ListIterator;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Label layout for Pie chart.
 * Around pie slices
 */
public class PieLabelsOutsideLayouter extends AbstractPieLabelsLayouter {
  /**
   * Layouter implementation
   */
  @Override
  public void layout(List<PieSliceLabelEntry> pieLabelList, Projector projector) {
    // Stored in the inherited field read by the placement helpers and by corectLabel.
    this.pieLabelList = pieLabelList;
    // Layout alignment left right
    if (labelAlignment == PieLabelAlignment.LEFT_RIGHT) {
      layoutLeftRight(projector);
    } else{ 
      // Layout alignment circular
      layoutCircular(projector);
    }

    // Runs after either placement and changes the rectangles returned by getLabelPosition
    // directly.
    corectLabel();
  }

  /**
   * Layout alignment for circular.
   * Each label is placed next to its slice.
   */
  protected void layoutCircular(Projector projector) {
    for (PieSliceLabelEntry ple : pieLabelList) {
      if (ple == null) {
        continue;
      }

      // TODO:Check for explode too 
      // Get angle for label position
      double angle = ple.getStartAngle() + ple.getHalfAngle();

      // Try to fix angle
      if (angle >= 360.0) {
        // The folded angle is used only for the left or right test; the projection below uses the
        // unfolded sum, which cos and sin treat alike.
        angle = angle - 360.0;
      }

      // Calculate lable point in Y coordinate system
      // TODO Do not like this "/2.0f" here. Try to change and do not add new label layouter
      Point2D labelPoint = (Point2D) projector
          .project(calculateLabelPosition(
              ple.getExplodeRadius() + ple.getRadius() + ple.getPieMargin() / 2,
              ple.getStartAngle() + ple.getHalfAngle(),
              ple.getCenter()));

      // Get label full size 
      Dimension ld = ple.getFullSize();
      double lh = ld.getHeight();
      double lw = ld.getWidth();
      // A bisector of exactly 90 or 270 counts as right side.
      Rectangle2D labelPos = null;

      // Check if we are in left or in right side
      if (angle > 90.0d && angle < 270.0d) {
        // In the left side of pie
        // Set label position in pie slice
        // On the left edge
        labelPos = new Rectangle2D(labelPoint.x - lw,
            labelPoint.y - lh,
            lw,
            lh);
      } else {
        // Set label position in pie slice
        // On the right edge
        labelPos = new Rectangle2D(labelPoint.x,
            labelPoint.y - lh,
            lw,
            lh);
      }

      // The rectangle is set on the entry and corectLabel may move it later.
      ple.setLabelPosition(labelPos);
      ple.setOutsideLabel(true);
    }
  }

  /**
   * Layout alignment for left right.
   * All labels will be layed out in left and right sides of the pie.
   */
  protected void layoutLeftRight(Projector projector) {
    PieSliceLabelEntry tPle = null;  // Pie label entry template

    // An empty list returns before anything is projected.
    if (pieLabelList.size() < 1) {
      return;
    }

    // Largest explode per side, so each column clears every exploded wedge on that side.
    double rightExplode = 0.0f;
    double leftExplode = 0.0f;

    // Search for maximal explodes to left and right sides
    for (PieSliceLabelEntry ple : pieLabelList) {
      // Get label entry from list
      tPle = ple;
      // Null entries are skipped in all three passes of this method.
      if (ple == null) {
        continue;
      }

      // TODO:Check for explode too 
      // Get angle for label position
      double angle = ple.getStartAngle() + ple.getHalfAngle();

      // Try to fix angle
      if (angle >= 360.0) {
        angle = angle - 360.0;
      }

      // Check if we are in left or in right side
      if (angle > 90.0d && angle < 270.0d) {
        // In the left side of pie
        if (ple.getExplodeRadius() > leftExplode) {
          leftExplode = ple.getExplodeRadius();
        }
      } else {
        if (ple.getExplodeRadius() > rightExplode) {
          rightExplode = ple.getExplodeRadius();
        }
      }
    }

    // Get label entry from list
    for (PieSliceLabelEntry ple : pieLabelList) {
      // Get label entry from list
      if (ple != null) {
        // Only the first non-null entry's radius, pie margin and center are used for both column
        // anchors.
        tPle = ple;
        break;
      }
    }

    // If we did not found any valid one - return
    if (tPle == null) {
      // Reached only when every entry is null.
      return;
    }

    // Calculate lable point in Y coordinate system
    Point2D rightLablePoint = (Point2D) projector
        .project(calculateLabelPosition(
            rightExplode + tPle.getRadius() + tPle.getPieMargin(),
            0.0f,
            tPle.getCenter()));

    // The left column anchor uses angle 180 and leftExplode, the right one above uses angle 0 and
    // rightExplode; both add the full pie margin, unlike the half margin used for each label's own
    // point.
    Point2D leftLablePoint = (Point2D) projector
        .project(calculateLabelPosition(
            leftExplode + tPle.getRadius() + tPle.getPieMargin(),
            180.0f,
            tPle.getCenter()));

    for (PieSliceLabelEntry ple : pieLabelList) {
      // Get label entry from list
      if (ple == null) {
        continue;
      }

      // TODO:Check for explode too 
      // Get angle for label position
      double angle = ple.getStartAngle() + ple.getHalfAngle();

      // Try to fix angle
      if (angle >= 360.0) {
        angle = angle - 360.0;
      }

      // Calculate lable point in Y coordinate system
      // TODO Do not like this "/2.0f" here. Try to change and do not add new label layouter
      Point2D labelPoint = (Point2D) projector
          .project(calculateLabelPosition(
              ple.getExplodeRadius() + ple.getRadius() + ple.getPieMargin() / 2,
              ple.getStartAngle() + ple.getHalfAngle(),
              ple.getCenter()));

      // Get label full size
      Dimension ld = ple.getFullSize();
      // Each label's own point supplies only the height; the column anchor supplies the x.
      double lh = ld.getHeight();
      double lw = ld.getWidth();
      // Same side test as circular placement, using the folded angle.
      Rectangle2D labelPos = null;

      // Check if we are in right or in left side
      if (angle > 90.0d && angle < 270.0d) {
        // In the left side of pie
        // Set label position in pie slice
        // On the left edge
        labelPos = new Rectangle2D(leftLablePoint.x - lw,
            labelPoint.y - lh,
            lw,
            lh);
      } else {
        // Set label position in pie slice
        // On the right edge
        labelPos = new Rectangle2D(rightLablePoint.x,
            labelPoint.y - lh,
            lw,
            lh);
      }

      // Labels on one side share one x, so they form a straight column at their own wedge heights.
      ple.setLabelPosition(labelPos);
      ple.setOutsideLabel(true);
    }
  }

  /**
   * Lables may overlap others, so before we chouse one we must
   * call for this method.
   */
  protected void corectLabel() {
    // Placeholder until a label is processed; it is read only after belowNextTop or currentTop has
    // been set by an earlier label.
    PieSliceLabelEntry prevPle = new PieSliceLabelEntry();
    // -1 means no previous label in that half; each half clears the other's marker, and the tests
    // use greater than zero.
    double currentTop = -1;
    double belowNextTop = -1;

    // First check for labels which overlap with others.
    // Then try to move this most upper or under.
    // If nothing will success - move all lables on top or down
    int curIdxAcross = 0;  // Current iterator index across labels
    int curIdxUp = 0;  // Current iterator index up labels
    int curIdxDown = 0;  // Current iterator index down labels
    // Counts visited entries to bound the cyclic walk below.
    int listLoopCount = 0;  // Currently covered our list with index :)
    // Only its y is used, as scratch for a candidate position.
    Rectangle2D temp = new Rectangle2D();

    // Main label points loop iterator
    ListIterator<PieSliceLabelEntry> li = pieLabelList.listIterator();

    // Walks the list cyclically while listLoopCount is at most three times the size: with 4 labels
    // that is 13 visits, three full passes plus the first label again.
    while (true) {
      // Check if reload list iterator
      if (!li.hasNext()) {
        // Restarts at the head; an empty list leaves the loop at once.
        li = pieLabelList.listIterator();

        // Check for still empty List
        if (!li.hasNext()) {
          break;
        }
      }

      // Get current list index
      curIdxAcross = li.nextIndex();
      // The index is kept so the collision check can skip the label itself.
      PieSliceLabelEntry cPle = li.next();

      // Stop once the list has been covered three times
      if (listLoopCount <= pieLabelList.size() * 3) {
        if (cPle == null) {
          listLoopCount++;
          continue;
        }

        // The same folding as the layout passes, but this half test includes 90 and 270.
        double angle = cPle.getStartAngle() + cPle.getHalfAngle();

        // Try to fix angle
        if (angle >= 360.0) {
          angle = angle - 360.0;
        }

        // Counted before any skip, so exploded labels left in place still use up the visit limit.
        listLoopCount++;

        // Check if angle is at pie down part
        if (angle >= 90.0 && angle <= 270.0) {
          // Clear up flag
          currentTop = -1;

          // Exploded label stays where it is unless it collides with another one
          if (cPle.getExplodeRadius() != 0) {
            // Check label over all other lables for collision
            boolean isRotate = false;

            // Check for intersection with other label points
            for (int i = 0; i < pieLabelList.size(); i++) {
              // The label is never compared with itself, and null entries are skipped.
              if (i != curIdxAcross) {
                if (pieLabelList.get(i) == null) {
                  continue;
                }

                // A single overlap sends an exploded label into normal stacking.
                if (cPle.getLabelPosition().intersects(
                    pieLabelList.get(i).getLabelPosition())) {
                  isRotate = true;
                  break;
                }
              }
            }

            // No rotation needed
            if (!isRotate) {
              // A non-overlapping exploded label keeps its place, and neither prevPle nor
              // belowNextTop changes.
              continue;
            }
          }

          // Check if lable under is set up
          if (belowNextTop > 0) {
            // Check current label upper part
            if (cPle.getLabelPosition().y < belowNextTop) {
              // Check if we can set this new label above current one
              // with small spacing
              temp.y = (cPle.getLabelPosition().y - prevPle.getLabelPosition().height);

              // belowNextTop is the previous label's bottom. If the previous label fits ending at
              // the current label's top, it moves there; otherwise the current label moves down.
              // Example: previous at y 100 with height 20 gives belowNextTop 120, a current label
              // at 110 gives a candidate of 90, which is not above 120, so the current one moves
              // to 120 and belowNextTop becomes 140.
              if (temp.y > belowNextTop) {
                prevPle.getLabelPosition().y = temp.y;
                belowNextTop = temp.y + prevPle.getLabelPosition().height;
              } else {
                // Move current label under with provided spacing
                temp.y = prevPle.getLabelPosition().y + prevPle.getLabelPosition().height;

                // Check 'temp.y' with 'belowNextTop'
                if (temp.y < belowNextTop) {
                  // The current label is never placed above the previous bottom.
                  temp.y = belowNextTop;
                }

                cPle.getLabelPosition().y = temp.y;
                belowNextTop = temp.y + cPle.getLabelPosition().height;
              }
            } else {
              // If the current label in location where we want to put it
              // Leave it at his old position and change inner flag
              belowNextTop = cPle.getLabelPosition().y + cPle.getLabelPosition().height;
            }
          } else {
            // No one is showing or first one
            // Set new upper pint for next try
            belowNextTop = cPle.getLabelPosition().y + cPle.getLabelPosition().height;
          }

          // Set current label entry to prev label entry
          prevPle = cPle;
        } else {
          // Angle in up part
          // Clear down flag
          belowNextTop = -1;

          // Exploded label stays where it is unless it collides with another one
          if (cPle.getExplodeRadius() != 0) {
            // Check label over all other lables for collision
            boolean isRotate = false;

            // Check for intersection with other label points
            for (int i = 0; i < pieLabelList.size(); i++) {
              if (i != curIdxAcross) {
                // Same self and null skip as in the lower half.
                if (pieLabelList.get(i) == null) {
                  continue;
                }

                if (cPle.getLabelPosition().intersects(
                    pieLabelList.get(i).getLabelPosition())) {
                  isRotate = true;
                  break;
                }
              }
            }

            // No rotation needed
            if (!isRotate) {
              // As in the lower half, an exploded label without overlap is left alone.
              continue;
            }
          }

          // Check if last label up is set up.
          if (currentTop > 0) {
            // Check current label down part
            if (cPle.getLabelPosition().y + cPle.getLabelPosition().height > currentTop) {
              // Check if we can set this new label under current one
              // with small spacing
              temp.y = (cPle.getLabelPosition().y + cPle.getLabelPosition().height);

              // currentTop is the previous label's y. Example: previous at 100 with height 20 and
              // current at 90 with height 20 has a bottom of 110, past 100; 110 + 20 is not below
              // 100, so the current label moves to 100 - 20 = 80.
              if (temp.y + prevPle.getLabelPosition().height < currentTop) {
                prevPle.getLabelPosition().y = temp.y;
              } else {
                // Move current label up with provided spacing
                temp.y = prevPle.getLabelPosition().y - cPle.getLabelPosition().height;

                // Check 'temp.y' with 'currentTop'
                if (temp.y > currentTop) {
                  // Puts the current label directly ahead of currentTop when the candidate lies
                  // past it.
                  temp.y = currentTop - cPle.getLabelPosition().height;
                }

                cPle.getLabelPosition().y = temp.y;
              }

              // In both branches the moved label's new y becomes the marker for the next label.
              currentTop = temp.y;
            } else {
              // If the current label in location where we want to put it
              // Leave it at his old position and change inner flag
              currentTop = cPle.getLabelPosition().y;
            }
          } else {
            // No one is showing or first one
            // Set new upper pint for next try
            currentTop = cPle.getLabelPosition().y;
          }

          // Set current label entry to prev label entry
          prevPle = cPle;
        }

        // Go on with the next label
        continue;
      }

      // Reached only once the visit limit is used up.
      break;
    }
  }
}
