package lt.selmera.chart.view;

public interface ExpandableDecoration {
    boolean isHorizontallyExpandable();  // decoration stretches over all widgets horizontally?

    boolean isVerticallyExpandable();  // decoration stretches over all widgets vertically?

}
