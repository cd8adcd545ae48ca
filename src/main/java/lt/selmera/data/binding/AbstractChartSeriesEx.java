/*
 * A chart series that keeps its model filled from a DataSource on a background daemon thread.
 * Setting the data source, the binding or the refresh interval calls restartCheckThread. That
 * method starts a fresh thread when all three are set and otherwise asks any running thread to
 * stop. The thread repeatedly calls updateDataModel with the current binding and this series'
 * model, then waits the refresh interval.
 */
package lt.selmera.data.binding;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.models.DataModel;

public abstract class AbstractChartSeriesEx extends AbstractChartSeries {
    private DataSource dataSource;
    private DataBinding dataBinding;
    /**
     * Null means the interval was never set, and no thread starts until it is.
     */
    private Long dataRefreshInterval;
    private DataSourceCheckThread checkThread;

    public AbstractChartSeriesEx() {
    }

    public AbstractChartSeriesEx(DataModel model) {
        super(model);
    }

    public DataSource getDataSource() {
        return this.dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        this.restartCheckThread();
    }

    public DataBinding getDataBinding() {
        return this.dataBinding;
    }

    public void setDataBinding(DataBinding dataBinding) {
        this.dataBinding = dataBinding;
        this.restartCheckThread();
    }

    /**
     * Reports 0 for an unset interval, though restartCheckThread still treats the interval as
     * missing.
     */
    public long getDataRefreshInterval() {
        return this.dataRefreshInterval == null ? 0 : this.dataRefreshInterval;
    }

    public void setDataRefreshInterval(long dataRefreshInterval) {
        this.dataRefreshInterval = dataRefreshInterval;
        this.restartCheckThread();
    }

    /**
     * With controlFlag false, as it is by default, a complete setup returns right after starting
     * the new thread, and only an incomplete setup reaches the stop below. requestStop only sets a
     * flag, so a replaced thread leaves once its current wait ends.
     */
    private void restartCheckThread() {
        boolean controlFlag = DataSource.controlFlag;
        if (this.dataSource != null && this.dataBinding != null && this.dataRefreshInterval != null) {
            if (this.checkThread != null && this.checkThread.isAlive()) {
                this.checkThread.requestStop();
                this.checkThread = null;
            }

            this.checkThread = new AbstractChartSeriesEx.DataSourceCheckThread();
            this.checkThread.setDaemon(true);
            this.checkThread.start();
            if (!controlFlag) {
                return;
            }
        }

        if (this.checkThread != null && this.checkThread.isAlive()) {
            this.checkThread.requestStop();
            this.checkThread = null;
        }

    }

    class DataSourceCheckThread extends Thread {
        protected boolean stopRequested = false;

        public void requestStop() {
            this.stopRequested = true;
        }

        /**
         * The method is synchronized because wait must hold the thread's own monitor. An interval
         * of 0 makes wait(0) block until notified, and nothing here notifies it.
         */
        @Override
        public synchronized void run() {
            boolean controlFlag = DataSource.controlFlag;

            while (true) {
                if (!this.stopRequested) {
                    try {
                        AbstractChartSeriesEx.this.getDataSource().updateDataModel(AbstractChartSeriesEx.this.getDataBinding(), AbstractChartSeriesEx.this.getDataModel());
                        this.wait(AbstractChartSeriesEx.this.dataRefreshInterval.longValue());
                        continue;
                    } catch (Exception e) {
                        // A failed update is printed and retried after one interval. An interrupt
                        // during this wait ends the thread.
                        e.printStackTrace();
                        try {
                            this.wait(AbstractChartSeriesEx.this.dataRefreshInterval.longValue());
                        } catch (InterruptedException ie) {
                            return;
                        }
                        if (!controlFlag) {
                            continue;
                        }
                    }
                }

                // Reached once stopRequested has been seen.
                return;
            }
        }
    }
}
