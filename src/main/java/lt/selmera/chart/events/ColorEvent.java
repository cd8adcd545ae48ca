/*
 * Describes a color change by carrying the previous color, the new color and the kind of change.
 * The constructor stores all three, and the getters expose them to listeners that receive the
 * event.
 */
package lt.selmera.chart.events;

import java.awt.Color;

import lt.selmera.chart.engine.AbstractChartObject;

public class ColorEvent implements AbstractEvent {
    private Color oldColor, newColor;
    private ColorEvents type;

    public static enum ColorEvents {
        BACKGROUND_CHANGED, FOREGROUND_CHANGED, COLOR_CHANGED;

        public static boolean toggleState;
    }

    public ColorEvent(Color oldColor, Color newColor, ColorEvents type) {
        boolean flag = ColorEvents.toggleState;
        this.oldColor = oldColor;
        this.newColor = newColor;
        this.type = type;
        if (flag) {
            AbstractChartObject.toggleCounter++;
        }
    }

    public Color getOldColor() {
        return oldColor;
    }

    public Color getNewColor() {
        return newColor;
    }

    /**
     * Returns the ColorEvents constant, which meets the AbstractEvent contract through its Enum<?>
     * return type.
     */
    public Enum<?> getType() {
        return type;
    }

}
