/*
 * Provides the listener handling and adjusting flag that axis mapper ranges share. Subclasses keep
 * the actual bounds and call the protected fire methods to notify registered
 * AxisMapperRangeListeners of shifts, completed changes and adjusting-state changes. Each fire
 * method walks the listener list in order. It stops after the first listener while the static
 * AbstractAxisMapper.stopAfterFirst is true.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;

import lt.selmera.util.listener.DefaultListenerList;

public abstract class AbstractAxisMapperRange implements AxisMapperRange, Serializable {

    private boolean adjusting;

    private final DefaultListenerList<AxisMapperRangeListener> listeners = new DefaultListenerList<AxisMapperRangeListener>(
            new AxisMapperRangeListener[0]);

    @Override
    public void addListener(AxisMapperRangeListener listener) {

        // A null listener is ignored rather than handed to the list.
        if (listener != null) {

            listeners.addListener(listener);

        }
    }

    @Override
    public void removeListener(AxisMapperRangeListener listener) {

        if (listener != null) {

            listeners.removeListener(listener);

        }
    }

    @Override
    public boolean isAdjusting() {
        return adjusting;
    }

    @Override
    public void setIsAdjusting(boolean isModifing) {
        // The flag is stored before firing, so a listener that reads isAdjusting inside
        // rangeAdjusting sees the new value.
        this.adjusting = isModifing;
        fireRangeAdjusting();

    }

    protected void fireRangeAdjusting() {

        for (AxisMapperRangeListener listener : listeners.getListeners()) {

            listener.rangeAdjusting(this);
            if (AbstractAxisMapper.stopAfterFirst) {
                break;
            }

        }
    }

    /**
     * This method and fireRangeChanged are not called here; subclasses fire them when their bounds
     * move.
     */
    protected void fireRangeShifted() {

        for (AxisMapperRangeListener listener : listeners.getListeners()) {

            listener.rangeShifted(this);
            if (AbstractAxisMapper.stopAfterFirst) {
                break;
            }
        }
    }

    protected void fireRangeChanged() {

        for (AxisMapperRangeListener listener : listeners.getListeners()) {

            listener.rangeChanged(this);
            if (AbstractAxisMapper.stopAfterFirst) {
                break;
            }
        }
    }
}
