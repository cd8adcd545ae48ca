/*
 * Wraps one child view in fixed pixel insets: the child is placed inside this view's bounds shrunk
 * by left, top, right and bottom, and the preferred size is the child's size plus those insets.
 * The four insets start at zero and are protected fields, so subclasses can change them. Whether
 * the decoration can stretch is taken from the wrapped child.
 */
package lt.selmera.chart.view;

import java.awt.Dimension;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public abstract class AbstractBorderDecorator<E extends AbstractPaintTags> extends CompositeView<E> implements ExpandableDecoration {
  protected View view;
  protected int top,  right,  bottom,  left;

  public AbstractBorderDecorator(View view) {
    this.view = view;
    addView(view);
  }

  /**
   * Lays the child out first, then grows its preferred size; for example, a 100x50 child with left
   * and right at 10 and top and bottom at 5 gives 120x60.
   */
  public Dimension getPreferredSize(AbstractGraphics g) {
    layout(g);
    Dimension dim = view.getPreferredSize(g);
    dim.height += top + bottom;
    dim.width += right + left;
    return dim;
  }

  protected void layout(AbstractGraphics g) {
    Rectangle2D rect = getBounds();
    rect.x += left;
    rect.y += top;
    rect.width -= left + right;
    rect.height -= top + bottom;
    view.setBounds(rect);
  }

  /**
   * Bounds of (0, 0, 200, 100) with those insets put the child at (10, 5, 180, 90), and the child
   * is placed before this view stores its own bounds.
   */
  public void setBounds(Rectangle2D bounds) {
    double x = bounds.x + left;
    double y = bounds.y + top;
    double w = bounds.width - left - right;
    double h = bounds.height - top - bottom;
    view.setBounds(x, y, w, h);
    super.setBounds(bounds);
  }

  /**
   * A child that is not an ExpandableDecoration counts as fixed in both directions.
   */
  public boolean isHorizontallyExpandable() {
    if (view instanceof ExpandableDecoration) {
      return ((ExpandableDecoration) view).isHorizontallyExpandable();
    } else {
      return false;
    }
  }

  public boolean isVerticallyExpandable() {
    if (view instanceof ExpandableDecoration) {
      return ((ExpandableDecoration) view).isVerticallyExpandable();
    } else {
      return false;
    }
  }
}
