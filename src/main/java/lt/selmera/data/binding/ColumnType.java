/*
 * Value types a mapping can ask a source to convert a column into.
 */
package lt.selmera.data.binding;

public enum ColumnType {
    BOOLEAN,
    INTEGER,
    DOUBLE,
    STRING,
    DATETIME;
    
    ColumnType() {
    }
}
