package lt.selmera.data.binding;

/**
 * A data source that can be told to start and stop watching for changes.
 */
public abstract class LiveDataSource extends DataSource {
    public LiveDataSource() {
    }

    public abstract void addChangeListener();

    public abstract void removeChangeListener();
}
