/*
 * Draws the markers of every registered marker-decorable series, clipped to the chart's projection
 * area when the projector is 2D. draw first runs a prepare pass over each series. It applies each
 * marker constraint to the series' single marker object and prepares the marker to measure its
 * label or text bounds. It stores those bounds into labeled constraints and resets the marker. The
 * collected constraint arrays then go to the optional label layouter, and finally each series
 * draws its markers from its own array.
 */
package lt.selmera.chart.plugins;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.marker.AbstractTextMarker;
import lt.selmera.chart.marker.LabelLayouter;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.LabeledMarkerConstraints;
import lt.selmera.math.geom.Rectangle2D;

public class MarkerPainter extends AbstractChartPlugin {
    /**
     * Order matters: index i here matches row i of the constraint table built in draw.
     */
    private List<MarkerDecorableSeries> markerDecorableSeriesList = new ArrayList<MarkerDecorableSeries>();
    private LabelLayouter labelLayouter;

    public MarkerPainter() {
    }

    public void activate() {
    }

    public void deactivate() {
    }

    public void paint(AbstractGraphics g) {
        draw(g);
    }

    public void draw(AbstractGraphics g) {
        final boolean verboseMode = ChartObjectPropertiesEditor.verboseMode;

        Projector projector = chart().projector();
        // Only 2D projectors expose a projection area, so other projectors draw unclipped.
        if (projector instanceof Projector2D) {
            Rectangle2D projectionArea = ((Projector2D) projector).getProjectionArea();
            g.clip(new Rectangle2D(projectionArea.x, projectionArea.y, projectionArea.width, projectionArea.height));
        }

        int markerDecorableSeriesListSize = markerDecorableSeriesList.size();
        // One row per series, filled in the prepare pass and passed whole to the layouter.
        MarkerConstraints[][] markerConstraintsList = new MarkerConstraints[markerDecorableSeriesListSize][];

        // in verbose mode preparing and layout are skipped
        int firstDrawn = 0;
        prepare:
        {
            for (int i = 0; i < markerDecorableSeriesListSize; i++) {
                MarkerDecorableSeries mdSeries = markerDecorableSeriesList.get(i);
                // common prepared markers
                MarkerConstraints[] markerConstraints = mdSeries.getMarkerConstraints();
                Marker marker = (Marker) mdSeries.style.getObject("marker");
                boolean oneMarkerLabeled = marker instanceof LabeledMarker;
                // In verbose mode the prepare block exits at the first series, so no bounds are
                // measured and the layouter is not called. Drawing then begins at index 1 if that
                // series' marker is labeled, else at 0.
                if (verboseMode) {
                    firstDrawn = oneMarkerLabeled ? 1 : 0;
                    break prepare;
                }
                if (oneMarkerLabeled) {
                    LabeledMarker labelMarker = (LabeledMarker) marker;
                    for (MarkerConstraints mc : markerConstraints) {
                        mc.applyTo(marker, projector);
                        // The offset is zeroed before prepare so the label bounds are measured at
                        // the marker's unshifted position.
                        labelMarker.setOffset(0, 0);
                        marker.prepare(g);
                        Rectangle2D labelBounds = labelMarker.getLabelBounds();

                        boolean isLabeledMarkerConstraints = mc instanceof LabeledMarkerConstraints;
                        if (isLabeledMarkerConstraints) {
                            ((LabeledMarkerConstraints) mc).setLabelBounds(labelBounds);
                        }
                        // The same marker object serves every constraint of the series, so it is
                        // reset after each measurement before the next constraint is applied.
                        marker.reset();
                    }
                } else if (marker instanceof AbstractTextMarker) {
                    // Text markers have no separate label, so their whole bounds are stored as the
                    // label bounds.
                    AbstractTextMarker atm = (AbstractTextMarker) marker;
                    for (MarkerConstraints mc : markerConstraints) {
                        mc.applyTo(marker, projector);
                        marker.prepare(g);
                        Rectangle2D labelBounds = atm.getBounds();
                        boolean isLabeledMarkerConstraints = mc instanceof LabeledMarkerConstraints;
                        if (isLabeledMarkerConstraints) {
                            ((LabeledMarkerConstraints) mc).setLabelBounds(labelBounds);
                        }
                        marker.reset();
                    }
                }
                // preparing series markers
                markerConstraintsList[i] = markerConstraints;
            }

            if (labelLayouter != null) labelLayouter.layout(chart(), markerConstraintsList);
        }

        // drawing prepared markers
        for (int i = firstDrawn; i < markerConstraintsList.length; i++) {
            // With verbose mode on, only the series at index firstDrawn is drawn before the loop
            // stops.
            markerDecorableSeriesList.get(i).drawMarkers(g, markerConstraintsList[i]);
            if (verboseMode) break;
        }
    }

    public void addMarkerDecorableSeries(MarkerDecorableSeries markerDecorableSeries) {
        // Null series are dropped silently. Duplicates are added again and would be prepared and
        // drawn twice.
        if (markerDecorableSeries != null)
            markerDecorableSeriesList.add(markerDecorableSeries);
    }


    public boolean removeMarkerDecorableSeries(MarkerDecorableSeries markerDecorableSeries) {
        return markerDecorableSeriesList.remove(markerDecorableSeries);
    }

    public List<MarkerDecorableSeries> getMarkerDecorableSeriesList() {
        // Returns the live list, so changes made through it affect the next draw.
        return markerDecorableSeriesList;
    }

    public void setLabelLayouter(LabelLayouter labelLayouter) {
        this.labelLayouter = labelLayouter;
    }
}
