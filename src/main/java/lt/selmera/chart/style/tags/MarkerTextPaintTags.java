/*
 * Default and label tags for marker text styles, mapped to fixed strings.
 */
package lt.selmera.chart.style.tags;

public enum MarkerTextPaintTags implements AbstractPaintTags {
	DEFAULT("."), LABEL("label");

	private final String tag;

	private MarkerTextPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
