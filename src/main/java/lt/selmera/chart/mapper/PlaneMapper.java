/*
 * Maps plane coordinates x and y to a GeneralPoint, optionally filling one that is passed in.
 */
package lt.selmera.chart.mapper;

import lt.selmera.math.geom.GeneralPoint;

public interface PlaneMapper {

    GeneralPoint map(double x, double y);

    GeneralPoint map(double x, double y, GeneralPoint result);
    
}
