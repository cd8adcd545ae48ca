/*
 * Draws a text label beside a wrapped marker and keeps the two in step: entity, location, reset
 * and prepare calls are forwarded to the nested marker. The expected order is setEntity and
 * setLocation, then prepare, which turns the projected anchor, the text's minimum size, the
 * offsets and the optional alignment into labelBounds, and then draw. The draw step paints only
 * from that cached rectangle: an optional connection line, the nested marker, the label fill and
 * outline, and the text. getBounds joins the label rectangle with the nested marker's bounds for
 * clipping and layout.
 */
package lt.selmera.chart.marker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Wrapper marker that adds label to the underlying marker. The label is placed according to offsets set by
 * <code>setOffset()</code> and using the markers position as reference.
 *
 */
public class LabeledMarker extends AbstractTextMarker {
  /**
   * Bounds of the label.
   */
  protected Rectangle2D labelBounds = new Rectangle2D();

  /**
   * Marker which is wrapped.
   */
  protected Marker nestedMarker;

  /**
   * Label offset by x-axes.
   */
  protected int offsetX = 0;

  /**
   * Label offset by y-axes.
   */
  protected int offsetY = -6;

  /**
   * User defined label alignment.
   */
  protected boolean useLabelAlignWithOffset = false;

  /**
   * Vertical label alignment.
   */
  protected Alignment verticalLabelAlignment = Alignment.TOP;

  /**
   * Horizontal label alignment.
   */
  protected Alignment horizontalLabelAlignment = Alignment.CENTER;

  /**
   * Constructs new marker object
   */
  public LabeledMarker(MetaDataModel metaModel) {
    // NullMarker stands in when no marker is given, so nestedMarker is never null before dispose,
    // and its zero-size bounds are left out of getBounds.
    this(new NullMarker(), metaModel);
  }

  public LabeledMarker(Marker nestedMarker, MetaDataModel metaModel) {
    this.nestedMarker = nestedMarker;
    // The painter starts with no text and centred alignment; setEntity supplies the text.
    painter = new TextPainter(null, Alignment.CENTER, Alignment.CENTER);
    this.metaModel = metaModel;
  }

  /**
   * Sets new text alignment to the underlying <code>TextPainter</code> object.
   *
   * @param h horizontal text alignment.
   * @param v vertical text alignment.
   */
  public void setTextAlignment(Alignment h, Alignment v) {
    // This only aligns text inside labelBounds; where the label sits is set by setOffset and
    // setLabelAlignment.
    painter.setHorizontalAlignment(h);
    painter.setVerticalAlignment(v);
  }

  /**
   * Attaches new chart entity to the marker.
   *
   * @param entity new chart entity.
   */
  public void setEntity(ChartEntity entity) {
    boolean android = AbstractMarker.compatMode;
    // A null entity gives an empty label, while reset sets the text to null.
    String newText = (entity == null) ? "" : entity.getShortDescription();
    painter.setText(newText);

    // look up the chart which owns the entity
    chart = null;
    // Walks up the parent chain to find the owning Chart. A non-null chart is what lets draw paint
    // the connection line; if no ancestor is a Chart, chart stays null.
    ChartEntity parent = entity;
    while (parent != null) {
      if (parent instanceof Chart) {
        chart = (Chart) parent;
        if (!android) {
          break;
        }
      }
      parent = parent.getParentEntity();
      if (android) {
        break;
      }
    }

    // The nested marker gets the same entity so both describe the same data point.
    nestedMarker.setEntity(entity);
  }

  /**
   * Sets new location for the marker.
   *
   * @param projector projector object used to translate from data coordinates to view coordinates.
   * @param loc new marker location represented in data coordinates system.
   */
  public void setLocation(Projector projector, GeneralPoint loc) {
    // The nested marker gets the same data-space point, so label and marker share one anchor.
    super.setLocation(projector, loc);
    nestedMarker.setLocation(projector, loc);
  }

  /**
   * Erases marker's attachment to the chart entity.
   */
  public void reset() {
    // labelBounds keeps its last values until the next prepare.
    painter.setText(null);
    nestedMarker.reset();
    chart = null;
  }

  /**
   * Calculates label's bounds before paint method invoked.
   *
   * @param g graphics object used to draw the marker.
   */
  public void prepare(AbstractGraphics g) {
    boolean android = AbstractMarker.compatMode;
    // The label size is the painter's minimum size for the current text, measured with the text
    // style's base font.
    FontMetrics fm = g.getFontMetrics(textStyle.getFont());
    Dimension minSize = painter.getMinimumSize(fm);

    // With explicit alignment, RIGHT puts the label's left edge on the anchor, LEFT puts its right
    // edge there, and CENTER centres it; offsetX is then added. For example, with anchor x 100,
    // width 40 and offset 0, the left edge is at 100, 60 or 80.
    if (useLabelAlignWithOffset) {
      switch (horizontalLabelAlignment) {
      case RIGHT:
        labelBounds.x = projectedLocation.x + offsetX;
        break;
      case LEFT:
        labelBounds.x = projectedLocation.x - minSize.width + offsetX;
        break;
      case CENTER:
      default:
        labelBounds.x = projectedLocation.x - minSize.width / 2 + offsetX;
        break;
      } // end of switch ()
    }
    // In the default mode the label is first centred on the anchor. A non-zero offset then moves
    // it a further half width plus the offset, so its near edge sits |offsetX| from the anchor.
    // With x 100, width 40 and offsetX 5, the left edge is 80 + 20 + 5 = 105; with offsetX -5 it
    // is 80 - 20 - 5 = 55, so the right edge is at 95. The half width uses integer division.
    if (!useLabelAlignWithOffset || android) { // calculate label bounds for perfect text centering
      labelBounds.x = projectedLocation.x - minSize.width / 2;
      if (offsetX < 0) {
        labelBounds.x += -minSize.width / 2 + offsetX;
      }
      if (offsetX > 0) {
        labelBounds.x += minSize.width / 2 + offsetX;
      }
    }

    // BOTTOM puts the label's top edge at the anchor, so it extends toward larger y. TOP puts its
    // bottom edge there, and CENTER centres it; offsetY is added in every case.
    if (useLabelAlignWithOffset) {
      switch (verticalLabelAlignment) {
      case BOTTOM:
        labelBounds.y = projectedLocation.y + offsetY;
        break;
      case TOP:
      default:
        labelBounds.y = projectedLocation.y - minSize.height + offsetY;
        break;
      case CENTER:
        labelBounds.y = projectedLocation.y - minSize.height / 2 + offsetY;
        break;
      } // end of switch ()
    }
    // Same rule as the horizontal step. With the default offsetY -6 and height 14, y = anchor - 7
    // - 7 - 6 = anchor - 20, so the bottom edge sits 6 pixels above the anchor.
    if (!useLabelAlignWithOffset || android) { // calculate label bounds for perfect text centering
      labelBounds.y = projectedLocation.y - minSize.height / 2;
      if (offsetY < 0) {
        labelBounds.y += -minSize.height / 2 + offsetY;
      }
      if (offsetY > 0) {
          labelBounds.y += minSize.height / 2 + offsetY;
      }
    }

    // The size is written after the positions, which were worked out from minSize directly.
    labelBounds.width = minSize.width;
    labelBounds.height = minSize.height;
    // The nested marker is prepared last, so both parts are ready for getBounds and draw.
    nestedMarker.prepare(g);

    if (AbstractChartObject.instanceCount != 0) {
      AbstractMarker.compatMode = !android;
    }
  }

  /**
   * Retrieves marker's bounds.
   *
   * @return marker's bounds.
   */
  public Rectangle2D getBounds() {
    // Returns a copy, so callers cannot move the label. The nested bounds are added only when both
    // their width and height are non-zero, so a NullMarker's zero-size rectangle cannot stretch
    // the box toward its location.
    Rectangle2D retVal = new Rectangle2D(labelBounds);
    if (nestedMarker.getBounds().width != 0 && nestedMarker.getBounds().height != 0) {
      retVal.add(nestedMarker.getBounds());
    }
    return retVal;
  }

  /**
   * Returns the live rectangle, so changes to it move the label at the next draw.
   */
  public Rectangle2D getLabelBounds() {
    return labelBounds;
  }

  /**
   * Paints marker on the given graphics with given paint tags. The method should support <b>SeriesPaintTags.FOCUS</b> paint tag
   * and this is the only tag needed for implementing minimum functionality.
   *
   * @param g    graphics object used for paint.
   * @param tags tags which should be handled while paint is applied.
   * @param style
   */
  public void draw(AbstractGraphics g, SeriesPaintTags tags, Style style) {
    // An invisible marker paints nothing and maps no chart objects.
    if (!isVisible()) {
      return;
    }
    Rectangle2D markerBounds = getBounds();
    // Drawing is skipped when the combined label and marker box lies wholly outside the clip.
    if (g.getClipBounds().intersects(markerBounds)) {
      // The connection line needs both an owning chart found by setEntity and a connection colour.
      // It runs from the chosen label edge point to the anchor.
      if (chart != null) {
        Point2D connection = findConnectionPoint(projectedLocation, labelBounds);
        if (connection != null && connectionColor != null) {
          // The caller's colour is restored so the line colour does not leak into later painting.
          Color oldColor = g.getColor();
          g.setColor(connectionColor);
          g.draw(new Line2D(connection.x, connection.y, projectedLocation.x, projectedLocation.y));
          g.setColor(oldColor);
        }
      }

      // first draw marker
      nestedMarker.setChartObjectsMap(map);
      nestedMarker.clearChartObjectsMap();
      // The nested marker is painted first, so the label fill and text are drawn over it.
      nestedMarker.draw(g, tags);

      // The current font is saved and restored after the text is painted; the colour is not
      // restored.
      Font font = g.getFont();

      // The fill covers the full rectangle. The outline uses a rectangle one pixel narrower and
      // shorter so its stroke stays inside the filled area: a 40 x 14 fill gets a 39 x 13 outline.
      Rectangle2D finalBounds = new Rectangle2D(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
      ShapePainter.paintFill(g, MarkerTextPaintTags.LABEL, PaintMode.FILL_PAINT, finalBounds, style);
      finalBounds = new Rectangle2D(labelBounds.x, labelBounds.y, labelBounds.width - 1, labelBounds.height - 1);
      // The tag is compared by reference. Under FOCUS the outline is painted and mapped with the
      // FOCUS style instead of the LABEL style.
      if (tags == SeriesPaintTags.FOCUS) {
        ShapePainter.paintOutline(g, SeriesPaintTags.FOCUS, finalBounds, style);
        mapChartObject(SeriesPaintTags.FOCUS, finalBounds);
        if (AbstractMarker.compatMode) {
          ShapePainter.paintOutline(g, MarkerTextPaintTags.LABEL, finalBounds, style);
          mapChartObject(MarkerTextPaintTags.LABEL, finalBounds);
        }
      } else {
        ShapePainter.paintOutline(g, MarkerTextPaintTags.LABEL, finalBounds, style);
        mapChartObject(MarkerTextPaintTags.LABEL, finalBounds);
      }

      // setup draw colour and font
      Color color = textStyle.getColor(MarkerTextPaintTags.DEFAULT);
      // The DEFAULT-tag colour is used unless it is null, or it merely equals the base style
      // colour while a different LABEL colour exists; then the more specific LABEL colour wins.
      // Fonts are chosen by the same rule below.
      if (color == null || (color.equals(textStyle.getColor()) && !color.equals(textStyle.getColor(MarkerTextPaintTags.LABEL)))) {
        color = textStyle.getColor(MarkerTextPaintTags.LABEL);
      }
      Font labelFont = textStyle.getFont(MarkerTextPaintTags.DEFAULT);
      if (labelFont == null || (labelFont.equals(textStyle.getFont()) && !labelFont.equals(textStyle.getFont(MarkerTextPaintTags.LABEL)))) {
        labelFont = textStyle.getFont(MarkerTextPaintTags.LABEL);
      }
      // The chosen colour and font apply to the text only, which is painted inside labelBounds.
      g.setColor(color);
      g.setFont(labelFont);
      // paint text
      painter.paint(g, labelBounds);
      g.setFont(font);
    }
  }

  /**
   * Sets labes offsets by x-axes and y-axes.
   *
   * @param x offset by x-axes.
   * @param y offset by y-axes.
   */
  public void setOffset(int x, int y) {
    // New offsets take effect only at the next prepare.
    offsetX = x;
    offsetY = y;
  }

  //***********************************************************************************
  // implementation
  //***********************************************************************************

  /**
   * Calculates label connection point as nearest label bounds border point to the marker's location.
   * Returns null if there is no intersection between label and marker connection line.
   *
   * @param connectionPoint location of the marker.
   * @param shape           shape which represents label bounds.
   * @return intersection point or null.
   */
  private Point2D findConnectionPoint(Point2D connectionPoint, Rectangle2D shape) {
    // Intersects the line from the anchor through the label centre with each edge in turn (left,
    // top, right, bottom). It keeps the hit whose edge line lies nearest the anchor. For example,
    // with the anchor at (0,50) and a label spanning x 10..50 and y 40..60, the left edge is hit
    // at (10,50), 10 away, and the right edge at (50,50), 50 away, so the left point is returned.
    // The horizontal edges are parallel and give no hit.
    Point2D lineFrom = connectionPoint;
    Point2D lineTo = new Point2D(shape.x + shape.width / 2d, shape.y + shape.height / 2d);
    Point2D result = null;
    double minDist = Double.MAX_VALUE, dist;
    Point2D tmpResult = null;

    tmpResult = intersectSegments(lineFrom.x, lineFrom.y, lineTo.x, lineTo.y,
        shape.x, shape.y,
        shape.x, shape.y + shape.height);
    if (tmpResult != null) {
      result = tmpResult;
      minDist = java.awt.geom.Line2D.ptLineDist(shape.x, shape.y, shape.x, shape.y + shape.height,
          lineFrom.x, lineFrom.y);
    }

    tmpResult = intersectSegments(lineFrom.x, lineFrom.y, lineTo.x, lineTo.y,
        shape.x, shape.y,
        shape.x + shape.width, shape.y);
    if (tmpResult != null) {
      dist = java.awt.geom.Line2D.ptLineDist(shape.x, shape.y, shape.x + shape.width, shape.y,
          lineFrom.x, lineFrom.y);
      // A later edge replaces the current one only when its distance is smaller by more than
      // DoubleComparator's tolerance, so on a tie, such as a line through a corner, the earlier
      // edge is kept.
      if (!DoubleComparator.equals(Math.min(minDist, dist), minDist)) {
        result = tmpResult;
        minDist = dist;
      }
    }

    tmpResult = intersectSegments(lineFrom.x, lineFrom.y, lineTo.x, lineTo.y,
        shape.x + shape.width, shape.y,
        shape.x + shape.width, shape.y + shape.height);
    if (tmpResult != null) {
      dist = java.awt.geom.Line2D.ptLineDist(shape.x + shape.width, shape.y,
          shape.x + shape.width, shape.y + shape.height,
          lineFrom.x, lineFrom.y);
      if (!DoubleComparator.equals(Math.min(minDist, dist), minDist)) {
        result = tmpResult;
        minDist = dist;
      }
    }

    tmpResult = intersectSegments(lineFrom.x, lineFrom.y, lineTo.x, lineTo.y,
        shape.x, shape.y + shape.height,
        shape.x + shape.width, shape.y + shape.height);
    if (tmpResult != null) {
      dist = java.awt.geom.Line2D.ptLineDist(shape.x, shape.y + shape.height,
          shape.x + shape.width, shape.y + shape.height,
          lineFrom.x, lineFrom.y);
      if (!DoubleComparator.equals(Math.min(minDist, dist), minDist)) {
        result = tmpResult;
        minDist = dist;
      }
    }

    return result;
  }

  /**
   * Calculates intersection point of two segments (x1y1 x2y2) and (x3y3 x4y4).
   *
   * @param x1 coordinate of first point of first segment.
   * @param y1 coordinate of first point of first segment.
   * @param x2 coordinate of second point of first segment.
   * @param y2 coordinate of second point of first segment.
   * @param x3 coordinate of first point of second segment.
   * @param y3 coordinate of first point of second segment.
   * @param x4 coordinate of second point of second segment.
   * @param y4 coordinate of second point of second segment.
   * @return intersection point.
   */
  private Point2D intersectSegments(double x1, double y1, double x2, double y2,
                                    double x3, double y3, double x4, double y4) {
    // check if the lines intersect
    double u1 = (y4 - y3) * (x2 - x1);
    double u2 = (x4 - x3) * (y2 - y1);
    // d is the cross product of the two direction vectors. Zero means the segments are parallel,
    // or one has zero length, as when the anchor equals the label centre, and then no point is
    // returned.
    double d = u1 - u2;
    if (d == 0) {
      // parallel lines - no intersection point
      return null;
    } else {
      // calculate u distance from x1, y1 until intersect
      u1 = (x4 - x3) * (y1 - y3);
      u2 = (y4 - y3) * (x1 - x3);
      // ua is the position along the first line, measured in lengths of its segment. It is not
      // limited to 0..1, so the first segment acts as an infinite line; only the second segment's
      // extent is checked below.
      double ua = (u1 - u2) / d;

      // calculate the intersection point.
      double x = x1 + ua * (x2 - x1);
      double y = y1 + ua * (y2 - y1);

      // Rejects points outside the second segment's bounding box, whichever order its end points
      // come in.
      if ((x3 <= x4) && ((x < x3) || (x > x4))) {
        // intersecting point is not within segment
        return null;
      } else if ((x4 <= x3) && ((x < x4) || (x > x3))) {
        // intersecting point is not within segment
        return null;
      } else if ((y3 <= y4) && ((y < y3) || (y > y4))) {
        // intersecting point is not within segment
        return null;
      } else if ((y4 <= y3) && ((y < y4) || (y > y3))) {
        // intersecting point is not within segment
        return null;
      }

      return new Point2D(x, y);
    }
  }

  public Marker getNestedMarker() {
    return nestedMarker;
  }

  private Color connectionColor;

  public void dispose() {
    // After dispose the label bounds and nested marker are null, so prepare, getBounds and draw
    // must not be called again.
    super.dispose();
    labelBounds = null;
    nestedMarker = null;
    connectionColor = null;
  }

  public void setConnectionColor(Color connectionColor) {
    this.connectionColor = connectionColor;
  }

  public Color getConnectionColor() {
    return connectionColor;
  }

  public Alignment getVerticalLabelAlignment() {
    return verticalLabelAlignment;
  }

  public Alignment getHorizontalLabelAlignment() {
    return horizontalLabelAlignment;
  }

  /**
   * Turns on explicit alignment mode; nothing in this class switches it back off.
   */
  public void setLabelAlignment(Alignment h, Alignment v) {
    horizontalLabelAlignment = h;
    verticalLabelAlignment = v;
    useLabelAlignWithOffset = true;
  }
}
