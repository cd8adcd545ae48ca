package lt.selmera.chart.mapper;

import java.text.Format;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Base class for mappers with a countable set of registered keys.<br>
 *
 *
 */
public abstract class CountableAxisMapper extends AbstractAxisMapper {

    /**
     * @return - number of entries labeled currently.
     */
    public abstract int getLabelCount();

    /**
     * <p/>
     * There has to be a 1-1 relation between registered keys and mapped values.
     * The index is associated with the mapped value(s).
     */
    public abstract Object[] getRegisteredKeys();

    protected double getTextWidth(AbstractGraphics graphics, AbstractTextPainter paint, Object obj, Format format) {

        if (format != null) {

            paint.setText(format.format(obj));

            return paint.findBounds(graphics, new Rectangle2D()).width;

        }
        paint.setText(obj.toString());

        return paint.findBounds(graphics, new Rectangle2D()).width;

    }

    protected double getTextHeigh(AbstractGraphics graphics, AbstractTextPainter paint, Object obj, Format format) {

        if (format != null) {

            paint.setText(format.format(obj));

            return paint.findBounds(graphics, new Rectangle2D()).height;

        }
        paint.setText(obj.toString());

        return paint.findBounds(graphics, new Rectangle2D()).height;
    }

}
