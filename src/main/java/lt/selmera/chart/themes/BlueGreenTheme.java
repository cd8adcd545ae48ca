/*
 * Sets up the two-colour palette generator around base colour (129, 219, 0), with a white
 * background, black axes and two light blue-green grid colours.
 */
package lt.selmera.chart.themes;

import java.awt.Color;
import java.util.ArrayList;

public class BlueGreenTheme extends Abstract2ColorsThemes {

    public BlueGreenTheme() {

        gridBg = new Color(153, 221, 255);
        gridFg = new Color(179, 255, 255);

        red = 129;
        green = 219;
        // Blue equals blueLeftLimit, so the limit stage adds only (129, 219, 240) for blue. Red
        // and green lie strictly inside their limits and add two colours each.
        blue = 0;

        parentColor = new Color(red, green, blue);

        redLeftLimit = 80;
        redRightLimit = 210;
        redRange = redRightLimit - redLeftLimit;

        greenLeftLimit = 180;
        greenRightLimit = 255;
        greenRange = greenRightLimit - greenLeftLimit;

        blueLeftLimit = 0;
        blueRightLimit = 240;
        blueRange = blueRightLimit - blueLeftLimit;

        // 130 + 75 + 240 = 445, the divisor when free palette slots are shared out.
        range = redRange + greenRange + blueRange;

        // getPalette appends to these lists, so they must exist before it is first called.
        redCenters = new ArrayList<>();
        greenCenters = new ArrayList<>();
        blueCenters = new ArrayList<>();
    }

    @Override
    public Color getBackgroundColor() {
        return Color.white;
    }

    @Override
    public Color[] getAxesColors() {
        return new Color[]{Color.black, Color.black, Color.black, Color.black};
    }

    @Override
    public Color[] getGridColors() {
        return new Color[]{gridBg, gridFg};
    }

    @Override
    public Color[] getMarkerLineColors() {
        return new Color[]{Color.RED, gridBg, Color.BLACK};
    }

    @Override
    public Color[] getMarkerColors() {
        return null;
    }

    @Override
    public Color[] getLegendColors() {
        return new Color[]{gridBg, Color.BLACK, Color.BLACK};
    }
}
