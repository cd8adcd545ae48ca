/*
 * Runtime exception whose message reports how many colors or hatch types a theme supports.
 */
package lt.selmera.chart.plugins;

class PaletteSizeException extends RuntimeException {
    public PaletteSizeException(int paletteSize) {
        super("\nThis theme supports only " + paletteSize +
                " colors or hatch types. Try themes with indeterminate amount of colors.");
    }
}
