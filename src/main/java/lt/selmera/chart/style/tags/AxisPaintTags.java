/*
 * Tags for axis paint styles, each mapped to a fixed string; AXIS maps to the empty string rather
 * than to a name.
 */
package lt.selmera.chart.style.tags;

public enum AxisPaintTags implements AbstractPaintTags {
	AXIS(""), TITLE("title"), TICKS("ticks"), LABEL("label"), KEY_LABEL("keyLabel"), 
	SHADOW("shadow"), ZOOM_WHITE_INVERT("zoomWhiteInvert"), ARROW("arrow");

	private final String tag;

	private AxisPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
