/*
 * Ways an image is placed: anchored to one side, tiled, tiled with stretching, or stretched.
 */
package lt.selmera.chart.style.enums;

public enum ImagePaintMode implements StyleObject {
    SIMPLE_EAST, SIMPLE_SOUTH, SIMPLE_WEST, SIMPLE_NORTH, TILE, 
    TILE_STRETCH_X, TILE_STRETCH_Y, TILE_STRETCH_XY, STRETCH;
}
