/*
 * Draws event bars with the floating-bar machinery, laid out horizontally unless the orientation
 * is changed. A bar starts at the mapped KEY (or VALUE when vertical) with no extent added, and
 * ends at the parent's bottom helper plus the mapped EXTENT. drawPrimitive checks the three
 * columns, takes the bounds, widens the min/max tracking, draws, registers the hot spot and chart
 * objects, and marks the clip. Unlike its parent, it always draws with the series style rather
 * than per-point Styles.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A strategy that draws event bars.
 *
 */
public class EventStrategy extends FloatingBarStrategy
{
    private static final long serialVersionUID = -7913906585573285685L;

    public EventStrategy()
    {
        // Orientations other than VERTICAL take the default branches, which measure along KEY with
        // the x mapper.
        orientation = Orientation.HORIZONTAL;
    }

    @Override
    public void drawPrimitive(final AbstractGraphics graphics, final int index, final Projector projector, final HotSpotMap hotSpotMap, final boolean drawND, final Object zeroValue, final AbstractBarSeries series)
    {
        final Object keyValue = model.getValueAt(DataColumnType.KEY, index);
        final Object valValue = model.getValueAt(DataColumnType.VALUE, index);
        final Object extentValue = model.getValueAt(DataColumnType.EXTENT, index);

        // A null in any of the three columns sends the point to drawNoData instead of drawing a
        // bar.
        if ((keyValue != null) && (valValue != null) && (extentValue != null))
        {
            final Rectangle2D bound = getBarBoundaries(index, zeroValue);
            // With no bounds, nothing is drawn, tracked or mapped for this index.
            if (bound == null)
            {
                return;
            }
            // Both opposite corners feed the KEY and VALUE min/max, so the tracked range covers
            // the whole rectangle and not just its origin.
            minMaxValues.get(DataColumnType.KEY).setMinMax(bound.x);
            minMaxValues.get(DataColumnType.KEY).setMinMax(bound.x+bound.width);
            minMaxValues.get(DataColumnType.VALUE).setMinMax(bound.y);
            minMaxValues.get(DataColumnType.VALUE).setMinMax(bound.y+bound.height);
            // plain draw
            shape.draw(index, graphics, projector, mapper, style, series.getPaintMode());

            // The hot spot and both chart-object mappings reuse the geometry of the shape just
            // drawn for this index.
            hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), shape.getShape());

            final ChartObjectsMap objectsMap = series.getChart().container().getChartObjectsMap();
            objectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, shape.getShape());
            // check if focused
            if (style.getFlag("" + index, "selection") == 1)
            {
                objectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, shape.getShape());
            }
            // mark data as visible in current projection
            clipList.setClip(index, bound);
        }
        else
        {
            // draw error
            drawNoData(graphics, index, projector, drawND, keyValue, valValue, hotSpotMap);
        }
    }

    @Override
    public double getBarTop(final int index)
    {
        final Object offset = model.getValueAt(DataColumnType.EXTENT, index);
        return getBarTopValue(index, offset);
    }

    @Override
    protected double getBarTopValue(final int index, final Object offset)
    {
        // Returns the mapped position alone, so with KEY mapped to 0.3 a horizontal bar starts at
        // 0.3.
        switch (orientation)
        {
            case VERTICAL:
                {
                    return yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
                }

            default:
                {
                    return xMapper.map(model.getValueAt(DataColumnType.KEY, index));
                }
        }
    }

    @Override
    public double getBarBottom(final int index, final Object zeroValue)
    {
        final Object offset = model.getValueAt(DataColumnType.EXTENT, index);
        // The end adds the mapped EXTENT to getBottomBarTop: a helper result of 0.3 and an extent
        // mapping to 0.2 give 0.5.
        switch (orientation)
        {
            case VERTICAL:
                {
                   return getBottomBarTop(index, DataColumnType.VALUE,  yMapper, zeroValue) + yMapper.map(offset);
                }

            default:
                {
                   return getBottomBarTop(index, DataColumnType.KEY,  xMapper, zeroValue) + xMapper.map(offset);
                }
        }
    }

    @Override
    public Shape2D getDefaultShape()
    {
        return Shapes.BAR_SHAPE.getShape();
    }
}
