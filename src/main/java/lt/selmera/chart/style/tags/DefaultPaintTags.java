/*
 * Default, label and shadow paint tags; DEFAULT uses "." rather than an empty string.
 */
package lt.selmera.chart.style.tags;

public enum DefaultPaintTags implements AbstractPaintTags {
	DEFAULT("."), LABEL("label"), SHADOW("shadow");

	private final String tag;

	private DefaultPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}

}
