package lt.selmera.data.binding;

/**
 * One column mapping: the source column name, an optional value type and an optional position.
 * Null means unset. The clipboard source reads the position when the name is not in its header.
 */
public class DataMap {
    private String sourceColumn;
    private ColumnType dataType;
    private Integer position;

    public DataMap() {
    }

    public String getSourceColumn() {
        return this.sourceColumn;
    }

    public void setSourceColumn(String sourceColumn) {
        this.sourceColumn = sourceColumn;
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

    public void setPosition(Integer position) {
        this.position = position;
    }
}
