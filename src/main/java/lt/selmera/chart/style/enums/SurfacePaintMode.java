/*
 * Whether a surface is drawn as an image map or a polygon map.
 */
package lt.selmera.chart.style.enums;

public enum SurfacePaintMode implements StyleObject { 
    DRAW_IMAGE_MAP, DRAW_POLYGON_MAP 
}
