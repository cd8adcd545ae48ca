/*
 * Holds a settable subscale tick count, 10 by default, for analog axis scales; the AxisScale
 * methods are left to subclasses.
 */
package lt.selmera.chart.mapper;

public abstract class AnalogAxisScale implements AxisScale {

    protected int subscaleTickCount = 10;

    /**
     * Sets the subscale tick count.
     */
    public void setSubscaleTickCount(int ticks) {
        this.subscaleTickCount = ticks;
    }

    public int getSubscaleTickCount() {
        return subscaleTickCount;
    }

}
