/*
 * Renders a LaTeX string into a bitmap with JMathTeX. The formula is painted as a TeX icon in the
 * given colour onto an ARGB image. It is then drawn rotated, with bilinear interpolation, into an
 * opaque RGB image large enough to hold the rotated bounds. Returns null when the JMathTeX class
 * cannot be loaded.
 */
package lt.selmera.chart.util;

import be.ugent.caagt.jmathtex.TeXFormula;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * The Formula Painter finds {@code JMathTeX} on classpath and render given latex formula into {@code BufferedImage}
 * 
 *
 */
public class FormulaPainter {

  public static BufferedImage getImage(String latexFormula, double angle, Color color, int fontSize) {
    try {
      Class.forName("be.ugent.caagt.jmathtex.TeXFormula");

      TeXFormula formula = new TeXFormula(latexFormula);
      Icon icon = formula.createTeXIcon(2, fontSize);
      BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.setColor(color);
      icon.paintIcon(new Canvas(), g, 0, 0);
      g.dispose();

      return rotateImage(image, angle);
    } catch(ClassNotFoundException e) {
      return null;
    }
  }

  private static BufferedImage rotateImage(BufferedImage source, double angle) {
    int width = source.getWidth();
    int height = source.getHeight();

    double cos = StrictMath.cos(angle);
    double sin = StrictMath.sin(angle);

    // These are the bounds of the rotated rectangle. For example, width 100, height 50 and angle
    // π/2 give cos≈0 and sin=1, so the new size is 50 by 100.
    int newWdith = (int)Math.round(height * Math.abs(sin) + width * Math.abs(cos));
    int newHeight = (int)Math.round(height * Math.abs(cos) + width * Math.abs(sin));

    // The rotation is about the source centre, and the translation by half the growth centres the
    // result. In the example that is (50-100)/2=-25 and (100-50)/2=25, using integer division.
    AffineTransform af = AffineTransform.getTranslateInstance((newWdith - width) / 2, (newHeight - height) / 2);
    af.rotate(angle, width / 2, height / 2);

    // The RGB target has no alpha, so fillRect first paints the whole area in the graphics'
    // default colour, and transparent parts of the formula show that fill.
    BufferedImage newImage = new BufferedImage(newWdith, newHeight, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = newImage.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.fillRect(0, 0, newWdith, newHeight);
    g.drawRenderedImage(source, af);
    g.dispose();

    return newImage;
  }

}
