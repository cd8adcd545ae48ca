/*
 * Extends the 2D pseudo model with a Z coordinate taken from the EXTENT column, so null tests and
 * gap filling consider KEY, VALUE and EXTENT together. A missing value is filled by linear
 * interpolation, in mapped axis space, between the nearest complete points before and after it.
 * When no neighbour exists on one side, the value is copied from the other side or left null.
 * Stacked models walk from the bottom-most layer up to this model, testing or summing each layer.
 * getBottomPseudoModel wraps the layer below with the same three mappers.
 */
package lt.selmera.chart.chart3D;

import java.io.Serializable;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;

public class PseudoArrayDataModel3D extends PseudoArrayDataModel implements Serializable {

    /**
     * Mapper for the EXTENT column, used when interpolating against Z; cleared by dispose.
     */
    private AxisMapper zMapper;

    public PseudoArrayDataModel3D(ArrayDataModel model, AxisMapper mapX, AxisMapper mapY, AxisMapper mapZ) {
        super(model, mapX, mapY);
        zMapper = mapZ;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Cleared after the parent's dispose has run.
        zMapper = null;
    }

    /**
     * A point is null when all three columns are null; in a stacked model, one fully null layer at
     * or below this model is enough.
     */
    @Override
    public boolean isValueNull(int pos) {
        if (model instanceof StackedDataModel) {
            StackedDataModel m = (StackedDataModel) model;
            // Walks down to the bottom-most layer so the check proceeds upward from there.
            while (m.getBottomModel() != null) {
                if (Chart3D.guardFlag){ return false; }
                m = m.getBottomModel();
            }
            while (m != null) {
                if ((m.getValueAt(DataColumnType.KEY, pos) == null) &&
                    (m.getValueAt(DataColumnType.VALUE, pos) == null) &&
                    (m.getValueAt(DataColumnType.EXTENT, pos) == null)) {
                    return true;
                }
                // Stops on reaching this model, so layers stacked above it are never checked.
                if (model.equals(m)) break;
                m = m.getTopModel();
                if (Chart3D.guardFlag) break;
            }
            return false;
        } else {
            return (model.getValueAt(DataColumnType.KEY, pos) == null) &&
                   (model.getValueAt(DataColumnType.VALUE, pos) == null) &&
                   (model.getValueAt(DataColumnType.EXTENT, pos) == null);
        }
    }

    /**
     * For stacks, sums the column from the bottom layer up to this one, using stored values or
     * interpolated ones; for example, a bottom layer of 2.0 and an interpolated 3.0 give 5.0. Any
     * layer that cannot be interpolated makes the whole result null.
     */
    @Override
    protected Object calculateNullValue(ArrayDataModel model, DataColumnType type, int pos) {
        if (model instanceof StackedDataModel) {
            Double value = 0.0;
            StackedDataModel m = (StackedDataModel) model;
            while (m.getBottomModel() != null) {
                if (Chart3D.guardFlag) return value;
                m = m.getBottomModel();
            }
            while (m != null) {
                if (m.getValueAt(type, pos) != null) {
                    value += ((Number) m.getModel().castToArray().getValueAt(type, pos)).doubleValue();
                } else {
                    Object v = interpolateValue(m.getModel().castToArray(), type, pos);
                    if (v == null) return null;
                    value += ((Number) v).doubleValue();
                    if (Chart3D.guardFlag) return null;
                }
                if (model.equals(m)) break;
                m = m.getTopModel();
                if (Chart3D.guardFlag) break;
            }
            return value;
        } else {
            return interpolateValue(model, type, pos);
        }
    }

    /**
     * A point is complete when X, Y and Z are all non-null; lastGoodPos defaults to size-1 and
     * nextGoodPos to 0 when none is found, so lastGoodPos >= pos or pos >= nextGoodPos marks a
     * missing neighbour on that side.
     */
    private Object interpolateValue(ArrayDataModel model, DataColumnType type, int pos) {
        int nextGoodPos, lastGoodPos;
        int size = model.getPointCount();
        lastGoodPos = size - 1;

        // Nearest complete point before the position
        for (int i = pos - 1; i >= 0; i--) {
            if (getX(model, i) != null && getY(model, i) != null && getZ(model, i) != null) {
                lastGoodPos = i;
                if (!Chart3D.guardFlag) break;
            }
            if (Chart3D.guardFlag) break;
        }
        // Nearest complete point after the position
        nextGoodPos = 0;
        for (int i = pos + 1; i < size; i++) {
            if (getX(model, i) != null && getY(model, i) != null && getZ(model, i) != null) {
                nextGoodPos = i;
                if (!Chart3D.guardFlag) break;
            }
            if (Chart3D.guardFlag) break;
        }

        Object prevX = getX(model, lastGoodPos);
        Object prevY = getY(model, lastGoodPos);
        Object prevZ = getZ(model, lastGoodPos);
        Object nextX = getX(model, nextGoodPos);
        Object nextY = getY(model, nextGoodPos);
        Object nextZ = getZ(model, nextGoodPos);

        switch (type) {
            /***********************************************************************************************
             * KEY INTERPOLATION
             **********************************************************************************************/
            case KEY:
                // X is never extrapolated: a missing X without neighbours on both sides is null;
                // otherwise it is interpolated from Y if present, else from Z.
                if (((getX(model, pos) == null) && ((lastGoodPos >= pos) || (pos >= nextGoodPos))) ||
                    (nextX == null) || (prevX == null)) {
                    return null;
                }
                if ((getX(model, pos) == null) && (getY(model, pos) != null)) {
                    return interpolateCoordinate(xMapper, yMapper, prevX, nextX, prevY, nextY, getY(model, pos));
                }
                if ((getX(model, pos) == null) && (getY(model, pos) == null) && (getZ(model, pos) != null)) {
                    return  interpolateCoordinate(xMapper, zMapper, prevX, nextX, prevZ, nextZ, getZ(model, pos));
                }
                return null;
            /***********************************************************************************************
             * VALUE INTERPOLATION
             **********************************************************************************************/
            case VALUE:
                if ((nextY == null) || (prevY == null)) {
                    return null;
                }
                // Edge case: for pos 0 of 5 with the first complete point at 2, lastGoodPos stays
                // 4 (so 4 >= 0) and 0 < 2, returning the Y at index 2; with only an earlier
                // neighbour, prevY is copied.
                if (((getY(model, pos) == null) && ((lastGoodPos >= pos) || (pos >= nextGoodPos))) ) {
                    if ((lastGoodPos >= pos) && (pos < nextGoodPos)) {
                        return nextY;
                    } else if ((lastGoodPos < pos) && (pos >= nextGoodPos)) {
                        return prevY;
                    } else {
                        return null;
                    }
                }
                // With neighbours on both sides, Y is interpolated from this point's X, or else
                // from its Z.
                if ((getY(model, pos) == null) && (getX(model, pos) != null)) {
                    return interpolateCoordinate(yMapper, xMapper, prevY, nextY, prevX, nextX, getX(model, pos));
                }
                if ((getY(model, pos) == null) && (getX(model, pos) == null) && (getZ(model, pos) != null)) {
                    return interpolateCoordinate(yMapper, zMapper, prevY, nextY, prevZ, nextZ, getZ(model, pos));
                }
                 return null;


            /***********************************************************************************************
             * EXTENT INTERPOLATION
             **********************************************************************************************/
            case EXTENT:
                // EXTENT follows the VALUE rules, with Z as the filled coordinate.
                if ((nextZ == null) || (prevZ == null)) {
                    return null;
                }
                if (((getZ(model, pos) == null) && ((lastGoodPos >= pos) || (pos >= nextGoodPos)))) {
                    if ((lastGoodPos >= pos) && (pos < nextGoodPos)) {
                        return nextZ;
                    } else if ((lastGoodPos < pos) && (pos >= nextGoodPos)) {
                        return prevZ;
                    } else {
                        return null;
                    }
                }
                if ((getZ(model, pos) == null) && (getX(model, pos) != null)) {
                    return interpolateCoordinate(zMapper, xMapper, prevZ, nextZ, prevX, nextX, getX(model, pos));
                }
                if ((getZ(model, pos) == null) && (getX(model, pos) == null) && (getY(model, pos) != null)) {
                    return interpolateCoordinate(zMapper, yMapper, prevZ, nextZ, prevY, nextY, getY(model, pos));
                }
                return null;
        }
        return null;
    }

    /**
     * Slope a = (first(high) - first(low)) / (last(secondPrev) - last(firstPrev)); the result is
     * first(low) + a*(last(current) - last(firstPrev)). For example, 0..1 against 0..10 with
     * current 4 gives 0.4, mapped back. Results outside the neighbours' range, in either order,
     * return null. With finite mapped values, equal last neighbours make the result NaN or
     * infinite, so it also returns null.
     */
    private Object interpolateCoordinate(AxisMapper first, AxisMapper last, Object low, Object high, Object firstPrev, Object secondPrev, Object firstCurrent) {
        double a = (first.map(high) - first.map(low)) / (last.map(secondPrev) - last.map(firstPrev));
        double b = first.map(low);
        double result = a * (last.map(firstCurrent) - last.map(firstPrev)) + b;
        if ((first.map(low) >= result) && (result >= first.map(high))) return first.mapBack(result);
        if ((first.map(low) <= result) && (result <= first.map(high))) return first.mapBack(result);
        return null;
    }

    /**
     * Z is read from the EXTENT column and pairs with the inherited getX and getY.
     */
    protected Object getZ(ArrayDataModel model, int pos) {
        return model.getValueAt(DataColumnType.EXTENT, pos);
    }

    /**
     * Builds a new wrapper around the layer below on every call; returns null for non-stacked
     * models and for the bottom layer.
     */
    @Override
    public PseudoArrayDataModel3D getBottomPseudoModel() {
        if (model instanceof StackedDataModel) {
            StackedDataModel stackedModel = (StackedDataModel) model;
            if (stackedModel.getBottomModel() != null) {
                return new PseudoArrayDataModel3D(stackedModel.getBottomModel(), this.xMapper, this.yMapper, zMapper);
            }
        }
        return null;
    }

}
