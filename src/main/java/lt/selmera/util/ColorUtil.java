package lt.selmera.util;

import java.awt.Color;
import java.util.ArrayList;

public final class ColorUtil {

	public static Color[] pureColors = {

	new Color(129, 0, 0), new Color(255, 0, 0), new Color(255, 192, 0), new Color(255, 255, 0),
			new Color(146, 208, 80), new Color(0, 173, 80), new Color(0, 176, 240), new Color(0, 112, 192),
			new Color(0, 32, 96), new Color(112, 48, 160),

	};

	public static String[] pureColorNames = { "Dark red", "Red", "Dark yellow", "Yellow", "Liht green", "Green",
			"Cyan", "Blue", "Dark blue", "Purple" };

	public static Color changeBrightness(final Color color, final double brightness) {
		// Create a float array to hold the HSB values
		float[] hsb = new float[3];

		// Get the RGB values from the given color
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();

		// Convert RGB to HSB
		Color.RGBtoHSB(red, green, blue, hsb);

		// Adjust the brightness (hsb[2] corresponds to brightness)
		hsb[2] = (float) (hsb[2] * brightness);

		// Ensure that the brightness does not exceed 1
		if (hsb[2] > 1.0f) {
			hsb[2] = 1.0f;
		}

		// Convert the HSB back to RGB and form the new color
		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}

	public static int changeBrightness(final int color, final double brightness) {
		// Create a float array to hold the HSB values
		float[] hsb = new float[3];

		// Get the RGB values from the given color
		int red = red(color);
		int green = green( color );
		int blue = blue(color);

		// Convert RGB to HSB
		Color.RGBtoHSB(red, green, blue, hsb);

		// Adjust the brightness (hsb[2] corresponds to brightness)
		hsb[2] = (float) (hsb[2] * brightness);

		// Ensure that the brightness does not exceed 1
		if (hsb[2] > 1.0f) {
			hsb[2] = 1.0f;
		}

		// Convert the HSB back to RGB and form the new color
		return Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
	}
	
	public static int rgbv(int r, int g, int b) {
		return 0xff000000 | (r << 16) |( g << 8) | b;
	}

	public static int rgb(int r, int g, int b) {
		if (r < 0)
			r = 0;
		if (r > 255)
			r = 255;
		if (g < 0)
			g = 0;
		if (g > 255)
			g = 255;
		if (b < 0)
			b = 0;
		if (b > 255)
			b = 255;
		return 0xff000000 | (r << 16) |( g << 8) | b;
	}

	public static int argbv(int a, int r, int g, int b) {
		return (a << 24) | (r << 16) |( g << 8) | b;
	}

	public static int argb(int a, int r, int g, int b) {
		if (a < 0)
			a = 0;
		if (a > 255)
			a = 255;

		if (r < 0)
			r = 0;
		if (r > 255)
			r = 255;
		if (g < 0)
			g = 0;
		if (g > 255)
			g = 255;
		if (b < 0)
			b = 0;
		if (b > 255)
			b = 255;
		return (a << 24) | (r << 16) |( g << 8) | b;
	}

	public static int gray(int color) {
		return ((color & 0xff) + ((color >> 8) & 0xff) + ((color >> 16) & 0xff)) / 3;
	}

	public static int alpha(int color) {
		return (color >> 24) & 0xff;
	}

	public static int red(int color) {
		return (color >> 16) & 0xff;
	}

	public static int green(int color) {
		return (color >> 8) & 0xff;
	}

	public static int blue(int color) {
		return color & 0xff;
	}

	private static double lerp(double t, double a, double b) {
		return a + (b - a) * Math.min(Math.max(t, 0), 1);
	}

	public static ArrayList<Color> generateDivergingColors(int n, final Color start1, final Color end1,
			final  Color start2, final  Color end2) {

		 float[][] hsv = new float[4][3];

		// Convert RGB to HSV
		Color.RGBtoHSB(start1.getRed(), start1.getGreen(), start1.getBlue(), hsv[0]);
		Color.RGBtoHSB(end1.getRed(), end1.getGreen(), end1.getBlue(), hsv[1]);

		// Check for cases where the hue goes below 0
		if (Math.abs(hsv[0][0] - hsv[1][0]) > 0.5) {
			if (hsv[0][0] > hsv[1][0]) {
				hsv[1][0] = hsv[1][0] + 1; 
			} else {
				hsv[0][0] = hsv[0][0] + 1; 
			}
		}

		// Convert RGB to HSV
		Color.RGBtoHSB(start2.getRed(), start2.getGreen(), start2.getBlue(), hsv[2]);
		Color.RGBtoHSB(end2.getRed(), end2.getGreen(), end2.getBlue(), hsv[3]);

		// Check for cases where the hue goes below 0
		if (Math.abs(hsv[2][0] - hsv[3][0]) > 0.5) {
			if (hsv[2][0] > hsv[3][0]) {
				hsv[3][0] = hsv[3][0] + 1; 
			} else {
				hsv[2][0] = hsv[2][0] + 1; 
			}
		}

		
		ArrayList<Color> ret = new ArrayList<Color>();
		
		int m = n/2;
		for(int i = 0 ; i < m ; ++i) {
			double t = (double)i / m;
			float h = (float)lerp(t, hsv[0][0], hsv[1][0]);	
			float s = (float)lerp(t, hsv[0][1], hsv[1][1]);	
			float b = (float)lerp(t, hsv[0][2], hsv[1][2]);
			ret.add( Color.getHSBColor(h,s,b));
		}
		for(int i = m ; i < n ; ++i) {
			double t = (double)(i-m) / m;
			float h = (float)lerp(t, hsv[2][0], hsv[3][0]);	
			float s = (float)lerp(t, hsv[2][1], hsv[3][1]);	
			float b = (float)lerp(t, hsv[2][2], hsv[3][2]);
			ret.add( Color.getHSBColor(h,s,b));
		}
		return ret;
	}
	
	public static ArrayList<Color> generateConvergingColors(int n, final Color start, final Color end) {

		float[][] hsv = new float[2][3];

		// Convert RGB to HSV
		Color.RGBtoHSB(start.getRed(), start.getGreen(), start.getBlue(), hsv[0]);
		Color.RGBtoHSB(end.getRed(), end.getGreen(), end.getBlue(), hsv[1]);

		// Check for cases where the hue goes below 0
		if (Math.abs(hsv[0][0] - hsv[1][0]) > 0.5) {
			if (hsv[0][0] > hsv[1][0]) {
				hsv[1][0] = hsv[1][0] + 1; //// Problema, aqui estamos cambiando los valores originales de HSV,
				// lo que lleva a tener diferentes valores a los originales
			} else {
				hsv[0][0] = hsv[0][0] + 1;
			}
		}

		ArrayList<Color> ret = new ArrayList<Color>();

		for (int i = 0; i < n; ++i) {

			double t = (double) i / n;

			float h = (float) lerp(t, hsv[0][0], hsv[1][0]);
			float s = (float) lerp(t, hsv[0][1], hsv[1][1]);
			float b = (float) lerp(t, hsv[0][2], hsv[1][2]);

			ret.add(Color.getHSBColor(h, s, b));
		}
		return ret;
	}
	
	public static Color interpolateHSB(final Color start, final Color end, double t) {

		float[][] hsv = new float[2][3];

		// Convert RGB to HSV
		Color.RGBtoHSB(start.getRed(), start.getGreen(), start.getBlue(), hsv[0]);
		Color.RGBtoHSB(end.getRed(), end.getGreen(), end.getBlue(), hsv[1]);

		// Check for cases where the hue goes below 0
		if (Math.abs(hsv[0][0] - hsv[1][0]) > 0.5) {
			if (hsv[0][0] > hsv[1][0]) {
				hsv[1][0] = hsv[1][0] + 1; //// Problema, aqui estamos cambiando los valores originales de HSV,
				// lo que lleva a tener diferentes valores a los originales
			} else {
				hsv[0][0] = hsv[0][0] + 1;
			}
		}

		float h = (float) lerp(t, hsv[0][0], hsv[1][0]);
		float s = (float) lerp(t, hsv[0][1], hsv[1][1]);
		float b = (float) lerp(t, hsv[0][2], hsv[1][2]);

		return Color.getHSBColor(h, s, b);
	}
	
	public static ArrayList<Color> generateGenericColorVariations(final Color[] colorBase, int index, int max){
		if (colorBase == null) {
			return null;
		}
		ArrayList<Color> generated = new ArrayList<Color>();
		for (Color color : colorBase) {
			float[] hsv = new float[3];
			Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsv);
			generated.add(Color.getHSBColor(hsv[0], (float) lerp((double) index / max, hsv[1], 0.14), (float) lerp((double) index / max, hsv[2], 1)));
		}
		
		return generated;
	}
	
	public static ArrayList<Color> extendPalette(final ArrayList<Color> source, int len){
		final int n = source.size();
		if(len <= n){
			return source;
		}
		
		final ArrayList<Color> extended = new ArrayList<Color>(len);
		
		double step = (double)n / len;
		float[] hsV0 = new float[3];
		float[] hsV1 = new float[3];
		
		// we can do linear interpolation in betwen colors to extrapolate
		// a bigger list of sable colors
		double position;
		int sample0;
		int sample1;
		double t;
		for(int i = 0 ; i < len ; i++ ) {
			position = (double)i *step;
			sample0 = (int)Math.floor(position);
			t = (position - sample0);
			sample1 = Math.min(sample0+1, n-1);
			
			
			Color color0 = source.get(sample0);
			Color color1 = source.get(sample1);
			
			
			
			Color.RGBtoHSB(color0.getRed(), color0.getGreen(), color0.getBlue(), hsV0);
			Color.RGBtoHSB(color1.getRed(), color1.getGreen(), color1.getBlue(), hsV1);
			

			// Check for cases where the hue goes below 0
			if (Math.abs(hsV0[0] - hsV1[0]) > 0.5) {
				if (hsV0[0] > hsV1[0]) {
					hsV1[0] = hsV1[0] + 1; //// Problema, aqui estamos cambiando los valores originales de HSV,
					// lo que lleva a tener diferentes valores a los originales
				} else {
					hsV0[0] = hsV0[0] + 1;
				}
			}
			
			float h = (float) lerp(t, hsV0[0], hsV1[0]);
			float s = (float) lerp(t, hsV0[1], hsV1[1]);
			float b = (float) lerp(t, hsV0[2], hsV1[2]);

		
			extended.add(Color.getHSBColor(h, s, b));
		}
		return extended;
	}
	
	public static Color getDarkerColor(final Color color) {
		return getDarkerColor( color, 0.1f);
	}
	
	public static Color getDarkerColor(final Color color, float delta) {

		float[] hsb = new float[3];
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
		hsb[2] -= delta;

		if (hsb[2] < 0) {
			hsb[2] = 0;
		}

		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}
	
	public static Color[] getTriadicColors(Color baseColor) {

		Color[] triadicColors = new Color[3];
		float[] hsb = new float[3];
		Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), hsb);

		float hue1 = (hsb[0] * 360 + 120) % 360;
		float hue2 = (hsb[0] * 360 - 120);
		if (hue2 < 0) {
			hue2 += 360;
		}

		triadicColors[0] = baseColor;
		triadicColors[1] = Color.getHSBColor(hue1 / 360, hsb[1], hsb[2]);
		triadicColors[2] = Color.getHSBColor(hue2 / 360, hsb[1], hsb[2]);

		return triadicColors;
	}
	
	public static Color[] getSplitComplementsColors(final Color baseColor ) {

		Color[] splitComplements = new Color[3];
		float[] hsb = new float[3];
		Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), hsb);

		float hue1 = (hsb[0] * 360 + 150) % 360;
		float hue2 = (hsb[0] * 360 - 150);
		if (hue2 < 0) {
			hue2 += 360;
		}

		splitComplements[0] = baseColor;
		splitComplements[1] = Color.getHSBColor(hue1 / 360, hsb[1], hsb[2]);
		splitComplements[2] = Color.getHSBColor(hue2 / 360, hsb[1], hsb[2]);

		return splitComplements;
	}
	
	public static Color[] getAnalogousColors(final Color baseColor ) {

		Color[] analogousColors = new Color[3];
		float[] hsb = new float[3];
		Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), hsb);

		float hue1 = (hsb[0] * 360 + 30) % 360;
		float hue2 = (hsb[0] * 360 - 30);
		if (hue2 < 0) {
			hue2 += 360;
		}

		analogousColors[0] = baseColor;
		analogousColors[1] = Color.getHSBColor(hue1 / 360, hsb[1], hsb[2]);
		analogousColors[2] = Color.getHSBColor(hue2 / 360, hsb[1], hsb[2]);

		return analogousColors;
	}
	
	public static Color getComplementaryColorFromRGB(final Color baseColor) {
		float[] hsl = new float[3];
        Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), hsl);

        float complementaryHue = (hsl[0] + 0.5f) % 1.0f;
        return Color.getHSBColor(complementaryHue, hsl[1], hsl[2]);
	}
	
	private static float[] toRYB(Color c) {

	    float r = c.getRed();
	    float g = c.getGreen();
	    float b = c.getBlue();

	    // Remove the white from the color
	    float iWhite = Math.min(r, g);
	    iWhite = Math.min(iWhite, b);

	    r -= iWhite;
	    g -= iWhite;
	    b -= iWhite;

	    float maxRGB = Math.max(r, g);
	    maxRGB = Math.max(maxRGB, b);

	    // Get the yellow out of the RGB color
	    float y = Math.min(r, g);
	    r -= y;
	    g -= y;

	    // If this unfortunate conversion combines blue and green, then cut each
	    // in half to preserve the value's maximum range.
	    if (b > 0 && g > 0) {
	        b /= 2.0f;
	        g /= 2.0f;
	    }

	    // Redistribute the remaining green.
	    y += g;
	    b += g;

	    // Normalize to values.
	    float maxYB = Math.max(r, Math.max(y, b));
	    if (maxYB > 0) {
	        float n = maxRGB / maxYB;
	        r *= n;
	        y *= n;
	        b *= n;
	    }

	    // Add the white back in.
	    r += iWhite;
	    y += iWhite;
	    b += iWhite;

	    return new float[] { r, y, b };
	}
	
	private static Color fromRYB(float r, float y, float b) {

	    float iWhite = Math.min(r, y);
	    iWhite = Math.min(iWhite, b);

	    r -= iWhite;
	    y -= iWhite;
	    b -= iWhite;

	    float maxYB = Math.max(Math.max(r, y), b);

	    float g = Math.min(y, b);
	    y -= g;
	    b -= g;

	    if (b > 0 && g > 0) {
	        b *= 2.0f;
	        g *= 2.0f;
	    }

	    r += y;
	    g += y;

	    float maxRG = Math.max(r, g);
	    maxRG = Math.max(maxRG, b);
	    if (maxRG > 0) {
	        float n = maxYB / maxRG;
	        r *= n;
	        g *= n;
	        b *= n;
	    }

	    r += iWhite;
	    g += iWhite;
	    b += iWhite;

	    return new Color(Math.max(r / 255.0f, 0f), 
	    		         Math.max(g / 255.0f, 0f),
	    		         Math.max(b / 255.0f, 0f));
	}
	
	public static Color getComplementaryColorFromRYB(final Color baseColor) {
		float[] rybColor = toRYB(baseColor);
        float[] complementaryRYB = new float[] { 255 - rybColor[0], 255 - rybColor[1], 255 - rybColor[2] };
        Color complementaryRGB = fromRYB(complementaryRYB[0], complementaryRYB[1], complementaryRYB[2]);
        
        // Preserve lightness
        float[] hslComplementary = new float[3];
        Color.RGBtoHSB(complementaryRGB.getRed(), complementaryRGB.getGreen(), complementaryRGB.getBlue(), hslComplementary);
        float[] hslBase = new float[3];
        Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), hslBase);
        complementaryRGB = Color.getHSBColor(hslComplementary[0], hslBase[1], hslBase[2]);
        
        return complementaryRGB;
	}

	public static ArrayList<Color> getComplementaryColorsFromRYB( final ArrayList<Color> palette ){
		ArrayList<Color> complementaryColors = new ArrayList<Color>();
		for(Color pureColor : palette) {
			complementaryColors.add(getComplementaryColorFromRYB(pureColor));
		}
		return complementaryColors;
	}
	
	public static Color getComplementaryColorFromHue(final Color baseColor) {
		 float[] hsb = new float[3];
	     Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), hsb);
	     return Color.getHSBColor((hsb[0] + 0.5f), hsb[1], hsb[2]);
	}
	
	

}
