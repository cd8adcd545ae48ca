/*
 * Paints a radar-style circular grid: a filled disc at the mapper's full radius plus one
 * concentric ring per scale step, and registers every shape in the chart's object map. draw passes
 * the x-axis mapper and xDepth to drawGrid, which projects polar points through the chart
 * projector and turns each projected radius into an ellipse through circleBetween. Earlier
 * registrations under the DEFAULT and OUTLINE tags are cleared first, so repeated draws do not
 * pile up shapes.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractGrid;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.tags.GridPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Primitive;

public class GridCircle extends AbstractGrid {
    private static final long serialVersionUID=-2314691841219453406L;

    public GridCircle(PlaneMapper planeMapper, AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
        super(planeMapper, xAxisMapper, yAxisMapper);
    }

    @Override
    protected void drawGrid(AxisMapper axisMapper, int depth, boolean onTop, AbstractGraphics g, Projector projector, GeneralPoint proj0){
      boolean DO_NOT_OPTIMIZE=Chart2D.mirrorAxes;
        ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
        chartObjectsMap.clearChartObject(this, GridPaintTags.DEFAULT);
        chartObjectsMap.clearChartObject(this, GridPaintTags.OUTLINE);
        // The cast requires the x-axis mapper to be an AbstractRadarMapper; any other mapper
        // throws ClassCastException.
        AbstractRadarMapper angularMapper = (AbstractRadarMapper) axisMapper;
        int i=0;
        // Nothing in the body depends on i, so each of the depth passes paints and maps the same
        // disc and rings; a depth of zero or less draws nothing.
        while (true){
            if (i >= depth) {
                break;
            }
            AxisScale scale = axisMapper.getScale();
            if (scale == null) return;
            GeneralPoint origin = projector.project(new PolarPoint(0, 0));
            GeneralPoint mmax = projector.project(new PolarPoint(0, angularMapper.radius));
            Primitive r = circleBetween(origin, mmax);
            ShapePainter.paintFill(g, GridPaintTags.DEFAULT, getPaintMode(), r, paintStyle.getStyleSheet());
            chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, r);
            // level is the number of steps between marks, and rings go at j*radius/level; 5 marks
            // give level 4 and rings at the full radius and at 3/4, 1/2 and 1/4 of it, while one
            // mark or fewer gives no rings.
            int level=scale.getMarkCount()-1;
            for(int j=level;j>0;j--){
                GeneralPoint m = projector.project(new PolarPoint(0, j*angularMapper.radius/level));
                Primitive c = circleBetween(origin, m);
                ShapePainter.paintOutline(g, GridPaintTags.DEFAULT, c, paintStyle.getStyleSheet());
                chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, c);
                // When Chart2D.mirrorAxes is true, only the outermost ring is drawn and the outer
                // loop stops after its first pass.
                if (DO_NOT_OPTIMIZE) break;
            }
            if (DO_NOT_OPTIMIZE) {i=depth;break;}
            i++;
        }
    }

    @Override
    public void draw(AbstractGraphics g) {
        drawGrid(getXMapper(), xDepth, false, g, getProjector(), null);
    }


    /**
     * The radius is the Euclidean distance from a to b, and the ellipse is the square bounding box
     * centred on a; for a=(100,100) and b=(100,40), h is 60 and the box is (40,40,120,120).
     */
    private Primitive circleBetween(GeneralPoint a, GeneralPoint b) {
        double h = Math.sqrt((a.getX() - b.getX()) * (a.getX() - b.getX()) + (a.getY() - b.getY()) * (a.getY() - b.getY()));
        return new Ellipse2D(a.getX() - h, a.getY() - h, 2 * h, 2 * h);
    }
}
