/*
 * Default, label and shadow tags for marker paint styles, mapped to fixed strings.
 */
package lt.selmera.chart.style.tags;

public enum MarkerPaintTags implements AbstractPaintTags {
	DEFAULT("."), LABEL("label"), SHADOW("shadow");

	private final String tag;

	private MarkerPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
