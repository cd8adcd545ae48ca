/*
 * Computes the two mapped ends of an error bar on top of the floating-bar drawing, and uses an
 * error-bar shape. The upper offset comes from the EXTRA column when the model has one, otherwise
 * from EXTENT. The lower offset always comes from EXTENT.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Shapes;

/**
 * Custom error bar strategy for drawing floating bars (having a top and bottom).
 *
 */
public class ErrorBarStrategy extends FloatingBarStrategy
{
    private static final long serialVersionUID = 4474485523907158541L;

    @Override
    public double getBarTop(final int index)
    {
        // Reading EXTRA when it is present lets the upper and lower errors differ; without it the
        // bar is symmetric.
        final Object offset;
        if (model.hasColumn(DataColumnType.EXTRA))
        {
            offset = model.getValueAt(DataColumnType.EXTRA, index);
        }
        else
        {
            offset = model.getValueAt(DataColumnType.EXTENT, index);
        }
        return getBarTopValue(index, offset);
    }

    @Override
    public double getBarBottom(final int index, final Object zeroValue)
    {
        // Mapped value minus mapped offset plus mapped zeroValue: if VALUE maps to 0.6, EXTENT to
        // 0.1 and zeroValue to 0.0, the bottom is 0.5. Any orientation other than VERTICAL uses
        // KEY and the x mapper.
        final Object offset = model.getValueAt(DataColumnType.EXTENT, index);
        switch (orientation)
        {
            case VERTICAL:
                {
                    return yMapper.map(model.getValueAt(DataColumnType.VALUE, index))
                            - yMapper.map(offset) + yMapper.map(zeroValue);
                }

            default:
                {
                    return xMapper.map(model.getValueAt(DataColumnType.KEY, index))
                            - xMapper.map(offset) + xMapper.map(zeroValue);
                }
        }
    }

    @Override
    public Shape2D getDefaultShape()
    {
        return Shapes.ERROR_BAR_SHAPE.getShape();
    }
}
