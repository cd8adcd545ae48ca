/*
 * Empty bodies for the three ViewListener callbacks, so a serializable subclass overrides only the
 * callbacks it needs.
 */
package lt.selmera.chart.view;

import java.io.Serializable;

import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewListener;

public abstract class ViewListenerAdapter implements ViewListener, Serializable {
    public void viewInvalidated(View view) {
    }

    public void viewActivated(View view) {
    }

    public void viewDeactivated(View view) {
    }
}
