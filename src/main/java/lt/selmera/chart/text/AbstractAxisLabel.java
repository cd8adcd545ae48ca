/*
 * Contract for a serializable axis label. It reports its level, its index and its positions along
 * the axis, can be shifted or moved to an absolute x or y, and exposes its text, bounds and
 * occupied area so that it can paint itself.
 */
package lt.selmera.chart.text;

import java.io.Serializable;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Rectangle2D;

public interface AbstractAxisLabel extends Serializable {
  public int level();

  public double position();

  public double startPos();

  public double endPos();

  public void move(double dx, double dy);

  public void moveToY(double y);

  public void moveToX(double x);

  public void setPreferredWidth(double preferredWidth);

  public Area getLabelArea();

  public String getText();

  public Rectangle2D getBounds();

  public boolean isKeyLabel();

  public int getIndex();

  public void paint(AbstractGraphics g);

}
