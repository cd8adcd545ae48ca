/*
 * Maps each label placement choice to a new layouter. The auto choices wrap a new outside layouter
 * with the matching line style: none, a straight leader or an elbow leader. LABELS_OFF yields
 * null, so a caller must check the result before laying out.
 */
package lt.selmera.chart.chart3D.series;

public enum Pie3DLabelsLayouters {
	LABELS_OFF, LABELS_INSIDE,
	LABELS_OUTSIDE, LABELS_OUTSIDE_WITH_STRAIGHT_LINE, LABELS_OUTSIDE_WITH_ELBOW,
	LABELS_AUTO, LABELS_AUTO_WITH_STRAIGHT_LINE, LABELS_AUTO_WITH_ELBOW;

	public AbstractPie3DLabelsLayouter getLayouter() {
		switch (this) {
		case LABELS_OFF:
			return null;
		case LABELS_INSIDE:
			return new Pie3DLabelsInsideLayouter();
		case LABELS_OUTSIDE:
			return new Pie3DLabelsOutsideLayouter();
		case LABELS_OUTSIDE_WITH_STRAIGHT_LINE:
			return new Pie3DLabelsOutsideWithLineLayouter();
		case LABELS_OUTSIDE_WITH_ELBOW:
			return new Pie3DLabelsOutsideWithElbowLayouter();
		case LABELS_AUTO:
			return new Pie3DLabelsAutoLayouter(new Pie3DLabelsOutsideLayouter());
		case LABELS_AUTO_WITH_STRAIGHT_LINE:
			return new Pie3DLabelsAutoLayouter(new Pie3DLabelsOutsideWithLineLayouter());
		case LABELS_AUTO_WITH_ELBOW:
			return new Pie3DLabelsAutoLayouter(new Pie3DLabelsOutsideWithElbowLayouter());
		}
		// Reached only by a constant that has no case above, since every current constant returns
		// earlier.
		return new Pie3DLabelsInsideLayouter();
	}
}
