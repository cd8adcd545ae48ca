/*
 * Lays out a wrapped chart with an optional title and up to four surrounding label views. The
 * title is kept in its own field and added as an extra view, while the header, footer and side
 * notes use the inherited top, bottom, left and right slots. layout splits the bounds in a fixed
 * order: a title strip at the top, then left and right views over the remaining height, then top
 * and bottom views within the width left between them. The chart gets what remains. Overlap
 * percentages let a decoration reserve less space than its size, so the chart extends over part of
 * it.
 */
package lt.selmera.chart.view;

import java.awt.Dimension;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This view wraps around a {@link Chart} and allows to add a title, a header,
 * a footer and notes on the left and right side of the chart.
 */
public class LabeledChart extends DecoratedView<LabeledChartPaintTags> {

    private static final long serialVersionUID = -1687037863004726197L;
    private LabelView<LabeledChartPaintTags> titleView;

    public LabeledChart(Chart chart) {
        super(chart);
    }

    public void setTitle(String title) {
        // The old title is always removed first; a null or empty string leaves the chart with no
        // title, and any other string creates a fresh label retagged "chart.title".
        if (titleView != null) {
            removeView(titleView);
            titleView = null;
        }
        if (title != null && title.length() > 0) {
            titleView = new LabelView<LabeledChartPaintTags>(title);
            titleView.style.setTag("chart.title");
            addView(titleView);
        }
    }

    public LabelView<LabeledChartPaintTags> getTitleView() {
        return titleView;
    }

    public void setHeader(String header) {
        // Each call builds a new label that keeps the default "title" tag and centred alignment
        // and hands it to the inherited top slot; setFooter does the same for the bottom slot.
        setTopView(new LabelView<LabeledChartPaintTags>(header));
    }

    public void setFooter(String footer) {
        setBottomView(new LabelView<LabeledChartPaintTags>(footer));
    }

    public void setLeftNote(String note) {
        LabelView<LabeledChartPaintTags> ln = new LabelView<LabeledChartPaintTags>(note);
        ln.setHorizontalAlignment(Alignment.LEFT);
        // setOrientation copies the left alignment into the rotated painter, so it survives the
        // switch to vertical text; setRightNote follows the same steps.
        ln.setOrientation(Orientation.VERTICAL);
        setLeftView(ln);
    }

    public void setRightNote(String note) {
        LabelView<LabeledChartPaintTags> rn = new LabelView<LabeledChartPaintTags>(note);
        rn.setHorizontalAlignment(Alignment.LEFT);
        rn.setOrientation(Orientation.VERTICAL);
        setRightView(rn);
    }



    @Override
    public Dimension getPreferredSize(AbstractGraphics g) {
        Dimension d = super.getPreferredSize(g);
        if (titleView != null) {
            // Only the title's height is added; its width is not compared with the width of the
            // decorated content.
            d.height += titleView.getPreferredSize(g).height;
        }

        return d;
    }

    /**
     * This method layouts out the views respecting all the relative sizes of
     * other views and their alignment requirements.
     */
    @Override
    protected void layout(AbstractGraphics g) {

        // defining first the bounds we will be operating with
        Rectangle2D innerBounds = getBounds();

        // Measuring runs on a copy of the graphics that is disposed at the end, so hints set while
        // measuring do not stay on the caller's g.
        AbstractGraphics cg = g.create();

        // our zero size dimension
        final Dimension zs = new Dimension(0, 0);

        // giving the title a new narrowed bounds.
        if (titleView != null) {
            // The title first gets the whole area for measuring and is then given a strip across
            // the full width, only as tall as its preferred height.
            titleView.setBounds(innerBounds);
        }

        Dimension title = titleView == null ? zs : titleView.getPreferredSize(cg);

        if (titleView != null) {
            titleView.setBounds(new Rectangle2D(innerBounds.x, innerBounds.y, innerBounds.width, title.height));
        }

        // lets recalculate the strip of the inner grid of vertical View's
        innerBounds.height -= title.height;
        // The area below the title strip becomes the working area; for example, bounds at y=0 with
        // height 400 and a 30 pixel title leave y=30 and height 370.
        innerBounds.y += title.height;

        // lets first try to prescale the horizontal and vertical components so
        // they have the dimensions we want
        if (leftView != null) {
            // Side views get narrowed bounds before getViewSize is asked for their size, so that
            // size can depend on the space they are offered.
            leftView.setBounds(narrow(innerBounds, leftView.getMaximumSize(cg)));
        }

        if (rightView != null) {
            rightView.setBounds(narrow(innerBounds, rightView.getMaximumSize(cg)));
        }



        // dimensions for the left and right views
        Dimension leftViewSize = leftView == null ? zs : getViewSize(cg, leftView);
        Dimension rightViewSize = rightView == null ? zs : getViewSize(cg, rightView);

        // adjusting dimensions for the case of expandable views
        final double cHeight = innerBounds.height;
        // A vertically expandable side view is stretched to the full height left below the title;
        // a non-expandable one keeps its own height, capped at that height.
        if (leftView instanceof ExpandableDecoration) {
            if (((ExpandableDecoration) leftView).isVerticallyExpandable()) {
                leftViewSize.height = (int) cHeight;
                if (CompositeView.breakLoops) {
                    AbstractChartObject.instanceCount++;
                    leftViewSize.height = (int) Math.min(leftViewSize.height, cHeight);
                }
            } else {
                leftViewSize.height = (int) Math.min(leftViewSize.height, cHeight);
            }
        }
        if (rightView instanceof ExpandableDecoration) {
            if (((ExpandableDecoration) rightView).isVerticallyExpandable()) {
                rightViewSize.height = (int) cHeight;
                if (CompositeView.breakLoops) {
                    rightViewSize.height = (int) Math.min(rightViewSize.height, cHeight);
                }
            } else {
                rightViewSize.height = (int) Math.min(rightViewSize.height, cHeight);
            }
        }


        // The overlapping parameters might affect the percentage of space used
        // and
        // thus we should adjust it
        final int lppos = 100 - leftOverlap; // left percentage to be used
        final int rppos = 100 - rightOverlap; // right percentage to be used


        // layouting the left and right components
        if (leftView != null) {
            double y = innerBounds.y;

            // CENTER centres the view in the remaining height; for example, height 370 and view
            // height 101 give an offset of 185 - 50 = 135, because the int half truncates. BOTTOM
            // puts it against the lower edge, and any other value keeps it at the top.
            if (leftAlignment == Alignment.CENTER) {
                y += innerBounds.height / 2.0 - leftViewSize.height / 2;
            }

            if (leftAlignment == Alignment.BOTTOM) {
                y += (innerBounds.height - leftViewSize.height);
            }

            leftView.setBounds(new Rectangle2D(innerBounds.x, y, leftViewSize.width, leftViewSize.height));
        }


        if (rightView != null) {
            double y = innerBounds.y;

            if (rightAlignment == Alignment.CENTER) {
                y += (innerBounds.height / 2.0 - rightViewSize.height / 2);
            }

            if (rightAlignment == Alignment.BOTTOM) {
                y += innerBounds.height - rightViewSize.height;
            }

            // The right view's right edge meets the right edge of the working area; its vertical
            // alignment follows the same rules as the left view.
            rightView.setBounds(new Rectangle2D((innerBounds.x + innerBounds.width) - rightViewSize.width, y, rightViewSize.width, rightViewSize.height));
        }


        // adjusting the width of the inner bounds. For this we will calculate
        // the space used in respect of the overlapping of the views
        innerBounds.x += leftViewSize.width * lppos / 100;
        innerBounds.width += -leftViewSize.width * lppos / 100 - rightViewSize.width * rppos / 100;


        // lets now narrow the field being layed out
        if (topView != null) {
            // Top and bottom views are narrowed to the width left between the side views, so they
            // sit inside the side columns rather than above them.
            topView.setBounds(narrow(innerBounds, topView.getMaximumSize(cg)));
        }

        if (bottomView != null) {
            bottomView.setBounds(narrow(innerBounds, bottomView.getMaximumSize(cg)));
        }

        Dimension topViewSize = topView == null ? zs : getViewSize(cg, topView);
        Dimension bottomViewSize = bottomView == null ? zs : getViewSize(cg, bottomView);

        // adjusting dimensions for the case of expandable views
        final double cWidth = innerBounds.width;
        // Mirrors the side-view rule for width: horizontally expandable views span the whole
        // remaining width, and others are capped at it.
        if (topView instanceof ExpandableDecoration) {
            if (((ExpandableDecoration) topView).isHorizontallyExpandable()) {
                topViewSize.width = (int) cWidth;
                if (CompositeView.breakLoops) {
                    topViewSize.width = (int) Math.min(topViewSize.width, cWidth);
                }
            } else {
                topViewSize.width = (int) Math.min(topViewSize.width, cWidth);
            }
        }

        if (bottomView instanceof ExpandableDecoration) {
            if (((ExpandableDecoration) bottomView).isHorizontallyExpandable()) {
                bottomViewSize.width = (int) cWidth;
                if (CompositeView.breakLoops) {
                    bottomViewSize.width = (int) Math.min(bottomViewSize.width, cWidth);
                }
            } else {
                bottomViewSize.width = (int) Math.min(bottomViewSize.width, cWidth);
            }
        }

        // The overlapping parameters might affect the percentage of space used
        // and
        // thus we should adjust it
        final int tppos = 100 - topOverlap; // top percentage to be used
        final int bppos = 100 - bottomOverlap; // bottom percentage to be used


        // layouting the top and bottom components
        if (topView != null) {
            double x = innerBounds.x;

            // CENTER and RIGHT position the view horizontally within the narrowed width; any other
            // alignment keeps it at the left edge.
            if (topAlignment == Alignment.CENTER) {
                x += innerBounds.width / 2.0 - topViewSize.width / 2;
            }

            if (topAlignment == Alignment.RIGHT) {
                x += innerBounds.width - topViewSize.width;
            }

            topView.setBounds(new Rectangle2D(x, innerBounds.y, topViewSize.width, topViewSize.height));
        }


        if (bottomView != null) {
            double x = innerBounds.x;

            if (bottomAlignment == Alignment.CENTER) {
                x += innerBounds.width / 2.0 - bottomViewSize.width / 2;
            }

            if (bottomAlignment == Alignment.RIGHT) {
                x += innerBounds.width - bottomViewSize.width;
            }

            // The bottom view's lower edge meets the working area's lower edge.
            bottomView.setBounds(new Rectangle2D(x, (innerBounds.y + innerBounds.height) - bottomViewSize.height, bottomViewSize.width, bottomViewSize.height));
        }


        // and now we will do a layout for the inner view also separating some
        // space
        // for the captions

        // adjusting the height of the inner bounds. For this we will calculate
        // the space used in respect of the overlapping of the views
        innerBounds.y += topViewSize.height * tppos / 100;
        innerBounds.height += -topViewSize.height * tppos / 100 - bottomViewSize.height * bppos / 100;

        // setting the bounds to the main view
        view.setBounds(innerBounds);

        // Releases the measuring copy created at the start of layout.
        cg.dispose();
    }

}
