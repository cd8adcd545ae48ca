/*
 * Serves a fixed table of 21 pastel colours, handing out its first entries on request, with a
 * white background. The grid and legend colours are built from (106, 136, 177) and (200, 245,
 * 255).
 */
package lt.selmera.chart.themes;

import java.awt.Color;

public class BrightPastelInDarkTheme extends AbstractColorThemes {
    private Color[] palette =
            {new Color(255, 232, 170), new Color(225, 248, 218), new Color(255, 219, 241),
                    new Color(221, 238, 249), new Color(224, 173, 255), new Color(255, 251, 180),
                    new Color(255, 230, 209), new Color(172, 255, 255), new Color(250, 243, 222),
                    new Color(174, 255, 128), new Color(230, 166, 230), new Color(140, 250, 152),
                    new Color(147, 214, 253), new Color(255, 214, 209), new Color(205, 163, 255),
                    new Color(187, 219, 192), new Color(254, 251, 210), new Color(255, 215, 154),
                    new Color(211, 234, 167), new Color(195, 208, 238), new Color(255, 241, 0)};


    public BrightPastelInDarkTheme() {
        // Equals the table length, which is also the largest sz getPalette can copy.
        palette_size = 21;
    }

    /**
     * Copies the first sz table colours into a new array, sharing the Color objects. An sz above
     * 21 makes arraycopy throw IndexOutOfBoundsException, and a negative sz throws
     * NegativeArraySizeException.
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
        // The first entry reuses the grid's second colour; the other three are black.
        return new Color[]{new Color(200, 245, 255), Color.black, Color.black, Color.black};
    }

    @Override
    public Color[] getGridColors() {
        return new Color[]{new Color(106, 136, 177), new Color(200, 245, 255)};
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
     * The first entry reuses the grid's first colour, and the other two reuse its second.
     */
    @Override
    public Color[] getLegendColors() {
        return new Color[]{new Color(106, 136, 177), new Color(200, 245, 255), new Color(200, 245, 255)};
    }
}
