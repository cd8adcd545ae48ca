/*
 * Base for chart colour themes: each one supplies a palette of a requested size plus background,
 * axes, grid, marker-line, marker and legend colours.
 */
package lt.selmera.chart.themes;

import java.awt.Color;
import java.io.Serializable;

public abstract class AbstractColorThemes implements Serializable {
    public static boolean interrupted;

    public int palette_size;

    public abstract Color[] getPalette(int sz);

    public abstract Color getBackgroundColor();

    public abstract Color[] getAxesColors();

    public abstract Color[] getGridColors();

    public abstract Color[] getMarkerLineColors();

    public abstract Color[] getMarkerColors();

    public abstract Color[] getLegendColors();

    /**
     * Strips every "Theme" from the simple class name, so BlueGreenTheme gives "BlueGreen".
     */
    public String getName() {
        return this.getClass().getSimpleName().replace("Theme", "");
    }
}
