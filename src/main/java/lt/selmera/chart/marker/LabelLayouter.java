package lt.selmera.chart.marker;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.MarkerConstraints;

public interface LabelLayouter {
   /**
    * Lays out the labels of the chart.
    */
   public void layout(Chart objChart, MarkerConstraints constraints[][]);
}
