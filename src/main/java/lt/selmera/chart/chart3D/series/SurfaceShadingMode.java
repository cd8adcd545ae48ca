package lt.selmera.chart.chart3D.series;

/**
 * Modes/ways of shading 3D grid/surface.
 * 
 *  
 */
public enum SurfaceShadingMode { 
    /**
     * The flat shading i.e. constant color per grid square.
     */
    DISCRETE,
    /**
     * The interpolated shading i.e. smooth color interpolation.
     */
    SMOOTH;
}
