/*
 * Places a line series point's label midway between the point and the value below it, for a series
 * backed by a stacked data model. setEntity pulls the LineSeries and point index from an indexed
 * entity, and setLocation keeps the projector. prepare projects the lower value, turns the gap
 * between the two into the label's vertical position, and nudges the first and last labels inward.
 * Without a valid series and index, prepare and draw do nothing.
 */
package lt.selmera.chart.marker;

import java.awt.Dimension;
import java.awt.FontMetrics;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.PercentageAreaLineStrategy;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelColumn;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.MetaDataType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;

public class MiddleLineMarker extends LabeledMarker {
  private Projector projector;
  private LineSeries series;
  private int index;

  public MiddleLineMarker() {
    this(new NullMarker(), null);
  }

  public MiddleLineMarker(MetaDataModel metaModel) {
    this(new NullMarker(), metaModel);
  }

  public MiddleLineMarker(Marker marker, MetaDataModel metaModel) {
    super(marker, metaModel);
    // Labels are centred both ways by default, unlike the top-centred default of the parent.
    verticalLabelAlignment = Alignment.CENTER;
    horizontalLabelAlignment = Alignment.CENTER;
    // Without a meta model, an empty one with a LABEL column is created.
    if (this.metaModel == null) {
      this.metaModel = new MetaDataModel();
      this.metaModel.setData(MetaDataType.LABEL, new DataModelColumn());
    }
  }

  /**
   * Attaches new chart entity to the marker.
   *
   * @param entity    new chart entity.
   */
  public void setEntity(ChartEntity entity) {
    try {
      // Works only when the entity is an IndexedChartElementEntity whose parent is a LineSeries.
      // Any other entity, including null, lands in the catch block and leaves the marker inert.
      series = (LineSeries) ((IndexedChartElementEntity) entity).getParentEntity();
      index = ((IndexedChartElementEntity) entity).getIndex();
    } catch (Exception e) {
      System.err.println("Middle marker can be used with line series only.");
      series = null;
      index = -1;
    }
    super.setEntity(entity);
  }

  /**
   * Sets new location for the marker.
   *
   * @param projector projector object used to translate from data coordinates to view coordinates.
   * @param loc       new marker location represented in data coordinates system.
   */
  public void setLocation(Projector projector, GeneralPoint loc) {
    // The projector is kept for prepare, so setLocation must run before prepare.
    this.projector = projector;
    super.setLocation(projector, loc);
  }

  /**
   * Erases marker's attachment to the chart entity.
   */
  public void reset() {
    super.reset();
    series = null;
    index = -1;
  }

  /**
   * Calculates label's bounds before paint method invoked.
   *
   * @param g    graphics object used to draw the marker.
   */
  public void prepare(AbstractGraphics g) {
    boolean android = AbstractMarker.compatMode;
    // Without a valid series the label bounds are left as they were, and draw also skips.
    if (series == null || index < 0) {
      return;
    }

    // dataPoint stays at the projection of y = 0 unless the model is stacked over a bottom model,
    // in which case the lower value's y is used. Only y is set on tmpPoint.
    Point2D dataPoint = new Point2D(0.0, 0.0);
    Point2D tmpPoint = new Point2D(0, 0);
    ArrayDataModel model = (ArrayDataModel) series.getDataModel();
    if (model instanceof StackedDataModel && ((StackedDataModel) model).getBottomModel() != null) {
      ArrayDataModel bottomModel = ((StackedDataModel) model).getBottomModel();
      if (series.getStrategy() instanceof PercentageAreaLineStrategy) {
        StackedDataModel sModel = ((StackedDataModel) bottomModel).getTopModel();
        boolean topReached = true;
        // With a percentage strategy it climbs to the topmost stacked model and uses the lower
        // value's share of that total as y, not the mapped value.
        while (sModel.getTopModel() != null) {
          sModel = sModel.getTopModel();
          if (android) {
            topReached = false;
            break;
          }
        }
        if (topReached) {
          tmpPoint.y = ((Number) bottomModel.getValueAt(DataColumnType.VALUE, index)).doubleValue() / ((Number) sModel.getValueAt(DataColumnType.VALUE, index)).doubleValue();
        }
        if (android) {
          tmpPoint.y = series.getYMapper().map(bottomModel.getValueAt(DataColumnType.VALUE, index));
        }
      } else {
        tmpPoint.y = series.getYMapper().map(bottomModel.getValueAt(DataColumnType.VALUE, index));
      }
    }

    // Converts the lower value into view coordinates; only its y is used below.
    projector.project(tmpPoint, dataPoint);

    FontMetrics fm = g.getFontMetrics(textStyle.getFont());
    Dimension minSize = painter.getMinimumSize(fm);

    // The horizontal rules match LabeledMarker.prepare, since this method replaces that one rather
    // than calling it.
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
    if (!useLabelAlignWithOffset || android) { // calculate label bounds for perfect text centering
      labelBounds.x = projectedLocation.x - minSize.width / 2;
      if (offsetX < 0) {
        labelBounds.x += -minSize.width / 2 + offsetX;
      }
      if (offsetX > 0) {
        labelBounds.x += minSize.width / 2 + offsetX;
      }
    }

    if (useLabelAlignWithOffset) {
      switch (verticalLabelAlignment) {
      // Vertical positions here add half the distance between the anchor and the projected lower
      // value.
      case TOP:
        labelBounds.y = projectedLocation.y + minSize.height / 2 + offsetY;
        break;
      case BOTTOM:
        labelBounds.y = projectedLocation.y - minSize.height + Math.abs(dataPoint.y - projectedLocation.y) + offsetY;
        break;
      case CENTER:
      default:
        labelBounds.y = projectedLocation.y + minSize.height / 2 + Math.abs(dataPoint.y - projectedLocation.y) / 2 + offsetY;
        break;
      } // end of switch ()
    }
    if (!useLabelAlignWithOffset || android) { // calculate label bounds for perfect text centering
      // The label's top edge goes half a label height below the midpoint. With the anchor at y
      // 100, the lower value at 160 and height 14, y = 100 + 7 + 30 = 137.
      labelBounds.y = projectedLocation.y + minSize.height / 2 + Math.abs(dataPoint.y - projectedLocation.y) / 2;
      if (offsetY < 0) {
        labelBounds.y += -minSize.height / 2 + offsetY;
      }
      if (offsetY > 0) {
        labelBounds.y += minSize.height / 2 + offsetY;
      }
    }

    labelBounds.width = minSize.width;
    labelBounds.height = minSize.height;
    // The first label moves right by half its width and the last moves left, keeping them near the
    // line's ends: 20 pixels for a 40-pixel label. With a single point both apply and cancel out.
    if (index == 0) {
      labelBounds.x += minSize.width / 2;
    }
    if (index == ((ArrayDataModel) series.getDataModel()).getPointCount() - 1) {
      labelBounds.x -= minSize.width / 2;
    }
    nestedMarker.prepare(g);
  }

  /**
   * Paints marker on the given graphics with given paint tags. The method should support <b>SeriesPaintTags.FOCUS</b> paint tag
   * and this is the only tag needed for implementing minimum functionality.
   *
   * @param g    graphics object used for paint.
   * @param tags tags which should be handled while paint is applied.
   * @param labelStyle
   */
  public void draw(AbstractGraphics g, SeriesPaintTags tags, Style labelStyle) {
    if (!isVisible()) {
      return;
    }
    // Draws nothing without a valid series, even if stale bounds remain.
    if (series == null || index < 0) {
      return;
    }

    super.draw(g, tags, labelStyle);
  }
}
