/*
 * Builds arrays of java.awt.Color for chart colour scales. getPalette passes the requested count
 * straight to one generator per constant, and DEFAULT_PALETTE shares the rainbow generator. Each
 * generator allocates a new array of exactly that length. The rainbow, surface and grey generators
 * mix RGB channels, while the density and contour generators step through HSB. nextInt supplies
 * the integer midpoint that the surface generator inserts between neighbouring colours.
 */
package lt.selmera.chart.style.enums;

import java.awt.Color;

public enum ColorPalette implements StyleObject {
    DEFAULT_SURFACE_PALETTE,
    DEFAULT_PALETTE,
    GREY_PALETTE,
    DEFAULT_CONTOUR_PALETTE,
    DEFAULT_DENSITY_PALETTE;
    
    /**
     * Every generator first allocates new Color[count], so the result has count entries and a
     * negative count throws NegativeArraySizeException.
     */
    public Color[] getPalette(int count) {
        switch (this) {
            case DEFAULT_CONTOUR_PALETTE:
                return createContourPalette(count);
            case DEFAULT_DENSITY_PALETTE:
                return createDefaultDensityPalette(count);
            case DEFAULT_SURFACE_PALETTE:
                return createSurfacePalette(count);
            case GREY_PALETTE:
                return createGreyPalette(count);
            case DEFAULT_PALETTE:
                // Treat default palette as rainbow palette
            default:
                return createRainbowPalette(count);
        }
    }
    
    /**
     * Uses eight base colours: the first min(numLevels, 8) entries are copied unchanged, and each
     * later entry blends colors[i % 8] toward the next base colour.
     */
    private static Color[] createRainbowPalette(int numLevels) {
        Color[] colors = {Color.red, Color.green, Color.blue, Color.yellow, Color.cyan,
                Color.orange, Color.magenta, Color.pink};
        Color[] result = new Color[numLevels];
        int buckets = colors.length;
        // levelSize is the number of passes over the base colours, so the blend factor (i / 8) /
        // levelSize stays below 1; for 20 levels it is 3, giving f = 1/3 for i from 8 to 15 and
        // 2/3 for i from 16 to 19.
        double levelSize = Math.ceil((double) numLevels / (double) buckets);
        for (int i = 0; i < numLevels; i++) {
            if (i < colors.length) {
                result[i] = colors[i];
            } else {
                Color cLo = colors[i % buckets];
                // The modulo wraps the neighbour of the last base colour, pink, back to red.
                Color cHi = colors[(i + 1) % buckets];
                double f = (i / buckets) / levelSize;
                result[i] = new Color(
                        (int) (cLo.getRed() + (cHi.getRed() - cLo.getRed()) * f),
                        (int) (cLo.getGreen() + (cHi.getGreen() - cLo.getGreen()) * f),
                        (int) (cLo.getBlue() + (cHi.getBlue() - cLo.getBlue()) * f));
            }
        }
        return result;
    }
    
    /**
     * Twenty fixed colours run from dark blue through cyan and yellow to red; the requested count
     * is met by subsampling, by truncating, or by inserting midpoint colours.
     */
    private static Color[] createSurfacePalette(int numLevels) {
        Color[] colors = {
            new Color(0, 0, 131), new Color(0, 0, 179), new Color(0, 0, 189), new Color(0, 19, 227),
            new Color(0, 67, 255), new Color(0, 115, 255), new Color(0, 163, 255), new Color(0, 211, 255),
            new Color(0, 255, 255), new Color(47, 255, 207), new Color(95, 255, 159), new Color(143, 255, 111),
            new Color(191, 255, 63), new Color(239, 255, 15), new Color(255, 223, 0), new Color(255, 175, 0),
            new Color(255, 127, 0), new Color(255, 75, 0), new Color(255, 31, 0), new Color(255, 0, 0)};
        
        Color[] result = new Color[numLevels];
        int buckets = colors.length;
        
        if (numLevels < buckets) {
            // Integer division gives an even stride, so 5 levels give stride 4 and indices 0, 4,
            // 8, 12 and 16. A count of 0 makes this division throw ArithmeticException.
            int bucketSize = buckets / numLevels;
            if (bucketSize > 1) {
                for (int i = 0; i < numLevels; i++) {
                    result[i] = colors[i * bucketSize];
                }
                return result;
            }
            // Counts from 11 to 19 give stride 1, so the first numLevels colours are copied and
            // the reddest entries are left out.
            System.arraycopy(colors, 0, result, 0, numLevels);
            return result;
        } else {
            // The rest extra levels go into the gaps below each base colour, at most levelSize per
            // gap, filling from the red end downward.
            int rest = numLevels - buckets;
            double levelSize = Math.ceil((double) rest / (double) buckets);
            
            int levelSizeInt = 0;
            int c = buckets - 1;
            int g = numLevels - 1;
            // g walks the result and c the base colours from the top; because 20 times levelSize
            // is at least rest, g reaches -1 just as the last base colour is placed. For 22
            // levels, result[21] is colors[19], result[20] is the midpoint of colors[19] and
            // colors[18], result[19] is colors[18], result[18] is the next midpoint, and indices 0
            // to 17 copy colors 0 to 17.
            while (g >= 0) {
                result[g--] = colors[c--];
                // Once every extra level is used, the remaining base colours are copied one to
                // one.
                if (rest == 0) {
                    continue;
                }
                // Insert colors halfway between neighbouring palette entries
                for (levelSizeInt = 0; levelSizeInt < levelSize && rest > 0; levelSizeInt++) {
                    int red;
                    int blue;
                    int green;
                    // colors[c + 1] is the base colour just written, so every midpoint in one gap
                    // is the same colour; colors[19] and colors[18] give (255, 15, 0).
                    if (c >= 0) {
                        red = nextInt(colors[c + 1].getRed(), colors[c].getRed());
                        blue = nextInt(colors[c + 1].getBlue(), colors[c].getBlue());
                        green = nextInt(colors[c + 1].getGreen(), colors[c].getGreen());
                    } else {
                        red = nextInt(colors[c + 1].getRed(), 0);
                        blue = nextInt(colors[c + 1].getBlue(), 0);
                        green = nextInt(colors[c + 1].getGreen(), 0);
                    }
                    result[g--] = new Color(red, green, blue);
                    rest--;
                }
            }
        }
        return result;
    }
    
    /**
     * Interpolates in HSB between two fixed colour vectors, with factor running from 0 at the
     * first level to 1 at the last.
     */
    public static Color[] createDefaultDensityPalette(int numLevels) {
        int i;
        Color[] toReturn = new Color[numLevels];
        float startColorVector[] = {(float) 0.46875, (float) 0.9765625, (float) 0.0390625};
        float endColorVector[] = {(float) 0.17578125, (float) 0.9375, (float) 0.99609375};
        for (i = 0; i < numLevels; i++) {
            float[] currentColorVector = new float[3];
            float factor = (float) i / (float) (numLevels - 1);
            // Hue runs from 0.46875 up to the end value plus 1, so at factor 0.5 it is 0.822265625
            // and at the last level it wraps to 0.17578125.
            currentColorVector[0] = ((endColorVector[0] + 1) - startColorVector[0]) * factor
                    + startColorVector[0];
            // Saturation runs the other way, from 0.9375 at the first level to 0.9765625 at the
            // last, while brightness below rises from 0.0390625 to 0.99609375.
            currentColorVector[1] = (startColorVector[1] - endColorVector[1]) * factor
                    + endColorVector[1];
            currentColorVector[2] = (endColorVector[2] - startColorVector[2]) * factor
                    + startColorVector[2];
            // Hue passes 1.0 once factor exceeds about 0.75, and subtracting 1 brings it back into
            // the 0 to 1 range.
            if (currentColorVector[0] > 1.0) {
                currentColorVector[0] = currentColorVector[0] - 1;
            }
            toReturn[i] = Color.getHSBColor(currentColorVector[0], currentColorVector[1],
                    currentColorVector[2]);
        }
        return toReturn;
    }
    
    private static Color[] createGreyPalette(int numLevels) {
        return createGreyRampPalette(numLevels, 0.5f, 1f);
    }
    
    /**
     * Spreads greys linearly between the two levels times 255; the grey palette's 0.5 to 1 range
     * gives 127, 191 and 255 for three levels.
     */
    private static Color[] createGreyRampPalette(int numLevels, float minColorLevel, float maxColorLevel) {
        int i;
        Color[] toReturn = new Color[numLevels];
        for (i = 0; i < numLevels; i++) {
            // With numLevels of 1 the float division is 0/0, giving NaN, which the int cast turns
            // into 0, so the only entry is black.
            int colorLevel = (int) (255.0f * (i * (maxColorLevel - minColorLevel) / (numLevels - 1) + minColorLevel));
            toReturn[i] = new Color(colorLevel, colorLevel, colorLevel);
        }
        return toReturn;
    }
    
    private static Color[] createContourPalette(int numLevels) {
        int i;
        Color[] toReturn = new Color[numLevels];
        for (i = 0; i < numLevels; i++) {
            // Dividing by numLevels keeps the last hue above 0 and the last brightness below 1;
            // four levels give hues of about 0.8, 0.6, 0.4 and 0.2 and brightness of 0.5, 0.625,
            // 0.75 and 0.875.
            float hue = 0.8f - ((float) i * 0.8f) / (float) numLevels;
            float intensity = 0.5f + ((float) i * 0.5f) / (float) numLevels;
            toReturn[i] = Color.getHSBColor(hue, 1f, intensity);
        }
        return toReturn;
    }
    
    /**
     * Returns the integer midpoint of the two values whatever their order, rounding toward the
     * smaller one: nextInt(0, 131) and nextInt(131, 0) both give 65.
     */
    public static int nextInt(int s, int e) {
        int start = Math.max(s, e);
        int end = Math.min(s, e);
        return end + (start - end) / 2;
    }
    
}
