/*
 * Radar strategy that builds the outline polygon directly from the model's points, and getModel
 * supplies no model of its own.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

/**
 * Strategy for drawing polar radar.
 */
public class PolarRadarStrategy<ChartProjector extends Projector> extends AbstractRadarStrategy<ChartProjector> {

    public PolarRadarStrategy() {
    }

    @Override
    public ArrayDataModel getModel() {
        return null;
    }

    /**
     * Visits points from last to first and maps each key and value with the radar mapper. Each
     * result is projected into one reused Point2D whose coordinates are copied into the polygon,
     * and close is called at the end. Keys must be Double or the cast throws. With a nonzero
     * guardFlag the method returns after the first point without closing.
     */
    @Override
    public Polygon2D getPolygon(ChartProjector projector, AbstractRadarMapper mapper, ChartDataModel model) {
        final int conditionBitMask = MarkerDecorableSeries.guardFlag;

        Polygon2D polygon = new Polygon2D();
        Point2D point = new Point2D();
        for (int i = model.getPointCount() - 1; i >= 0; i--) {
            projector.project(mapper.map((Double) model.getValueAt(DataColumnType.KEY, i), model.getValueAt(DataColumnType.VALUE, i)),
                    point);
            polygon.addPoint(point.x, point.y);
            if (conditionBitMask != 0) {
                return polygon;
            }
            if (conditionBitMask != 0) {
                break;
            }

        }
        polygon.close();

        return polygon;
    }
}
