/*
 * Renders each row whose KEY, EXTENT and VALUE are all non-null as one vertical line between
 * EXTENT and VALUE, painted with the DEFAULT tag. Unlike the other quote strategies it samples no
 * keys and makes no visibility test: every complete row is drawn, relying on the clip, and counted
 * in the min/max values. EXTRA columns are ignored.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;

/**
 * Base class for quote HL stock strategy.
 * <p>
 * 
 * @param <ChartProjector> the chart projector type.
 */
public class QuoteHLStrategy<ChartProjector extends Projector> extends
        AbstractQuoteStrategy<ChartProjector> {

    /**
     * Scratch points overwritten by each projectPoint call in createLines.
     */
    protected Point2D p1 = new Point2D(0.0, 0.0);
    protected Point2D p2 = new Point2D(0.0, 0.0);
    protected Point2D np = new Point2D(0.0, 0.0);

    /**
     * Drops model, style and mapper references only while dirty, then clears the flag so repeat
     * calls do nothing.
     */
    @Override
    public void dispose() {
        if (dirty) {
            metaModel = null;
            model = null;
            style = null;
            xMapper = null;
            yMapper = null;
            dirty = false;
        }
    }

    @Override
    public void draw(AbstractGraphics g2d, ChartProjector projector, PlaneMapper planeMapper,
            HotSpotMap hotSpotMap, Style style, Object baseValue, final StockSeries chartElement) {
        boolean selection;
        ChartObjectsMap chartObjectsMap = chartElement.getChart().container().getChartObjectsMap();
        // Clear shapes mapped by the previous draw under the two tags this method maps.
        chartObjectsMap.clearChartObject(chartElement, DefaultPaintTags.DEFAULT);
        chartObjectsMap.clearChartObject(chartElement, StockSeriesPaintTags.FOCUS);
        super.draw(g2d, projector, planeMapper, hotSpotMap, style, baseValue, chartElement);
        g2d.clip(projector.getProjectionArea());

        int valueCount = model.getPointCount();

        MinMaxValues keyValues = minMaxValues.get(DataColumnType.KEY);
        MinMaxValues valueValues = minMaxValues.get(DataColumnType.VALUE);

        for (int k = 0; k < valueCount; k++) {
            Object key = model.getValueAt(DataColumnType.KEY, k);
            Object extent = model.getValueAt(DataColumnType.EXTENT, k);
            Object value = model.getValueAt(DataColumnType.VALUE, k);
            // Rows missing any of the three columns are skipped; others widen the key range with
            // KEY and the value range with EXTENT and VALUE.
            if (key != null && extent != null && value != null) {
                keyValues.setMinMax(key);
                valueValues.setMinMax(extent);
                valueValues.setMinMax(value);

                double x = xMapper.map(key);

                Line2D line = createLines(x, yMapper.map(extent), yMapper.map(value));
                ShapePainter.paintOutline(g2d, DefaultPaintTags.DEFAULT, line, style, k);
                hotSpotMap.mapEntity(new IndexedChartElementEntity(chartElement, metaModel, model,
                        k), line);
                chartObjectsMap.mapChartObject(chartElement, DefaultPaintTags.DEFAULT, line);

                // A style flag of 1 for the row index under "selection" also maps the line under
                // FOCUS.
                selection = (1 == style.getFlag("" + k, "selection"));
                if (selection) {
                    chartObjectsMap.mapChartObject(chartElement, StockSeriesPaintTags.FOCUS, line);
                }
            }
        }
    }

    /**
     * Projects both ends at the same x, so the line is vertical in mapped space; p1 and p2 are
     * read before returning.
     */
    protected Line2D createLines(double x, double y0, double y1) {
        projectPoint(projector, np, p1, x, y0);
        projectPoint(projector, np, p2, x, y1);
        return new Line2D(p1.x, p1.y, p2.x, p2.y);
    }
}
