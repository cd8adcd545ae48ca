package lt.selmera.chart.chart3D.series;

/**
 * Enumerator containing available strategies for 3D surfaces.
 * 
 **/
public enum Surface3DStrategies {

    /** Default surface. */
    DEFAULT_SURFACE,
    /** Use this mode if the surface has NaNs. */
    SURFACE_WITH_HOLES,
    /** Use this mode if the surface has NaNs and there is a desire to filling in holes made by NaNs */
    SURFACE_WITH_FILLED_HOLES;

    /**
     * Returns the strategy appropriate for this value type.
     * 
     * @return the strategy appropriate for this value type
     */
    public AbstractSurface3DStrategy getStrategy() {
        switch (this) {
            case DEFAULT_SURFACE:
                return new DefaultSurface3DStrategy();
            case SURFACE_WITH_HOLES:
                return new Surface3DWithHolesStrategy();
            case SURFACE_WITH_FILLED_HOLES:
                return new Surface3DWithFilledHolesStrategy();
            default:
                return new DefaultSurface3DStrategy();
        }
    }

}
