/*
 * Basic label layouter that measures labels and drops those lying wholly outside the visible
 * range, with no overlap handling. Values from setVisibleRange, setSparseMode and setTitleArea are
 * kept in protected fields that subclasses read during their own layout. layout also records the
 * highest label level for getMaxLevel, while prepare only measures and removes nothing.
 */
package lt.selmera.chart.chart2D.axis.layouters;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.math.geom.Area;

/**
 * Simple 2D linear label layouter. This layouter should be used in case of no label overlapping
 * and automatic label skipping is not required.
 * 
 */
public class SimpleLinearLabelLayouter implements LinearLabelLayouter, Serializable {
  private static final long serialVersionUID = -44657227802873246L;

  protected double start;
  protected double stop;
  protected int levels;
  protected Area titleArea = new Area();
  protected boolean sparseMode;
  protected double prefferedHeight = 0;
  protected double prefferedWidth = 0;
  protected boolean calculatePreferredDimensions = true;

  public static boolean loopGuard = false;

  public SimpleLinearLabelLayouter() {
    // getMaxLevel reports Integer.MAX_VALUE until layout has run.
    this.levels = Integer.MAX_VALUE;
  }

  public void setTitleArea(Area titleArea) {
    this.titleArea = titleArea;
  }

  @Override
  public Object clone() {
    try {
      // Object.clone makes a shallow copy, so the clone and the original share the same titleArea
      // instance.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // Can never happen
      return null;
    }
  }

  @Override
  public void setVisibleRange(double start, double stop) {
    // widen the range by one on each side
    this.start = start - 1.0;
    this.stop = stop + 1.0;
  }

  @Override
  public void setSparseMode(boolean sparse) {
    this.sparseMode = sparse;
  }

  public int getMaxLevel() {
    return this.levels;
  }

  /**
   * Starts at 1, so an array with no non-null labels still yields level 1.
   */
  protected int findMaxLevel(AbstractAxisLabel[] labels) {
    int levels = 1;
    for (AbstractAxisLabel l : labels) {
      if (l != null) {
        levels = Math.max(levels, l.level());
      }
    }
    return levels;
  }

  public void layout(AbstractAxisLabel[] labels) {
    measureLabels(labels);
    this.levels = findMaxLevel(labels);
    eliminateOutbound(labels);
  }

  protected void eliminateOutbound(AbstractAxisLabel[] labels) {
    for (int k = 0; k < labels.length; k++) {
      if (labels[k] == null) {
        continue;
      }
      double startPos = labels[k].startPos();
      double endPos = labels[k].endPos();
      // A label is removed only when it lies entirely outside, so partly visible labels stay.
      // Example: setVisibleRange(10, 50) stores 9 and 51, so a label from 8 to 9.5 is kept and one
      // from 7 to 8.5 is removed.
      if (endPos < this.start || startPos > this.stop) {
        labels[k] = null;
      }
    }
  }

  protected void sort(AbstractAxisLabel[] labels) {
    Arrays.sort(labels, new Comparator<AbstractAxisLabel>() {
      public int compare(AbstractAxisLabel l1, AbstractAxisLabel l2) {
        return compareLabels(l1, l2);
      }
    });
  }

  /**
   * Nulls sort before every label, so after sort they gather at the front of the array.
   */
  protected int compareLabels(AbstractAxisLabel l1, AbstractAxisLabel l2) {
    if (l1 == l2) {
      return 0;
    } else if (l1 == null) {
      return -1;
    } else if (l2 == null) {
      return 1;
    } else {
      // positions are compared as long values to avoid overflow
      long comparable = (long) l1.position() - (long) l2.position();
      if (comparable > 0) {
        return 1;
      } else if (comparable < 0) {
        return -1;
      } else {
        return 0;
      }
    }
  }

  public void dispose() {
    // Reset to an empty Area rather than to null.
    this.titleArea = new Area();
  }

  public void prepare(AbstractAxisLabel[] labels) {
    measureLabels(labels);
  }

  private void measureLabels(AbstractAxisLabel[] labels) {
    // Width and height maxima are taken separately over the non-null labels, and both are reset
    // first so that earlier results do not carry over.
    if (this.calculatePreferredDimensions) {
      this.prefferedHeight = 0;
      this.prefferedWidth = 0;
      for (AbstractAxisLabel l : labels) {
        if (l != null) {
          this.prefferedHeight = Math.max(this.prefferedHeight, l.getBounds().getHeight());
          this.prefferedWidth = Math.max(this.prefferedWidth, l.getBounds().getWidth());
        }
      }
    }
  }

  @Override
  public double getPreferredHeight() {
    return this.prefferedHeight;
  }

  @Override
  public double getPreferredWidth() {
    return this.prefferedWidth;
  }
}
