package lt.selmera.chart.chart2D.axis;

import java.awt.Dimension;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.AxisPaintTags;

/**
 * Manages styling of arrow drawn at the end of an axis
 */
public class ArrowSettings extends AbstractStyle<AxisPaintTags> {

    /**
     * The base style
     */
    private Style baseStyle;

    /**
     * Creates arrow settings backed by the given style
     * 
     * @param style the chart object style
     */
    protected ArrowSettings(final Style style) {
        baseStyle = style;
    }

    /**
     * @return arrow dimensions
     */
    public Dimension getArrowDimensions() {
        return (Dimension) baseStyle.getObject("arrow", "dimension");
    }

    /**
     * Sets the dimensions of the arrow
     * 
     * @param d the dimensions of the arrow
     */
    public void setArrowDimensions(final Dimension d) {
        baseStyle.setObject("arrow", "dimension", d);
    }

    /**
     * Returns whether the arrow is two-way or not. By default arrows are not
     * two-way.
     * 
     * @return true if arrows are two-way
     */
    public boolean isArrowTwoway() {
        final Object o = baseStyle.getObject("arrow", "twoway");
        if (o == null) {
            return false;
        }

        return ((Boolean) o).booleanValue();
    }

    /**
     * Sets whether the arrow is two-way or not
     * 
     * @param twoWay - true if arrow are two-way
     */
    public void setArrowTwoway(final boolean twoWay) {
        baseStyle.setObject("arrow", "twoway", Boolean.valueOf(twoWay));
    }

    /**
     * Enables or disables arrow drawing at the end of an axis
     * 
     * @param draw whether to draw the arrow or not
     */
    public void setDrawArrow(final boolean draw) {
        baseStyle.setObject("arrow", "draw", Boolean.valueOf(draw));
    }

    /**
     * Returns whether arrow drawing at the end of an axis is enabled or not
     * 
     * @return true if arrow should be drawn
     */
    public boolean isDrawArrow() {
        final Object o = baseStyle.getObject("arrow", "draw");
        if (o == null) {
            return false;
        }

        return ((Boolean) o).booleanValue();
    }
}
