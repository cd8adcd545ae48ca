/*
 * A positioned, possibly rotated axis label that keeps its text, font, bounds and painter
 * together. Moving the label shifts both its bounds and the painter's rotation point, then
 * rebuilds the cached hit area from the painter. Painting applies the font, hands the text to the
 * painter and draws it into the current bounds.
 */
package lt.selmera.chart.text;

import java.awt.Font;
import java.awt.FontMetrics;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class AxisLabel implements AbstractAxisLabel {

  private static final long serialVersionUID = -2624933224418009720L;
  private String text;
  private Font font;
  private RotatedLabelPainter painter;
  protected Rectangle2D bounds;
  private int index = -1;
  private int level;

  protected FontMetrics fm;
  protected Area area;
  protected Orientation axisOrientation;
  protected boolean keyLabel;

  /**
   * The area is computed once here from the painter's current rotation point; it stays null when
   * no painter is given, and move later dereferences the painter without checking it.
   */
  public AxisLabel(int level, Rectangle2D bounds, Font font, String text, RotatedLabelPainter painter, FontMetrics fm,
      Orientation axisOrientation, int index, boolean keyLabel) {
    this.text = text;
    this.font = font;
    this.index = index;
    this.painter = painter;
    if (this.painter != null) {
      this.area = painter.getFullArea(fm);
    }
    this.bounds = bounds;
    this.level = level;
    this.fm = fm;
    this.axisOrientation = axisOrientation;
    this.keyLabel = keyLabel;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  @Override
  public String getText() {
    return text;
  }

  protected void drawText(AbstractGraphics g, Rectangle2D bounds, AbstractTextPainter textPainter) {
    g.setFont(font);
    textPainter.setText(text);
    textPainter.paint(g, bounds);
  }

  @Override
  public String toString() {
    return text + " " + "[x=" + bounds.x + ",y=" + bounds.y + ",width=" + bounds.width + ",height=" + bounds.height + "]" + "\n";
  }

  @Override
  public int getIndex() {
    return index;
  }

  @Override
  public Rectangle2D getBounds() {
    // A copy is returned, so callers cannot shift the label without also updating the painter's
    // rotation point through move.
    return new Rectangle2D(bounds);
  }

  @Override
  public void move(double dx, double dy) {
    bounds.y += dy;
    bounds.x += dx;
    // getRotationPoint in LabelTextPainter returns its own live point, so changing it here moves
    // the painter itself; the area must then be rebuilt from that point.
    Point2D rp = painter.getRotationPoint();
    if (rp != null) {
      rp.x += dx;
      rp.y += dy;
      area = painter.getFullArea(fm);
    }
  }

  @Override
  public void paint(AbstractGraphics g) {
    drawText(g, bounds, painter);
  }

  @Override
  public int level() {
    return level;
  }

  @Override
  public double position() {
    switch (axisOrientation) {
      case VERTICAL:
        return bounds.y + (bounds.height / 2d);
      case HORIZONTAL:
        return bounds.x + (bounds.width / 2d);
      default:
        return 0;
    }
  }

  @Override
  public double startPos() {
    // On a vertical axis the start is the bottom edge and the end is the top edge, so start and
    // end run in opposite order to the y coordinate.
    switch (axisOrientation) {
      case VERTICAL:
        return bounds.y + bounds.height;
      case HORIZONTAL:
        return bounds.x;
      default:
        return 0;
    }
  }

  public double startPosY() {
    return bounds.y;
  }

  @Override
  public double endPos() {
    switch (axisOrientation) {
      case VERTICAL:
        return bounds.y;
      case HORIZONTAL:
        return bounds.x + bounds.width;
      default:
        return 0;
    }
  }

  public double endPosX() {
    // Inclusive last pixel column, e.g. x=10, width=5 gives 14.
    return bounds.x + bounds.width - 1;
  }

  public double endPosY() {
    return bounds.y + bounds.height;
  }

  @Override
  public void moveToY(double y) {
    // Goes through move, so the rotation point and area follow the label, e.g. y=40 to 100 shifts
    // everything by dy=60.
    move(0, y - bounds.y);
  }

  @Override
  public void moveToX(double x) {
    move(x - bounds.x, 0);
  }

  @Override
  public void setPreferredWidth(double preferredWidth) {
    // no-op by default
  }

  @Override
  public Area getLabelArea() {
    return area;
  }

  @Override
  public boolean isKeyLabel() {
    return keyLabel;
  }

  public RotatedLabelPainter getPainter() {
    return painter;
  }

  public Orientation getAxisOrientation() {
    return axisOrientation;
  }

}
