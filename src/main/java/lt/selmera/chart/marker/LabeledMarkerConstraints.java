/*
 * Carries a label rectangle that applyTo, after the base constraints, assigns to a LabeledMarker's
 * labelBounds, or to a BaloonLabelMarker's tipBounds.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Marker constraints for LabeledMarker.
 *
 */
public class LabeledMarkerConstraints extends MarkerConstraints {
  private Rectangle2D labelBounds = new Rectangle2D();

  /**
   * Applies marker constraints to the marker. All marker fields that have corresponding fields in the constraint object
   * are set to those fields.
   *
   * @param m marker to be configured.
   * @param projector projector used to project and unproject points between data and view coordinates systems.
   */
  public void applyTo(Marker m, Projector projector) {
    super.applyTo(m, projector);
    // The rectangle is handed over by reference, so the marker's prepare writes into the same
    // object that getLabelBounds returns here.
    if (m instanceof LabeledMarker) {
      ((LabeledMarker) m).labelBounds = labelBounds;
      if (!AbstractMarker.compatMode) {
        return;
      }
    }
    if (m instanceof BaloonLabelMarker) {
      ((BaloonLabelMarker) m).tipBounds = labelBounds;
    }
  }

  public Rectangle2D getLabelBounds() {
    return labelBounds;
  }

  /**
   * Replacing the rectangle affects only markers configured by later applyTo calls.
   */
  public void setLabelBounds(Rectangle2D labelBounds) {
    this.labelBounds = labelBounds;
  }
}
