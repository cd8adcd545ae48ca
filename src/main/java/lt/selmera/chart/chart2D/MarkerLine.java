/*
 * Base for marker lines: it holds the plane mapper used to project the line and the axis value the
 * line marks. It also writes label placement settings into the marker's style, which carries the
 * "markerLine" tag. HorizontalMarkerLine reads the level and the label position, alignment and
 * orientation when it draws.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.AbstractChartMarker;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;

public abstract class MarkerLine extends AbstractChartMarker {
    protected final PlaneMapper mapper;
    /**
     * An axis value rather than a screen position; HorizontalMarkerLine maps it through the axis
     * mapper at draw time and draws nothing while it is null.
     */
    protected Object level;

    public MarkerLine(PlaneMapper planeMapper, AxisMapper axisMapper) {
        super(axisMapper);
        style.setTag("markerLine");
        mapper = planeMapper;
    }

    /**
     * relativePosition is stored as a style object and read back as a Double, while the alignment
     * is stored as a style property; any orientation set earlier is left unchanged.
     */
    public void setLabelPosition(double relativePosition, Alignment orientation) {
        style.setObject("label", "position", relativePosition);
        style.setProperty("label", "alignment", orientation);
    }

    public void setLabelPosition(double relativePosition, Alignment orientation, Orientation labelOrientation) {
        style.setObject("label", "position", relativePosition);
        style.setProperty("label", "alignment", orientation);
        style.setProperty("label", "orientation", labelOrientation);
    }

    public void setLevel(Object level) {
        this.level = level;
    }

    public Object getLevel() {
        return level;
    }

    @Override
    public int getSortPosition() {
        return 4;
    }
}
