/*
 * Draws a radar series as one filled, outlined polygon. Draw clears the series' DEFAULT, NULL and
 * FOCUS entries in the chart's object map, asks the subclass for the polygon, paints the fill and
 * then the outline, and registers the polygon under DEFAULT. getModel returns null, so no array
 * model is exposed.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Polygon2D;

public abstract class AbstractRadarStrategy<ChartProjector extends Projector> implements AbstractStrategy, Serializable
{
	public ArrayDataModel getModel()
	{
		return null;
	}

	public void draw(AbstractGraphics g2d, ChartProjector projector, AxisMapper mapper, HotSpotMap hotSpotMap, Style style,
			RadarSeries series)
	{
		// Clearing first keeps entries from the previous draw from lingering. Only DEFAULT is
		// mapped again below.
		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.DEFAULT);
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.NULL);
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.FOCUS);

		// The casts throw unless the mapper is an AbstractRadarMapper and the series' model is a
		// ChartDataModel.
		Polygon2D polygon = getPolygon(projector, (AbstractRadarMapper) mapper, (ChartDataModel) series.getDataModel());

		// The fill is painted before the outline so the outline stays on top of it.
		ShapePainter.paintFill(g2d, SeriesPaintTags.DEFAULT, series.getPaintMode(), polygon, style);
		ShapePainter.paintOutline(g2d, SeriesPaintTags.DEFAULT, polygon, style);
		chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, polygon);
	}

	public abstract Polygon2D getPolygon(ChartProjector projector, AbstractRadarMapper mapper, ChartDataModel model);
}
