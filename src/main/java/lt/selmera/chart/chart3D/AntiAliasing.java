/*
 * Maps each anti-aliasing mode to the factor by which the chart is drawn larger in each direction:
 * 1 for None and 2 for SuperSampling2x.
 */
package lt.selmera.chart.chart3D;

/**
 * Different modes for anti aliasing.
 *
 */
public enum AntiAliasing {
    /**
     * No anti-aliasing; the chart is rendered at its original size.
     */
    None,

    /**
     * Super-sampling of 2x2 (4x the pixels); the chart is rendered at twice its size in each direction.
     */
    SuperSampling2x;

    /**
     * Gets the amount of scaling (multiplier) required to render the desired anti-aliasing.
     *
     * @return the amount of scaling (multiplier) required to render the desired anti-aliasing.
     */
    public int getScale() {
        switch (this) {
            case None:
                return 1;
            case SuperSampling2x:
                return 2;
        }
        // The switch has no default, so the compiler needs a return here; it also gives 1 for any
        // constant that lacks a case above.
        return 1;
    }
}
