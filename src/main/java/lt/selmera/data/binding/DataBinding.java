/*
 * A source table name plus an ordered list of column mappings. The order of the list is the order
 * of the values in every row array that a source adds to the model.
 */
package lt.selmera.data.binding;

import java.util.ArrayList;
import java.util.List;

public class DataBinding {
    private String table;
    private ArrayList<DataMap> mappings = new ArrayList<DataMap>();

    public DataBinding() {
    }

    public String getTable() {
        return this.table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void addMapping(String sourceColumn, ColumnType dataType) {
        DataMap dataMap = new DataMap();
        dataMap.setSourceColumn(sourceColumn);
        dataMap.setDataType(dataType);
        this.mappings.add(dataMap);
    }

    /**
     * Leaves the data type null, so the sources return the column's raw value.
     */
    public void addMapping(String sourceColumn) {
        DataMap dataMap = new DataMap();
        dataMap.setSourceColumn(sourceColumn);
        this.mappings.add(dataMap);
    }

    /**
     * Returns the internal list itself, so changes made through it alter this binding.
     */
    public List<DataMap> getMappings() {
        return this.mappings;
    }
}
