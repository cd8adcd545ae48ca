package lt.selmera.chart.engine;

/**
 * Callbacks that receive a View when it is invalidated, activated or deactivated.
 */
public interface ViewListener {

	public void viewInvalidated(View view);

	public void viewActivated(View view);

	public void viewDeactivated(View view);
}
