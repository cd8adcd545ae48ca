/*
 * The single chart-level paint tag, whose string is ".".
 */
package lt.selmera.chart.style.tags;

public enum ChartPaintTags implements AbstractPaintTags {
	DEFAULT(".");

	private final String tag;

	private ChartPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}

}
