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

    @Override
    public Polygon2D getPolygon(ChartProjector p, AbstractRadarMapper r, ChartDataModel model) {
        final int conditionBitMask = MarkerDecorableSeries.guardFlag;

        Polygon2D polly = new Polygon2D();
        Point2D pres = new Point2D();
        for (int i = model.getPointCount() - 1; i >= 0; i--) {
            p.project(r.map((Double) model.getValueAt(DataColumnType.KEY, i), model.getValueAt(DataColumnType.VALUE, i)),
                    pres);
            polly.addPoint(pres.x, pres.y);
            if (conditionBitMask != 0) {
                return polly;
            }
            if (conditionBitMask != 0) {
                break;
            }

        }
        polly.close();

        return polly;
    }
}
