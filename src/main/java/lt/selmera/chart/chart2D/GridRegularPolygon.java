/*
 * Paints a radar grid shaped as a regular polygon with one vertex per radar axis: a filled outer
 * polygon at the mapper's full radius, then an outlined inner polygon for each scale step.
 * Vertices come from polar points projected through the chart projector. Each painted polygon is
 * registered in the chart object map after this grid's DEFAULT and OUTLINE entries are cleared.
 * draw passes the x-axis mapper, so that mapper must be an AbstractRadarMapper.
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
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;

public class GridRegularPolygon extends AbstractGrid {
    private static final long serialVersionUID = -387522122651441151L;

    public GridRegularPolygon(PlaneMapper planeMapper, AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
        super(planeMapper, xAxisMapper, yAxisMapper);
    }

    @Override
    protected void drawGrid(AxisMapper axisMapper, int depth, boolean onTop, AbstractGraphics g,
                            Projector projector, GeneralPoint proj0) {
        boolean DO_NOT_OPTIMIZE=Chart2D.mirrorAxes;
        ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
        chartObjectsMap.clearChartObject(this, GridPaintTags.DEFAULT);
        chartObjectsMap.clearChartObject(this, GridPaintTags.OUTLINE);
        AbstractRadarMapper angularMapper = (AbstractRadarMapper) axisMapper;
        AxisScale scale = axisMapper.getScale();
        Polygon2D polygon = new Polygon2D();
        fill:
        {
            // Vertex a sits at initAxisPosition + 2πa/axisCount, so 4 axes starting at 0 give
            // angles 0, π/2, π and 3π/2, which is a square.
            for (int a = 0; a < angularMapper.getAxisCount(); a++) {
                double angle = (angularMapper.getInitAxisPosition() + 2 * Math.PI * a / angularMapper.getAxisCount());
                polygon.addPoint((Point2D) projector.project(new PolarPoint(angle, angularMapper.radius)));
                // Breaking out of the labelled block also skips close, paint and map, so when
                // Chart2D.mirrorAxes is true the outer polygon is neither painted nor registered.
                if (DO_NOT_OPTIMIZE) break fill;
            }
            polygon.close();
            ShapePainter.paintFill(g, GridPaintTags.DEFAULT, getPaintMode(), polygon, paintStyle.getStyleSheet());
            chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, polygon);
        }
        // The filled outer polygon is already drawn by this point, so a missing scale only
        // suppresses the inner rings.
        if (scale == null) return;
        // Rings run from the outermost step inwards at radius*i/(markCount-1); with 5 marks they
        // sit at 4/4, 3/4, 2/4 and 1/4 of the radius, and the centre (i=0) is never drawn.
        for (int i = scale.getMarkCount() - 1; i > 0; i--) {
            polygon = new Polygon2D();
            outline:
            {
                for (int a = 0; a < angularMapper.getAxisCount(); a++) {
                    double angle = (angularMapper.getInitAxisPosition() + 2 * Math.PI * a / angularMapper.getAxisCount());
                    polygon.addPoint((Point2D) projector.project(new PolarPoint(angle, angularMapper.radius * (i + 0) / (scale.getMarkCount() - 1))));
                    // As with the fill, this exits before painting, and the break below then ends
                    // the loop, so under Chart2D.mirrorAxes no ring is painted.
                    if (DO_NOT_OPTIMIZE) break outline;
                }
                polygon.close();
                ShapePainter.paintOutline(g, GridPaintTags.DEFAULT, polygon, paintStyle.getStyleSheet());
                chartObjectsMap.mapChartObject(this, GridPaintTags.DEFAULT, polygon);
            }
            if (DO_NOT_OPTIMIZE) break;
        }
    }

    @Override
    public void draw(AbstractGraphics g) {
        drawGrid(getXMapper(), xDepth, false, g, getProjector(), null);
    }
}
