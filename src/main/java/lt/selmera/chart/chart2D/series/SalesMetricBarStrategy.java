/*
 * Draws each point as a layered bar: three stacked bands up to the EXTRA, EXTRA2 and EXTRA3
 * values, a narrower bar for VALUE drawn over them, and a thin tick at EXTENT when one is present.
 * Layout is in mapped coordinates, with every layer starting at 0 and each point's width derived
 * from the point count and barSpacing; orientation decides whether the key runs along x or y.
 * Colors come from a four-entry palette in drawing order, and the style given to draw is changed
 * in place while each layer is painted. For each point, one full-width rectangle from 0 to VALUE
 * is registered as its hot spot and chart object.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.BasicStroke;
import java.awt.Color;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.Bar2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;

public class SalesMetricBarStrategy<ChartProjector extends Projector> extends AbstractLineStrategy<ChartProjector> {

    /**
     * Palette order is band 1, band 2, band 3, then the value bar and extent tick; draw reads
     * entries 0 to 3, so the palette must keep four colors.
     */
    protected Color[] colorPalette = new Color[] { new Color(165, 165, 165), new Color(200, 200, 200),
            new Color(233, 233, 233), new Color(31, 31, 31), };

    /**
     * Share of the key axis not covered by bars: each bar is (1 - barSpacing) / pointCount wide.
     */
    protected double barSpacing = 0.4;

    /**
     * Width of the value bar as a fraction of the band width.
     */
    protected double valueBarScale = 0.5;

    protected Orientation orientation = Orientation.VERTICAL;

    /**
	 * Replaces the palette only when it has the same number of colors.
	 */
    public void setPalette(Color[] palette) {

        // A palette of another length is ignored and the current colors stay.
        if (palette.length == colorPalette.length) {
            this.colorPalette = palette;
        }
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    /**
	 * Scale is clamped to the range [0.01, 1].
	 */
    public void setValueBarScale(double scale) {
        // For example, 1.5 becomes 1, 0 becomes 0.01 and 0.3 stays 0.3.
        valueBarScale = Math.max(Math.min(scale, 1d), 0.01);
    }

    public SalesMetricBarStrategy() {
    }

    /**
     * Only the first element of scales is used; a null or empty array keeps the default scale of
     * 0.5.
     */
    public SalesMetricBarStrategy(Color[] palette, double[] scales, Orientation orientation) {
        setPalette(palette);
        if (scales != null && scales.length > 0) {
            setValueBarScale(scales[0]);
        }
        setOrientation(orientation);
    }

    @Override
    public void dispose() {
        // References are dropped only when the dirty flag is set; otherwise the models, style and
        // mappers are kept.
        if (dirty) {
            metaModel = null;
            model = null;
            style = null;
            xMapper = null;
            yMapper = null;
        }
    }

    @Override
    public void draw(AbstractGraphics g, ChartProjector theProjector, PlaneMapper theMapper, HotSpotMap hotSpotMap,
            boolean paintHotSpots, Style style, Object baseValue, AbstractLineSeries<ChartProjector> series) {
        super.draw(g, theProjector, theMapper, hotSpotMap, paintHotSpots, style, baseValue, series);

        Bar2D bar = new Bar2D();
        double xMapped;
        double yMapped;
        double extent;
        double e1;
        double e2;
        double e3;
        // Extent tick sizes in mapped units: the tick is 2 * 0.005 = 0.01 thick and overhangs the
        // band by 0.01 on each side.
        double extent_width = 0.01;
        double extent_offset = 0.005;

        // objectStyle is the caller's style object itself, so the stroke and color changes below
        // remain after draw returns.
        Style objectStyle = style;

        style.setStroke(new BasicStroke(1f));

        PaintMode paintMode = PaintMode.FILL_PAINT;

        int pointCount = model.getPointCount();
        double bar_start = 0;
        // With barSpacing 0.4 and 4 points each band is 0.15 wide (half 0.075), and at the default
        // scale of 0.5 the value bar is 0.075 wide.
        double bar_width = ((1d - barSpacing) / pointCount);
        double bar_width_2 = bar_width / 2d;
        boolean hasExtent;

        if (orientation == Orientation.VERTICAL) {
            for (int i = 0; i < pointCount; i++) {
                // A missing EXTENT only skips the tick; EXTRA, EXTRA2 and EXTRA3 are mapped for
                // every point.
                hasExtent = model.getValueAt(DataColumnType.EXTENT, i) != null;

                xMapped = xMapper.map(model.getValueAt(DataColumnType.KEY, i));
                yMapped = yMapper.map(model.getValueAt(DataColumnType.VALUE, i));
                extent = hasExtent ? yMapper.map(model.getValueAt(DataColumnType.EXTENT, i)) : 0;
                e1 = yMapper.map(model.getValueAt(DataColumnType.EXTRA, i));
                e2 = yMapper.map(model.getValueAt(DataColumnType.EXTRA2, i));
                e3 = yMapper.map(model.getValueAt(DataColumnType.EXTRA3, i));

                // Bands are drawn from the bottom up with no outline: 0 to e1, e1 to e2, then e2
                // to e3, each in its own palette color.
                objectStyle.setForeground(null);
                objectStyle.setBackground(colorPalette[0]);
                bar.setBounds(xMapped - bar_width_2, bar_start, bar_width, e1 - bar_start);
                bar.draw(i, g, theProjector, theMapper, objectStyle, paintMode);

                objectStyle.setBackground(colorPalette[1]);
                bar.setBounds(xMapped - bar_width_2, e1, bar_width, e2 - e1);
                bar.draw(i, g, theProjector, theMapper, objectStyle, paintMode);

                objectStyle.setBackground(colorPalette[2]);
                bar.setBounds(xMapped - bar_width_2, e2, bar_width, e3 - e2);
                bar.draw(i, g, theProjector, theMapper, objectStyle, paintMode);

                objectStyle.setBackground(colorPalette[3]);
                // The value bar is centred on the same key position but narrowed by valueBarScale,
                // and drawn after the bands so it lies over them.
                bar.setBounds(xMapped - (bar_width * valueBarScale) / 2d, 0, bar_width * valueBarScale, yMapped);
                bar.draw(i, g, theProjector, theMapper, objectStyle, paintMode);

                if (hasExtent) {
                    // Moving down by half the thickness centres the tick on the mapped extent: an
                    // extent of 0.6 gives a tick from 0.595 to 0.605.
                    extent -= extent_offset;
                    bar.setBounds(xMapped - bar_width_2 - extent_width, extent, bar_width + 2d * extent_width,
                            2d * extent_offset);
                    bar.draw(i, g, theProjector, theMapper, objectStyle, paintMode);
                }

                // The bar is reset to full band width from 0 to the value before mapping, so the
                // hot spot covers that whole region, not just the narrower value bar.
                bar.setBounds(xMapped - bar_width_2, bar_start, bar_width, yMapped - bar_start);
                hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, i), bar.getShape());

                ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
                chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, bar.getShape());
                // Points whose selection flag is 1 are also registered under FOCUS.
                if (objectStyle.getFlag(i + "", "selection") == 1) {
                    chartObjectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, bar.getShape());
                }
            }
        } else {
            for (int i = 0; i < pointCount; i++) {
                hasExtent = model.getValueAt(DataColumnType.EXTENT, i) != null;

                // In horizontal mode the roles swap: the key is mapped with yMapper and the values
                // with xMapper, and every bounds call exchanges x with y and width with height.
                xMapped = yMapper.map(model.getValueAt(DataColumnType.KEY, i));
                yMapped = xMapper.map(model.getValueAt(DataColumnType.VALUE, i));
                extent = hasExtent ? xMapper.map(model.getValueAt(DataColumnType.EXTENT, i)) : 0;
                e1 = xMapper.map(model.getValueAt(DataColumnType.EXTRA, i));
                e2 = xMapper.map(model.getValueAt(DataColumnType.EXTRA2, i));
                e3 = xMapper.map(model.getValueAt(DataColumnType.EXTRA3, i));

                objectStyle.setForeground(null);
                objectStyle.setBackground(colorPalette[0]);
                bar.setBounds(bar_start, xMapped - bar_width_2, e1 - bar_start, bar_width);
                bar.draw(i, g, theProjector, theMapper, objectStyle, paintMode);

                objectStyle.setBackground(colorPalette[1]);
                bar.setBounds(e1, xMapped - bar_width_2, e2 - e1, bar_width);
                bar.draw(i, g, theProjector, theMapper, objectStyle, paintMode);

                objectStyle.setBackground(colorPalette[2]);
                bar.setBounds(e2, xMapped - bar_width_2, e3 - e2, bar_width);
                bar.draw(i, g, theProjector, theMapper, objectStyle, paintMode);

                objectStyle.setBackground(colorPalette[3]);
                bar.setBounds(0, xMapped - (bar_width * valueBarScale) / 2d, yMapped, bar_width * valueBarScale);
                bar.draw(i, g, theProjector, theMapper, objectStyle, paintMode);

                if (hasExtent) {
                    extent -= extent_offset;
                    bar.setBounds(extent, xMapped - bar_width_2 - extent_width, 2d * extent_offset, bar_width
                            + 2d * extent_width);
                    bar.draw(i, g, theProjector, theMapper, objectStyle, paintMode);
                }

                bar.setBounds(bar_start, xMapped - bar_width_2, yMapped - bar_start, bar_width);
                hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, i), bar.getShape());

                ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
                chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, bar.getShape());
                if (objectStyle.getFlag(i + "", "selection") == 1) {
                    chartObjectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, bar.getShape());
                }
            }
        }
    }
}
