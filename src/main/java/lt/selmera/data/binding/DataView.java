package lt.selmera.data.binding;

import lt.selmera.chart.models.DataModel;

/**
 * Data source that passes its filter condition, limit and start record to an
 * underlying data source and lets that source update the model. The underlying
 * data source must implement Filterable; otherwise the model is not updated.
 */
public class DataView extends DataSource implements Filterable {
    private Integer limit;
    private int startRecord = 0;
    private String filterCondition;
    private DataSource dataSource;

    @Override
    public void updateDataModel(DataBinding dataBinding, DataModel dataModel) {
        if (this.dataSource instanceof Filterable) {
            ((Filterable)this.dataSource).setFilterCondition(this.filterCondition);
            ((Filterable)this.dataSource).setLimit(this.limit);
            ((Filterable)this.dataSource).setStartRecord(this.startRecord);
            this.dataSource.updateDataModel(dataBinding, dataModel);
        }
    }

    public Integer getLimit() {
        return this.limit;
    }

    public int getStartRecord() {
        return this.startRecord;
    }

    public void setLimit(Integer limit) {
        if (limit != null && limit < 0) {
            throw new IllegalArgumentException("Limit argument cannot be negative.");
        } else {
            this.limit = limit;
        }
    }

    public void setStartRecord(int startRecord) {
        if (startRecord < 0) {
            throw new IllegalArgumentException("Start record argument value cannot be negative.");
        } else {
            this.startRecord = startRecord;
        }
    }

    public String getFilterCondition() {
        return this.filterCondition;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }

    public DataSource getDataSource() {
        return this.dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
