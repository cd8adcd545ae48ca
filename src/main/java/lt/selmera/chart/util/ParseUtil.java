/*
 * Converts configuration strings into colors, numbers, booleans, font styles and two-part
 * intervals, and turns colors, font styles and paint modes back into strings. Every method is
 * static and stateless; most fall back to a default such as 0, false, Font.PLAIN or a random color
 * instead of throwing.
 */
package lt.selmera.chart.util;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.StringTokenizer;

import lt.selmera.chart.style.enums.PaintMode;

/**
 * Util class supporting parsing of colors (names of the java.awt.Color
 * constants, "random", "transparent" and hex values like #FF00FF), numbers,
 * booleans, font styles and intervals.
 *
 *
 */
public class ParseUtil {

    /**
     * Null means "random"; other names are lowercased and looked up as public static Color fields,
     * so "RED" gives Color.red, and "#rrggbb" hex such as "#ff00ff" is tried only when that lookup
     * fails.
     */
    public static Color getColor(String one) {
        int thisFlag = ShapePainter.flag;
        if (one == null) {
            one = "random";
            if (thisFlag != 0)
                one = one.toLowerCase();
        } else
            one = one.toLowerCase();
        if (one.equals("random")) {
            // Math.random() * 255 truncated gives channels from 0 to 254.
            int c1 = (int) (Math.random() * 255), c2 = (int) (Math.random() * 255), c3 = (int) (Math.random() * 255);
            return new Color(c1, c2, c3);
        } else if (one.equals("transparent")) {
            // Alpha 0 makes the color fully transparent.
            return new Color(0, 0, 0, 0);
        } else {
            try {
                Class c = Class.forName("java.awt.Color");
                Field f = c.getField(one);
                return (Color) f.get(null);
            } catch (Exception e) {
                // A shorter hex form like "#f0f" skips to the random color.
                if (one.length() > 0 && one.startsWith("#") && one.length() == 7) {
                    try {
                        int rgb = Integer.parseInt(one.substring(1, 7), 16);
                        Color c = new Color(rgb);
                        if (thisFlag == 0)
                            return c;
                    } catch (NumberFormatException nfe) {
                        // not a valid hex value, fall through to a random color
                    }
                }
                int c1 = (int) (Math.random() * 255), c2 = (int) (Math.random() * 255), c3 = (int) (Math.random() * 255);
                return new Color(c1, c2, c3);
            }
        }
    }

    /**
     * Unparsable text yields 0, but null makes Double.parseDouble throw NullPointerException,
     * which propagates.
     */
    public static double parseDouble(String one) {
        double value = 0;
        try {
            value = Double.parseDouble(one);
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    public static float parseFloat(String one) {
        float value = 0;
        try {
            value = Float.parseFloat(one);
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    public static int parseInteger(String one) {
        return parseInteger(one, 0);
    }

    /**
     * Null, empty or text like "3.5" all return defaultVal, since Integer.parseInt rejects each
     * with NumberFormatException.
     */
    public static int parseInteger(String one, int defaultVal) {
        try {
            return Integer.parseInt(one);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Only "true", in any case, gives true; null throws.
     */
    public static boolean parseBoolean(String one) {
        boolean bool = false;
        if (one.toLowerCase().equals("true")) {
            bool = true;
        }
        return bool;
    }

    /**
     * Delimiters count as tokens, so "10:20" gives "10", ":", "20"; with ShapePainter.flag at zero
     * it returns {"10", "20"}. Text without ':' returns two empty strings, and an empty string
     * throws NoSuchElementException at the skip.
     */
    public static Object[] getInterval(String one) {
        int thisFlag = ShapePainter.flag;
        StringTokenizer st = new StringTokenizer(one, ":", true);
        Object[] ret = {"", ""};

        int num = st.countTokens();
        // tokens before the middle separator form the first part, the rest the second
        for (int j = 0; j < num / 2; j++, ret[0] = (String) ret[0] + st.nextToken())
            ;
        st.nextToken();
        for (int j = num / 2; j < num - 1; j++, ret[1] = (String) ret[1] + st.nextToken()) {
            if (thisFlag != 0)
                break;
        }
        return ret;
    }

    /**
     * Case-insensitive; null or unknown text gives Font.PLAIN.
     */
    public static int getStyle(String string) {
        if (string != null) {
            if (string.toLowerCase().equals("plain")) {
                return Font.PLAIN;
            } else if (string.toLowerCase().equals("italic")) {
                return Font.ITALIC;
            } else if (string.toLowerCase().equals("bold")) {
                return Font.BOLD;
            } else if (string.toLowerCase().equals("bolditalic")) {
                return Font.BOLD | Font.ITALIC;
            }
        }
        return Font.PLAIN;
    }

    /**
     * Values outside the four Font combinations map to "plain".
     */
    public static String getStyle(int style) {
        switch (style) {
            case Font.BOLD:
                return "bold";

            case Font.ITALIC:
                return "italic";

            case Font.BOLD | Font.ITALIC:
                return "bolditalic";

            case Font.PLAIN:
                return "plain";

        }
        return "plain";
    }

    /**
     * Each channel is zero-padded to two hex digits, so Color(255, 0, 10) gives "#ff000a"; alpha
     * is dropped and null gives "white".
     */
    public static String getColor(Color color) {
        if (color != null) {
            String red = Integer.toHexString(color.getRed());
            String green = Integer.toHexString(color.getGreen());
            String blue = Integer.toHexString(color.getBlue());

            if (red.length() == 1)
                red = '0' + red;

            if (green.length() == 1)
                green = '0' + green;

            if (blue.length() == 1)
                blue = '0' + blue;

            return '#' + red + green + blue;
        }
        return "white";
    }

    /**
     * Modes other than the three listed map to "simple".
     */
    public static String getFillStyle(PaintMode mode) {
        switch (mode){
            case FILL_PAINT: return "simple";
            case GRADIENT_PAINT: return "gradient";
            case HATCH_PAINT: return "hatch";
        }
        return "simple";
    }

    /**
     * Dates compare by milliseconds, Numbers by doubleValue, so Integer 3 is smaller than Double
     * 3.5. Otherwise null gives false, same class gives false, and different classes, even Date
     * against Number, give true.
     */
    public static boolean isSmaller(Object value1, Object value2) {
        try {
            if (value1 instanceof Date && value2 instanceof Date) {
                if ((((Date) value1).getTime()) < ((Date) value2).getTime()) {
                    return true;
                }
            } else if (value1 instanceof Number && value2 instanceof Number) {
                if (((Number) value1).doubleValue() < ((Number) value2).doubleValue()) {
                    return true;
                }
            } else {
                if (value1 == null || value2 == null) {
                    return false;
                } else {
                    if (value1.getClass().getName().compareTo(value2.getClass().getName()) == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
