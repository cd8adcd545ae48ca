/*
 * Base of the 3D pie label layouters. It holds the label entries handed to layout and the
 * alignment chosen through setPieLabelAlignment, and gives the subclasses the point on a slice
 * bisector at a model radius on the slice top and tells whether the leader lines must start at
 * the slice perimeter.
 */
package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.ArrayList;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.math.geom.Point3D;

public abstract class AbstractPie3DLabelsLayouter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Slices narrower than this angle in degrees make the pie difficult.
	 */
	protected static final double MIN_SLICE_ANGLE = 10.0d;

	/**
	 * Label entries of the last layout
	 */
	protected ArrayList<Pie3DSliceLabelEntry> pieLabelList;

	/**
	 * Label alignment
	 */
	protected Pie3DLabelAlignment labelAlignment = Pie3DLabelAlignment.HORIZONTAL;

	/**
	 * Lays out the labels of the pie slices, setting each entry's label position.
	 * @param pieLabelList label entries of the slices
	 * @param projector projector of the pie
	 */
	public abstract void layout(ArrayList<Pie3DSliceLabelEntry> pieLabelList, Projector projector);

	public Pie3DLabelAlignment getPieLabelAlignment() {
		return labelAlignment;
	}

	public void setPieLabelAlignment(Pie3DLabelAlignment labelAlignment) {
		this.labelAlignment = labelAlignment;
	}

	/**
	 * Point at a model distance from the center in the direction of an angle, lifted by a height
	 * above the center (the slice top).
	 * @param radius distance from the center in model units
	 * @param angle angle in degrees
	 * @param center pie center in model units
	 * @param height height above the center
	 * @return the point in model units
	 */
	protected Point3D calculateLabelPosition(double radius, double angle, Point3D center, double height) {
		return new Point3D(center.x + radius * StrictMath.cos(Math.toRadians(angle)),
				center.y + height,
				center.z + radius * StrictMath.sin(Math.toRadians(angle)));
	}

	/**
	 * A pie is difficult when one of its slices is so narrow that a leader line starting inside
	 * it would run over its neighbours; the leader lines then start at the slice perimeter.
	 * @return true if a slice of the laid out labels is narrower than MIN_SLICE_ANGLE
	 */
	protected boolean isPieDifficult() {
		if (pieLabelList == null) {
			return false;
		}
		for (Pie3DSliceLabelEntry entry : pieLabelList) {
			if (entry != null && entry.getHalfAngle() * 2 < MIN_SLICE_ANGLE) {
				return true;
			}
		}
		return false;
	}
}
