/*
 * Row-selection settings: a filter condition, an optional row limit and the index of the first
 * row.
 */
package lt.selmera.data.binding;

public interface Filterable {
    String getFilterCondition();

    void setFilterCondition(String filterCondition);

    Integer getLimit();

    void setLimit(Integer limit);

    int getStartRecord();

    void setStartRecord(int startRecord);
}
