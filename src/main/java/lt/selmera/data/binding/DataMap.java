package lt.selmera.data.binding;

public class DataMap {
    private String sourceColumn;
    private ColumnType dataType;
    private Integer position;

    public DataMap() {
    }

    public String getSourceColumn() {
        return this.sourceColumn;
    }

    public void setSourceColumn(String string) {
        this.sourceColumn = string;
    }

    public ColumnType getDataType() {
        return this.dataType;
    }

    public void setDataType(ColumnType dataType) {
        this.dataType = dataType;
    }

    public Integer getPosition() {
        return this.position;
    }

    public void setPosition(Integer i) {
        this.position = i;
    }
}
