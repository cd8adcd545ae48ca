/*
 * A Chart2D that only shows a message when there is no data. Its objects are replaced by a single
 * pie series over an empty ChartDataModel, with the message stored as the series title.
 */
package lt.selmera.chart.util;

import java.awt.Font;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;

/**
 * A utility class to represent no data
 *
 */
public class EmptyChart extends Chart2D {

  public void setNoData(Exception e) {
    setNoData(e.getMessage());
  }

  public void setNoData(String msg) {
    ChartDataModel dm = new ChartDataModel();
    PieSeries serie = new PieSeries(dm);
    // The message is kept as the "title" object of the series' own style.
    serie.style.setObject("empty", "title", msg);
    serie.getTextStyle().setFont(SeriesPaintTags.NULL, new Font("dialog", Font.BOLD | Font.ITALIC, 12));
    serie.getPaintStyle().setBackground(SeriesPaintTags.NULL, null);
    serie.getPaintStyle().setForeground(SeriesPaintTags.NULL, null);
    ChartObject[] os = {serie};
    // Any objects set on the chart before are replaced.
    setObjects(os);
  }
}
