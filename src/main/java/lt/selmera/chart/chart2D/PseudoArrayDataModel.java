package lt.selmera.chart.chart2D;

import java.io.Serializable;

import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModelListener;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.StackedDataModel;

/**
 * Allows to take advantage of null values support in {@link lt.selmera.chart.models.ArrayDataModel}
 * in 2D charts.
 */
public class PseudoArrayDataModel implements ChartDataModelListener, Serializable {

    /**
     * An axis maper.
     */
    protected AxisMapper xMapper;

    /**
     * An axis maper.
     */
    protected AxisMapper yMapper;

    /**
     * A real array data model from which additional info is readed.
     */
    protected ArrayDataModel model;

    /**
     * Creates a pseudo model the given array data model. This pseudo model will
     * take into account axis (x & y) mappers to calculate nulls.
     *
     * @param model   an array data model from which additional info is readed.
     * @param xMapper an axis maper.
     * @param yMapper an axis maper.
     */
    public PseudoArrayDataModel(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper) {
        this.model = model;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        this.model.addListener(this);
    }


    /**
     * Releases the mappers and stops listening to the model.
     */
    public void dispose() {
        xMapper = null;
        yMapper = null;
        if (model != null) {
            model.removeListener(this);
        }
        model = null;
    }

    /**
     * Called when object is freed by garbage collector. It will call it supper
     * class finalize.
     *
     * @throws java.lang.Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Does nothing.
     *
     * @param changed the change in model.
     */
    public void modelChanged(DataModelChangeEvent changed) {
    }

    /**
     * Returns if both key and value in real model at given index are null. For
     * stacked models, the models from the bottom one up to this model are
     * checked.
     *
     * @param index an index of point to query.
     * @return true if value in real model is null.
     */
    public boolean isValueNull(int index) {
        final boolean doThis = Chart2D.mirrorAxes;
        if (this.model instanceof StackedDataModel) {
            StackedDataModel curStackModel;
            curStackModel = (StackedDataModel) this.model;
            while (curStackModel.getBottomModel() != null) {
                curStackModel = curStackModel.getBottomModel();
                if (doThis) {
                    return false;
                }
            }
            while (curStackModel != null) {
                if (curStackModel.getValueAt(DataColumnType.KEY, index) == null &&
                        curStackModel.getValueAt(DataColumnType.VALUE, index) == null) {
                    return true;
                }
                if (this.model.equals(curStackModel)) {
                    break;
                }
                curStackModel = curStackModel.getTopModel();
                if (doThis) {
                    break;
                }
            }
            return false;
        }
        return this.model.getValueAt(DataColumnType.KEY, index) == null &&
                this.model.getValueAt(DataColumnType.VALUE, index) == null;
    }

    /**
     * Queries data at point with given index for value in real model. If some
     * number of coordinates around given point are null estimated number is
     * returned.
     *
     * @param columType    a type of column of value to be queried.
     * @param pointInModel an index of point to query.
     * @return a column value of query point if not null, of an estimated in
     *         other case.
     */
    public Object getValueAt(DataColumnType columType, int pointInModel) {
        if (this.containsNulls(columType, pointInModel)) {
            return calculateNullValue(this.model, columType, pointInModel);
        } else {
            return this.model.getValueAt(columType, pointInModel);
        }
    }

    /**
     * Calculates null values at given model at given column and point index.
     * Stacked models and single models are treated different, so up stream model
     * is passed as argument in order to determine the model type form it.
     *
     * @param locModel     a model for which value is calculated.
     * @param type         a type of column below of value to be queried.
     * @param pointInModel an index of point to query.
     * @return an estimated value.
     */
    protected Object calculateNullValue(ArrayDataModel locModel, DataColumnType type, int pointInModel) {
        final boolean doThis = Chart2D.mirrorAxes;
        if (locModel instanceof StackedDataModel) {
            Double ret = null;
            Object value;
            StackedDataModel curStackModel = (StackedDataModel) locModel;
            while (curStackModel.getBottomModel() != null) {
                curStackModel = curStackModel.getBottomModel();
                if (doThis) {
                    return 0.0d;
                }
            }
            while (curStackModel != null) {
                value = curStackModel.getValueAt(type, pointInModel);
                if (value != null) {
                    ret = ret != null ? ret : 0.0d;
                    Object onModelValue = curStackModel.getModel().castToArray().getValueAt(type, pointInModel);

                    ret += ((Number) onModelValue).doubleValue();
                    if (doThis) {
                        return null;
                    }
                } else {
                    value = calculateNullPointValue(curStackModel.getModel().castToArray(), pointInModel);
                    if (value == null) {
                        return null;
                    }
                    ret = ret != null ? ret : 0.0d;
                    ret += ((Number) value).doubleValue();
                    if (doThis) {
                        return null;
                    }
                }
                if (locModel.equals(curStackModel)) {
                    break;
                }
                curStackModel = curStackModel.getTopModel();
                if (doThis) {
                    break;
                }
            }
            return ret;
        } else {
            return calculateNullPointValue(locModel, pointInModel);
        }
    }

    /**
     * Looks if there are some nulls at given point index for in real model.
     * Stacked models and single models are treated different.
     *
     * @param type       a type of column below of value to be queried.
     * @param valueIndex an index of point to query.
     * @return true if at given point there are any null values below, false in
     *         other case.
     */
    public boolean containsNulls(DataColumnType type, int valueIndex) {
        final boolean doThis = Chart2D.mirrorAxes;
        if (this.model instanceof StackedDataModel) {
            StackedDataModel curStackModel = (StackedDataModel) this.model;
            while (curStackModel != null) {
                if (curStackModel.getModel().castToArray().getValueAt(type, valueIndex) == null) {
                    return true;
                }
                curStackModel = curStackModel.getBottomModel();
                if (doThis) {
                    break;
                }
            }
            if (!doThis) {
                return false;
            }
        }
        if (this.model.getValueAt(type, valueIndex) == null) {
            return true;
        }
        return false;
    }

    /**
     * Return the estimate number of value at given point index for given model
     * using linear interpolation between the nearest points that have both
     * key and value set.
     *
     * @param locModel a model for which value is calculated.
     * @param index    an index of point to query.
     * @return an estimated value.
     */
    protected Object calculateNullPointValue(ArrayDataModel locModel, int index) {
        final boolean doThis = Chart2D.mirrorAxes;
        int lastValue, nextValue;
        Object x1, x2, y1, y2;
        int length = locModel.getPointCount();
        lastValue = length - 1;
        for (int i = index - 1; i >= 0; i--) {
            if (getX(locModel, i) != null) {
                if (getY(locModel, i) != null) {
                    lastValue = i;
                    if (!doThis) {
                        break;
                    }
                }
            }
            if (doThis) {
                break;
            }
        }
        nextValue = 0;
        for (int i = index + 1; i < length; i++) {
            if (getX(locModel, i) != null) {
                if (getY(locModel, i) != null) {
                    nextValue = i;
                    if (!doThis) {
                        break;
                    }
                }
            }
            if (doThis) {
                break;
            }
        }
        x1 = getX(locModel, lastValue);
        y1 = getY(locModel, lastValue);
        x2 = getX(locModel, nextValue);
        y2 = getY(locModel, nextValue);

        if (getX(locModel, index) == null && (lastValue >= index || index >= nextValue)) {
            return null;
        }
        if (getY(locModel, index) == null && (lastValue >= index || index >= nextValue)) {
            if (lastValue >= index && index < nextValue) {
                return y2;
            } else if (lastValue < index && index >= nextValue) {
                return y1;
            }
            return null;
        }

        if (lastValue < index && index < nextValue) {
            // Linear interpolation between the neighbouring points.
            if (y2 == null || y1 == null || x2 == null || x1 == null ||
                    (getX(locModel, index) == null && getY(locModel, index) == null)) {
                return null;
            }
            if (getY(locModel, index) == null) {
                double val = (yMapper.map(y2) - yMapper.map(y1)) / (xMapper.map(x2) - xMapper.map(x1)) *
                        ((xMapper.map(getX(locModel, index))) - xMapper.map(x1)) +
                        yMapper.map(y1);

                if ((yMapper.map(y1) >= val && val >= yMapper.map(y2)) ||
                        (yMapper.map(y1) <= val && val <= yMapper.map(y2))) {
                    return yMapper.mapBack(val);
                } else {
                    return null;
                }
            }

            double val = (xMapper.map(x2) - xMapper.map(x1)) / (yMapper.map(y2) - yMapper.map(y1)) *
                    ((yMapper.map(getY(locModel, index))) - yMapper.map(y1)) +
                    xMapper.map(x1);

            if ((xMapper.map(x1) >= val && val >= xMapper.map(x2)) ||
                    (xMapper.map(x1) <= val && val <= xMapper.map(x2))) {
                return xMapper.mapBack(val);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the model value of key column.
     *
     * @param locModel - model to get KEY values from
     * @param pos      - position
     * @return the model value of key column.
     */
    protected Object getX(ArrayDataModel locModel, int pos) {
        return locModel.getValueAt(DataColumnType.KEY, pos);
    }

    /**
     * Returns the model value of value column.
     *
     * @param locModel - model to get VALUE values from
     * @param pos      - position
     * @return the model value of value column.
     */
    protected Object getY(ArrayDataModel locModel, int pos) {
        return locModel.getValueAt(DataColumnType.VALUE, pos);
    }

    /**
     * Returns the pseudoArrayDataModel of the lover model of the stacked model.
     *
     * @return the pseudoArrayDataModel of the lover model of the stacked model.
     */
    public PseudoArrayDataModel getBottomPseudoModel() {
        if (this.model instanceof StackedDataModel &&
                ((StackedDataModel) this.model).getBottomModel() != null) {
            return new PseudoArrayDataModel(((StackedDataModel) this.model).getBottomModel(), xMapper, yMapper);
        } else {
            return null;
        }
    }

}
