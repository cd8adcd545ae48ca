/*
 * Tags for grid paint styles: the default "." plus outline, vertical and horizontal line tags.
 */
package lt.selmera.chart.style.tags;

public enum GridPaintTags implements AbstractPaintTags {
	DEFAULT("."), OUTLINE("outline"), VERTICAL("vertical"), HORIZONTAL("horizontal");
	
	private final String tag;

	private GridPaintTags(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
