/*
 * Draws bars that run from each point's VALUE to its EXTENT rather than from a common baseline,
 * reusing the bar machinery of BarStrategy. drawPrimitive checks the point's data, has
 * getBarBoundaries size the shared shape through getBarBottom and getBarTop, then paints it and
 * registers it in the hot-spot and chart-object maps. The bottomValue passed down this chain plays
 * no part in sizing; only the point's own columns set the bar's ends.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public class SPCBarStrategy extends BarStrategy {
    @Override
    public void drawPrimitive(AbstractGraphics g, int index, Projector projector, HotSpotMap hotSpotMap,
            boolean drawND, Object bottom, AbstractBarSeries series) {
        Object key = model.getValueAt(DataColumnType.KEY, index);
        Object value = model.getValueAt(DataColumnType.VALUE, index);
        Object interval = model.getValueAt(DataColumnType.EXTENT, index);
        // Per-point styles come from the data model first and the meta model second; when none is
        // found, the series style and the series paint mode apply.
        Styles chartObjectsStyles = (Styles) SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, index);

        // A bar needs key, value and extent; if any is missing, the no-data mark is drawn instead
        // and nothing is mapped for this index.
        if (key == null || value == null || interval == null) {
            drawNoData(g, index, projector, drawND, key, value, null);
            return;
        }

        Rectangle2D boundaries = getBarBoundaries(index, bottom);

        // Null boundaries mean the bar is invisible, so it is neither drawn nor registered.
        if (boundaries == null) {
            return;
        }

        Style objectStyle = chartObjectsStyles != null ? chartObjectsStyles.getStyle() : style;

        PaintMode paintMode = chartObjectsStyles != null ? chartObjectsStyles.getPaintStyle().getPaintMode() : series.getPaintMode();

        shape.draw(index, g, projector, mapper, objectStyle, paintMode);
        hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), shape.getShape());

        ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
        chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, shape.getShape());

        // A selection flag of 1 for this index also maps the shape under FOCUS, in addition to
        // DEFAULT.
        if (objectStyle.getFlag(index + "", "selection") == 1) {
            chartObjectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, shape.getShape());
        }

        // Stores this bar's bounds in the clip list under its index.
        clipList.setClip(index, boundaries);
    }

    /**
     * The bar top is the mapped EXTENT value: along y for vertical bars and along x for any other
     * orientation.
     */
    @Override
    public double getBarTop(int index) {
        Object interval = model.getValueAt(DataColumnType.EXTENT, index);

        switch (orientation) {
        case VERTICAL:
            return yMapper.map(interval);
        }

        return xMapper.map(interval);
    }

    /**
     * The bar bottom is the point's mapped VALUE and bottomValue is ignored; with value 10 and
     * extent 14 a vertical bar runs from map(10) to map(14).
     */
    @Override
    public double getBarBottom(int index, Object bottomValue) {
        Object value = model.getValueAt(DataColumnType.VALUE, index);

        switch (orientation) {
        case VERTICAL:
            return yMapper.map(value);
        }

        return xMapper.map(value);
    }

    @Override
    protected Rectangle2D getBarBoundaries(int index, Object bottomValue) {
        Object key = model.getValueAt(DataColumnType.KEY, index);
        Object subkey = model.getValueAt(DataColumnType.KEY, index);

        double bar_width = getBarWidth(index); // Calculate bar width

        Transformation transformation = getBarTransformation(size, bar_width); // Create projection transformation

        double x = 0, y = 0, h = 0, top = 0, left = 0;

        // Calculate boundaries of this bar
        switch (orientation) {
        case VERTICAL:
            x = xMapper.map(key);
            if (isBarInvisible(size, x)) {
                return null; // Bar is invisible
            }
            h = getBarBottom(index, bottomValue);
            top = getBarTop(index);

            // Vertical bars are centred on the mapped key: a width of 0.2 at x = 3 gives a left
            // edge of 2.9, and the height is top minus bottom.
            shape.setBounds(x - (bar_width / 2d), h, bar_width, top - h);
            break;

        case HORIZONTAL:
            y = yMapper.map(subkey);
            if (isBarInvisible(size, y)) {
                return null; // Bar is invisible
            }
            left = getBarBottom(index, bottomValue);
            h = getBarTop(index);

            shape.setBounds(left, y + (bar_width / 2d), bar_width, h - left);

            // The horizontal bar is put through the bar transformation and then turned by -90
            // degrees.
            shape.transform(transformation);
            transformation = new Transformation(Math.toRadians(-90));
            shape.transform(transformation);
            break;
        }

        // The result is the bounding box of the shape after any transformation.
        return new Rectangle2D(shape.getShape().getBounds2D());
    }

    @Override
    public Shape2D getDefaultShape() {
        return Shapes.BAR_SHAPE.getShape();
    }
}
