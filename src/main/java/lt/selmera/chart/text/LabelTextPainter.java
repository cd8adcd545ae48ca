/*
 * Measures and draws multi-line label text that may be rotated about a point standing for the
 * label's top-left corner. The unrotated size (widest line by line height times line count) is
 * cached, and from it come the rotated bounding box, the four-corner hit polygon and the pivot
 * used for drawing. findBounds aligns that box inside a view and stores its corner as the new
 * rotation point, which paint and getFullArea then rely on. Painting without a rotation point or
 * at angle zero draws centred horizontal lines; otherwise the graphics is rotated around a pivot
 * and restored afterwards.
 */
package lt.selmera.chart.text;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class LabelTextPainter extends RotatedLabelPainter {
  /**
   * Radians, always kept within -PI/2 to PI/2 by setRotationAngle.
   */
  private double rotationAngle;
  /**
   * Cache of the unrotated text size; null means it must be measured again, and it is cleared by
   * setText and by findBounds.
   */
  private Dimension fullSize;
  private Point2D rotationPoint;

  private float relativePosition;

  /**
   * Cached sine and cosine of rotationAngle; updateTrig must run after every angle change or the
   * geometry uses stale values.
   */
  private double sinAngle;
  private double cosAngle;

  public LabelTextPainter(String text) {
    rotationAngle = 0;
    rotationPoint = null;
    fullSize = null;
    relativePosition = 0;
    sinAngle = StrictMath.sin(rotationAngle);
    cosAngle = StrictMath.cos(rotationAngle);
    setText(text);
  }

  public LabelTextPainter() {
    rotationAngle = 0;
    rotationPoint = null;
    fullSize = null;
    relativePosition = 0;
    sinAngle = StrictMath.sin(rotationAngle);
    cosAngle = StrictMath.cos(rotationAngle);
    setText("");
  }

  @Override
  public void setText(String text) {
    super.setText(text);
    fullSize = null; // reset full size
  }

  /**
   * Be aware of angle cap ( -PI/2 - PI/2 );
   */
  @Override
  public void setRotationAngle(double angle) {
    // Clamps in degrees before converting back, e.g. 2 rad (about 114.6 degrees) becomes 90
    // degrees, then PI/2.
    rotationAngle = Math.min(Math.max(Math.toDegrees(angle), -90), 90);
    rotationAngle = Math.toRadians(rotationAngle);
    updateTrig();
  }

  private void updateTrig() {
    sinAngle = StrictMath.sin(rotationAngle);
    cosAngle = StrictMath.cos(rotationAngle);
  }

  /**
   * <code>rotPoint</code> should denote top-left corner of text label.
   */
  @Override
  public void setRotationPoint(Point2D rotPoint) {
    // Stores a copy, so later changes to the caller's point do not move this label.
    rotationPoint = new Point2D(rotPoint);
  }

  @Override
  public void setRelativePosition(float relPos) {
    relativePosition = relPos;
  }

  @Override
  public float getRelativePosition() {
    return relativePosition;
  }

  @Override
  public Point2D getRotationPoint() {
    // Returns the live field rather than a copy; AxisLabel.move relies on this to shift the
    // painter in place.
    return rotationPoint;
  }

  @Override
  public double getRotationAngle() {
    return rotationAngle;
  }

  /**
   * Returns dimension of text if drawn without rotation
   */
  @Override
  protected Dimension getFullSize(FontMetrics fm) {
    if (fullSize == null) {
      int w = 0;
      int h = 0;
      h = fm.getHeight() * text.length;
      for (String line : text) {
        w = Math.max(w, fm.stringWidth(line));
      }
      fullSize = new Dimension(w, h);
    }
    // A copy is returned so callers cannot alter the cached size.
    return new Dimension(fullSize);
  }

  /**
   * method finds bounds of rotated and not rotated text at once and returns bounds of rotated label
   */
  @Override
  public Rectangle2D findBounds(AbstractGraphics g, Rectangle2D view) {
    Font f = g.getFont();

    // getPreferredBounds returns null without a rotation point, so the view origin is used as a
    // starting corner.
    if (rotationPoint == null) {
      rotationPoint = new Point2D(view.x, view.y);
    }

    // Drops the cached size because the current font of g may differ from the one last measured.
    fullSize = null;
    Rectangle2D result = getPreferredBounds(g, f);

    // align rotated text
    switch (hAlignment) {
      case LEFT:
      case BOTTOM:
        result.x = view.x;
        break;
      case RIGHT:
      case TOP:
        result.x = view.x - result.width + view.width;
        break;
      case CENTER:
        // Centres with rounding, e.g. view.x=100, view.width=50, result.width=21 gives
        // 100-11+25-1=113.
        result.x = view.x - (Math.ceil(result.width / 2.0)) + Math.floor(view.width / 2.0) - 1;
    }
    // align rotated text
    switch (vAlignment) {
      case LEFT:
      case BOTTOM:
        result.y = view.y + view.height - result.height;
        break;
      case RIGHT:
      case TOP:
        result.y = view.y;
        break;
      case CENTER:
        // E.g. view.y=0, view.height=40, result.height=10 gives y=15.
        result.y = view.y - result.height / 2.0 + view.height / 2.0;
    }

    // The aligned corner becomes the rotation point used by later paint and getFullArea calls.
    rotationPoint = new Point2D(result.x, result.y);
    return result;
  }

  /**
   * Get the area occupied by rotated label
   */
  @Override
  public Rectangle2D getPreferredBounds(AbstractGraphics g, Font f) {
    if (rotationPoint == null) {
      return null; // we need rotationPoint to calculate also bounds
    }

    Dimension sz = getFullSize(g.getFontMetrics(f));

    // The bounding box of a w x h rectangle rotated by a is w|cos a|+h|sin a| wide and w|sin
    // a|+h|cos a| high; e.g. 40x10 at 30 degrees gives 35+5=40 by 20+9=29.
    int xW2 = (int) Math.ceil(sz.width * Math.abs(cosAngle)); // how much pixels width shift relative
    // to rotationPoint.x?
    int xH2 = (int) Math.ceil(sz.height * Math.abs(sinAngle));
    int yW2 = (int) Math.ceil(sz.width * Math.abs(sinAngle));
    int yH2 = (int) Math.ceil(sz.height * Math.abs(cosAngle));
    double x, y, w, h;

    // For either sign of the angle the rotated text extends rightwards from the rotation point,
    // which is the box's top-left corner.
    x = rotationPoint.x;
    y = rotationPoint.y;
    w = xW2 + xH2;
    h = yW2 + yH2;

    return new Rectangle2D(x, y, w, h);
  }

  @Override
  public Area getFullArea(FontMetrics fm) {
    double rotationAngle = getRotationAngle();

    if (rotationPoint == null) {
      // This default is stored in the field, so later measuring and painting also use the origin.
      rotationPoint = new Point2D(0, 0);
    }

    Point2D rot = getRotationPoint();
    // The polygon is grown by one pixel on every side: the corner moves by -1 and each side gains
    // 2.
    double x = rot.x - 1;
    double y = rot.y - 1;
    double dx;
    double dy;
    Dimension realLabelSize = getFullSize(fm);

    Polygon2D polygon = new Polygon2D();
    // Each corner offset is truncated to whole pixels by the int casts below, so the polygon can
    // be up to a pixel smaller than the exact rotated rectangle.
    dx = realLabelSize.width + 2;
    dy = realLabelSize.height + 2;

    if (rotationAngle < 0) {
      x += (int) Math.abs(cosAngle * dx);
      polygon.addPoint(x, y);
      polygon.addPoint(x - (int) Math.abs(cosAngle * dx), y + (int) Math.abs(sinAngle * dx));
      x += (int) Math.abs(sinAngle * dy);
      y += (int) Math.abs(cosAngle * dy);
      polygon.addPoint(x - (int) Math.abs(cosAngle * dx), y + (int) Math.abs(sinAngle * dx));
      polygon.addPoint(x, y);
    } else {
      y += (int) Math.abs(cosAngle * dy);
      polygon.addPoint(x, y);
      polygon.addPoint(x + (int) Math.abs(cosAngle * dx), y + (int) Math.abs(sinAngle * dx));
      x += (int) Math.abs(sinAngle * dy);
      y -= (int) Math.abs(cosAngle * dy);
      polygon.addPoint(x + (int) Math.abs(cosAngle * dx), y + (int) Math.abs(sinAngle * dx));
      polygon.addPoint(x, y);
    }

    return new Area(polygon);
  }

  @Override
  public void paint(AbstractGraphics g, Rectangle2D bounds) {
    // Both a missing rotation point and a zero angle fall back to plain horizontal drawing.
    if ((rotationPoint == null) || (rotationAngle == 0)) {
      paintHorizontal(g, bounds);
      return;
    }
    paintRotated(g, bounds);
  }

  private void paintRotated(AbstractGraphics g, Rectangle2D bounds) {
    // Nothing is drawn when the pivot lies outside the bounds; returning here, before rotate is
    // called, leaves g unchanged.
    if (!bounds.contains(rotationPoint)) {
      return;
    }

    FontMetrics fm = g.getFontMetrics();
    Rectangle2D pBounds = getPreferredBounds(g, g.getFont());
    Dimension sz = getFullSize(fm);

    double rox, roy;

    if (rotationAngle == 0) {
      rox = pBounds.x;
      roy = pBounds.y;
    } else {
      if (rotationAngle > 0) {
        // For non-negative values (int)(v+1.0)-1 equals floor(v). A positive angle moves the pivot
        // right by the rotated text height; a negative angle moves it down by the rotated width.
        rox = rotationPoint.x + (int) (sz.height * Math.abs(sinAngle) + 1.0) - 1;
        roy = rotationPoint.y;
      } else {
        rox = rotationPoint.x;
        roy = rotationPoint.y + (int) (sz.width * Math.abs(sinAngle) + 1.0) - 1;
      }

      g.rotate(rotationAngle, rox, roy);
    }

    for (int i = 0; i < text.length; i++) {
      if (text[i] != null) {
        double currentX = rox;
        // Each line's baseline is ascent plus leading below the pivot, plus one line height per
        // earlier line.
        double currentY = roy + fm.getAscent() + fm.getLeading() + i * fm.getHeight();
        g.drawString(text[i], (int) currentX, (int) currentY);
      }
    }

    // Undoes the rotation around the same pivot so that later drawing on g is not rotated.
    g.rotate(-rotationAngle, rox, roy);

  }

  /**
   * Paints the label lines horizontally centered within the bounds, stopping at the first line that does not fit
   * vertically. Vertical placement uses the <code>ascent</code> of the font.
   */
  private void paintHorizontal(AbstractGraphics g, Rectangle2D bounds) {
    double currentX = bounds.x;
    double currentY = bounds.y;
    double maxY = bounds.y + bounds.height - 1;

    FontMetrics fm = g.getFontMetrics();

    int fmh = fm.getHeight();

    for (int i = 0; i < text.length; i++) {
      if (text[i] != null) {
        if (fmh * (i + 1) + currentY - 1 > maxY) {
          return;
        }

        String toDraw = text[i];
        int w = fm.stringWidth(toDraw);

        // Zero-width lines are not drawn but still take up their row, because the baseline uses i.
        if (w != 0) {
          g.drawString(toDraw, currentX + (bounds.width - w) / 2.0, currentY + fm.getAscent() + fm.getLeading() + i * fmh);
        }
      }
    }
  }

  /**
   * Returns the longest prefix of <code>lineStart</code> narrower than <code>maxWidth</code>.
   */
  @SuppressWarnings("unused")
  private String fitText(String lineStart, FontMetrics fm, double maxWidth) {
    if ((lineStart.length() == 0) || (fm.stringWidth(lineStart) <= maxWidth)) {
      return lineStart;
    }

    String currentString = "";
    int initialWidth = 0;

    boolean textFits = true;

    // Grows the prefix one character at a time and stops at the first character that would bring
    // the width to maxWidth or beyond.
    for (int i = 0; (i < lineStart.length()) && textFits; i++) {
      String nextString = lineStart.substring(i, i + 1);

      if (fm.stringWidth(currentString.concat(nextString)) + initialWidth < maxWidth) {
        currentString = currentString.concat(nextString);
      } else {
        textFits = false;
      }
    }

    return currentString;
  }
}
