/*
 * Selects a hatch-fill pattern by constant and builds it when asked. getPaint routes each constant
 * to the matching HatchFillPalette factory, passing the background colour first and the pattern
 * colour second. The result is a TexturePaint tiled from a small image that is drawn afresh on
 * each call.
 */
package lt.selmera.chart.style.enums;

import java.awt.Color;
import java.awt.Paint;

public enum HatchFills implements StyleObject {
    LINE45_PAINT, NCLINE45_PAINT, LINE75_PAINT, NCLINE75_PAINT, 
    BREAK_LINE_PAINT, CIRCLE_PAINT, CROSSED45_PAINT, CROSSED90_PAINT,
    DIAMOND_PAINT, DOT_PAINT, SUN_PAINT, TRIANGLE_PAINT, TRIPPLE75_PAINT;
    
    
    public Paint getPaint(Color backgroundColor, Color paintColor) {
        switch (this) {
            case LINE45_PAINT:
                return HatchFillPalette.create45LinePaint(backgroundColor, paintColor);
            case NCLINE45_PAINT:
                return HatchFillPalette.create45NCLinePaint(backgroundColor, paintColor);
            case LINE75_PAINT:
                return HatchFillPalette.create75LinePaint(backgroundColor, paintColor);
            case NCLINE75_PAINT:
                return HatchFillPalette.create75NCLinePaint(backgroundColor, paintColor);
            case BREAK_LINE_PAINT:
                return HatchFillPalette.createBreakLinePaint(backgroundColor, paintColor);
            case CIRCLE_PAINT:
                return HatchFillPalette.createCirclePaint(backgroundColor, paintColor);
            case CROSSED45_PAINT:
                return HatchFillPalette.createCrossed45LinePaint(backgroundColor, paintColor);
            case CROSSED90_PAINT:
                return HatchFillPalette.createCrossed90LinePaint(backgroundColor, paintColor);
            case DIAMOND_PAINT:
                return HatchFillPalette.createDiamondPaint(backgroundColor, paintColor);
            // The dot factory takes a single colour and draws it as one pixel on an otherwise
            // white 2x2 tile. Here backgroundColor therefore becomes the dot colour, and
            // paintColor is not used.
            case DOT_PAINT:
                return HatchFillPalette.createDotPaint(backgroundColor);
            case SUN_PAINT:
                return HatchFillPalette.createSunPaint(backgroundColor, paintColor);
            case TRIANGLE_PAINT:
                return HatchFillPalette.createTrianglePaint(backgroundColor, paintColor);
            case TRIPPLE75_PAINT:
                return HatchFillPalette.createTriple75LinePaint(backgroundColor, paintColor);
            // Every constant has its own case above, so this branch only repeats the dot paint.
            default:
                return HatchFillPalette.createDotPaint(backgroundColor);
        }
    }
    
}
