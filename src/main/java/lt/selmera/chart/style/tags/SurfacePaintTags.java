/*
 * Tags for surface paint styles: default, null, label and solid.
 */
package lt.selmera.chart.style.tags;

public enum SurfacePaintTags implements AbstractPaintTags {
	DEFAULT("."), NULL("null"), LABEL("label"), SOLID("solid");

	private final String tag;

	private SurfacePaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
