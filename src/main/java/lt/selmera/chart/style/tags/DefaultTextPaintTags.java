/*
 * Default and label text paint tags, each returning its fixed string.
 */
package lt.selmera.chart.style.tags;

public enum DefaultTextPaintTags implements AbstractPaintTags {
	DEFAULT("."), LABEL("label");

	private final String tag;

	private DefaultTextPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}

}
