/*
 * Lays labels out as the outside layouter does, then gives each one a three-point elbow leader
 * built from the final label rectangles. The leader starts on the slice and bends at a point level
 * with the label's vertical middle. It ends at the label's side edge, and the bend and end points
 * take the depth stored by setZPosition.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;
import java.util.Iterator;

import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Rectangle2D;

/**
 *外侧绘制标签
 */
public class Pie3DLabelsOutsideWithElbowLayouter extends Pie3DLabelsOutsideLayouter {

	private static final long serialVersionUID = 3556726554571766285L;

	@Override
	public void layout(ArrayList<Pie3DSliceLabelEntry> list, Projector projector) {
		super.layout(list, projector);
		layoutElbowLines(projector);
	}

	private void layoutElbowLines(Projector projector) {
		// Read once for the whole pass. When true, every leader starts at the slice perimeter
		// instead of at the point just inside it.
		boolean isPieDifficult = this.isPieDifficult();
		Iterator iterator = pieLabelList.iterator();
		while (iterator.hasNext()) {
			Pie3DSliceLabelEntry pie3DSliceLabelEntry = (Pie3DSliceLabelEntry) iterator.next();
			double angle = pie3DSliceLabelEntry.getStartAngle() + pie3DSliceLabelEntry.getHalfAngle()
					+ Math.toDegrees(((Projector3D) projector).getRotationAngle());
			if (angle >= 360) {
				angle -= 360;
			}
			// This start point sits inside the outer edge by a twentieth of the ring thickness:
			// radius 100 and inner 40 give 100 - 60 / 20 = 97, plus any explode radius.
			Point3D entryPeakP3D = (Point3D) projector
					.project(calculateLabelPosition(
							pie3DSliceLabelEntry.getExplodeRadius()
									+ (pie3DSliceLabelEntry.getRadius()
											- (pie3DSliceLabelEntry.getRadius() - pie3DSliceLabelEntry.getInner()) / 20),
							pie3DSliceLabelEntry.getStartAngle() + pie3DSliceLabelEntry.getHalfAngle(),
							pie3DSliceLabelEntry.getCenter(), pie3DSliceLabelEntry.getHeight()));
			Point3D entryPerimeterP3D = (Point3D) projector.project(calculateLabelPosition(
					pie3DSliceLabelEntry.getExplodeRadius() + pie3DSliceLabelEntry.getRadius(),
					pie3DSliceLabelEntry.getStartAngle() + pie3DSliceLabelEntry.getHalfAngle(),
					pie3DSliceLabelEntry.getCenter(), pie3DSliceLabelEntry.getHeight()));
			Rectangle2D rectangle = pie3DSliceLabelEntry.getLabelPosition();

			Polygon3D polygon = new Polygon3D();
			Point3D endPointP3D = null;
			Point3D peakPointP3D = null;
			if (isPieDifficult) {
				polygon.addPoint(entryPerimeterP3D);
				// The bend keeps the start point's x, so the first segment is vertical and the
				// second runs horizontally to the label.
				peakPointP3D = new Point3D(entryPerimeterP3D.x, pie3DSliceLabelEntry.getZPosition(),
						rectangle.y + rectangle.height / 2);
			} else {
				peakPointP3D = new Point3D(entryPeakP3D.x, pie3DSliceLabelEntry.getZPosition(),
						rectangle.y + rectangle.height / 2);
				polygon.addPoint(entryPeakP3D);
			}
			// Labels above 90 and below 270 end the leader at their right edge; all
			// others end it at their left edge.
			if (angle > 90 && angle < 270) {
				endPointP3D = new Point3D(rectangle.x + rectangle.width, pie3DSliceLabelEntry.getZPosition(),
						rectangle.y + rectangle.height / 2);
			} else {
				endPointP3D = new Point3D(rectangle.x, pie3DSliceLabelEntry.getZPosition(),
						rectangle.y + rectangle.height / 2);
			}
			polygon.addPoint(peakPointP3D);
			polygon.addPoint(endPointP3D);
			pie3DSliceLabelEntry.setLine(polygon);
			if (MarkerDecorableSeries3D.sentinel != 0) {
				break;
			}
		}
	}
}
