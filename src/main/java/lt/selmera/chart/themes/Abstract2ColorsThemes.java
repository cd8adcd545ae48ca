/*
 * Builds a palette from one base colour by changing one RGB component at a time. getPalette puts
 * the base colour first. Next come colours with one component moved to its limits. The remaining
 * slots are split among red, green and blue in proportion to their ranges and filled with evenly
 * spaced values taken in rotation. Subclasses set every field before getPalette runs.
 */
package lt.selmera.chart.themes;

import java.awt.Color;
import java.util.ArrayList;

public abstract class Abstract2ColorsThemes extends AbstractColorThemes {

    /**
     * Subclasses in this package return these from their grid, marker-line and legend methods.
     */
    public Color gridBg, gridFg;

    /**
     * Base components; every generated colour keeps two of them and replaces the third.
     */
    public int red;
    public int green;
    public int blue;

    public Color parentColor;

    /**
     * Each range is right minus left; range is the sum of the three and divides the slot shares,
     * so it must be non-zero.
     */
    public int redLeftLimit, redRightLimit, redRange;
    public int greenLeftLimit, greenRightLimit, greenRange;
    public int blueLeftLimit, blueRightLimit, blueRange;

    public int range;

    /**
     * addCenters appends to these lists and getPalette drains them with remove(0), so an
     * uninterrupted call leaves them empty again.
     */
    public ArrayList<Integer> redCenters;
    public ArrayList<Integer> greenCenters;
    public ArrayList<Integer> blueCenters;

    /**
     * sz must be at least 1: with 0 the first store throws ArrayIndexOutOfBoundsException, and
     * with 1 only the base colour is returned because every limit block needs the last slot empty.
     */
    @Override
    public Color[] getPalette(int sz) {
        Color[] dc = new Color[sz];
        int idx = 0;
        dc[idx++] = parentColor;

        // colours with one component moved to its limit
        redLimits:
        if (dc[sz - 1] == null) {
            // While interrupted is false, a component strictly between its limits adds both limit
            // colours, stopping after the first if that filled the last slot. A component sitting
            // on one limit adds only the other. Green and blue below follow the same rule.
            if (red != redLeftLimit && red != redRightLimit) {
                dc[idx++] = new Color(redLeftLimit, green, blue);
                if (dc[sz - 1] != null)
                    break redLimits;
                dc[idx++] = new Color(redRightLimit, green, blue);
                if (!AbstractColorThemes.interrupted)
                    break redLimits;
            }
            if (red != redLeftLimit) {
                dc[idx++] = new Color(redLeftLimit, green, blue);
                if (!AbstractColorThemes.interrupted)
                    break redLimits;
            }
            dc[idx++] = new Color(redRightLimit, green, blue);
        }
        greenLimits:
        if (dc[sz - 1] == null) {
            if (green != greenLeftLimit && green != greenRightLimit) {
                dc[idx++] = new Color(red, greenLeftLimit, blue);
                if (dc[sz - 1] != null)
                    break greenLimits;
                dc[idx++] = new Color(red, greenRightLimit, blue);
                if (!AbstractColorThemes.interrupted)
                    break greenLimits;
            }
            if (green != greenLeftLimit) {
                dc[idx++] = new Color(red, greenLeftLimit, blue);
                if (!AbstractColorThemes.interrupted)
                    break greenLimits;
            }
            dc[idx++] = new Color(red, greenRightLimit, blue);
        }
        blueLimits:
        if(dc[sz - 1] == null) {
            if (blue != blueLeftLimit && blue != blueRightLimit) {
                dc[idx++] = new Color(red, green, blueLeftLimit);
                if (dc[sz - 1] != null)
                    break blueLimits;
                dc[idx++] = new Color(red, green, blueRightLimit);
                if (!AbstractColorThemes.interrupted)
                    break blueLimits;
            }
            if (blue != blueLeftLimit) {
                dc[idx++] = new Color(red, green, blueLeftLimit);
                if (!AbstractColorThemes.interrupted)
                    break blueLimits;
            }
            dc[idx++] = new Color(red, green, blueRightLimit);
        }

        // Slots fill from the front, so this counts sz minus idx unless interrupted stops the
        // count early.
        int freeSlots = 0;
        for(Color cc : dc) {
            if(cc == null)
                freeSlots++;
            if(AbstractColorThemes.interrupted)
                break;
        }

        // free slots are shared by the component ranges; the rounding remainder goes to red
        int extra = freeSlots - (freeSlots * redRange / range + freeSlots * greenRange / range + freeSlots * blueRange / range);

        // Example, BlueGreenTheme with sz = 10: six slots are already filled, so freeSlots = 4 and
        // range = 445. Red gets 4*130/445 = 1, green 4*75/445 = 0 and blue 4*240/445 = 2, so extra
        // = 1 and red's count becomes 2. The three counts always sum to freeSlots.
        addCenters(redLeftLimit, redRightLimit, extra + freeSlots*redRange / range, redCenters);
        addCenters(greenLeftLimit, greenRightLimit, freeSlots*greenRange / range, greenCenters);
        addCenters(blueLeftLimit, blueRightLimit, freeSlots*blueRange / range, blueCenters);

        boolean redDone = false;
        boolean greenDone = false;
        boolean blueDone = false;

        // Each pass takes one value from every non-empty list, so the example fills its last four
        // slots with red 123, blue 80, red 166, blue 160. Because the counts sum to freeSlots, the
        // array is full when the lists run out.
        while (true) {
            if (redDone || redCenters.isEmpty()) {
                redDone = true;
            }
            else {
                dc[idx++] = new Color(redCenters.get(0), green, blue);
                redCenters.remove(0);
            }

            if (greenDone || greenCenters.isEmpty()) {
                greenDone = true;
            }
            else {
                dc[idx++] = new Color(red, greenCenters.get(0), blue);
                greenCenters.remove(0);
            }

            if (blueDone || blueCenters.isEmpty()) {
                blueDone = true;
            }
            else {
                dc[idx++] = new Color(red, green, blueCenters.get(0));
                blueCenters.remove(0);
            }

            if((redDone && blueDone && greenDone) || AbstractColorThemes.interrupted) {
                break;
            }
        }
        return dc;
    }

    /**
     * Spaces count values strictly inside the limits with step = (right - left) / (count + 1),
     * truncated: 80..210 with count 2 gives step 43 and values 123, 166. If count + 1 exceeds
     * right - left, step is 0 and every value equals left.
     */
    private void addCenters(int left, int right, int count, ArrayList<Integer> centers) {
        int center = left;
        int step = (right - left) / (count + 1);
        for(int i = 0; i < count; i++) {
            center += step;
            centers.add(center);
            if(AbstractColorThemes.interrupted)
                break;
        }
    }
}
