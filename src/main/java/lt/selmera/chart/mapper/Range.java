/*
 * Generic pair of minimum and maximum bounds of one type.
 */
package lt.selmera.chart.mapper;

public interface Range<RangeType> {

    RangeType getMinimum();

    RangeType getMaximum();
    
}
