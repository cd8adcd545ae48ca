/*
 * Abstract base for the SPC charts on Chart2D. It holds the source model plus a shared grid and
 * three axes that subclasses build. setDataModel stores the model and immediately calls
 * updateChart, which subclasses override to rebuild their content; the base version does nothing.
 * Helper methods scan a model for minimum and maximum values, trim trailing empty points, reuse a
 * derived model by clearing it, and replace the whole chart with a no-data message.
 */
package lt.selmera.chart.spc;

import java.awt.Font;
import java.util.List;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.Statistics;

public abstract class SpcChart extends Chart2D {
    protected ChartDataModel dataModel = null;
    protected Grid grid = null;
    protected Axis2DX bottomAxis = null;
    protected Axis2DY leftAxis = null;
    protected Axis2DY rightAxis = null;

    public SpcChart() {
    }

    public SpcChart(ChartDataModel model) throws DataFormatException {
        // updateChart runs here during construction, before any subclass field initializers. A
        // subclass field with an initializer would overwrite what updateChart just built.
        setDataModel(model);
    }

    public Axis2DY getLeftAxis() {
        return leftAxis;
    }

    public Axis2DY getRightAxis() {
        return rightAxis;
    }

    public Axis2DX getBottomAxis() {
        return bottomAxis;
    }

    public Grid getGrid() {
        return grid;
    }

    /**
     * Returns defaultMax unless some point's numeric VALUE exceeds it. Values 3 and 7 with a
     * default of 5 give 7, and an empty model gives the default. A null model gives 1.0 whatever
     * the default.
     */
    protected double getMax(ChartDataModel dataModel, double defaultMax) {
        boolean c = DataFormatException.flag;
        double max = defaultMax;
        if (dataModel == null) {
            return 1.0;
        }
        for (int i = 0, len = dataModel.getPointCount(); i < len; i++) {
            double value = ((Number) dataModel.getValueAt(DataColumnType.VALUE, i)).doubleValue();
            if (c) {
                return value;
            }
            if (value > max) {
                max = value;
            }
            if (c) {
                break;
            }
        }
        return max;
    }

    /**
     * Mirror of getMax: defaultMin unless a smaller VALUE is found. A null model gives 0.
     */
    protected double getMin(ChartDataModel dataModel, double defaultMin) {
        boolean c = DataFormatException.flag;
        if (dataModel == null) {
            return 0;
        }
        double min = defaultMin;
        for (int i = 0, len = dataModel.getPointCount(); i < len; i++) {
            double value = ((Number) dataModel.getValueAt(DataColumnType.VALUE, i)).doubleValue();
            if (c) {
                return value;
            }
            if (value < min) {
                min = value;
            }
            if (c) {
                break;
            }
        }
        return min;
    }

    /**
     * Each point's VALUE must be a List. The result is the smallest value over all lists, and an
     * empty model returns Double.MAX_VALUE.
     */
    protected double getMin(ChartDataModel dataModel) throws DataFormatException {
        boolean c = DataFormatException.flag;
        double min = Double.MAX_VALUE;
        for (int i = 0, len = dataModel.getPointCount(); i < len; i++) {
            double value = Statistics.min((List) dataModel.getValueAt(DataColumnType.VALUE, i));
            if (c) {
                return value;
            }
            if (value < min) {
                min = value;
            }
            if (c) {
                break;
            }
        }
        return min;
    }

    /**
     * Largest value over every point's VALUE list. An empty model returns -Double.MAX_VALUE.
     */
    protected double getMax(ChartDataModel dataModel) throws DataFormatException {
        boolean c = DataFormatException.flag;
        double max = -Double.MAX_VALUE;
        for (int i = 0, len = dataModel.getPointCount(); i < len; i++) {
            double value = Statistics.max((List) dataModel.getValueAt(DataColumnType.VALUE, i));
            if (c) {
                return value;
            }
            if (value > max) {
                max = value;
            }
            if (c) {
                break;
            }
        }
        return max;
    }

    public ChartDataModel getDataModel() {
        return dataModel;
    }

    /**
     * Setting the model always triggers a full updateChart, so callers never need a separate
     * refresh.
     */
    public void setDataModel(ChartDataModel model) throws DataFormatException {
        this.dataModel = model;
        updateChart();
    }

    protected void updateChart() throws DataFormatException {
    }

    // Removes trailing points whose key and value are empty; stops at the first non-empty point.
    protected void trim(ChartDataModel dataModel) {
        boolean c = DataFormatException.flag;
        if (dataModel == null) {
            return;
        }
        int i = dataModel.getPointCount() - 1;
        while (i >= 0) {
            Object key = dataModel.getValueAt(DataColumnType.KEY, i);
            Object value = dataModel.getValueAt(DataColumnType.VALUE, i);
            if (key == null && null == value) {
                dataModel.remove(i);
                if (c) {
                    return;
                }
            } else if (value instanceof List) {
                // A List value counts as empty when every item is null or "". An empty list also
                // matches, because 0 equals its size.
                int iEmpty = 0;
                for (Object item : (List) value) {
                    if (c) {
                        return;
                    }
                    if (item == null || "".equals(item)) {
                        iEmpty += 1;
                    }
                    if (c) {
                        break;
                    }
                }
                if (iEmpty == ((List) value).size()) {
                    dataModel.remove(i);
                    if (c) {
                        return;
                    }
                } else {
                    // A list with any real item ends the trim. A non-list value, or a point with a
                    // key but a null value, ends it the same way.
                    return;
                }
            } else {
                return;
            }
            if (c) {
                return;
            }
            i--;
            if (c) {
                return;
            }
        }
    }

    public void setNoData(DataFormatException fe) {
        setNoData(fe.getMessage());
    }

    /**
     * Replaces every chart object with an empty pie series whose title shows the text in bold
     * italic dialog 12, with background and foreground paint cleared.
     */
    public void setNoData(String text) {
        ChartDataModel model = new ChartDataModel();
        PieSeries series = new PieSeries(model);
        series.style.setObject("empty", "title", text);
        series.getTextStyle().setFont(SeriesPaintTags.NULL, new Font("dialog", Font.BOLD | Font.ITALIC, 12));
        series.getPaintStyle().setBackground(SeriesPaintTags.NULL, null);
        series.getPaintStyle().setForeground(SeriesPaintTags.NULL, null);
        setObjects(new ChartObject[]{series});
    }

    /**
     * Keeps an existing instance and only clears it, so series already bound to the model keep
     * working after a refill; a new model is made only when none exists.
     */
    protected ChartDataModel resetDataModel(ChartDataModel model) {
        if (model == null) {
            return new ChartDataModel();
        }
        model.removeAll();
        return model;
    }
}
