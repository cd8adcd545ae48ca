/*
 * Enumerates where a marker label can sit relative to its data point: an automatic choice, centred
 * on the point, or one of eight positions around it.
 */
package lt.selmera.chart.marker;

/**
 * After AUTOMATIC and CENTER the constants run clockwise from top-left, so reordering them changes
 * every ordinal() value.
 */
public enum LabelLayouts {
    /**
     * Choose best layout automatically.
     */
    AUTOMATIC,

    /**
     * Select central position so that the data point is in the center of the label.
     */
    CENTER,

    /**
     * Labels appear above data point, left aligned.
     */
    TOP_LEFT,

    /**
     * Labels appear above data point, centered.
     */
    TOP,

    /**
     * Labels appear above data point, right aligned.
     */
    TOP_RIGHT,

    /**
     * Label appear to the right of data point, centered vertically.
     */
    RIGHT,

    /**
     * Label appear below data point, right aligned.
     */
    BOTTOM_RIGHT,

    /**
     * Labels appear below data point, centered.
     */
    BOTTOM,

    /**
     * Labels appear below data point, left aligned.
     */
    BOTTOM_LEFT,

    /**
     * Label appear to the left of data point, centered vertically.
     */
    LEFT

}
