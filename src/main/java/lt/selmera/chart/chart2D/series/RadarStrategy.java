/*
 * Builds the closed outline of a radar series by projecting each point's position on its axis to
 * screen coordinates, giving one vertex per axis that has data.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;

public class RadarStrategy<ChartProjector extends Projector> extends AbstractRadarStrategy<ChartProjector> {

    @Override
    public ArrayDataModel getModel() {
        // This strategy supplies no separate array model.
        return null;
    }

    @Override
    public Polygon2D getPolygon(ChartProjector projector, AbstractRadarMapper mapper, ChartDataModel dataModel) {
        Polygon2D polygon = new Polygon2D();
        Point2D point;
        PolarPoint axis;
        int i = 0;
        point = new Point2D();

        // Only axes that have a matching data point contribute a vertex
        for (i = 0; i < mapper.getAxisCount(); i++) {
            // Only indexes below both the axis count and the point count give vertices: with 5
            // axes and 3 points the polygon has 3 vertices, and points past the last axis are
            // ignored.
            if (i < dataModel.getPointCount()) {
                axis = mapper.mapAxis(i, dataModel.getValueAt(DataColumnType.KEY, i));
                // One Point2D is reused as the projection target for every vertex.
                projector.project(axis, point);
                polygon.addPoint(point);
            }
        }

        polygon.close();

        return polygon;
    }
}
