/*
 * Holds a Marker together with its vertical and horizontal alignment and an optional
 * LabelLayouter, and hands them back through getters.
 */
package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.chart.marker.LabelLayouter;
import lt.selmera.chart.style.enums.Alignment;

public class MarkerEntry implements Serializable {
	private static final long serialVersionUID = 3039657665036055848L;

	/**
	 * Fields are package-private, so classes in this package can read and change them directly.
	 */
	Marker marker;

	LabelLayouter layouter;

	Alignment verticalAlignment;
	Alignment horizontalAlignment;

	/**
	 * Vertical alignment comes before horizontal in both constructors.
	 */
	public MarkerEntry(Marker marker, Alignment vertical, Alignment horizontal) {
		this.marker = marker;

		this.verticalAlignment = vertical;
		this.horizontalAlignment = horizontal;
	}

	public MarkerEntry(Marker marker, Alignment vertical, Alignment horizontal, LabelLayouter layouter) {
		// Without this constructor the layouter stays null, so callers of getLayouter must allow
		// for null.
		this(marker, vertical, horizontal);
		this.layouter = layouter;
	}

	public Marker getMarker() {
		return marker;
	}

	public LabelLayouter getLayouter() {
		return layouter;
	}

	public Alignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public Alignment getHorizontalAlignment() {
		return horizontalAlignment;
	}
}
