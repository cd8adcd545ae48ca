/*
 * Holds a chart in a composite view whose children keep their preferred sizes, rescaled as the
 * view's bounds change. The first layout records the current bounds as a base and places each
 * child at the origin at its preferred size. Later layouts scale each child's preferred size by
 * the ratio of the current bounds to the base. It reports itself expandable in both directions, so
 * LabeledChart stretches it to the full space a slot allows.
 */
package lt.selmera.chart.view;

import java.awt.Dimension;
import java.util.ArrayList;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public class SimpleChart extends CompositeView<LabeledChartPaintTags> implements ExpandableDecoration {

    ArrayList<View> viewList = new ArrayList<View>();
    boolean initialized = false;
    private Rectangle2D baseBounds = null;

    public SimpleChart(Chart chart) {
        super();
        views.add(chart);
        // The chart is put straight into views and attached to this view's container.
        chart.setContainer(container());
    }

    @Override
    public void addView(View v) {
        super.addView(v);
    }

    @Override
    protected void layout(AbstractGraphics g) {
        super.layout(g);
        if (baseBounds == null)
            this.baseBounds = getBounds();
        if (!initialized) {
            // the first layout only gives the views their preferred sizes
            boolean complete = true;
            for (View v : views) {
                Dimension preferredSize = v.getPreferredSize(g);
                v.setBounds(new Rectangle2D(0, 0, preferredSize.width, preferredSize.height));
                if (breakLoops) {
                    complete = false;
                    break;
                }
            }
            if (complete)
                initialized = true;
            if (!breakLoops)
                return;
        }
        Rectangle2D base = baseBounds;
        this.baseBounds = getBounds();
        for (View v : views) {
            Dimension preferredSize = v.getPreferredSize(g);
            // For example, a base width of 400, a current width of 600 and a preferred width of
            // 100 give 150; the current bounds then become the new base.
            v.setSize(preferredSize.width * (getBounds().getWidth() / base.getWidth()), preferredSize.height * (getBounds().getHeight() / base.getHeight()));
            if (breakLoops)
                return;
        }

    }

    @Override
    public boolean isHorizontallyExpandable() {
        return true;
    }

    @Override
    public boolean isVerticallyExpandable() {
        return true;
    }

}
