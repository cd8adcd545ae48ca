/*
 * Draws a scatter series by running the base line drawing and then giving the series a dot marker
 * in the style's colors, unless the style already holds a marker. getLinePointByX snaps a mapped x
 * coordinate to the nearest data point by a binary search over the mapped x values.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.marker.DotMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.math.geom.Point2D;

public class ScatterStrategy<ChartProjector extends Projector> extends AbstractLineStrategy<ChartProjector> {
    @Override
    public void dispose() {
        // References are cleared only when the dirty flag is set.
        if (dirty) {
            metaModel = null;
            model = null;
            style = null;
            xMapper = null;
            yMapper = null;
        }
    }

    @Override
    public void draw(AbstractGraphics g, ChartProjector theProjector, PlaneMapper theMapper, HotSpotMap hotSpotMap,
            boolean paintHotSpots, Style style, Object baseValue, AbstractLineSeries<ChartProjector> series) {
        super.draw(g, theProjector, theMapper, hotSpotMap, paintHotSpots, style, baseValue, series);

        // A marker already in the style wins, and no dot marker is added.
        if (style.getObject("marker") != null) {
            return; // custom marker is defined
        }

        DotMarker marker = new DotMarker();

        // The dot takes the style's background and foreground colors.
        marker.getPaintStyle().setBackground(style.getBackground());
        marker.getPaintStyle().setForeground(style.getForeground());

        series.addMarker(marker);
    }

    /**
     * Expects points in ascending mapped x. The search narrows min and max until they are
     * adjacent, then returns whichever end is closer to x; on a tie the later point wins. Example:
     * mapped xs 0, 10, 20 and x = 14 end with min 1 and max 2, and 10 is closer, so point 1 is
     * returned.
     */
    @Override
    public Point2D getLinePointByX(double x) {

        double initial = 0;
        double resultY = 0;
        double resultX = 0;

        int min = 0;
        int max = getModel().getPointCount() - 1;

        int pivot;

        // Binary search for the two points surrounding x
        while ((max - min) > 1) {
            pivot = (max + min) / 2;

            initial = xMapper.map(getX(pivot));

            if (initial > x) {
                max = pivot;
            } else {
                min = pivot;
            }
        }

        double previous = xMapper.map(getX(min));
        double next = xMapper.map(getX(max));

        if (Math.abs(previous - x) < Math.abs(next - x)) {
            // previous
            resultX = previous;
            resultY = yMapper.map(getY(min));
        } else {
            // next
            resultX = next;
            resultY = yMapper.map(getY(max));
        }

        // Both coordinates are the chosen point's mapped values, not the x that was passed in.
        return new Point2D(resultX, resultY);
    }

}
