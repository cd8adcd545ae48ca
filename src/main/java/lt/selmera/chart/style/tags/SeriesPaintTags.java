/*
 * Tags for series paint styles, including connector and alternative color, each mapped to a fixed
 * lowercase string.
 */
package lt.selmera.chart.style.tags;

public enum SeriesPaintTags implements AbstractPaintTags {
	DEFAULT("."), NULL("null"), FOCUS("focus"), LABEL("label"), SHADOW("shadow"), CONNECTOR("connector"),
	ALTERNATIVE_COLOR("alternative_color");

	public static boolean strictMode = false;

	private final String tag;

	private SeriesPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
