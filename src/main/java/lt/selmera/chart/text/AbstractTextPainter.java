/*
 * Contract for an object that lays out and draws a block of text inside a rectangle. Callers set
 * the alignment, margins, wrapping and text, may ask for minimum sizes from a graphics context or
 * from font metrics, then compute bounds and paint into a view.
 */
package lt.selmera.chart.text;

import java.awt.Dimension;
import java.awt.FontMetrics;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.math.geom.Rectangle2D;

public interface AbstractTextPainter {

  public void setHorizontalAlignment(Alignment alignment);

  public void setVerticalAlignment(Alignment alignment);

  public Alignment getHorizontalAlignment();

  public Alignment getVerticalAlignment();

  public int getHorizontalMargin();

  public int getVerticalMargin();

  public void setMargin(int margin);

  public void setHorizontalMargin(int margin);

  public void setVerticalMargin(int margin);

  public void setWrappingEnabled(boolean wrapping);

  public boolean getWrappingEnabled();

  /**
   * In LabelTextPainter, setting the text also clears the cached unrotated size, so the next
   * measurement uses the new lines.
   */
  public void setText(String text);

  public Dimension getMinimumSize(AbstractGraphics g);

  public Dimension getMinimumSize(FontMetrics fm);

  public int getMinimumHeight(FontMetrics fm, int width);

  /**
   * In LabelTextPainter this also stores the aligned top-left corner as the rotation point, so
   * rotated text should be measured before it is painted.
   */
  public Rectangle2D findBounds(AbstractGraphics g, Rectangle2D view);

  public void paint(AbstractGraphics g, Rectangle2D view);

  public Rectangle2D getBounds();

  public void dispose();
}
