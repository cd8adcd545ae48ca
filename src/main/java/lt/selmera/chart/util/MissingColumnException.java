/*
 * Unchecked exception whose message names the data column type a data model lacks.
 */
package lt.selmera.chart.util;

import lt.selmera.chart.models.DataColumnType;

public class MissingColumnException extends RuntimeException {
    public MissingColumnException(DataColumnType columnType) {
        super("The " + columnType + " column is missing in the data model");
    }
}
