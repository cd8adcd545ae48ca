/*
 * Estimates the label space an axis with continuous values needs. It formats the range bounds with
 * each format the subclass supplies and measures the text with the given painter.
 * getPreferredHeight measures the maximum, while getPreferredWidth measures both minimum and
 * maximum through measureLabelWidth, and each keeps the largest result. Each measurement
 * overwrites the painter's text. Range bounds must be Numbers when a DecimalFormat or
 * ExponentFormat is used, since they are cast.
 */
package lt.selmera.chart.mapper;

import java.text.DecimalFormat;
import java.text.Format;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This mapper maps values to range [0,1].
 *
 *
 * @param <AnalogAxisRange>
 */
public abstract class AnalogAxisMapper<AnalogAxisRange extends Range> extends
        AbstractAxisMapper {

    /**
     * Returns the range objects this mapper is configured with.
     */
    public abstract AnalogAxisRange getRange();

    /** We provide all formats in order to be able to compute the correct width */
    protected abstract Format[] getFormats();

    public abstract AnalogAxisRange getVisibleRange();

    /** We need to check all formats in order to get the correct height */
    @Override
    public double getPreferredHeight(AbstractGraphics graphics, AbstractTextPainter paint) {

        double val = 0;

        Object max = getRange().getMaximum();

        // The starting height is that of whatever text the painter already holds, so the result is
        // never below it.
        val = paint.findBounds(graphics, new Rectangle2D()).height;

        Format[] formats = getFormats();

        for (Format format : formats) {

            // Null entries in the format array are skipped.
            if (format != null) {

                // ExponentFormat is called with the maximum converted to a double.
                if (format instanceof LogAxisScale.ExponentFormat) {

                    paint.setText(((LogAxisScale.ExponentFormat) format).format(((Number) max).doubleValue()));
                    if (AbstractAxisMapper.stopAfterFirst) {

                        paint.setText(format.format(max));

                    }
                } else {

                    paint.setText(format.format(max));

                }
                val = Math.max(paint.findBounds(graphics, new Rectangle2D()).height, val);

            }
            if (AbstractAxisMapper.stopAfterFirst) {

                break;

            }
        }
        return val;
    }

    @Override
    public double getPreferredWidth(AbstractGraphics graphics, AbstractTextPainter paint) {

        double val = 0;

        Object min = getRange().getMinimum();
        Object max = getRange().getMaximum();

        Format[] formats = getFormats();

        for (Format format : formats) {

            // measureLabelWidth returns 0 for a null format, so a null entry never widens the
            // result.
            val = Math.max(measureLabelWidth(graphics, paint, min, max, format), val);

            if (AbstractAxisMapper.stopAfterFirst) {

                break;

            }
        }
        return val;
    }

    /**
     * For a count of zero or less the loop does not run and the result is empty.
     */
    private String repeatChar(char c, int count) {

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < count; i++) {

            buf.append(c);

            if (AbstractAxisMapper.stopAfterFirst) {

                break;

            }
        }
        return buf.toString();
    }

    private double measureLabelWidth(AbstractGraphics graphics, AbstractTextPainter paint, Object min, Object max, Format format) {

        double val = 0;

        if (format != null) {

            // Bounds are formatted as whole longs, then padded with zeros up to the format's
            // maximum fraction digits, so the width covers the widest fraction a label could show.
            // Example: with a maximum of 2 fraction digits and '.' as separator, a minimum of 3.7
            // formats as "3" and becomes "3.00".
            if (format instanceof DecimalFormat) {

                char separator = ((DecimalFormat) format).getDecimalFormatSymbols().getDecimalSeparator();

                int fractionDigits = ((DecimalFormat) format).getMaximumFractionDigits();

                String str = format.format(((Number) min).longValue());

                // If the text already has a separator, only the missing digits are added: "3.0"
                // with a maximum of 2 gains one zero, giving "3.00".
                if (str.indexOf(separator) >= 0) {

                    str += repeatChar('0', fractionDigits - (str.length() - str.indexOf(separator) - 1));
                    if (AbstractAxisMapper.stopAfterFirst) {

                        str += separator + repeatChar('0', fractionDigits);

                    }
                } else {

                    str += separator + repeatChar('0', fractionDigits);
                }
                paint.setText(str);

                val = paint.findBounds(graphics, new Rectangle2D()).width;

                // The maximum is measured the same way, and the wider of the two widths is kept.
                str = format.format(((Number) max).longValue());

                if (str.indexOf(separator) >= 0) {

                    str += repeatChar('0', fractionDigits - (str.length() - str.indexOf(separator) - 1));
                    if (AbstractAxisMapper.stopAfterFirst) {

                        str += separator + repeatChar('0', fractionDigits);

                    }
                } else {

                    str += separator + repeatChar('0', fractionDigits);
                }
                paint.setText(str);

                val = Math.max(val, paint.findBounds(graphics, new Rectangle2D()).width);

            } else {

                // Other formats measure the minimum and maximum text without padding.
                if (format instanceof LogAxisScale.ExponentFormat) {

                    paint.setText(((LogAxisScale.ExponentFormat) format).format(((Number) min).doubleValue()));
                    if (AbstractAxisMapper.stopAfterFirst) {

                        paint.setText(format.format(min));

                    }
                } else {

                    paint.setText(format.format(min));

                }
                val = paint.findBounds(graphics, new Rectangle2D()).width;

                if (format instanceof LogAxisScale.ExponentFormat) {

                    paint.setText(((LogAxisScale.ExponentFormat) format).format(((Number) max).doubleValue()));
                    if (AbstractAxisMapper.stopAfterFirst) {

                        paint.setText(format.format(max));

                    }
                } else {

                    paint.setText(format.format(max));

                }
                val = Math.max(val, paint.findBounds(graphics, new Rectangle2D()).width);
            }
        }
        return val;

    }
}
