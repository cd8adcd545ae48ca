/*
 * Renders each complete row as a candle: a filled body between the EXTRA and EXTRA2 values, plus
 * lines from the body to VALUE and to EXTENT. draw clears the series' earlier shapes, derives one
 * candle width from the spacing of sampled keys, then walks the rows in order, painting each
 * candle and mapping its shapes as hot spots and chart objects. The scratch points p1, p2 and np
 * are overwritten by every projection, so each coordinate is read before the next one is
 * projected.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;
import java.util.List;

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
import lt.selmera.math.geom.Polygon2D;

/**
 * Base class for quote candle stock strategy.
 * <p>
 * 
 * @param <ChartProjector> the chart projector type.
 */
public class QuoteCandleStrategy<ChartProjector extends Projector> extends
        AbstractQuoteStrategy<ChartProjector> {

    /**
     * Share of the smallest key gap that a candle body fills; setRelativeWidth keeps it in [0, 1].
     */
    private double relativeWidth = 2.0 / 3.0;

    /**
     * Bounds on the projected body width, compared in draw with the projected key gap times
     * relativeWidth.
     */
    private long minCandleWidth = 1;
    private long maxCandleWidth = Long.MAX_VALUE;

    protected Point2D p1 = new Point2D(0.0, 0.0);
    protected Point2D p2 = new Point2D(0.0, 0.0);

    protected Point2D np = new Point2D(0.0, 0.0);

    @Override
    public void draw(AbstractGraphics g2d, ChartProjector projector, PlaneMapper planeMapper,
            HotSpotMap hotSpotMap, Style style, Object baseValue, final StockSeries chartElement) {
        boolean selection;
        ChartObjectsMap chartObjectsMap = chartElement.getChart().container().getChartObjectsMap();
        // Clear this series' shapes from the previous draw under every tag mapped below, so
        // repeated draws do not pile up stale objects.
        chartObjectsMap.clearChartObject(chartElement, DefaultPaintTags.DEFAULT);
        chartObjectsMap.clearChartObject(chartElement, StockSeriesPaintTags.DOWN_CANDLE);
        chartObjectsMap.clearChartObject(chartElement, StockSeriesPaintTags.UP_CANDLE);
        chartObjectsMap.clearChartObject(chartElement, StockSeriesPaintTags.FOCUS);
        super.draw(g2d, projector, planeMapper, hotSpotMap, style, baseValue, chartElement);
        g2d.clip(projector.getProjectionArea());

        hotSpotMap.clearEntity(chartElement);

        int valueCount = model.getPointCount();

        // Width in mapped key units; it stays 1 with fewer than two sampled keys, and width then
        // stays 0, which skips the clamping below.
        double candleSize = 1;

        double maxCandleSize = 0;
        int keyCount = 0;
        int width = 0;

        // sample at most ten non-null keys to estimate the candle spacing
        List keys = new ArrayList();
        // Each null key raises the limit by one, so up to ten non-null keys are taken from all
        // rows but the last; with rows 2 and 5 null, rows 0, 1, 3, 4 and 6 to 11 are collected.
        for (int i = 0; i < valueCount - 1 && i < 10 + keyCount; i++) {
            Object key = model.getValueAt(DataColumnType.KEY, i);
            if (key == null) {
                keyCount++;
            } else {
                keys.add(key);
            }
        }
        keyCount = keys.size();
        // candleSize becomes the smallest gap times relativeWidth, maxCandleSize the largest gap,
        // and width the truncated projected length of the smallest gap; keys mapping to 0.1, 0.2
        // and 0.4 with relativeWidth 2/3 give candleSize about 0.067 and maxCandleSize 0.2.
        for (int i = 0; i < keyCount - 1; i++) {
            double x1 = xMapper.map(keys.get(i + 1));
            double x0 = xMapper.map(keys.get(i));
            maxCandleSize = Math.max(maxCandleSize, x1 - x0);
            double size = (x1 - x0) * relativeWidth;
            if (size < candleSize) {
                candleSize = size;
                projectPoint(projector, np, p1, x1, 0.0);
                projectPoint(projector, np, p2, x0, 0.0);
                width = (int) (p1.x - p2.x);
            }
        }

        // Out-of-range bodies are rescaled from the largest gap: width 1, relativeWidth 2/3 and
        // minCandleWidth 1 give 0.67 < 1, so with maxCandleSize 0.2 candleSize becomes 0.2 * 1 / 1
        // = 0.2.
        if (width > 0) {
            if (width * relativeWidth < minCandleWidth) {
                candleSize = maxCandleSize * minCandleWidth / width;
            }
            if (width * relativeWidth > maxCandleWidth) {
                candleSize = maxCandleSize * maxCandleWidth / width;
            }
        }

        MinMaxValues keyValues = minMaxValues.get(DataColumnType.KEY);
        MinMaxValues valueValues = minMaxValues.get(DataColumnType.VALUE);

        for (int k = 0; k < valueCount; k++) {
            Object key = model.getValueAt(DataColumnType.KEY, k);
            Object extent = model.getValueAt(DataColumnType.EXTENT, k);
            Object value = model.getValueAt(DataColumnType.VALUE, k);
            Object extra = model.getValueAt(DataColumnType.EXTRA, k);
            Object extra2 = model.getValueAt(DataColumnType.EXTRA2, k);
            // Rows with any null column are skipped and not counted; others widen the key range,
            // and the value range with EXTENT and VALUE only, even when they lie left of the view.
            if (key != null && extent != null && value != null && extra != null && extra2 != null) {
                keyValues.setMinMax(key);
                valueValues.setMinMax(extent);
                valueValues.setMinMax(value);

                double x = xMapper.map(key);

                // Mapped x from 0 to 1 is treated as the visible span, widened by half a candle so
                // edge candles still show; the break assumes ascending keys, and rows after it are
                // neither drawn nor counted.
                if (x < 0 - candleSize / 2) {
                    continue;
                }

                if (x > 1 + candleSize / 2) {
                    break;
                }
                double y0 = yMapper.map(extent);
                double y1 = yMapper.map(value);
                double y2 = yMapper.map(extra2);
                double y3 = yMapper.map(extra);

                // Equal EXTRA2 and EXTRA values count as UP_CANDLE.
                StockSeriesPaintTags outline = (y2 < y3) ? StockSeriesPaintTags.DOWN_CANDLE
                        : StockSeriesPaintTags.UP_CANDLE;

                Polygon2D polygon = new Polygon2D();
                Line2D[] lines = createLines(candleSize, polygon, x, y0, y1, y3, y2);
                ShapePainter.paintFill(g2d, outline, this.paintMode, polygon, style, k);
                ShapePainter.paintOutline(g2d, outline, polygon, style, k);
                chartObjectsMap.mapChartObject(chartElement, outline, polygon);
                hotSpotMap.mapEntity(new IndexedChartElementEntity(chartElement, metaModel, model,
                        k), polygon);
                // A style flag of 1 for the row index under "selection" also maps the row's shapes
                // under FOCUS.
                selection = (1 == style.getFlag("" + k, "selection"));
                if (selection) {
                    chartObjectsMap.mapChartObject(chartElement, StockSeriesPaintTags.FOCUS,
                            polygon);
                }
                // Lines use the DEFAULT tag, not the direction tag, and each gets its own hot-spot
                // entity for row k.
                for (Line2D line : lines) {
                    ShapePainter.paintOutline(g2d, DefaultPaintTags.DEFAULT, line, style, k);
                    hotSpotMap.mapEntity(new IndexedChartElementEntity(chartElement, metaModel,
                            model, k), line);
                    chartObjectsMap.mapChartObject(chartElement, DefaultPaintTags.DEFAULT, line);
                    selection = (1 == style.getFlag("" + k, "selection"));
                    if (selection) {
                        chartObjectsMap.mapChartObject(chartElement, StockSeriesPaintTags.FOCUS,
                                line);
                    }
                }
            }
        }
    }

    /**
     * Adds the body corners at x plus or minus half the candle size between the smaller and larger
     * of y2 and y3, so their order does not matter, then returns lines from y1 to the larger edge
     * and from the smaller edge to y0.
     */
    protected Line2D[] createLines(double candleSize, Polygon2D hotSpot, double x, double y0,
            double y1, double y2, double y3) {
        double halfSize = candleSize / 2;

        Line2D[] result = new Line2D[2];

        double yMin = Math.min(y2, y3);
        double yMax = Math.max(y2, y3);

        projectPoint(projector, np, p1, x - halfSize, yMin);
        hotSpot.addPoint(p1.x, p1.y);
        projectPoint(projector, np, p1, x - halfSize, yMax);
        hotSpot.addPoint(p1.x, p1.y);
        projectPoint(projector, np, p1, x + halfSize, yMax);
        hotSpot.addPoint(p1.x, p1.y);
        projectPoint(projector, np, p1, x + halfSize, yMin);
        hotSpot.addPoint(p1.x, p1.y);
        hotSpot.close();

        projectPoint(projector, np, p1, x, y1);
        projectPoint(projector, np, p2, x, yMax);
        result[0] = new Line2D(p1.x, p1.y, p2.x, p2.y);
        projectPoint(projector, np, p1, x, yMin);
        projectPoint(projector, np, p2, x, y0);
        result[1] = new Line2D(p1.x, p1.y, p2.x, p2.y);

        return result;
    }

    /**
     * NaN or infinite input throws; values below 1e-9, negatives included, become 0 and values
     * above 1 become 1. With 0, draw still widens bodies to minCandleWidth when both it and width
     * are positive.
     */
    public void setRelativeWidth(double relativeWidth) {
        if (Double.isNaN(relativeWidth) || Double.isInfinite(relativeWidth)) {
            throw new IllegalArgumentException("Relative width should be from range [0..1].");
        }
        if (relativeWidth < 0.000000001) {
            relativeWidth = 0.0;
        }
        if (relativeWidth > 1) {
            relativeWidth = 1.0;
        }
        this.relativeWidth = relativeWidth;
    }

    public double getRelativeWidth() {
        return relativeWidth;
    }

    /**
     * Set width range for candle.
     */
    public void setCandleWidthRange(long minCandleWidth, long maxCandleWidth) {
        // Negative bounds throw; bounds given in either order are stored ascending, so (10, 3)
        // gives min 3 and max 10.
        if (minCandleWidth < 0 || maxCandleWidth < 0) {
            throw new IllegalArgumentException("Width of candle  should be positive");
        }
        if (minCandleWidth < maxCandleWidth) {
            this.minCandleWidth = minCandleWidth;
            this.maxCandleWidth = maxCandleWidth;
        } else {
            this.minCandleWidth = maxCandleWidth;
            this.maxCandleWidth = minCandleWidth;
        }
    }

    @Override
    public void dispose() {
        // Drops model, style and mapper references only while dirty, then clears the flag so
        // repeat calls do nothing.
        if (dirty) {
            metaModel = null;
            model = null;
            style = null;
            xMapper = null;
            yMapper = null;
            dirty = false;
        }
    }
}
