package lt.selmera.data.binding;

import lt.selmera.chart.models.DataModel;

public class ClipBoardDataSource extends LiveDataSource {
    public ClipBoardDataSource() {
    }

    @Override
    public void updateDataModel(DataBinding dataBinding, DataModel dataModel) {
    }

    @Override
    public void addChangeListener() {
    }

    @Override
    public void removeChangeListener() {
    }
}
