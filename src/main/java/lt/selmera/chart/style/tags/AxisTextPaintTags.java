/*
 * Tags for axis text styles, reusing the same strings as the matching axis paint tags.
 */
package lt.selmera.chart.style.tags;

public enum AxisTextPaintTags implements AbstractPaintTags {
	TITLE("title"), LABEL("label"), KEY_LABEL("keyLabel");

	private final String tag;

	private AxisTextPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
