/*
 * Serves a fixed 20-colour purple and magenta table with a white background. The grid and legend
 * are built on (0, 0, 129) and (150, 56, 255). getPalette returns the table's leading entries in
 * order.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class DarkMagicInGloomyTheme extends AbstractColorThemes {
    private Color[] palette =
            {new Color(170, 0, 217), new Color(158, 30, 111), new Color(164, 151, 207), new Color(119, 0, 145),
                    new Color(247, 0, 247), new Color(201, 26, 76), new Color(242, 75, 187), new Color(204, 145, 204),
                    new Color(196, 37, 138), new Color(120, 23, 84), new Color(103, 95, 130), new Color(240, 31, 90),
                    new Color(87, 0, 107), new Color(207, 119, 95), new Color(166, 118, 166), new Color(168, 97, 77),
                    new Color(161, 18, 158), new Color(133, 123, 168), new Color(130, 75, 60), new Color(209, 0, 209)};


    /**
     * Equals the 20-entry table, the largest sz getPalette accepts.
     */
    public DarkMagicInGloomyTheme() {
        palette_size = 20;
    }

    /**
     * Copies the first sz colours into a new array while sharing the Color instances. An sz above
     * 20 throws IndexOutOfBoundsException, and a negative sz throws NegativeArraySizeException.
     */
    @Override
    public Color[] getPalette(int sz) {
        Color[] dc = new Color[sz];
        System.arraycopy(palette, 0, dc, 0, sz);
        return dc;
    }

    @Override
    public Color getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public Color[] getAxesColors() {
        // The first entry matches the grid's second colour; the other three are black.
        return new Color[]{new Color(150, 56, 255), Color.black, Color.black, Color.black};
    }

    @Override
    public Color[] getGridColors() {
        return new Color[]{new Color(0, 0, 129), new Color(150, 56, 255)};
    }

    @Override
    public Color[] getMarkerLineColors() {
        return null;
    }

    @Override
    public Color[] getMarkerColors() {
        return null;
    }

    /**
     * The first and last entries repeat the grid colours; the middle one equals the table's fifth
     * entry.
     */
    @Override
    public Color[] getLegendColors() {
        return new Color[]{new Color(0, 0, 129), new Color(247, 0, 247), new Color(150, 56, 255)};
    }
}
