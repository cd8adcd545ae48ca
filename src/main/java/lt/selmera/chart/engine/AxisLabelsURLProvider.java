package lt.selmera.chart.engine;

import java.net.URL;

/**
 * <p>Provides URLs for axis labels. If a URL is returned, the hotspot which
 * contains the label refers to it.</p>
 */
public interface AxisLabelsURLProvider {

	/**
	 * Query to return custom URL for specific label
	 * @param axisLabel Axis label
	 * @return custom URL for specific label or <code>null</code>
	 *         if custom <code>java.net.URL</code> isn't used for specific
	 *         label
	 */
	URL getURLForLabel(String axisLabel);
}
