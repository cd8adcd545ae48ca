/*
 * Base for plugins attached to one chart. install registers a view listener and remembers the
 * chart, and the plugin is activated while the chart sits in a real container (not
 * NullViewContainer) and deactivated when it leaves. Subclasses hook up in activate and deactivate
 * and reach the chart through chart(), which is null when detached.
 */
package lt.selmera.chart.plugins;

import java.io.Serializable;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.engine.NullViewContainer;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewListener;
import lt.selmera.chart.view.ViewListenerAdapter;

public abstract class AbstractChartPlugin<ChartType extends Chart> implements ChartPlugin<ChartType>, Serializable {
	private ChartType currentChart;
	private final ViewListener viewListener = new ViewListenerAdapter() {
		@Override
		public void viewActivated(View chart) {
			currentChart = (ChartType) chart;
			activate();
		}

		@Override
		public void viewDeactivated(View chart) {
			// The null check keeps deactivate from running twice, for example after uninstall has
			// already cleared the chart.
			if(currentChart != null) {
				deactivate();
				currentChart = null;
			}
		}
	};

	public void install(ChartType chart) {
		chart.addViewListener(viewListener);
		currentChart = chart;
		// A chart not yet inside a container is only remembered, and activation waits for
		// viewActivated.
		if(chart.container() != NullViewContainer.instance)
			activate();
	}

	public void uninstall(ChartType chart) {
		chart.removeViewListener(viewListener);
		if(chart.container() != NullViewContainer.instance)
			deactivate();
		// Cleared only after deactivate, so deactivate can still reach the chart through chart().
		currentChart = null;
	}
	protected ChartType chart(){
		return currentChart;
	}

	public abstract void activate();
	public abstract void deactivate();

	/**
	 * Override to put some custom graphics above chart data.
	 * Initially has do nothing implementation.
	 * @param g
	 */
	public void paint(AbstractGraphics g) {
	}

	public void adjustChart() {
	}

	public boolean isActivated(){
		return chart()!=null && currentChart.container()!=NullViewContainer.instance;
	}
}
