/*
 * Holds one pie wedge's geometry in a 0..1 model space and turns it into a drawable PieSlice2D.
 * Angles are derived on demand: calculateAngles recomputes sliceAngle, sliceHalfAngle, percents
 * and endAngle from value, entireValues, overallAngle and startAngle. getSliceHalfAngle,
 * calculateHalfSlicePoint and draw each call it, so those inputs must be set before any of them.
 * Exploding moves centerPoint outward along the wedge's bisector and keeps the earlier center in
 * baseCenterPoint. draw projects the center and radii through the Projector, then builds, stores
 * and paints the shape; the entity and label entry objects are created once and refreshed on every
 * request.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Shape;
import java.io.Serializable;
import java.util.List;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartElementEntity;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.PieSlice2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Class Represents Pie chart wedge (slice)
 */
public class PieChartSlice implements Serializable {
  // Fields
  
  /**
   * Slice angle
   */
  protected double sliceAngle;
  /**
   * Offset from startAngle to the wedge's bisector, always half of sliceAngle; written only by
   * calculateAngles.
   */
  protected double sliceHalfAngle;

  /**
   * Slice start angle
   */
  protected double startAngle;

  /**
   * Slice end angle
   */
  protected double endAngle;

  /**
   * Whole slices's angles (default whole circle - 360 deg)
   */
  protected double overallAngle = 360;


  /**
   * Shape built by the most recent draw call; null until draw has run once.
   */
  private PieSlice2D slice = null;

  /**
   * Pie radius
   */
  protected double sliceRadius = 0.3;

  /**
   * Pie inner radius
   */
  protected double innerRadius = 0.0;

  /**
   * Slice's value in chart coordinate system
   */
  protected double value;

  /**
   * Slice value in percentage
   */
  protected double percents;

  /**
   * All slice's values in chart coordinate system
   */
  protected double entireValues;


  /**
   * Pie Center point
   */
  private Point2D centerPoint = new Point2D(0.5d, 0.5d);
  /**
   * Center before explosion, copied from centerPoint when a non-zero explode radius is set on an
   * unexploded slice, so that setting zero later puts the slice back.
   */
  private Point2D baseCenterPoint = new Point2D(0.5d, 0.5d);

  /**
   * Slice exploded distance from Pie center point.
   * This parameter defines the gap between slices.
   */
  protected double explodeRadius = 0.0f;

  /**
   * Sets flag that the slice outline must be close or not
   */
  protected boolean isCloseOutside = false;

  /**
   * Created on the first getSliceEntity call and reused afterwards.
   */
  private ChartElementEntity sliceEntity;

  /**
   * Slice label entry object
   */
  protected PieSliceLabelEntry sliceLabelEntry;

  /**
   * Set pie slice radius. Part of whole pie radius
   * <br>It must be between 0 and 1. Default 0.3
   *
   * @param radius radius of pie slice
   */
  public void setSliceRadius(double radius) {
    // Not clamped here; the 0..1 range in the javadoc is left to the caller.
    sliceRadius = radius;
  }

  /**
   * Get pie slice radius. Part of whole pie radius
   *
   * @return slice radius
   */
  public double getSliceRadius() {
    return sliceRadius;
  }

  /**
   * Set pie inner radius. Part of whole pie radius
   * <br>It must be greater than 0 and less than slice radius
   *
   * @param innerRadius radius of slice inner circle
   */
  public void setInnerRadius(double innerRadius) {
    // Not checked against sliceRadius; draw uses whatever value is stored.
    this.innerRadius = innerRadius;
  }

  /**
   * Get pie slice inner radius. Part of whole pie radius
   *
   * @return slice inner radius
   */
  public double getInnerRadius() {
    return innerRadius;
  }

  /**
   * Set slice start angle
   *
   * @param startAngle start angle
   */
  public void setStartAngle(double startAngle) {
    // If start angle is greater than 360 clear out 360 degrees
    if (startAngle >= 360) {
      // Only one full turn is removed, so 750 becomes 390 and negative values are stored
      // unchanged.
      startAngle = startAngle - 360;
    }

    this.startAngle = startAngle;
  }

  /**
   * Get slice start angle
   *
   * @return slice start angle
   */
  public double getStartAngle() {
    return startAngle;
  }

  /**
   * Set whole slices's angles
   *
   * @param angle angle
   */
  public void setOverallAngle(double angle) {
    // calculateAngles scales each slice's share of entireValues to this many degrees, so 180 lays
    // all slices out over a half pie.
    overallAngle = angle;
  }

  /**
   * Get whole slices's angles
   *
   * @return overall slices's angles
   */
  public double getOverallAngle() {
    return overallAngle;
  }

  /**
   * Get slice angle (between two slice radius) of outer circle
   *
   * @return outer slice angle
   */
  public double getOuterAngle() {
    // Stale until calculateAngles runs through getSliceHalfAngle, calculateHalfSlicePoint or draw;
    // the same holds for getEndAngle and getPercentage.
    return sliceAngle;
  }

  /**
   * Get slice end angle
   *
   * @return slice end angle
   */
  public double getEndAngle() {
    return endAngle;
  }

  /**
   * get slice percentage
   *
   * @return slice percentage
   */
  public double getPercentage() {
    return percents;
  }

  /**
   * Sets slice value
   *
   * @param value slice value
   */
  public void setValue(double value) {
    this.value = value;
  }

  /**
   * Get slice value
   *
   * @return slice value
   */
  public double getValue() {
    return value;
  }

  /**
   * Set all slice's values in chart coordinate system
   *
   * @param values all slice's value
   */
  public void setEntireValue(double values) {
    // Used as the divisor in calculateAngles; a zero total gives infinite or NaN angles and
    // percentage through double division.
    this.entireValues = values;
  }

  /**
   * Get all slices values in Y coordinate system
   *
   * @return all slices's values
   */
  public double getEntireValue() {
    return entireValues;
  }

  /**
   * Set slice explode radius. Part of whole pie radius
   * <br>Minimun value is 0 - that means no slices explode.
   * <br>Maximum is 0.4
   *
   * @param explode explode radius of slice  0 <= pieceRadius <= 0.4
   */
  public void setExplodeRadius(double explode) {
    double previousExplodeRadius = explodeRadius;
    // To avoid crossing of slices. 
    // We will not allow it to be larger than 0.4
    if (explode < 0) {
      // Out-of-range values are clamped rather than rejected: -0.1 becomes 0 and 0.7 becomes 0.4.
      explodeRadius = 0;
    } else if (explode > 0.4) {
      explodeRadius = 0.4;
    } else {
      explodeRadius = explode;
    }

    // The center is saved while the slice is not yet exploded, then the base center is moved
    // explodeRadius along the bisector; for center (0.5, 0.5), start 0 and slice angle 90 the
    // bisector is 45, so explode 0.1 moves the center to about (0.571, 0.571).
    if (explodeRadius != 0) {
      // Set basically computed center
      if (previousExplodeRadius == 0) {
        baseCenterPoint.x = centerPoint.x;
        baseCenterPoint.y = centerPoint.y;
      }
      setCenterPoint(new Point2D(baseCenterPoint.x, baseCenterPoint.y));
      // Set center of slice circle
      setCenterPoint(calculateHalfSlicePoint(explodeRadius));
    } else {
      // A zero explode radius puts the saved base center back as the current center.
      setCenterPoint(baseCenterPoint);
    }
  }

  /**
   * get sliceExplodeRadius
   *
   * @return slice explode radius in chart Y coordinate system
   */
  public double getExplodeRadius() {
    return explodeRadius;
  }

  /**
   * Set center point of slice
   *
   * @param centerPoint Point2D of center point
   */
  public void setCenterPoint(Point2D centerPoint) {
    this.centerPoint = centerPoint;
  }

  /**
   * Get center point of slice
   *
   * @return Point2D of center
   */
  public Point2D getCenterPoint() {
    // Returns a new point, so callers cannot move the slice's center through the result.
    return new Point2D(centerPoint.x, centerPoint.y);
  }

  /**
   * Get slice half angle
   *
   * @return half of slice angle
   */
  public double getSliceHalfAngle() {
    //recompute the angles
    calculateAngles();

    // Recomputed on every call, so it reflects the latest value, total and overall angle.
    return sliceHalfAngle;
  }

  /**
   * Sets flag that the slice outline must be close or not
   *
   * @param close flag that the slice outline must be closed
   */
  public void setOutlineClose(boolean close) {
    this.isCloseOutside = close;
  }

  /**
   * Get flag that the slice outline closed or not
   *
   * @return flag that the slice outline closed or not
   */
  public boolean getOutlineClose() {
    return isCloseOutside;
  }

  /**
   * Calculate slice angles.
   */
  protected void calculateAngles() {
    // Calculate slice angle in degrees
    sliceAngle = (value * overallAngle) / entireValues;

    // Calculate slice half angle
    sliceHalfAngle = sliceAngle / 2.0d;

    // Calculate slice value in percentage
    percents = (100.0d * value) / entireValues;

    // Calculate slice end angle
    endAngle = startAngle + sliceAngle;
  }

  /**
   * Calculate slice point which is in the middle of the wedfe between slice
   *
   * @param radius model distance from pie center point (part of whole pie radius)
   * @return Point2D
   */
  public Point2D calculateHalfSlicePoint(double radius) {
    // Recompute the angles
    calculateAngles();

    // The point lies on the bisector startAngle + sliceHalfAngle, measured from the current,
    // possibly exploded, center; start 90, slice 60 and radius 0.2 give bisector 120 and an offset
    // of (-0.1, +0.173).
    double x = (centerPoint.getX() + (radius * StrictMath.cos(Math.toRadians(startAngle + sliceHalfAngle))));
    double y = (centerPoint.getY() + (radius * StrictMath.sin(Math.toRadians(startAngle + sliceHalfAngle))));

    return new Point2D(x, y);
  }

  /**
   * Get slice shape
   *
   * @return slice shape
   */
  public PieSlice2D getSlice() {
    // Null before the first draw, and afterwards the shape of the last draw only.
    return slice;
  }

  /**
   * Draw pie slice
   *
   * @param g         Abstract graphics
   * @param sliceNum  slice index
   * @param s         slice style
   * @param projector Chart Y projector
   * @param paintMode slice paint mode
   * @return always null
   */
  public List<Shape> draw(AbstractGraphics g, int sliceNum, Style s, Projector projector, PaintMode paintMode) {
    // Calculate slice angles
    calculateAngles();

    // Translate pie center point from 0:1 to projection coordinates
    Point2D center = (Point2D) projector.project(centerPoint);
    // TODO: ALL this slicing pie must be reviewed for corectness
    // Slice outer radius
    Point2D osp = (Point2D) projector.project(new Point2D(centerPoint.x + sliceRadius, centerPoint.y + sliceRadius));
    // Slice inner radius
    Point2D isp = (Point2D) projector.project(new Point2D(centerPoint.x + innerRadius, centerPoint.y + innerRadius));
    // Radii in projected units come from the x offset of the projected point (cx + r, cy + r);
    // with a linear map of 0..1 to 0..400, sliceRadius 0.3 gives 320 - 200 = 120.
    double outerRadius = osp.x - center.x;
    double innerRadius = isp.x - center.x;

    // Stored in the field so that getSlice returns the shape drawn last.
    slice = new PieSlice2D(center.x,
        center.y,
        outerRadius,
        innerRadius,
        startAngle,
        sliceAngle);

    // Wraps the style only to ask whether this slice index is the focused one.
    PaintStyle<SeriesPaintTags> pStyle = new PaintStyle<>(s);
    // Close slice outline if it is in focused mode
    if (pStyle.isFocused(sliceNum)) {
      // A focused slice gets a closed outline even when isCloseOutside is false.
      slice.close();
    }

    // Close slice outline if flag set to close
    if (isCloseOutside) {
      slice.close();
    }

    // Paint slice edge
    ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, slice, s, sliceNum);
    // Fill is painted before the outline so the outline stays on top of it.
    ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, slice, s, sliceNum);

    // Always null; callers get the shape through getSlice instead.
    return null;
  }

  /**
   * Get slice entity
   *
   * @return slice entity
   */
  public ChartElementEntity getSliceEntity(AbstractChartSeries<?, ?> series, Rectangle2D plotArea, PaintStyle<?> ps) {
    // One entity per slice, created lazily and refreshed with the given series, plot area and
    // style on every call.
    if (sliceEntity == null) {
      sliceEntity = new ChartElementEntity();
    }
    sliceEntity.refreshEntity(series, plotArea, ps, null);

    return sliceEntity;
  }

  /**
   * Get slice label entry
   *
   * @return Slice label entry
   */
  public PieSliceLabelEntry getSliceLabelEntry(String labelText, 
      double radius,
      double explode, 
      double inner,
      double startAngle,
      double sliceAngle,
      Point2D center,
      FontMetrics fm,
      double pieMargin,
      Image image) {
    // The entry is reused and overwritten with the passed arguments; the slice's own angle and
    // radius fields are not read here.
    if (sliceLabelEntry == null) 
      sliceLabelEntry = new PieSliceLabelEntry();
    sliceLabelEntry.refreshSliceLabelEntry(labelText,
        radius,
        explode,
        inner,
        startAngle,
        sliceAngle,
        center,
        fm,
        pieMargin,
        image);

    return sliceLabelEntry;
  }
}
