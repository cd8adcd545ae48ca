/*
 * Tags for vector paint styles, adding pole and cone parts to the usual default, focus, label and
 * shadow.
 */
package lt.selmera.chart.style.tags;

public enum VectorPaintTags implements AbstractPaintTags {
	DEFAULT("."), NULL("null"), FOCUS("focus"), LABEL("label"), SHADOW("shadow"), POLE("pole"), CONE("cone");

	private final String tag;

	private VectorPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
