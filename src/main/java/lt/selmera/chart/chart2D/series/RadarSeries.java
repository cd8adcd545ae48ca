/*
 * Draws a radar-chart data series by handing the painting to a strategy object kept in the series
 * style under the "strategy" key, so changing the strategy changes how the same points are drawn.
 * Construction tags the style, installs the default radar strategy and builds a line legend symbol
 * from that style. On each draw the series removes its old hot-spot entities and then passes the
 * map to the strategy. Marker constraints place one marker per data point, at the position the
 * radar mapper gives for that point's axis.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;

import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.symbols.LegendLineSymbol;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.mapper.RadarMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;

public class RadarSeries extends MarkerDecorableSeries<SeriesPaintTags, Projector2D> {
    public RadarSeries(AbstractRadarMapper mapper, DataModel dataModel) {
        // The one radar mapper fills both mapper arguments of the parent; getMarkerConstraints
        // later reads it back through getXMapper.
        super(dataModel, null, mapper, mapper);
        style.setTag("radarArea");
        style.setObject("strategy", RadarStrategies.RADAR_STRATEGY.getStrategy());
        initLegendSymbol();
    }

    public RadarSeries(AbstractRadarMapper mapper, DataModel dataModel, MetaDataModel metaModel) {
        super(dataModel, metaModel, mapper, mapper);
        style.setTag("radarArea");
        style.setObject("strategy", RadarStrategies.RADAR_STRATEGY.getStrategy());
        initLegendSymbol();
    }

    protected void initLegendSymbol() {
        symbol = new LegendLineSymbol(style);
    }

    public void setStrategy(RadarStrategies strategy) {
        style.setObject("strategy", strategy.getStrategy());
    }

    /**
     * Unchecked cast: the object stored under "strategy" must be an AbstractRadarStrategy, which
     * the constructors and setStrategy put there.
     */
    @SuppressWarnings("unchecked")
    public AbstractRadarStrategy<Projector2D> getStrategy() {
        return (AbstractRadarStrategy<Projector2D>) style.getObject("strategy");
    }

    @Override
    public void draw(AbstractGraphics g) {
        super.draw(g);

        AbstractRadarStrategy<Projector2D> strategy = getStrategy();

        HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
        // Entities mapped for this series on an earlier draw are removed first, so hot spots do
        // not pile up across repaints.
        hotSpotMap.clearEntity(this);

        strategy.draw(g, getProjector(), xMapper, hotSpotMap, style, this);
    }

    /**
     * Returns null, not an empty array, when the style holds no marker; otherwise one constraint
     * per data point. The data model must be a ChartDataModel and the x mapper a RadarMapper, or
     * the casts throw ClassCastException.
     */
    @Override
    public MarkerConstraints[] getMarkerConstraints() {
        ArrayList<MarkerConstraints> markerConstraints = new ArrayList<MarkerConstraints>();

        Marker marker = (Marker) style.getObject("marker");
        if (marker != null) {
            ChartDataModel chartDataModel = (ChartDataModel) getDataModel();
            int pointCount = chartDataModel.getPointCount();

            // Iterate over all points and generate marker constraints
            RadarMapper mapper = (RadarMapper) getXMapper();
            for (int i = 0; i < pointCount; i++) {
                MarkerConstraints mc = new MarkerConstraints();

                // The point index doubles as the axis index: point 0 sits on axis 0, point 1 on
                // axis 1, and so on, at the spot mapped from its KEY value.
                Integer axisName = i;

                mc.setLocation(mapper.mapAxis(axisName, chartDataModel.getValueAt(DataColumnType.KEY, i)));
                markerConstraints.add(mc);
            }
        } else {
            return null; // No marker
        }

        return markerConstraints.toArray(new MarkerConstraints[markerConstraints.size()]);
    }
}
