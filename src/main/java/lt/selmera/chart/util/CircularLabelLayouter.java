package lt.selmera.chart.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A layouter for labels positioned in a circular coordinate system.
 * Resolves overlaps between labels and, if some labels remain strained,
 * spreads the labels along the upper and lower half of the circle.
 *
 */
public class CircularLabelLayouter {

  /**
   * Upper side of circle
   */
  private static final int         UPPER_SIDE = 1;

  /**
   * Lower side of circle
   */
  private static final int         LOWER_SIDE = 0;

  private HalfPlane[]              halfPlanes = new HalfPlane[2];

  private boolean                  overlapping = false;
  
  /**
   * Used to layout labels in circular coordinate system.
   * 
   * <br>
   * Responsible for all high level algorithms which are used to avoid labels overlaps,
   * uniformly spread labels over side of circle and make labels stick to
   * connecting leaders.
   * 
   * @param labels CircularLabels to be laid out
   */
  public void layout(Label[] labels) {

    sortLabels(labels);

    resolveOverlaps(labels);

    overlapping = hasStrain(labels);

    if(!overlapping) return;

    halfPlanes[0] = new HalfPlane(labels, UPPER_SIDE);
    halfPlanes[1] = new HalfPlane(labels, LOWER_SIDE);

    for(HalfPlane plane : halfPlanes) {
      int moveFurther = 0;
      if(!plane.strained) continue;

      Label[] planeLabels = plane.labels;
      plane.sortLabels(planeLabels);
      plane.spreadLabels();
      plane.computeOverflows();

      // init
      int offset = 0, absOfset = 0;
      boolean isAbsolute = false;

      // compensation move
      if(plane.upperOverflow > 0) {
        absOfset = plane.upperOverflow;
        for(int i = 0; i < plane.labelCount; i++) {
          int currentIndex = i > 0 ? i - 1 : 0;
          if(isAbsolute) {
            break;
          }
          moveFurther = planeLabels[i].move(absOfset, planeLabels[currentIndex]);
          absOfset -= planeLabels[i].getOffsetFromLowerLabel() + moveFurther;
          if(absOfset <= 0) {
            absOfset = planeLabels[i].getOffsetFromLowerLabel() - Math.abs(absOfset);
            isAbsolute = true;
          }
        }
        plane.spreadLabels();
        plane.computeOverflows();
      }

      int i = 0;
      for(i = 0; i < plane.labelCount; i++) {
        int move = planeLabels[i].getOffsetFromUpperLabel();
        offset += planeLabels[i].getOffsetFromUpperLabel();
      }

      // resolving re-overflow
      while(offset > 0 && plane.lowerOverflow > 0) {
        int over = plane.lowerOverflow < offset ? plane.lowerOverflow : offset;
        int offs = 0;
        // find the index from which labels are moved back
        for(i = i - 1; i >= 0; i--) {
          over -= planeLabels[i].getOffsetFromUpperLabel();
          if(over <= 0 || i == 0) {
            offs = i;
            break;
          }
        }

        for(i = offs; i < plane.labelCount; i++) {
          int upperIndex = i > offs ? i - 1 : offs;
          over += planeLabels[i].getOffsetFromUpperLabel();
          planeLabels[i].move(-over, planeLabels[upperIndex]);
        }
        break;
      }
    }
  }

  protected int compareLabels(Label one, Label two) {
    return (int)(Math.abs(StrictMath.sin(two.getAngle())) * 10000) - (int)(Math.abs(StrictMath.sin(one.getAngle())) * 10000);
  }

  private void sortLabels(Label[] labels) {
    Arrays.sort(labels, new Comparator<Label>() {
      public int compare(final Label a, final Label b) {
        if(a == b) {
          return 0;
        }
        if(a == null) {
          return +1;
        }
        if(b == null) {
          return -1;
        }
        return compareLabels(a, b);
      }
    });
  }

  /**
   * Iterating through every Label and check if the current label intersects
   * any one of those before it in array. If intersection is detected,
   * then current label is adjusted (rotated around doughnut chart) according
   * to its bounding rectangle. For bounding rectangle of current label
   * it is size also taken into account.
   *
   * @param labels CircularLabels to be laid out
   */
  private void resolveOverlaps(Label[] labels) {
    // adjust circular coordinates until overlap is resolved
    for(int i = 0; i < labels.length; i++) {
      Label current = labels[i];
      Label labelToAvoid = current;
      while(labelToAvoid != null) {
        for(int j = i - 1; j >= 0; j--) {
          if(labels[j] != null && current.intersects(labels[j])) {
              if(j == i) {
                continue;
              }
              current.adjustPosition(labels[j]);
              j = i;
            }
        }
        break;
      }
    }
  }

  /**
   * Finds whether at least one label on circle has projections from which
   * leader was drawn to it out of left and right margins.
   *
   * @param labels CircularLabels to be checked out
   */
  private boolean hasStrain(Label[] labels) {
    boolean strained = false;
    for(Label labelItem : labels) {
      if(labelItem != null) {
        labelItem.findStrain();
        if(labelItem.getStrain() > 0) {
          strained = true;
        }
      }
    }
    return strained;
  }

  /**
   * Contract for interface that CircularLabel Objects must implement for use
   * in CircularLabelLayouter.
   *
   */
  public static interface Label {

    /**
     * Returns CircularLabel angle in radians.
     *
     * @return CircularLabel angle in radians.
     */
    public double getAngle();

    public int getStress();

    /**
     * Checks label for strain. A strain occurs when a label has
     * its leader jutting out of canvas bounds such that label is not
     * visible from either direction of circle.
     *
     * Returns a distance to which leader goes out. Returns 0 otherwise.
     *
     * @return strain length
     */
    public int getStrain();

    /**
     * Finds if current label intersects the given label.
     *
     * @param intersectee label with which intersection is checked
     * @return true if current label intersects the given label, otherwise false.
     */
    public boolean intersects(Label intersectee);

    /**
     * Adjusts the position of current label so that it does not
     * intersect with label that is being considered.
     *
     * Makes positive moves only.
     * @param considered
     */
     public void adjustPosition(Label considered);

    /**
     * Calculates and returns the X offset of label from doughnut chart center.
     * In other words Cosine from current label angle times its length.
     *
     * @return the offset of label from doughnut chart center.
     */
    public int xOffsetFromCenter();

    /**
     * Calculates and returns the Y offset of label from doughnut chart center.
     * In other words Sine from current label angle times its length.
     *
     * @return the offset of label from doughnut chart center.
     */
    public int yOffset();

    /**
     * Computes how far label has strayed from its line single segment.
     * In fact every leader is constructed from at least 2 segments in current implementation,
     * for convenient drawing and future-proofing.
     * So on screen strained labels do not seem to lie cleanly on those straight leaders as
     * if they are bent near the point where those go out of bounds.
     */
    public void findStrain();

    /**
     * Finds offset between this and another label.
     * @param labelUpper upper label
     * @return offset between this and another label.
     */
    public int findOffsetFromLabel(Label labelUpper);
    /**
     * Moves the label (and the corresponding chart object) to a new position (up or down)
     * If its destination is less than the maximal offset then the label
     * is moved the distance. If the distance is greater than the
     * maximal offset the maximal offset is used so that the
     * label doesnt get pushed over the chart object.<br>
     * Makes negative moves only.
     *
     * @param dest Distance to which obect is to be moved.
     * @param keyLabel A label, which is at upper side of this label's correlative pair (upper label relates to lower one).
     *                 Given pair of labels represents a sortable neighbours instance.
     * @return the distance CircularLabel was moved.
     * 
     */
    public int move(int dest, Label keyLabel);

    /**
     * Sets a offset between upper label and this label.
     * @param offsetFromUpperLabel offset to be set
     */
    public void setOffsetFromUpperLabel(int offsetFromUpperLabel);

    /**
     * Gets currently set offset between upper label and this label.
     * @return offset between upper label and this label
     */
    public int getOffsetFromUpperLabel();

    /**
     * Gets currently set offset between this and last label.
     * @return offset between this and last label
     */
    public int getOffsetFromLowerLabel();

    /**
     * Finds and sets offset between upper side of doughnut and this label
     * measured on circle line.
     */
    public void findOffsetFromUpperBound();

    
    
    /**
     * Finds and sets offset between lower side of doughnut and this label measured
     * on circle line. This is different from {@link #yOffset()} in that
     * this returns offset measured on circle line,
     * while latter returns offset on Y axis direction only.
     * But former is a consequence of latter.
     */
    public void findOffsetFromLowerBound();
    

  }

  /**
   * An upper or lower half-plane of circle.
   */
  static class HalfPlane {

    private Label[]  labels;
    private int      labelCount     = 0;
    private int      upperOverflow  = 0;
    private int      lowerOverflow  = 0;
    private boolean  strained       = false;

    /**
     * Constructor here filters array based on how Label's sin falls with regards to label.
     * <br>
     * For UPPER_SIDE if sin(angle) > 0 then label placed in array. In other words, label is in upper side of circle.
     * <br>
     * For LOWER_SIDE if sin(angle) <= 0 then label placed in array. In other words, label is in lower side of circle.
     * <br>
     * If at least one label is strained, then {@link #strained} is set.
     *
     * @param labels labels to be filtered
     * @param side side of circle
     */
    public HalfPlane(Label[] labels, final int side) {
      this.labels = new Label[labels.length];
      for(Label label : labels) {
        if(label != null) {
          double angle = label.getAngle();

          if((side == UPPER_SIDE) && (StrictMath.sin(angle) > 0)) {
            this.labels[labelCount++] = label;
            if(label.getStrain() > 0) {
              strained = true;
            }
          }
          if((side == LOWER_SIDE) && (StrictMath.sin(angle) <= 0)) {
            this.labels[labelCount++] = label;
            if(label.getStrain() > 0) {
              strained = true;
            }
          }
        }
      }
    }

    final int compareYOffsets(Label one, Label two) {
      return one.yOffset() - two.yOffset();
    }

    /**
     * Sorts labels based on their yOffset from center.
     * @param labels labels array to be sorted
     */
    public void sortLabels(Label[] labels) {
      Arrays.sort(labels, new Comparator<Label>() {
        public int compare(final Label a, final Label b) {
          if(a == b) {
            return 0;
          }
          if(a == null) {
            return +1;
          }
          if(b == null) {
            return -1;
          }
          return compareYOffsets(a, b);
        }
      });
    }

    /**
     * Check if lowermost and uppermost labels projections are beyond pie upper or
     * lower bounds. Then calculate their overflowing.
     */
    public void computeOverflows() {
      int upperOverflow = labels[0].getOffsetFromUpperLabel();
      if(upperOverflow < 0) {
        this.upperOverflow = Math.abs(upperOverflow);
      }
      int lowerOverflow = labels[labelCount-1].getOffsetFromLowerLabel();
      if(lowerOverflow < 0) {
        this.lowerOverflow = Math.abs(lowerOverflow);
      }
    }

    /**
     * Spreads labels uniformly within boundaries. <br>
     * Anyway, first an upper bound offset must be computed before any
     * computation. This is done in {@link Label#findOffsetFromUpperBound()}.
     */
    public void spreadLabels() {
      labels[0].findOffsetFromUpperBound();
      for(int i = 0; i < labelCount - 1; i++) {

        // uniformly spread labels along sides
        int labelToLabelOffset = labels[i].findOffsetFromLabel(labels[i + 1]);
        labels[i + 1].setOffsetFromUpperLabel(labelToLabelOffset);
      }
      labels[labelCount - 1].findOffsetFromLowerBound();
    }
  }
}
