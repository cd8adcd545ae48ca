/*
 * Acts as an empty marker: draw paints nothing and getBounds returns a zero-size rectangle at a
 * fixed point. Wrappers such as LabeledMarker ignore bounds with zero width and height.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * 'Null' pattern marker. Useful when new marker is created but no chart entity nor location
 * has been set to the instance.
 *
 */
public class NullMarker extends AbstractMarker {
  /**
   * Private and never reassigned before dispose, so the bounds are always a zero-size rectangle at
   * the origin.
   */
  private Point2D location = new Point2D();

  /**
   * Does nothing when invoked.
   *
   * @param g    graphics object used to draw the marker.
   * @param tags tags which should be handled while paint is applied.
   * @param style
   */
  public void draw(AbstractGraphics g, SeriesPaintTags tags, Style style) {
    // does nothing
  }

  /**
   * Retrieves marker's location. Zero size bounds are created using marker's location and returned.
   *
   * @return marker's location as zero size bounds.
   */
  public Rectangle2D getBounds() {
    return new Rectangle2D(location.x, location.y, 0, 0);
  }

  public void dispose() {
    // After dispose getBounds can no longer be called, because location is null.
    super.dispose();
    location = null;
  }
}
