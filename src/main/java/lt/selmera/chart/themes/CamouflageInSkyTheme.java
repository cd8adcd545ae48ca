/*
 * Serves the 24-colour camouflage table with a white background. The axes, grid and legend use the
 * light blues (200, 245, 255) and (162, 214, 255). getPalette always takes entries from the front
 * of the table.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class CamouflageInSkyTheme extends AbstractColorThemes {
    private Color[] palette =
            {new Color(113, 163, 72), new Color(189, 138, 72), new Color(0, 171, 131), new Color(150, 110, 57),
                    new Color(204, 189, 129), new Color(56, 126, 71), new Color(115, 0, 0), new Color(112, 82, 43),
                    new Color(72, 163, 92), new Color(139, 201, 89), new Color(166, 153, 104), new Color(24, 63, 79),
                    new Color(200, 207, 0), new Color(127, 127, 127), new Color(0, 133, 102), new Color(86, 125, 55),
                    new Color(0, 95, 73), new Color(91, 119, 130), new Color(0, 168, 0), new Color(129, 102, 0),
                    new Color(0, 207, 0), new Color(153, 0, 0), new Color(162, 168, 0), new Color(168, 132, 0)};


    /**
     * Equals the table length of 24, the maximum sz for getPalette.
     */
    public CamouflageInSkyTheme() {
        palette_size = 24;
    }

    /**
     * Fills a new array with the first sz table colours, sharing the Color objects. An sz beyond
     * 24 throws IndexOutOfBoundsException, and a negative sz throws NegativeArraySizeException.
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
        // The first entry repeats the grid's second colour; the other three are black.
        return new Color[]{new Color(162, 214, 255), Color.black, Color.black, Color.black};
    }

    @Override
    public Color[] getGridColors() {
        return new Color[]{new Color(200, 245, 255), new Color(162, 214, 255)};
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
     * The first and third entries are the two grid colours, with black in the middle.
     */
    @Override
    public Color[] getLegendColors() {
        return new Color[]{new Color(200, 245, 255), Color.BLACK, new Color(162, 214, 255)};
    }
}
