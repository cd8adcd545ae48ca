package lt.selmera.data.binding;

public interface Filterable {
    String getFilterCondition();

    void setFilterCondition(String string);

    Integer getLimit();

    void setLimit(Integer integer);

    int getStartRecord();

    void setStartRecord(int integer);
}
