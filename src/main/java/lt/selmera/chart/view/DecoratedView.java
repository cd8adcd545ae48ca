/*
 * Lays out a central view with optional views on its four sides. The left and right views are
 * placed first against the full height, then the top and bottom views inside the horizontal span
 * left over, and the central view gets whatever space remains. An overlap percentage per side lets
 * a side view reach into the centre: only (100 - overlap)% of its size is taken from the central
 * area. Alignment moves a side view along its edge, and a side view that is an
 * ExpandableDecoration can stretch to the full length of that edge. The preferred size adds the
 * non-overlapping share of each side view to the central view's size.
 */
package lt.selmera.chart.view;

import java.awt.Dimension;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public class DecoratedView<E extends AbstractPaintTags> extends CompositeView<E> implements ExpandableDecoration {
    protected View view; // central view
    /**
     * Percentage of the top view's height that lies over the central view: 0 means none and 100
     * means all of it.
     */
    protected int topOverlap;
    protected View topView;
    protected Alignment topAlignment = Alignment.CENTER;
    protected int bottomOverlap;
    protected View bottomView;
    protected Alignment bottomAlignment = Alignment.CENTER;

    protected int leftOverlap;
    protected View leftView;
    protected Alignment leftAlignment = Alignment.TOP;
    protected int rightOverlap;
    protected View rightView;
    protected Alignment rightAlignment = Alignment.TOP;

    public DecoratedView(View view) {
        super();
        style.setTag("decoratedView");
        this.view = view;
        this.addView(view);
    }

    /**
     * Adds a top view with no overlap, centred.
     */
    public void setTopView(View topView) {
        setTopView(topView, 0, Alignment.CENTER);
    }

    public void setBottomView(View bottomView) {
        setBottomView(bottomView, 0, Alignment.CENTER);
    }

    /**
     * Side views default to no overlap and top alignment.
     */
    public void setLeftView(View leftView) {
        setLeftView(leftView, 0, Alignment.TOP);
    }

    public void setRightView(View rightView) {
        setRightView(rightView, 0, Alignment.TOP);
    }

    public void setTopView(View topView, int overlapPercentage) {
        setTopView(topView, overlapPercentage, Alignment.CENTER);
    }

    public void setBottomView(View bottomView, int overlapPercentage) {
        setBottomView(bottomView, overlapPercentage, Alignment.CENTER);
    }

    public void setLeftView(View leftView, int overlapPercentage) {
        setLeftView(leftView, overlapPercentage, Alignment.TOP);
    }

    public void setRightView(View rightView, int overlapPercentage) {
        setRightView(rightView, overlapPercentage, Alignment.TOP);
    }

    /**
     * Any previous top view is removed first, which also clears this field through removeView; a
     * null argument leaves the slot empty, since addView ignores null.
     */
    public void setTopView(View topView, int overlapPercentage, Alignment alignment) {
        if (this.topView != null) {
            removeView(this.topView);
        }
        this.topView = topView;
        this.topOverlap = overlapPercentage;
        // For top and bottom views, only CENTER and RIGHT move x; any other alignment keeps them
        // at the left edge.
        this.topAlignment = alignment;
        this.addView(topView);
    }

    public void setBottomView(View bottomView, int overlapPercentage, Alignment alignment) {
        if (this.bottomView != null) {
            removeView(this.bottomView);
        }
        this.bottomView = bottomView;
        this.bottomOverlap = overlapPercentage;
        this.bottomAlignment = alignment;
        this.addView(bottomView);
    }

    public void setLeftView(View leftView, int overlapPercentage, Alignment alignment) {
        if (this.leftView != null) {
            removeView(this.leftView);
        }
        this.leftView = leftView;
        this.leftOverlap = overlapPercentage;
        // For left and right views, only CENTER and BOTTOM move y; any other alignment keeps them
        // at the top.
        this.leftAlignment = alignment;
        this.addView(leftView);
    }

    public void setRightView(View rightView, int overlapPercentage, Alignment alignment) {
        if (this.rightView != null) {
            removeView(this.rightView);
        }
        this.rightView = rightView;
        this.rightOverlap = overlapPercentage;
        this.rightAlignment = alignment;
        this.addView(rightView);
    }

    /**
     * Clears whichever side slot held the view before unwiring it, so layout stops placing it; the
     * central view field is not cleared here.
     */
    public void removeView(View view) {
        if (bottomView == view) {
            bottomView = null;
        }
        if (topView == view) {
            topView = null;
        }
        if (leftView == view) {
            leftView = null;
        }
        if (rightView == view) {
            rightView = null;
        }
        super.removeView(view);
    }


    public Dimension getPreferredSize(AbstractGraphics g) {
        // A non-zero size from the superclass is used as it is; only a 0x0 result falls through to
        // measuring the parts.
        Dimension dim = super.getPreferredSize(g);
        if (!dim.equals(new Dimension(0, 0))) {
            return dim;
        }
        Rectangle2D bounds = getBounds();
        Rectangle2D viewBounds = null, topViewBounds = null, bottomViewBounds = null,
                leftViewBounds = null, rightViewBounds = null;
        // legends are temporarily narrowed to their maximum size while measuring
        if ((view != null) && (view instanceof AbstractLegend)) {
            viewBounds = view.getBounds();
            view.setBounds(narrow(bounds, view.getMaximumSize(g)));
        }
        if ((topView != null) && (topView instanceof AbstractLegend)) {
            topViewBounds = topView.getBounds();
            topView.setBounds(narrow(bounds, topView.getMaximumSize(g)));
        }
        if ((bottomView != null) && (bottomView instanceof AbstractLegend)) {
            bottomViewBounds = bottomView.getBounds();
            bottomView.setBounds(narrow(bounds, bottomView.getMaximumSize(g)));
        }
        if ((leftView != null) && (leftView instanceof AbstractLegend)) {
            leftViewBounds = leftView.getBounds();
            leftView.setBounds(narrow(bounds, leftView.getMaximumSize(g)));
        }
        if ((rightView != null) && (rightView instanceof AbstractLegend)) {
            rightViewBounds = rightView.getBounds();
            rightView.setBounds(narrow(bounds, rightView.getMaximumSize(g)));
        }
        // For example, a 300-wide centre, an 80-wide left view with 25% overlap (80 * 0.75 = 60)
        // and a 50-wide right view with no overlap give 410; the int cast truncates each side's
        // share.
        int width = ((view != null) ? getViewSize(g, view).width : 0) +
                ((leftView != null) ? (int) (getViewSize(g, leftView).width * ((100 - leftOverlap) / 100.)) : 0) +
                ((rightView != null) ? (int) (getViewSize(g, rightView).width * ((100 - rightOverlap) / 100.)) : 0);
        int height = ((view != null) ? (getViewSize(g, view).height) : 0) +
                ((topView != null) ? (int) (getViewSize(g, topView).height * ((100 - topOverlap) / 100.)) : 0) +
                ((bottomView != null) ? (int) (getViewSize(g, bottomView).height * ((100 - bottomOverlap) / 100.)) : 0);
        // restore the original bounds
        if (viewBounds != null) {
            view.setBounds(viewBounds);
        }
        if (topViewBounds != null) {
            topView.setBounds(topViewBounds);
        }
        if (bottomViewBounds != null) {
            bottomView.setBounds(bottomViewBounds);
        }
        if (leftViewBounds != null) {
            leftView.setBounds(leftViewBounds);
        }
        if (rightViewBounds != null) {
            rightView.setBounds(rightViewBounds);
        }
        return new Dimension(width, height);
    }

    /**
     * Starts from the in rectangle and limits its size to with; in 400x300 and with 150x1000 give
     * 150x300.
     */
    protected Rectangle2D narrow(Rectangle2D in,Dimension with){
        Rectangle2D result = new Rectangle2D(in);
        result.width = Math.min(in.width,with.width);
        result.height = Math.min(in.height,with.height);
        return result;
    }

    /**
     * Clamps the preferred size between minimum and maximum, with the maximum winning; min 20,
     * preferred 10 and max 15 give max(20, 10) = 20, then min(15, 20) = 15.
     */
    protected Dimension getViewSize(AbstractGraphics g, View view) {
        Dimension min = view.getMinimumSize(g);
        Dimension pref = view.getPreferredSize(g);
        Dimension max = view.getMaximumSize(g);
        int width = Math.min(max.width, Math.max(min.width, pref.width));
        int height = Math.min(max.height, Math.max(min.height, pref.height));
        return new Dimension(width, height);
    }

    protected void layout(AbstractGraphics g) {
        boolean dummy = breakLoops;
        Rectangle2D bounds = getBounds();
        AbstractGraphics g1 = g.create();
        Dimension zero = new Dimension(0, 0);
        // Side views get provisional bounds limited to their maximum size before they are
        // measured, so getViewSize sees the space they can actually have.
        if (leftView != null) {
            leftView.setBounds(narrow(bounds,leftView.getMaximumSize(g)));
        }
        if (rightView != null) {
            rightView.setBounds(narrow(bounds,rightView.getMaximumSize(g)));
        }
        // zero is shared but never changed, because the instanceof checks below fail for a missing
        // (null) view.
        Dimension dimLeft = (leftView == null) ? zero : getViewSize(g, leftView);
        Dimension dimRight = (rightView == null) ? zero : getViewSize(g, rightView);
        double maxViewHeight = bounds.height;
        // A vertically expandable side view takes the full bounds height; other decorations are
        // limited to it, and views that are not ExpandableDecoration keep their measured height.
        if (leftView instanceof ExpandableDecoration) {
            if (((ExpandableDecoration) leftView).isVerticallyExpandable()) {
                dimLeft.height = (int) maxViewHeight;
                if (dummy) {
                    dimLeft.height = (int) Math.min(dimLeft.height, maxViewHeight);
                }
            } else {
                dimLeft.height = (int) Math.min(dimLeft.height, maxViewHeight);
            }
        }
        if (rightView instanceof ExpandableDecoration) {
            if (((ExpandableDecoration) rightView).isVerticallyExpandable()) {
                dimRight.height = (int) maxViewHeight;
                if (dummy) {
                    dimRight.height = (int) Math.min(dimRight.height, maxViewHeight);
                }
            } else {
                dimRight.height = (int) Math.min(dimRight.height, maxViewHeight);
            }
        }
        int dleft = 100 - leftOverlap;
        int dright = 100 - rightOverlap;
        if (leftView != null) {
            double y = bounds.y;
            // CENTER example: a bounds height of 300 and a view height of 100 give y = bounds.y +
            // 150 - 50.
            if (leftAlignment == Alignment.CENTER) {
                y += (bounds.height / 2) - (dimLeft.height / 2);
            } else if (leftAlignment == Alignment.BOTTOM) {
                y += bounds.height - dimLeft.height;
            }
            leftView.setBounds(new Rectangle2D(bounds.x, y, dimLeft.width, dimLeft.height));
        }
        if (rightView != null) {
            double y = bounds.y;
            if (rightAlignment == Alignment.CENTER) {
                y += (bounds.height / 2) - (dimRight.height / 2);
            } else if (rightAlignment == Alignment.BOTTOM) {
                y += bounds.height - dimRight.height;
            }
            // The right view sits flush with the right edge of the bounds.
            rightView.setBounds(new Rectangle2D(bounds.x + bounds.width - dimRight.width, y, dimRight.width, dimRight.height));
        }
        // Integer arithmetic, multiply then divide: left 80 wide with 25% overlap takes 80 * 75 /
        // 100 = 60 and right 50 wide with no overlap takes 50, so x 0 and width 500 become x 60
        // and width 390.
        bounds.x += dimLeft.width * dleft / 100;
        bounds.width += -dimLeft.width * dleft / 100 - (dimRight.width * dright / 100);
        // Top and bottom are measured against the span already narrowed by the left and right
        // views, so they sit between those strips.
        if (topView != null) {
            topView.setBounds(narrow(bounds,topView.getMaximumSize(g)));
        }
        if (bottomView != null) {
            bottomView.setBounds(narrow(bounds,bottomView.getMaximumSize(g)));
        }

        Dimension dimTop = (topView == null) ? zero : getViewSize(g, topView);
        Dimension dimBottom = (bottomView == null) ? zero : getViewSize(g, bottomView);
        double maxViewWidth = bounds.width;
        // A horizontally expandable top view spans the whole narrowed width; other decorations are
        // limited to it.
        if (topView instanceof ExpandableDecoration) {
            if (((ExpandableDecoration) topView).isHorizontallyExpandable()) {
                dimTop.width = (int) maxViewWidth;
                if (dummy) {
                    dimTop.width = (int) Math.min(dimTop.width, maxViewWidth);
                }
            } else {
                dimTop.width = (int) Math.min(dimTop.width, maxViewWidth);
            }
        }
        if (bottomView instanceof ExpandableDecoration) {
            if (((ExpandableDecoration) bottomView).isHorizontallyExpandable()) {
                dimBottom.width = (int) maxViewWidth;
                if (dummy) {
                    dimBottom.width = (int) Math.min(dimBottom.width, maxViewWidth);
                }
            } else {
                dimBottom.width = (int) Math.min(dimBottom.width, maxViewWidth);
            }
        }
        int dtop = 100 - topOverlap;
        int dbottom = 100 - bottomOverlap;
        if (topView != null) {
            double x = bounds.x;
            if (topAlignment == Alignment.CENTER) {
                x += (bounds.width / 2) - (dimTop.width / 2);
            } else if (topAlignment == Alignment.RIGHT) {
                x += bounds.width - dimTop.width;
            }
            // The top view sits at the bounds' top edge, before the central area is moved down.
            topView.setBounds(new Rectangle2D(x, bounds.y, dimTop.width, dimTop.height));
        }
        if (bottomView != null) {
            double x = bounds.x;
            if (bottomAlignment == Alignment.CENTER) {
                x += (bounds.width / 2) - (dimBottom.width / 2);
            } else if (bottomAlignment == Alignment.RIGHT) {
                x += bounds.width - dimBottom.width;
            }
            bottomView.setBounds(new Rectangle2D(x, bounds.y + bounds.height - dimBottom.height, dimBottom.width, dimBottom.height));
        }
        // The same truncating share applies vertically; for example, a 40-high top view with 50%
        // overlap moves the centre down by 20.
        bounds.y += dimTop.height * dtop / 100;
        bounds.height += -dimTop.height * dtop / 100 - (dimBottom.height * dbottom / 100);
        // The central view gets what remains after all four sides.
        view.setBounds(bounds);

        g1.dispose();
        if (AbstractChartObject.flowState != 0) {
            breakLoops = !dummy;
        }
    }

    public View getTopView() {
        return topView;
    }

    public View getBottomView() {
        return bottomView;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public Alignment getTopAlignment() {
        return topAlignment;
    }

    public Alignment getBottomAlignment() {
        return bottomAlignment;
    }

    public Alignment getLeftAlignment() {
        return leftAlignment;
    }

    public Alignment getRightAlignment() {
        return rightAlignment;
    }


    /* (non-Javadoc)
     * @see lt.selmera.chart.view.ExpandableDecoration#isHorizontallyExpandable()
     */
    public boolean isHorizontallyExpandable() {
        // So a DecoratedView used as another one's side view is never stretched; its size is only
        // capped.
        return false;
    }

    /* (non-Javadoc)
     * @see lt.selmera.chart.view.ExpandableDecoration#isVerticallyExpandable()
     */
    public boolean isVerticallyExpandable() {
        return false;
    }


}
