/*
 * Marks a vertical band between two normalized positions along one axis. setBounds turns a min/max
 * pair from [0..1] into a screen rectangle that spans the full height of the other axis, and
 * drawRange fills that rectangle and strokes its left and right edges. getLabelBounds centres a
 * label box on the band. Both bound and label calculations map normalized coordinates through the
 * plane mapper and then the chart's projector, so the range must be attached to a chart before
 * either is called.
 */
package lt.selmera.chart.chart2D;

import java.awt.Dimension;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.MarkerPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Marker range, that occupies the vertical range between
 * two specified markers
 */
public class VerticalMarkerRange extends MarkerRange {

  private static final long serialVersionUID = -7052224519763050127L;

  /**
   * @param mapper the plane mapper
   * @param axisMapper the axis mapper
   */
  public VerticalMarkerRange(final PlaneMapper mapper,
      final AxisMapper axisMapper) {
    super(mapper, axisMapper);
  }

  /**
   * Creates range, based on the mapper of the given axis
   * 
   * @param axis the axis
   */
  public VerticalMarkerRange(final Axis axis) {
    // Pairs a fresh 2D plane mapper with the given axis's mapper, so range positions follow that
    // axis's scale.
    this(new PlaneMapper2D(), axis.getMapper());
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  protected Rectangle2D getLabelBounds(final AbstractGraphics g,
      final double min, final double max, final Point2D lowerBound,
      final Point2D upperBound, final TextPainter painter) {

    // Also rejects an empty band: min == max throws, so a valid range always has positive extent
    // in normalized units.
    if (min >= max) {
      throw new IllegalArgumentException("min must be less than max");
    }

    if ((min < 0.0) || (min > 1.0) || (max < 0.0) || (max > 1.0)) {
      throw new IllegalArgumentException("min and max values must be from "
          + "range [0..1]");
    }

    final Projector projector = getChart().projector();
    g.setFont(textStyle.getFont());

    // Determine label position
    Double d = (Double) style.getObject("label", "position");
    // With no "label"/"position" style entry the label sits at normalized 0.0 on the cross axis,
    // the same level as the band's bottom edge in setBounds.
    if (d == null) {
      d = 0.0;
    }

    // Calculate reference point
    final Point2D refPoint = (Point2D) projector.project(mapper.map(
        (max + min) / 2, d.doubleValue()));

    // Prepare text painter
    painter.setVerticalMargin(0);
    // The horizontal margin is included in the minimum size measured next, so the box is wider
    // than the bare text.
    painter.setHorizontalMargin(40);
    final Dimension fontDimension = painter.getMinimumSize(g);
    // The box is centred on the reference point; the halves use integer division, so a width of 41
    // gives an offset of 20.
    final Rectangle2D labelBounds = new Rectangle2D(refPoint.x
        - fontDimension.width / 2, refPoint.y - fontDimension.height / 2,
        fontDimension.width, fontDimension.height);

    // Calculate the label position
    final Alignment a = (Alignment) style.getProperty("label", "alignment");

    // Trim label
    if (labelBounds.x < lowerBound.x) {
      // Keeps the left edge at or right of the lower bound; the width is not reduced here, and the
      // next check trims anything past the upper bound.
      labelBounds.x = lowerBound.x;
    }

    if (labelBounds.x + labelBounds.width > upperBound.x) {
      labelBounds.width = upperBound.x - labelBounds.x;
    }

    // Calculate bounds
    switch (a) {
      case TOP:
      case RIGHT:
        // TOP and RIGHT lift the box by half the text height plus two pixels; with mirrored axes
        // the next line adds the same amount back, leaving the label centred on the reference
        // point.
        labelBounds.y -= fontDimension.height / 2 + 2;
        if (Chart2D.mirrorAxes) {
          labelBounds.y += fontDimension.height / 2 + 2;
        }
        break;
      // BOTTOM and LEFT lower the box by the same amount; any other alignment leaves it centred.
      case BOTTOM:
      case LEFT:
        labelBounds.y += fontDimension.height / 2 + 2;
        break;
      default:
        break;
    }

    // Insets the box by one pixel on each side; for example, x 100 and width 60 become x 101 and
    // width 58.
    labelBounds.width -= 2;
    labelBounds.x += 1;

    return labelBounds;
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  protected Rectangle2D setBounds(final double min, final double max) {
    if (min >= max) {
      throw new IllegalArgumentException("min must be less than max");
    }

    if ((min < 0.0) || (min > 1.0) || (max < 0.0) || (max > 1.0)) {
      throw new IllegalArgumentException("min and max values must be from "
          + "range [0..1]");
    }

    final Projector projector = getChart().projector();

    // Map the bounds to planes
    final Point2D bottomLeft = (Point2D) projector
        .project(mapper.map(min, 0.0));
    // Only min is used for the top point, so the band's vertical extent is taken from its left
    // edge.
    final Point2D topRight = (Point2D) projector.project(mapper.map(min, 1.0));
    final Point2D bottomRight = (Point2D) projector.project(mapper
        .map(max, 0.0));

    // Screen y is expected to grow downward, so the top point has the smaller y. For example, if
    // min projects to x 100 and max to x 300, with the bottom at y 400 and the top at y 50, the
    // result is (100, 50, 200, 350).
    return new Rectangle2D(bottomLeft.x, topRight.y,
        bottomRight.x - bottomLeft.x, bottomLeft.y - topRight.y);
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  protected void drawRange(final AbstractGraphics g, final Rectangle2D bounds) {
    // Paint the background
    ShapePainter.paintFill(g, MarkerPaintTags.DEFAULT, getPaintMode(),
        new Rectangle2D(bounds.x, bounds.y, bounds.width, bounds.height), style);

    // Paint the left line
    ShapePainter.paintOutline(g, MarkerPaintTags.DEFAULT, new Line2D(bounds.x,
        bounds.y + bounds.height, bounds.x, bounds.y), style);

    // Paint right line
    ShapePainter.paintOutline(g, MarkerPaintTags.DEFAULT, new Line2D(bounds.x
        + bounds.width, bounds.y + bounds.height, bounds.x + bounds.width,
        bounds.y), style);
  }
}
