package lt.selmera.chart.mapper;

import java.io.Serializable;

import lt.selmera.util.listener.DefaultListenerList;

/**
 * <p>
 * Base implementation for axis mappers. Provides type independent (Object) listener handling and handles its
 * own AxisMapperRange. When adjusting the viewable range with
 * {@link #setProjectionRange(double, double)} a default implementation of {@link SimpleAxisMapperRange} is used.
 * Should you want to overwrite this, override {@link #setProjectionRange(double, double)} and use an instance of your
 * own AxisMapperRange implementation.
 *
 *
 */
public abstract class AbstractAxisMapper implements AxisMapper, Serializable {
    private final DefaultListenerList<AxisMapperListener> listeners = new DefaultListenerList<AxisMapperListener>(
            new AxisMapperListener[0]);
    /** default implementation of {@link AxisMapperRange} */
    private SimpleAxisMapperRange range = new SimpleAxisMapperRange();

    public static boolean stopAfterFirst = false;

    @Override
    public void addListener(AxisMapperListener listener) {
        if (listener != null) {

            listeners.addListener(listener);

        }
    }

    @Override
    public void removeListener(AxisMapperListener listener) {
        if (listener != null) {

            listeners.removeListener(listener);

        }
    }

    protected void fireMappingChanged() {

        for (AxisMapperListener listener : listeners.getListeners()) {

            listener.mappingChanged(this);
            if (stopAfterFirst) {

                break;

            }
        }
    }

    @Override
    public Object mapBack(double position) {

        return null;

    }

    /**
     * Convenience method to alter the {@link AxisMapperRange} via
     * {@link AxisMapperRange#setRange(double, double)}. Internally uses a
     * default implementation of {@link SimpleAxisMapperRange}. Should you want
     * to customize the {@link AxisMapperRange} override this method and the
     * {@link #getProjectionRange()} and replace the {@link AxisMapperRange} with
     * your own implementation.
     */
    @Override
    public void setProjectionRange(double min, double max) {
        this.range.setRange(min, max);
    }

    @Override
    public AxisMapperRange getProjectionRange() {
        return range;
    }

}
