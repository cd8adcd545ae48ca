/*
 * Lets the user zoom a chart with the mouse. A press inside the plot area with exactly the
 * configured zoom modifiers records dragStart. Each drag clamps and optionally reshapes dragEnd,
 * then redraws an XOR rubber-band rectangle. The release erases the rectangle and narrows the x
 * mapper and every y mapper to the box, while a click with the same modifiers widens them instead.
 * activate must run before any events arrive, and paint both redraws an in-progress box and
 * discards the cached plot bounds.
 */
package lt.selmera.chart.plugins;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractAxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.style.AspectRatio;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Chart plugin that zooms the axis view ranges to a box dragged with the mouse;
 * a click with the zoom modifiers zooms out.
 */
public class BoxZoomer extends AbstractChartPlugin
  implements MouseListener, MouseMotionListener
{
  /**
   * Stays null unless the axis constructor or enableDigitization sets it; when set, relative
   * coordinates snap to this axis's finest scale marks.
   */
  private Axis2D xAxis;

  private Axis2D yAxis;

  /**
   * Receives the new x view range on zoom; its current range is the base for computing the box in
   * data units.
   */
  private final AbstractAxisMapper xMapper;

  /**
   * All y mappers get the same range, which is computed from the first one's view range.
   */
  private final AbstractAxisMapper[] yMappers;

  /**
   * Cached screen rectangle of the plot area; it is rebuilt lazily by getPlotBounds and reset on
   * each paint so layout changes are picked up.
   */
  private Rectangle2D chartBounds;

  /**
   * Non-null only while a valid press has started a drag; mouseReleased resets both drag points to
   * null.
   */
  private Point2D dragStart = null;

  private Point2D dragEnd = null;

  /**
   * Smallest span a zoom may produce, with 10% tolerance: the default 0.01 accepts spans down to
   * 0.009 and silently ignores narrower boxes.
   */
  private double zoomMaxScale = 0.01;

  /**
   * When true, dragging keeps the box at the plot's width/height ratio and zooming keeps the view
   * range aspect.
   */
  private boolean boxProportionable = false;

  /**
   * Uses the axes' mappers and also enables snapping to their scale marks; the mappers must be
   * AbstractAxisMapper or the cast fails.
   */
  public BoxZoomer(Axis2D xAxis, Axis2D yAxis)
  {
    this((AbstractAxisMapper) xAxis.getMapper(), (AbstractAxisMapper) yAxis.getMapper());
    enableDigitization(xAxis, yAxis);
  }

  public BoxZoomer(AbstractAxisMapper xMapper, AbstractAxisMapper yMapper)
  {
    this.xMapper = xMapper;
    this.yMappers = new AbstractAxisMapper[]{yMapper};
  }

  /**
   * Copies the array, so later changes to the caller's array do not affect which mappers are
   * zoomed.
   */
  public BoxZoomer(AbstractAxisMapper xMapper, AbstractAxisMapper[] yMappers)
  {
    this.xMapper = xMapper;
    this.yMappers = new AbstractAxisMapper[yMappers.length];
    System.arraycopy(yMappers, 0, this.yMappers, 0, yMappers.length);
  }

  /**
   * Supplies the axes whose finest scale is used to snap drag points to the nearest mark, in both
   * drawing and zooming.
   */
  public void enableDigitization(Axis2D xAxis, Axis2D yAxis)
  {
    this.xAxis = xAxis;
    this.yAxis = yAxis;
  }

  @Override
  public void activate()
  {
    chart().container().addMouseListener(this);
    chart().container().addMouseMotionListener(this);
  }

  @Override
  public void deactivate()
  {
    chart().container().removeMouseListener(this);
    chart().container().removeMouseMotionListener(this);
  }

  public void setZoomMaxScale(double zoomMaxScale)
  {
    this.zoomMaxScale = zoomMaxScale;
  }

  public double getZoomMaxScale()
  {
    return zoomMaxScale;
  }

  public void setBoxProportionable(boolean boxProportionable)
  {
    this.boxProportionable = boxProportionable;
  }

  public boolean isBoxProportionable()
  {
    return boxProportionable;
  }

  /**
   * Zooms out only for an unconsumed click inside the plot whose modifiers equal the style's
   * zoomModifiers flag exactly, so extra held keys prevent it.
   */
  public void mouseClicked(MouseEvent e)
  {
    int zoomModifiers = chart().getStyle().getFlag(".", "zoomModifiers");
    if (!e.isConsumed() && e.getModifiers() == zoomModifiers && getPlotBounds().contains(e.getPoint()))
    {
      zoomOut();
      e.consume();
    }
  }

  public void mouseEntered(MouseEvent e)
  {

  }

  public void mouseExited(MouseEvent e)
  {

  }

  /**
   * Starts a drag under the same modifier and bounds rules as a click, and draws a zero-size box
   * to show the start marker at once.
   */
  public void mousePressed(MouseEvent e)
  {
    int zoomModifiers = chart().getStyle().getFlag(".", "zoomModifiers");
    if (!e.isConsumed() && e.getModifiers() == zoomModifiers && getPlotBounds().contains(e.getPoint()))
    {
      dragStart = new Point2D(e.getPoint());
      AbstractGraphics g = chart().container().getUpdateGraphics();
      drawZoomRectangle(g, dragStart, dragStart);
      g.dispose();
      e.consume();
    }
  }

  /**
   * The box drawn last is drawn again in XOR mode to erase it before zooming; a press with no drag
   * leaves dragEnd null, so nothing zooms.
   */
  public void mouseReleased(MouseEvent e)
  {
    if (dragStart != null && dragEnd != null)
    {
      AbstractGraphics g = chart().container().getUpdateGraphics();
      drawZoomRectangle(g, dragStart, dragEnd);
      g.dispose();
      zoomToBox(dragStart, dragEnd);
      e.consume();
    }
    dragEnd = null;
    dragStart = null;
  }

  public void mouseMoved(MouseEvent e)
  {
    //do nothing
  }

  /**
   * Events without a valid press are ignored; otherwise the old box is kept in tmpDragEnd so it
   * can be erased by redrawing it.
   */
  public void mouseDragged(MouseEvent e)
  {
    if (dragStart == null)
    {
      return;
    }

    Point2D tmpDragEnd = dragEnd;
    dragEnd = new Point2D(e.getPoint());
    Rectangle2D bounds = getPlotBounds();

    // Clamp the end point into the plot rectangle so the box never extends past the axes.
    if (dragEnd.x < bounds.x)
    {
      dragEnd.x = bounds.x;
    }
    if (dragEnd.y < bounds.y)
    {
      dragEnd.y = bounds.y;
    }

    if (dragEnd.x > bounds.x + bounds.width)
    {
      dragEnd.x = bounds.x + bounds.width;
    }
    if (dragEnd.y > bounds.y + bounds.height)
    {
      dragEnd.y = bounds.y + bounds.height;
    }

    // Stretches the shorter side to match the plot ratio. With a 400x200 plot (ratio 2), hDelta
    // 100 and vDelta 20 give 5 > 2, so y moves 100/2 + 0.5 = 50.5 pixels from the start in the
    // drag direction.
    if (isBoxProportionable())
    {
      double widthHeightRatio = bounds.width / bounds.height;
      double hDelta = Math.abs(dragEnd.x - dragStart.x);
      double vDelta = Math.abs(dragEnd.y - dragStart.y);

      //adjusting vertical
      if ((hDelta / vDelta) > widthHeightRatio)
      {
        dragEnd.y = dragStart.y + ((hDelta / widthHeightRatio) + 0.5) * ((dragEnd.y > dragStart.y) ? 1 : -1);
      }
      else
      {
        dragEnd.x = dragStart.x + (vDelta * widthHeightRatio + 0.5) * ((dragEnd.x > dragStart.x) ? 1 : -1);
      }

      // Reshaping can push the point outside the plot; each edge check pulls it back and
      // recomputes the other coordinate so the ratio still holds.
      if (dragEnd.x < bounds.x)
      {
        dragEnd.x = bounds.x;
        dragEnd.y = dragStart.y + (Math.abs(dragEnd.x - dragStart.x) / widthHeightRatio + 0.5) * ((dragEnd.y > dragStart.y) ? 1 : -1);
      }
      if (dragEnd.y < bounds.y)
      {
        dragEnd.y = bounds.y;
        dragEnd.x = dragStart.x + (Math.abs(dragEnd.y - dragStart.y) * widthHeightRatio + 0.5) * ((dragEnd.x > dragStart.x) ? 1 : -1);
      }
      if (dragEnd.x > bounds.x + bounds.width)
      {
        dragEnd.x = bounds.x + bounds.width;
        dragEnd.y = dragStart.y + (int) (Math.abs(dragEnd.x - dragStart.x) / widthHeightRatio + 0.5) * ((dragEnd.y > dragStart.y) ? 1 : -1);
      }
      if (dragEnd.y > bounds.y + bounds.height)
      {
        dragEnd.y = bounds.y + bounds.height;
        dragEnd.x = dragStart.x + (Math.abs(dragEnd.y - dragStart.y) * widthHeightRatio + 0.5) * ((dragEnd.x > dragStart.x) ? 1 : -1);
      }
    }

    // The box is redrawn only when the clamped end point actually moved, which avoids XOR flicker
    // on repeated identical positions.
    if (tmpDragEnd == null || !dragEnd.equals(tmpDragEnd))
    {
      AbstractGraphics g = chart().container().getUpdateGraphics();
      if (tmpDragEnd != null)
      {
        drawZoomRectangle(g, dragStart, tmpDragEnd);
      }
      drawZoomRectangle(g, dragStart, dragEnd);
      g.dispose();
    }

    e.consume();
  }

  /**
   * The points are converted to relative coordinates and projected back, so drawn corners show the
   * snapped positions that the zoom will use. XOR mode means drawing the same box twice restores
   * the pixels; the start marker is filled in normal paint mode.
   */
  public void drawZoomRectangle(AbstractGraphics g, Point2D dragStart, Point2D dragEnd)
  {
    Projector projector = chart().projector();
    Point2D projectedDragStart = (Point2D) projector.project(new Point2D(toRelativeX(dragStart), toRelativeY(dragStart)));
    Point2D projectedDragEnd = (Point2D) projector.project(new Point2D(toRelativeX(dragEnd), toRelativeY(dragEnd)));
    g.setXORMode(Color.darkGray);
    g.setColor(Color.white);
    g.draw(new Rectangle2D(Math.min(projectedDragStart.x, projectedDragEnd.x),
                           Math.min(projectedDragStart.y, projectedDragEnd.y),
                           Math.abs(projectedDragStart.x - projectedDragEnd.x),
                           Math.abs(projectedDragStart.y - projectedDragEnd.y)));
    g.setPaintMode();
    g.setColor(Color.darkGray);
    g.fill(new Ellipse2D(projectedDragStart.x - 3, projectedDragStart.y - 3, 6d, 6d));
  }

  /**
   * A full repaint wipes XOR drawings, so an active box is redrawn here to stay visible.
   */
  @Override
  public void paint(AbstractGraphics g)
  {
    if (dragStart != null && dragEnd != null)
    {
      drawZoomRectangle(g, dragStart, dragEnd);
    }
    chartBounds = null;
  }

  /**
   * Maps a screen x to 0 at the projection area's left edge and 1 at its right. For example, x =
   * 150 in an area from 100 with width 200 gives 0.25. Only negative results are raised to 0.
   */
  private double toRelativeX(Point2D point)
  {
    Projector projector = chart().projector();
    double result = (point.x - projector.getProjectionArea().getMinX()) / projector.getProjectionArea().getWidth();
    if (xAxis != null)
    {
      AxisScale scale = xAxis.getFinestScale();
      if (scale != null)
      {
        result = scale.mapMark(scale.findNearestMark(result));
      }
    }
    return (result < 0d) ? 0d : result;
  }

  /**
   * Screen y grows downward, so y is measured up from the bottom edge: the bottom maps to 0 and
   * the top to 1. Results above 1 are lowered to 1.
   */
  private double toRelativeY(Point2D point)
  {
    Projector projector = chart().projector();
    double result = (-point.y + projector.getProjectionArea().getMaxY()) / projector.getProjectionArea().getHeight();
    if (yAxis != null)
    {
      AxisScale scale = yAxis.getFinestScale();
      if (scale != null)
      {
        result = scale.mapMark(scale.findNearestMark(result));
      }
    }
    return (result > 1d) ? 1d : result;
  }

  /**
   * Projects the relative corners (0,0) and (1,1) to screen space and adds both to an empty
   * rectangle to get the plot area.
   */
  private Rectangle2D getPlotBounds()
  {
    if (chartBounds == null)
    {
      Projector projector = chart().projector();
      Point2D projectedMin = (Point2D) projector.project(new Point2D(0d, 0d));
      Point2D projectedMax = (Point2D) projector.project(new Point2D(1d, 1d));
      chartBounds = new Rectangle2D();
      chartBounds.add(projectedMin);
      chartBounds.add(projectedMax);
    }
    return chartBounds;
  }

  /**
   * Converts the relative box into data units of the current view. For a view of 0..10 with
   * rStartX 0.6 and rEndX 0.2, x becomes 2..6. Nothing zooms when the box has zero width or
   * height.
   */
  private void zoomToBox(Point2D dragStart, Point2D dragEnd)
  {
    double rStartX = toRelativeX(dragStart);
    double rEndX = toRelativeX(dragEnd);
    double rStartY = toRelativeY(dragStart);
    double rEndY = toRelativeY(dragEnd);

    if (isBoxProportionable())
    {
      if (!DoubleComparator.equals(rStartX, rEndX) && !DoubleComparator.equals(rStartY, rEndY))
      {
        AxisMapperRange xRange = xMapper.getViewRange();
        AxisMapperRange yRange = yMappers[0].getViewRange();

        double minX = xRange.getMinimum().doubleValue();
        double minY = yRange.getMinimum().doubleValue();
        double deltaX = xRange.getMaximum().doubleValue() - xRange.getMinimum().doubleValue();
        double deltaY = yRange.getMaximum().doubleValue() - yRange.getMinimum().doubleValue();

        double rMinX = minX + deltaX * Math.min(rStartX, rEndX);
        double rMaxX = minX + deltaX * Math.max(rStartX, rEndX);
        double rMinY = minY + deltaY * Math.min(rStartY, rEndY);
        // The y span follows the x span scaled by the view's y/x ratio, keeping the aspect. For x
        // 0..10, y 0..5 and scaleX 4, scaleY is 2.
        double scaleX = rMaxX - rMinX;
        double scaleY = deltaY * scaleX / deltaX;
        double rMaxY = rMinY + scaleY;

        // Both spans must pass the minimum scale, or neither axis changes.
        if (scaleX >= (zoomMaxScale - zoomMaxScale * 0.1) && scaleY >= (zoomMaxScale - zoomMaxScale * 0.1))
        {
          xRange.setRange(rMinX, rMaxX);
          for (AbstractAxisMapper yMapper : yMappers)
          {
            yMapper.getViewRange().setRange(rMinY, rMaxY);
          }
        }
      }
    }
    else
    {
      if (!DoubleComparator.equals(rStartX, rEndX) && !DoubleComparator.equals(rStartY, rEndY))
      {
        AxisMapperRange xRange = xMapper.getViewRange();
        double deltaX = xRange.getMaximum().doubleValue() - xRange.getMinimum().doubleValue();

        double rMinX = xRange.getMinimum().doubleValue() + deltaX * Math.min(rStartX, rEndX);
        double rMaxX = xRange.getMinimum().doubleValue() + deltaX * Math.max(rStartX, rEndX);

        if ((rMaxX - rMinX) >= (zoomMaxScale - zoomMaxScale * 0.1))
        {
          xRange.setRange(rMinX, rMaxX);
        }
      }

      // The y zoom uses the same zero-size guard as x, but its own minimum-span check, so one axis
      // may zoom while the other is rejected.
      if (!DoubleComparator.equals(rStartX, rEndX) && !DoubleComparator.equals(rStartY, rEndY))
      {
        AxisMapperRange yRange = yMappers[0].getViewRange();
        double deltaY = yRange.getMaximum().doubleValue() - yRange.getMinimum().doubleValue();

        double rMinY = yRange.getMinimum().doubleValue() + deltaY * Math.min(rStartY, rEndY);
        double rMaxY = yRange.getMinimum().doubleValue() + deltaY * Math.max(rStartY, rEndY);

        if ((rMaxY - rMinY) >= (zoomMaxScale - zoomMaxScale * 0.1))
        {
          for (AbstractAxisMapper yMapper : yMappers)
          {
            yMapper.getViewRange().setRange(rMinY, rMaxY);
          }
        }
      }
    }

    // After a zoom, any contour series drops its fixed aspect ratio so it can fill the new ranges,
    // then the chart repaints.
    if (chart() != null)
    {
      if (chart() instanceof MultiSeriesChartBase)
      {
        ContourSeries contourSeries = (ContourSeries) ((MultiSeriesChartBase) chart()).findObject(ContourSeries.class);
        if (contourSeries != null)
        {
          contourSeries.setAspectRatio(AspectRatio.NONE);
        }
      }
      chart().repaint();
    }
  }

  /**
   * In proportional mode, treats view ranges as lying within 0..1: it triples the span about its
   * centre and keeps the result inside 0..1. Otherwise each axis span grows by its own width on
   * both sides.
   */
  private void zoomOut()
  {
    if (isBoxProportionable())
    {
      AxisMapperRange xRange = xMapper.getViewRange();
      AxisMapperRange yRange = yMappers[0].getViewRange();

      double minX = xRange.getMinimum().doubleValue();
      double minY = yRange.getMinimum().doubleValue();
      double deltaX = xRange.getMaximum().doubleValue() - xRange.getMinimum().doubleValue();
      double deltaY = yRange.getMaximum().doubleValue() - yRange.getMinimum().doubleValue();

      // A span already equal to 1 is treated as fully zoomed out, so only a repaint happens.
      if (DoubleComparator.equals(deltaX, 1.0) || DoubleComparator.equals(deltaY, 1.0))
      {
        if (chart() != null)
        {
          chart().repaint();
        }
        return;
      }

      double rDeltaX = deltaX * 3.0;
      double rDeltaY = deltaY * 3.0;
      double rMinX;
      double rMinY;
      double rMaxX;
      double rMaxY;

      // If tripling overshoots 1, the larger span becomes 1 and the other keeps the ratio. For
      // example, deltaX 0.5 and deltaY 0.25 give 1.0 and 0.5.
      if (rDeltaX > 1.0 || rDeltaY > 1.0)
      {
        if (rDeltaX > rDeltaY)
        {
          rDeltaX = 1.0;
          rDeltaY = deltaY / deltaX;
        }
        else
        {
          rDeltaX = deltaX / deltaY;
          rDeltaY = 1.0;
        }
      }

      // Centres the widened span, then shifts it to stay within 0..1. For example, x 0.4..0.5
      // becomes 0.3..0.6.
      rMinX = minX - (rDeltaX - deltaX) / 2.0;
      rMinY = minY - (rDeltaY - deltaY) / 2.0;
      rMinX = (rMinX < 0) ? 0.0 : rMinX;
      rMinY = (rMinY < 0) ? 0.0 : rMinY;
      rMaxX = rMinX + rDeltaX;
      rMaxY = rMinY + rDeltaY;

      if (rMaxX > 1.0)
      {
        rMinX = 1.0 - rDeltaX;
        rMaxX = 1.0;
      }

      if (rMaxY > 1.0)
      {
        rMinY = 1.0 - rDeltaY;
        rMaxY = 1.0;
      }

      xMapper.getViewRange().setRange(rMinX, rMaxX);
      for (AbstractAxisMapper yMapper : yMappers)
      {
        yMapper.getViewRange().setRange(rMinY, rMaxY);
      }

      if (chart() != null)
      {
        chart().repaint();
      }
      return;
    }

    // Non-proportional zoom-out, for example from 2..6 (width 4) to -2..10; there is no clamping,
    // and every y mapper takes the first mapper's widened range.
    AxisMapperRange xRange = xMapper.getViewRange();
    double deltaX = xRange.getMaximum().doubleValue() - xRange.getMinimum().doubleValue();
    double rMinX = xRange.getMinimum().doubleValue() - deltaX;
    double rMaxX = xRange.getMaximum().doubleValue() + deltaX;
    xRange.setRange(rMinX, rMaxX);

    AxisMapperRange yRange = yMappers[0].getViewRange();
    double deltaY = yRange.getMaximum().doubleValue() - yRange.getMinimum().doubleValue();
    double rMinY = yRange.getMinimum().doubleValue() - deltaY;
    double rMaxY = yRange.getMaximum().doubleValue() + deltaY;
    for (AbstractAxisMapper yMapper : yMappers)
    {
      yMapper.getViewRange().setRange(rMinY, rMaxY);
    }
    if (chart() != null)
    {
      chart().repaint();
    }
  }
}
