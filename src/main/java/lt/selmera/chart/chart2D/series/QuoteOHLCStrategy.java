/*
 * Adds a tick to the left of each row's vertical line and right tick, reusing the whole draw of
 * QuoteHLCStrategy on a 2D projector.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.math.geom.Line2D;

/**
 * Base class for quote OHLC stock strategy.
 * <p>
 * 
 * @see lt.selmera.chart.chart2D.series.StockSeries
 */
public class QuoteOHLCStrategy extends QuoteHLCStrategy<Projector2D> {

    @Override
    protected Line2D[] createLines(double candleSize, double x, double y0, double y1, double y2,
            double y3) {
        double halfSize = candleSize / 2;

        Line2D[] result = new Line2D[3];

        projectPoint(projector, np, p1, x, y0);
        projectPoint(projector, np, p2, x, y1);
        result[0] = new Line2D(p1.x, p1.y, p2.x, p2.y);
        projectPoint(projector, np, p1, x, y3);
        projectPoint(projector, np, p2, x + halfSize, y3);
        result[1] = new Line2D(p1.x, p1.y, p2.x, p2.y);
        // Left tick at y2, which draw fills from EXTRA, reaching half the candle size left of x;
        // the right tick stays at y3, filled from EXTRA2.
        projectPoint(projector, np, p1, x - halfSize, y2);
        projectPoint(projector, np, p2, x, y2);
        result[2] = new Line2D(p1.x, p1.y, p2.x, p2.y);
        return result;
    }
}
