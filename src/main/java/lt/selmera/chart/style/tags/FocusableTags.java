/*
 * The single focus tag, whose getTag returns "focus".
 */
package lt.selmera.chart.style.tags;

public enum FocusableTags implements AbstractPaintTags {
	FOCUS("focus");

	private final String tag;

	private FocusableTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}

}
