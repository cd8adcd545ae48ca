/*
 * The single default tag "." used for labeled-chart paint style lookups.
 */
package lt.selmera.chart.style.tags;

public enum LabeledChartPaintTags implements AbstractPaintTags {
	DEFAULT(".");

	private final String tag;

	private LabeledChartPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}

}
