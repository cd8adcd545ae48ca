/*
 * Lays out axis labels by nulling, in place, the array entries that should not be drawn, so
 * callers must skip nulls afterwards. layout measures the labels for preferred size, sorts them by
 * position, and drops labels lying wholly beyond the visible range plus the label spacing. It then
 * rates how crowded each level is and drops the levels above the first crowded one. Last, it drops
 * labels that hit the title area and labels that overlap an earlier surviving label of the same or
 * a lower level. When layout ends, levels holds the highest level still present.
 */
package lt.selmera.chart.chart2D.axis.layouters;

import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.GeometryUtils;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Default linear label layouter. This label layouter can handle also overlapping of multiple level labels.
 * 
 */
public class DefaultLinearLabelLayouter extends SimpleLinearLabelLayouter {
  private static final long serialVersionUID = -2059415770212616066L;
  /**
   * Indexed directly by level, with slot 0 left unused; each entry is the crowding ratio from
   * computeSpan and is rebuilt on every layout call.
   */
  private int[] levelSpans;
  private int minimumLabelSpacing = 1;

  public DefaultLinearLabelLayouter() {
    super();
    this.levels = Integer.MAX_VALUE;
  }

  /**
   * Set the minimum label spacing.
   * 
   * @param spacing the minimum label spacing.
   */
  public void setMinimumLabelSpacing(int spacing) {
    this.minimumLabelSpacing = spacing;
  }

  @Override
  protected void eliminateOutbound(AbstractAxisLabel[] labels) {
    for (int k = 0; k < labels.length; k++) {
      if (labels[k] == null) {
        continue;
      }
      double startPos = labels[k].startPos();
      double endPos = labels[k].endPos();
      // The margin is added on top of the one-pixel widening from setVisibleRange: with
      // setVisibleRange(10, 50) and spacing 1, a label ending at 8 is kept and one ending at 7.5
      // is removed.
      if (endPos < this.start - this.minimumLabelSpacing || startPos > this.stop + this.minimumLabelSpacing) {
        labels[k] = null;
      }
    }
  }

  public int getMinimumLabelSpacing() {
    return this.minimumLabelSpacing;
  }

  private void computeLevelSpans(AbstractAxisLabel[] labels) {
    this.levels = findMaxLevel(labels);
    // findMaxLevel returns at least 1, so the array always has a slot for level 1.
    this.levelSpans = new int[this.levels + 1];

    for (int level = 1; level <= this.levels; level++) {
      levelSpans[level] = computeSpan(labels, level);
    }

    eliminateHighLevels(labels);

    // Recomputed because eliminateHighLevels may have nulled the top levels, and avoidOverlaps
    // loops only up to this value.
    this.levels = findMaxLevel(labels);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void layout(AbstractAxisLabel[] labels) {
    measureLabels(labels);
    levelSpans = null;
    // Sorting moves nulls to the front and orders the rest by position, which decides which label
    // of an overlapping pair survives.
    sort(labels);
    eliminateOutbound(labels);
    
    // levelSpans was cleared just above, so spans are recomputed on every call.
    if (this.levelSpans == null) {
      computeLevelSpans(labels);
    }

    avoidOverlaps(labels);
  }

  /**
   * Returns how many times the widest label of a level, repeated once per label with spacing
   * between them, would cover the extent that the level's labels actually span. Example: 3 labels
   * with endPos minus startPos equal to 9 and spacing 1 give 11 each, so 33 - 1 = 32 pixels
   * needed; over an extent from 0 to 29 (30 pixels) that gives ceil(32 / 30) = 2.
   */
  private int computeSpan(AbstractAxisLabel[] labels, int level) {

    double left = Integer.MAX_VALUE;
    double right = Integer.MIN_VALUE;
    double maxElementSize = 0;

    int cnt = 0;
    for (AbstractAxisLabel l : labels) {
      if (l == null) {
        continue;
      }

      if (l.level() == level) {
        double elementSize = l.endPos() - l.startPos() + 1 + this.minimumLabelSpacing;

        maxElementSize = Math.max(maxElementSize, elementSize);

        left = Math.min(l.startPos(), left);
        right = Math.max(l.endPos(), right);
        cnt++;
      }
    }

    if (cnt > 0) {
      maxElementSize = maxElementSize * cnt - this.minimumLabelSpacing;
    }

    // A single label counts as uncrowded. With no labels, left and right keep their sentinel
    // values, so the division is not positive and the result falls to 1.
    if (cnt == 1) {
      return 1;
    }

    return Math.max(1, (int) Math.ceil(maxElementSize / (right - left + 1)));
  }

  private void eliminateHighLevels(AbstractAxisLabel[] labels) {
    // Level 1 is never dropped. Example: non-sparse limit 4 with spans 1, 3, 5, 2 for levels 1 to
    // 4 stops at level 3, so only level 4 is removed; if no level reaches the limit, nothing is
    // removed.
    int limLevelSpan = (this.sparseMode) ? 2 : 4;
    int highLevel = 2;
    for (; highLevel <= this.levels; highLevel++) {
      if (this.levelSpans[highLevel] >= limLevelSpan) {
        break;
      }
    }
    eliminateLevelsFrom(labels, highLevel);
  }

  protected void eliminateLevelsFrom(AbstractAxisLabel[] labels, int highLevel) {
    for (int k = 0; k < labels.length; k++) {
      if (labels[k] != null && labels[k].level() > highLevel) {
        labels[k] = null;
      }
    }
  }

  private void avoidOverlaps(AbstractAxisLabel[] labels) {
    // Title overlaps are handled first, so labels already nulled for the title cannot remove any
    // neighbour.
    eliminateTitleOverlaps(labels);
    for (int i = 1; i <= this.levels; i++) {
      eliminateOverlapping(labels, i, 0);
      eliminateOverlapping(labels, i, 1);
    }
  }

  private void eliminateTitleOverlaps(AbstractAxisLabel[] labels) {
    for (int i = 0; i < labels.length; i++) {
      if (labels[i] == null) {
        continue;
      }

      Area o1Area = labels[i].getLabelArea();
      if (o1Area == null) {
        continue;
      }

      if (null != this.titleArea) {
        if (GeometryUtils.intersects(o1Area, this.titleArea)) {
          labels[i] = null;
        }
      }
    }
  }

  /**
   * start 0 compares a label with other labels of its own level, and a positive start compares it
   * with labels of higher levels. Overlap is symmetric and i runs in sorted order, so a later
   * label that overlaps an earlier surviving one has already been nulled when its own turn comes.
   */
  private void eliminateOverlapping(AbstractAxisLabel[] labels, int level, int start) {
    for (int i = 0; i < labels.length; i++) {
      if (labels[i] == null) {
        continue;
      }

      if (labels[i].level() == level) {
        for (int j = 0; j < labels.length; j++) {

          // With start 0, a label is not compared with itself.
          if (start != 0 || i != j) {
            if (labels[j] == null) {
              continue;
            }

            boolean process = false;

            if (start > 0) {
              if (labels[j].level() > level) {
                process = true;
              }
            } else if (start < 0) {
              if (labels[j].level() < level) {
                process = true;
              }
            } else {
              if (labels[j].level() == level) {
                process = true;
              }
            }

            if (process) {
              Area o1Area = labels[i].getLabelArea();
              Area o2Area = labels[j].getLabelArea();

              // A label without an area is never removed here.
              if (o1Area == null || o2Area == null) {
                continue;
              }

              if (overlaps(o1Area, o2Area)) {
                labels[j] = null;
              }
            }
          }
        }
      }
    }
  }

  private boolean overlaps(Area area1, Area area2) {
    // compares the bounding boxes grown by the minimum label spacing
    Rectangle2D bounds = area1.getBounds2D();
    Rectangle2D other = area2.getBounds2D();
    bounds.grow(this.minimumLabelSpacing, this.minimumLabelSpacing);
    other.grow(this.minimumLabelSpacing, this.minimumLabelSpacing);
    return bounds.intersects(other);
  }

  @Override
  public void prepare(AbstractAxisLabel[] labels) {
    measureLabels(labels);
  }

  private void measureLabels(AbstractAxisLabel[] labels) {
    // Width and height maxima are taken separately over the non-null labels, and both are reset
    // first so values from an earlier call do not carry over.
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
}
