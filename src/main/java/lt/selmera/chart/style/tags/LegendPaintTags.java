/*
 * Tags for legend paint styles; here DEFAULT is the empty string, not ".".
 */
package lt.selmera.chart.style.tags;

public enum LegendPaintTags implements AbstractPaintTags {
	DEFAULT(""), FOCUS("focus"), LABEL("label"), NULL("null"), SHADOW("shadow");

	private final String tag;

	private LegendPaintTags(String tag) {
		this.tag = tag;
	}

	/**
	 * Returns DEFAULT no matter which constant it is called on.
	 */
	public AbstractPaintTags getDefaultTag() {
		return DEFAULT;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
