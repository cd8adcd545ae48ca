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

    public void setTable(String string) {
        this.table = string;
    }

    public void addMapping(String string, ColumnType dataType) {
        DataMap dataMap = new DataMap();
        dataMap.setSourceColumn(string);
        dataMap.setDataType(dataType);
        this.mappings.add(dataMap);
    }

    public void addMapping(String string) {
        DataMap dataMap = new DataMap();
        dataMap.setSourceColumn(string);
        this.mappings.add(dataMap);
    }

    public List<DataMap> getMappings() {
        return this.mappings;
    }
}
