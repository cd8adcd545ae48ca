package lt.selmera.chart.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.GradientStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The gradient paint util constructs gradients paints and fills it into shapes
 * 
 *
 */
public class GradientPaintUtil {

  /**
   * Creates a gradient paint and fills the given Rectangle2D.
   * If there are no colors defined colors are randomly chosen.
   * 
   * @param gstyle The gradient style to take the parameters from.
   * @param s Style object that supply additional information that can be used in the future
   * @param g Graphics instance to be used to paint into.
   * @param bounds Rectangle2D to be filled with this paint.
   */
  public static void paint(GradientStyle gstyle, Style s, PaintMode mode, AbstractGraphics g, Rectangle2D bounds) {
    Paint originalPaint = g.getPaint();

    Color colorStart = gstyle.getColors()[0];
    Color colorEnd = gstyle.getColors()[1];

    if(colorStart == null) {
      colorStart = ParseUtil.getColor("random");
      gstyle.setColors(colorStart, colorEnd);
    }

    if(colorEnd == null) {
      colorEnd = ParseUtil.getColor("random");
      gstyle.setColors(colorStart, colorEnd);
    }

    float xStartFactor = gstyle.getGradientStart()[0];
    float yStartFactor = gstyle.getGradientStart()[1];

    float xEndFactor = gstyle.getGradientEnd()[0];
    float yEndFactor = gstyle.getGradientEnd()[1];

    float d = gstyle.getGradientFactor();

    boolean cyclic = gstyle.isCyclic();

    double xStart = bounds.x + bounds.width * xStartFactor;
    double yStart = bounds.y + bounds.height * yStartFactor;
    double xEnd = bounds.x + bounds.width * xEndFactor;
    double yEnd = bounds.y + bounds.height * yEndFactor;

    g.setPaint(new GradientPaint((float)xStart, (float)yStart, colorStart, (float)(d * xEnd + (1 - d) * xStart), (float)(d * yEnd + (1 - d) * yStart), colorEnd,
      cyclic));
    g.fill(bounds);
    g.setPaint(originalPaint);
  }

  /**
   * Creates a gradient paint and fills the bounds of the given Polygon2D.
   * If there are no colors defined colors are randomly chosen.
   * 
   * @param gstyle The gradient style to take the parameters from.
   * @param s Style object that supply additional information that can be used in the future
   * @param g Graphics instance to be used to paint into.
   * @param bounds Polygon2D whose bounds are filled with this paint.
   */
  public static void paint(GradientStyle gstyle, Style s, PaintMode mode, AbstractGraphics g, Polygon2D bounds) {
    paint(gstyle, s, mode, g, bounds.getBounds2D());
  }

}
