/*
 * Packs and unpacks 32-bit ARGB colours held in plain ints, with alpha in the top byte, and does
 * per-channel arithmetic on them. Built colours get full alpha, except for the early returns in
 * scale and multiply and blend's 0x7f alpha. add, sub and mix handle all channels in one integer
 * operation by masking bits, so a carry or shift cannot spill into the neighbouring channel.
 */
package lt.selmera.chart.chart3D.engine.vecmath;

public final class FastColor
{
    public final static int ALPHA = 0x00ff000000;
    public final static int RED = 0x00000ff0000;
    public final static int GREEN = 0x00000000ff00;
    public final static int BLUE = 0x0000000000ff;
    public final static int MASK7Bit = 0x00fefeff;
    public final static int MASK6Bit = 0x00fcfcfc;
    public final static int RGB = 0x00ffffff;
    public final static int NONE_COLOR = 0xffffffff;

    private FastColor() { };

    public static int getAlpha(int color)
    {
        // >>> keeps the result positive even though the alpha byte holds the sign bit.
        return (color & ALPHA) >>> 24;
    }

    public static int getRed(int color)
    {
        return (color & RED) >> 16;
    }

    public static int getGreen(int color)
    {
        return (color & GREEN) >> 8;
    }

    public static int getBlue(int color)
    {
        return color & BLUE;
    }

    public static int getColor(int r, int g, int b)
    {
        return ALPHA | (r << 16) | (g << 8) | b;
    }

    public static int getGray(int color)
    {
        // Weights red, green and blue as 3:6:1 tenths; for example, 100, 200, 50 gives (300 + 1200
        // + 50) / 10 = 155 in every channel.
        int s = (((color & RED) >> 16) * 3 + ((color & GREEN) >> 8) * 6 + (color & BLUE)) / 10;
        return ALPHA | (s << 16) | (s << 8) | s;
    }

    public static int getAverage(int color)
    {
        return (((color & RED) >> 16) + ((color & GREEN) >> 8) + (color & BLUE)) / 3;
    }

    public static int getCropColor(int r, int g, int b)
    {
        // Each channel is clamped first, so 300 becomes 255 and -5 becomes 0.
        return ALPHA | (GeomMath.crop(r, 0, 255) << 16) | (GeomMath.crop(g, 0, 255) << 8) | GeomMath.crop(b, 0, 255);
    }

    public static int add(int c1, int c2)
    {
        // A channel that overflows sets its carry bit, and c - (c >> 8) turns that bit into 0xff
        // for the channel, so the sum saturates. For example, red 200 + 100 gives 255, not 44.
        int sum = (c1 & MASK7Bit) + (c2 & MASK7Bit);
        int c = (sum & 0x01010100);
        return ALPHA | (c - (c >> 8)) | sum;
    }

    public static int sub(int c1, int c2)
    {
        // Adding the inverted second colour produces a carry only where the first channel is
        // larger. Channels without a carry are forced to zero, so the result clamps at 0 instead
        // of wrapping.
        int dif = (c1 & MASK7Bit) + (~c2 & MASK7Bit);
        int c = (~dif & 0x01010100);
        return ALPHA | ~(c - (c >> 8)) & dif;
    }

    public static int mix(int c1, int c2)
    {
        // Masking before halving stops a low bit from shifting into the channel below; for
        // example, 100 and 200 average to 150.
        return ALPHA | ((c1 & MASK7Bit) >> 1) + ((c2 & MASK7Bit) >> 1);
    }

    public static int scale(int c, int s)
    {
        // s works as a 0..255 weight applied as s / 256; for example, channel 200 with s = 128
        // gives 100. 0, 255 and 127 take shortcuts.
        if (s == 0) return 0x00000000;
        if (s == 255) return c;
        if (s == 127) return (c & 0x00fefefe) >> 1;
        return ALPHA |
                (((((c >> 16) & 255) * s) >> 8) << 16) |
                (((((c >> 8) & 255) * s) >> 8) << 8) |
                (((c & 255) * s) >> 8);
    }

    public static int multiply(int c1, int c2)
    {
        // Each channel product is divided by 256, so 255 × 255 gives 254.
        if ((c1 & 0x00ffffff) == 0) return 0x00000000;
        if ((c2 & 0x00ffffff) == 0) return 0x00000000;
        return ALPHA |
                (((((c1 >> 16) & 255) * ((c2 >> 16) & 255)) >> 8) << 16) |
                (((((c1 >> 8) & 255) * ((c2 >> 8) & 255)) >> 8) << 8) |
                ((c1 & 255) * (c2 & 255) >> 8);
    }

    public static int transparency(int r, int b, int a)
    {
        // Per channel: b + a × (r − b) / 256. For example, r = 200, b = 100, a = 64 gives 125.
        if (a == 127) return mix(r, b);
        return ALPHA |
                (((a * (((r >> 16) & 255) - ((b >> 16) & 255)) >> 8) + ((b >> 16) & 255)) << 16) |
                (((a * (((r >> 8) & 255) - ((b >> 8) & 255)) >> 8) + ((b >> 8) & 255)) << 8) |
                ((a * ((r & 255) - (b & 255)) >> 8) + (b & 255));
    }

    public static int mixColors(int c1, int c2, double pos)
    {
        // pos = 1 yields c1 and pos = 0 yields c2, and adding 0.5 rounds. For example, pos 0.25
        // between 200 and 100 gives 125.
        return ALPHA |
                (((int) (pos * (((c1 >> 16) & 255) - ((c2 >> 16) & 255)) + ((c2 >> 16) & 255) + 0.5)) << 16) |
                (((int) (pos * (((c1 >> 8) & 255) - ((c2 >> 8) & 255)) + ((c2 >> 8) & 255) + 0.5)) << 8) |
                ((int) (pos * ((c1 & 255) - (c2 & 255)) + (c2 & 255) + 0.5));
    }

    public static int blend(int c, int r, int g, int b, int m)
    {
        // Moves each channel of c toward r, g, b by weight m / 256, the same formula as
        // transparency.
        return 0x7f000000 |
                (((m * (((c >> 16) & 255) - r) >> 8) + r) << 16) |
                (((m * (((c >> 8) & 255) - g) >> 8) + g) << 8) |
                ((m * ((c & 255) - b) >> 8) + b);
    }

    public static int blend(int c, double r, double g, double b, int m)
    {
        // Components in 0..1 become 0..255 by truncation, then are clamped.
        return blend(c,
                Math.max(Math.min((int) (255.0 * r), 255), 0),
                Math.max(Math.min((int) (255.0 * g), 255), 0),
                Math.max(Math.min((int) (255.0 * b), 255), 0),
                m);
    }

    public static int pack(double r, double g, double b)
    {
        return ALPHA |
                (Math.max(Math.min((int) (255.0 * r), 255), 0) << 16) |
                (Math.max(Math.min((int) (255.0 * g), 255), 0) << 8) |
                Math.max(Math.min((int) (255.0 * b), 255), 0);
    }

}
