/*
 * Reads and writes per-point data such as styles, formats, labels and hints, which may live in the
 * data model itself or in a separate meta-data model. Lookups try the data model first and fall
 * back to the meta model, returning null when neither has a value; writes go to both.
 * toMetaDataType converts column types to meta-data types and accepts only the eight types it
 * lists. Matrix data models are read only by the coordinate-based getMetaData overload; the other
 * methods either throw on them or skip them.
 */
package lt.selmera.chart.chart2D.series;

import java.security.InvalidParameterException;

import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.MetaDataType;
import lt.selmera.chart.style.Style;

public class SeriesHelper {

    /**
     * The column type is converted first, so a type outside the eight supported ones throws
     * InvalidParameterException even when metaModel is null.
     */
    public static void setMetaData(MetaDataModel metaModel, DataModel model, DataColumnType dataType, int index, Object data) {
        MetaDataType type = toMetaDataType(dataType);

        if (metaModel != null) {
            metaModel.setData(type, index, data);
        }

        if (model != null) {
            // An array model gets the value in its own column as well; a matrix model throws, and
            // any other model type is left unchanged.
            if (model instanceof ArrayDataModel) {
                ((ArrayDataModel) model).setValueAt(dataType, index, data);
                return;
            }

            if (model instanceof MatrixDataModel) {
                throw new UnsupportedOperationException("not yet implemented");
            }
        }
    }

    /**
     * Looks up a named entry: a non-null value in an array model wins, otherwise the meta model is
     * asked by type, name and index. The type is converted only when the meta model is reached, so
     * an unsupported type does not throw when the array model already holds a value.
     */
    public static Object getMetaData(MetaDataModel metaModel, DataModel model, DataColumnType dataType, String name, int index) {
        Object data = null;
        MetaDataType type;

        if (model != null) {
            if (model instanceof ArrayDataModel) {
                data = ((ArrayDataModel) model).getValueAt(dataType, index);
            } else if (model instanceof MatrixDataModel) {
                throw new UnsupportedOperationException("not yet implemented");
            }

            if (data != null) {
                return data;
            }
        }

        if (metaModel != null) {
            type = toMetaDataType(dataType);
            data = metaModel.getData(type, name, index);

            if (data != null) {
                return data;
            }
        }

        return null;
    }

    /**
     * Same order as the named lookup but without a name; only models reporting ARRAY dimensions
     * are read directly, and the data model is handed to the meta model along with the index.
     */
    public static Object getMetaData(MetaDataModel metaModel, DataModel model, DataColumnType dataType, int index) {
        MetaDataType type;
        Object data = null;

        if (model != null) {
            if (model.getAddressDimensions() == DataModelDimensions.ARRAY) {
                if (model instanceof ArrayDataModel) {
                    data = ((ArrayDataModel) model).getValueAt(dataType, index);
                }
            }

            if (data != null) {
                return data;
            }
        }

        if (metaModel != null) {
            type = toMetaDataType(dataType);
            data = metaModel.getData(type, index, model);

            if (data != null) {
                return data;
            }
        }

        return null;
    }

    /**
     * Reads one cell of a matrix model at (x, y); any other model or an empty cell gives null, and
     * no meta model is consulted.
     */
    public static Object getMetaData(DataModel model, DataColumnType dataType, int x, int y) {
        Object data = null;

        if (model != null) {
            if (model.getAddressDimensions() == DataModelDimensions.MATRIX) {
                if (model instanceof MatrixDataModel) {
                    data = ((MatrixDataModel) model).getValueAt(dataType, x, y);
                }
            }

            if (data != null) {
                return data;
            }
        }

        return null;
    }

    /**
	 * Returns the per-object style from the data model or the meta model, or the default style if none is set.
	 */
    public static Style getChartObjectStyle(MetaDataModel metaModel, DataModel model, Style defaultStyle, int index) {
        Object data = null;

        if (model != null) {
            if (model.getAddressDimensions() == DataModelDimensions.ARRAY) {
                if (model instanceof ArrayDataModel) {
                    data = ((ArrayDataModel) model).getValueAt(DataColumnType.STYLE, index);
                }
            }
        }

        // The meta model is asked only when the data model gave no style.
        if (metaModel != null) {
            if (data == null) {
                MetaDataType type = toMetaDataType(DataColumnType.STYLE);
                data = metaModel.getData(type, index, model);
            }
        }

        if (data == null) {
            return defaultStyle;
        } else {
            // The value found must be an AbstractStyles; its getStyle result becomes the object
            // style.
            return ((AbstractStyles) data).getStyle();
        }
    }

    private static MetaDataType toMetaDataType(DataColumnType dataType) {
        if (dataType == DataColumnType.STYLE) {
            return MetaDataType.STYLE;
        } else if (dataType == DataColumnType.DATE_FORMAT) {
            return MetaDataType.DATE_FORMAT;
        } else if (dataType == DataColumnType.NUMBER_FORMAT) {
            return MetaDataType.NUMBER_FORMAT;
        } else if (dataType == DataColumnType.LABEL) {
            return MetaDataType.LABEL;
        } else if (dataType == DataColumnType.HINT) {
            return MetaDataType.HINT;
        } else if (dataType == DataColumnType.PIE_EXPLODE) {
            return MetaDataType.PIE_EXPLODE;
        } else if (dataType == DataColumnType.PIE_HEIGHT) {
            return MetaDataType.PIE_HEIGHT;
        } else if (dataType == DataColumnType.BAR_WIDTH) {
            return MetaDataType.BAR_WIDTH;
        } else {
            // Any other column type, null included, is rejected with the type's string form as the
            // message.
            throw new InvalidParameterException(String.valueOf(dataType));
        }
    }
}
