package lt.selmera.chart.chart2D.axis.layouters;

import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Multi-level label layouter. Each label level gets its own row beside the axis (a column for a
 * vertical axis), so grouped labels (as from GroupedLabelsAxisMapper) do not hide each other. The
 * finest level lies next to the axis and each coarser level lies one row further out. The axis
 * asks for the row of each level through getTopPos and getBottomPos to draw ticks that reach it.
 */
public class MultiLevelLabelLayouter extends SimpleLinearLabelLayouter {
  private static final long serialVersionUID = 4164430245702167361L;

  /** Gap between two neighbouring rows. */
  protected int levelSpacing = 2;

  private Orientation axisOrientation = Orientation.HORIZONTAL;
  private Alignment axisAlign = Alignment.BOTTOM;

  /** Row size across the axis of each level, indexed by level. */
  private double[] levelSizes = new double[1];
  /** Distance of each level's row from the row edge next to the axis, indexed by level. */
  private double[] levelOffsets = new double[1];
  private int[] topPos = new int[0];
  private int[] bottomPos = new int[0];

  public MultiLevelLabelLayouter() {
    super();
  }

  /**
   * Sets the orientation and the alignment of the axis, which decide on which side of the axis
   * the rows lie.
   */
  public void setAxisParams(Orientation axisOrientation, Alignment axisAlign) {
    this.axisOrientation = axisOrientation;
    this.axisAlign = axisAlign;
  }

  /**
   * Returns the size across the axis of the largest level row.
   */
  public double getMaxLevelLabelSize() {
    double max = 0;
    for (double size : levelSizes) {
      max = Math.max(max, size);
    }
    return max;
  }

  /**
   * Returns the smaller coordinate (y for a horizontal axis, x for a vertical one) of the row
   * of the given level after the last layout, or -1 when the level has no row.
   */
  public int getTopPos(int level) {
    return level < topPos.length ? topPos[level] : -1;
  }

  /**
   * Returns the larger coordinate of the row of the given level after the last layout, or -1
   * when the level has no row.
   */
  public int getBottomPos(int level) {
    return level < bottomPos.length ? bottomPos[level] : -1;
  }

  private boolean horizontal() {
    return axisOrientation != Orientation.VERTICAL;
  }

  /** True when the rows grow away from the axis towards larger coordinates. */
  private boolean growing() {
    return horizontal() ? axisAlign != Alignment.TOP : axisAlign == Alignment.RIGHT;
  }

  @Override
  public void prepare(AbstractAxisLabel[] labels) {
    measureLevels(labels);
  }

  private void measureLevels(AbstractAxisLabel[] labels) {
    int maxLevel = findMaxLevel(labels);
    double[] sizes = new double[maxLevel + 1];
    double along = 0;
    for (AbstractAxisLabel l : labels) {
      if (l != null) {
        Rectangle2D b = l.getBounds();
        double across = horizontal() ? b.height : b.width;
        sizes[l.level()] = Math.max(sizes[l.level()], across);
        along = Math.max(along, horizontal() ? b.width : b.height);
      }
    }
    // the finest level lies next to the axis, coarser levels further out
    double[] offsets = new double[maxLevel + 1];
    double total = 0;
    for (int level = maxLevel; level >= 1; level--) {
      if (sizes[level] > 0) {
        if (total > 0) {
          total += levelSpacing;
        }
        offsets[level] = total;
        total += sizes[level];
      }
    }
    this.levelSizes = sizes;
    this.levelOffsets = offsets;
    if (this.calculatePreferredDimensions) {
      this.prefferedHeight = horizontal() ? total : along;
      this.prefferedWidth = horizontal() ? along : total;
    }
  }

  @Override
  public void layout(AbstractAxisLabel[] labels) {
    measureLevels(labels);
    this.levels = findMaxLevel(labels);
    sort(labels);
    eliminateOutbound(labels);

    // the row edge next to the axis, where the labels were placed by the axis
    boolean grow = growing();
    double edge = grow ? Double.MAX_VALUE : -Double.MAX_VALUE;
    for (AbstractAxisLabel l : labels) {
      if (l != null) {
        Rectangle2D b = l.getBounds();
        edge = grow ? Math.min(edge, horizontal() ? b.y : b.x)
            : Math.max(edge, horizontal() ? b.y + b.height : b.x + b.width);
      }
    }

    int[] tops = new int[levelSizes.length];
    int[] bottoms = new int[levelSizes.length];
    for (int level = 0; level < levelSizes.length; level++) {
      if (level == 0 || levelSizes[level] <= 0 || edge == Double.MAX_VALUE || edge == -Double.MAX_VALUE) {
        tops[level] = -1;
        bottoms[level] = -1;
      } else if (grow) {
        tops[level] = (int) Math.floor(edge + levelOffsets[level]);
        bottoms[level] = (int) Math.ceil(edge + levelOffsets[level] + levelSizes[level]);
      } else {
        tops[level] = (int) Math.floor(edge - levelOffsets[level] - levelSizes[level]);
        bottoms[level] = (int) Math.ceil(edge - levelOffsets[level]);
      }
    }
    this.topPos = tops;
    this.bottomPos = bottoms;

    // moves every label into the row of its level, against the row edge next to the axis
    for (AbstractAxisLabel l : labels) {
      if (l != null) {
        Rectangle2D b = l.getBounds();
        double shift;
        if (grow) {
          shift = edge + levelOffsets[l.level()] - (horizontal() ? b.y : b.x);
        } else {
          shift = edge - levelOffsets[l.level()] - (horizontal() ? b.y + b.height : b.x + b.width);
        }
        if (horizontal()) {
          l.move(0, shift);
        } else {
          l.move(shift, 0);
        }
      }
    }

    eliminateOverlapping(labels);
  }

  /**
   * Drops a label that overlaps the label kept before it on the same level.
   */
  private void eliminateOverlapping(AbstractAxisLabel[] labels) {
    AbstractAxisLabel[] last = new AbstractAxisLabel[levelSizes.length];
    for (int k = 0; k < labels.length; k++) {
      AbstractAxisLabel l = labels[k];
      if (l == null || l.getLabelArea() == null) {
        continue;
      }
      AbstractAxisLabel previous = last[l.level()];
      if (previous != null && previous.getLabelArea().getBounds2D().intersects(l.getLabelArea().getBounds2D())) {
        labels[k] = null;
      } else {
        last[l.level()] = l;
      }
    }
  }
}
