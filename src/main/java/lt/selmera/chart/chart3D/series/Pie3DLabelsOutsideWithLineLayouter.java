/*
 * Lays labels out as the outside layouter does, then gives each one a straight leader that turns
 * into an underline along the label's bottom edge. If the slice direction meets the bottom edge
 * between the slice and the label, the leader runs to that crossing point; otherwise it bends at
 * the slice perimeter. The rectangles are final before this runs because layout calls the parent
 * first.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;
import java.util.Iterator;

import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Rectangle2D;

public class Pie3DLabelsOutsideWithLineLayouter extends Pie3DLabelsOutsideLayouter {

	private static final long serialVersionUID = 2368302082978264391L;

	@Override
	public void layout(ArrayList<Pie3DSliceLabelEntry> list, Projector projector) {
		super.layout(list, projector);
		layoutStraightLines(projector);
	}

	private void layoutStraightLines(Projector projector) {
		boolean pieDifficult = isPieDifficult();
		Iterator iterator = pieLabelList.iterator();
		while (iterator.hasNext()) {
			Pie3DSliceLabelEntry entry = (Pie3DSliceLabelEntry) iterator.next();
			double angle = entry.getStartAngle() + entry.getHalfAngle() + Math.toDegrees(((Projector3D) projector).getRotationAngle());

			if (angle >= 360) {
				angle = angle - 360;
			}
			// This start point lies inside the outer edge by a sixth of the ring thickness: radius
			// 100 and inner 40 give 100 - 60 / 6 = 90. Together with the half-margin point it sets
			// the direction used for the crossing.
			Point3D innerPoint = (Point3D) projector.project(calculateLabelPosition(
					entry.getExplodeRadius() + (entry.getRadius() - (entry.getRadius() - entry.getInner()) / 6), entry.getStartAngle() + entry.getHalfAngle(),
					entry.getCenter(), entry.getHeight()));
			Point3D marginPoint = (Point3D) projector.project(calculateLabelPosition(entry.getExplodeRadius() + entry.getRadius() + entry.getPieMargin() / 2,
					entry.getStartAngle() + entry.getHalfAngle(), entry.getCenter(), entry.getHeight()));
			Point3D perimeterPoint = (Point3D) projector.project(calculateLabelPosition(entry.getExplodeRadius() + entry.getRadius(), entry.getStartAngle() + entry.getHalfAngle(),
					entry.getCenter(), entry.getHeight()));
			Rectangle2D labelRect = entry.getLabelPosition();

			Point2D bottomRight = new Point2D(labelRect.x + labelRect.width, labelRect.y + labelRect.height);
			Point2D bottomLeft = new Point2D(labelRect.x, labelRect.y + labelRect.height);
			Polygon3D polygon = new Polygon3D();
			// x where the slice ray crosses the label's bottom edge line
			double crossX = (innerPoint.x * marginPoint.y - innerPoint.y * marginPoint.x) * (bottomLeft.x - bottomRight.x) - (innerPoint.x - marginPoint.x) * (bottomLeft.x - bottomRight.x) * entry.getZPosition();
			// Parallel lines make the denominator zero, which gives an infinite or NaN x. Every
			// range test below then fails, so the leader falls back to the perimeter point.
			crossX /= -(innerPoint.y - marginPoint.y) * (bottomLeft.x - bottomRight.x);
			double bottomY = bottomLeft.y;

			if (pieDifficult) {
				polygon.addPoint(perimeterPoint);
				if (MarkerDecorableSeries3D.sentinel != 0) {
					polygon.addPoint(innerPoint);
				}
			} else {
				polygon.addPoint(innerPoint);
			}

			drawLine: {
				if (angle > 90 && angle < 270) {

					// For a left label the crossing counts only between the label's right end and
					// the perimeter point. The underline then runs from the right corner to the
					// left one.
					if (crossX < perimeterPoint.x && crossX > bottomRight.x) {
						polygon.addPoint(crossX, entry.getZPosition(), bottomY);
						if (MarkerDecorableSeries3D.sentinel != 0) {
							polygon.addPoint(perimeterPoint);
						}
					} else {
						polygon.addPoint(perimeterPoint);
					}

					polygon.addPoint(new Point3D(bottomRight.x, entry.getZPosition(), bottomRight.y));
					polygon.addPoint(new Point3D(bottomLeft.x, entry.getZPosition(), bottomLeft.y));

					if (MarkerDecorableSeries3D.sentinel == 0)
						break drawLine;
				}

				// Right-side labels mirror this: the crossing must lie between the perimeter and
				// the label's left end, and the underline runs from the left corner to the right
				// one.
				if (crossX > perimeterPoint.x && crossX < bottomLeft.x) {
					polygon.addPoint(crossX, entry.getZPosition(), bottomY);
					if (MarkerDecorableSeries3D.sentinel != 0) {
						polygon.addPoint(perimeterPoint);
					}
				} else {
					polygon.addPoint(perimeterPoint);
				}

				polygon.addPoint(new Point3D(bottomLeft.x, entry.getZPosition(), bottomLeft.y));
				polygon.addPoint(new Point3D(bottomRight.x, entry.getZPosition(), bottomRight.y));
			}

			entry.setLine(polygon);

			if (MarkerDecorableSeries3D.sentinel != 0) {
				break;
			}
		}
	}
}
