package lt.selmera.chart.plugins;

import lt.selmera.chart.swing.JChartPanel;

/**
 * Turns on the tooltips of the chart's panel while the plugin is active and
 * turns them off again when it is deactivated.
 */
public class ToolTipManager extends AbstractChartPlugin {
	private static final long serialVersionUID = 1L;

	@Override
	public void activate() {
		if (chart().container().getComponent() instanceof JChartPanel)
			((JChartPanel) chart().container().getComponent()).enableToolTips();
	}

	@Override
	public void deactivate() {
		if (chart().container().getComponent() instanceof JChartPanel)
			((JChartPanel) chart().container().getComponent()).disableToolTips();
	}
}
