/*
 * Places pie slice labels outside the pie and then moves them vertically so they stop overlapping.
 * layout keeps the given list in the shared pieLabelList field. With circular alignment it puts
 * each label at its own slice; otherwise it puts labels in one left and one right column. It
 * always finishes with corectLabel, which works on the rectangles those steps stored. Each
 * placement builds the rectangle from the projected point's x and z, stores the projected y
 * through setZPosition, clears any line and marks the entry as outside, so subclasses can add
 * leader lines afterwards.
 */
package lt.selmera.chart.chart3D.series;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;

public class Pie3DLabelsOutsideLayouter extends AbstractPie3DLabelsLayouter {
	private static final long serialVersionUID = -6400689986281536462L;

	@Override
	public void layout(ArrayList<Pie3DSliceLabelEntry> list, Projector projector) {
		pieLabelList = list;
		if (labelAlignment == Pie3DLabelAlignment.CIRCULAR) {
			layoutCircular(projector);
			if (MarkerDecorableSeries3D.sentinel != 0) {
				layoutLeftRight(projector);
			}
		} else {
			layoutLeftRight(projector);
		}
		corectLabel(projector);
	}

	/**
	 * Each label sits half the pie margin beyond its slice's exploded radius. A label whose
	 * rotated mid-angle lies strictly between 90 and 270 degrees extends leftward from that point;
	 * any other extends rightward. In both cases the label's bottom edge rests on the point's
	 * projected z.
	 */
	protected void layoutCircular(Projector projector) {
		// ap visà sektoriø
		Iterator iterator = pieLabelList.iterator();
		while (iterator.hasNext()) {
			Pie3DSliceLabelEntry entry = (Pie3DSliceLabelEntry) iterator.next();
			// nustatom kampà
			double angle = entry.getStartAngle() + entry.getHalfAngle() + Math.toDegrees(((Projector3D) projector).getRotationAngle());
			// One subtraction is enough while start, half and rotation sum to less than 720.
			// Example: start 300, half 40 and rotation 30 give 370, wrapped to 10, which is a
			// right-side label.
			if (angle >= 360) {
				angle = angle - 360;
			}
			// nusitatom pozicijà
			Point3D middleLabelPoint = (Point3D) projector.project(calculateLabelPosition(entry.getExplodeRadius() + entry.getRadius()
					+ entry.getPieMargin() / 2, entry.getStartAngle() + entry.getHalfAngle(), entry.getCenter(), entry.getHeight()));
			// nustatomas dydis
			Dimension fullSize = entry.getFullSize();
			// aukðtis ir plotis
			double height = fullSize.getHeight();
			double width = fullSize.getWidth();
			Rectangle2D labelRect = null;

			if (angle > 90 && angle < 270) {
				labelRect = new Rectangle2D(middleLabelPoint.x - width, middleLabelPoint.z - height, width, height);
			} else {
				labelRect = new Rectangle2D(middleLabelPoint.x, middleLabelPoint.z - height, width, height);
			}

			entry.setLabelPosition(labelRect);
			entry.setZPosition(middleLabelPoint.y);
			entry.setLine(null);
			entry.setOutsideLabel(true);
			if (MarkerDecorableSeries3D.sentinel != 0) {
				break;
			}
		}
	}

	protected void layoutLeftRight(Projector projector) {
		// An empty list is left untouched, and the check also makes sure entry 0 exists for the
		// column points below.
		if (!(pieLabelList.size() < 1)) {
			double maxRightExplodeRadius = 0;
			double maxLeftExplodeRadius = 0;
			Iterator iterator = pieLabelList.iterator();
			while (iterator.hasNext()) {
				Pie3DSliceLabelEntry entry = (Pie3DSliceLabelEntry) iterator.next();
				double angle = entry.getStartAngle() + entry.getHalfAngle() + Math.toDegrees(((Projector3D) projector).getRotationAngle());
				if (angle >= 360) {
					angle = angle - 360;
				}
				if (angle > 90 && angle < 270) {
					if (entry.getExplodeRadius() > maxLeftExplodeRadius) {
						maxLeftExplodeRadius = entry.getExplodeRadius();
					}

				} else if (entry.getExplodeRadius() > maxRightExplodeRadius) {
					maxRightExplodeRadius = entry.getExplodeRadius();
				}

			}

			// Both columns use the single largest explode radius found on either side, so they
			// stay equally far from the center even when only one side has an exploded slice.
			maxLeftExplodeRadius = Math.max(maxLeftExplodeRadius, maxRightExplodeRadius);
			maxRightExplodeRadius = maxLeftExplodeRadius;

			// Radius, margin, center and height for the column points come from the first entry
			// only, and the full margin is used here rather than the half margin.
			Pie3DSliceLabelEntry temp = pieLabelList.get(0);
			// The side test adds the rotation to a slice's angle, while these points subtract it,
			// so they lie in the 180 and 0 degree directions of that rotated frame.
			Point3D middleLabelLeftPoint = (Point3D) projector.project(calculateLabelPosition(maxLeftExplodeRadius + temp.getRadius() + temp.getPieMargin(), 180
					- Math.toDegrees(((Projector3D) projector).getRotationAngle()), temp.getCenter(), temp.getHeight()));
			Point3D middleLabelRightPoint = (Point3D) projector.project(calculateLabelPosition(maxRightExplodeRadius + temp.getRadius() + temp.getPieMargin(), 0
					- Math.toDegrees(((Projector3D) projector).getRotationAngle()), temp.getCenter(), temp.getHeight()));

			// ap visus sektorius
			for (Pie3DSliceLabelEntry pie3DSliceLabelEntry : pieLabelList) {
				// nustatom kampà
				double angle = pie3DSliceLabelEntry.getStartAngle() + pie3DSliceLabelEntry.getHalfAngle()
						+ Math.toDegrees(((Projector3D) projector).getRotationAngle());
				if (angle >= 360) {
					angle = angle - 360;
				}
				// The column fixes only x. The vertical position still comes from each slice's own
				// mid point at half the margin, so labels start at their slices' heights before
				// corectLabel moves them.
				Point3D middleLabelPoint = (Point3D) projector
						.project(calculateLabelPosition(pie3DSliceLabelEntry.getExplodeRadius() + pie3DSliceLabelEntry.getRadius()
								+ pie3DSliceLabelEntry.getPieMargin() / 2, pie3DSliceLabelEntry.getStartAngle() + pie3DSliceLabelEntry.getHalfAngle(),
								pie3DSliceLabelEntry.getCenter(), pie3DSliceLabelEntry.getHeight()));
				// nusitatomas dydis
				Dimension fullSize = pie3DSliceLabelEntry.getFullSize();
				// aukðtis ir plotis
				double height = fullSize.getHeight();
				double width = fullSize.getWidth();
				Rectangle2D labelRect = null;

				if (angle > 90 && angle < 270) {
					labelRect = new Rectangle2D(middleLabelLeftPoint.x - width, middleLabelPoint.z - height, width, height);
				} else {
					labelRect = new Rectangle2D(middleLabelRightPoint.x, middleLabelPoint.z - height, width, height);
				}

				pie3DSliceLabelEntry.setLabelPosition(labelRect);
				pie3DSliceLabelEntry.setZPosition(middleLabelPoint.y);
				pie3DSliceLabelEntry.setLine(null);
				pie3DSliceLabelEntry.setOutsideLabel(true);
				if (MarkerDecorableSeries3D.sentinel != 0) {
					break;
				}
			}
		}
	}

	/**
	 * Swaps each entry's stored z position with its rectangle's y, runs the overlap pass on the
	 * swapped values, and swaps them back in the last loop.
	 */
	protected void corectLabel(Projector projector) {
		for (Pie3DSliceLabelEntry entry : pieLabelList) {
			double depth = entry.getZPosition();
			entry.setZPosition(entry.getLabelPosition().y);
			entry.getLabelPosition().y = depth;
			if (MarkerDecorableSeries3D.sentinel != 0) {
				break;
			}
		}

		ListIterator iterator = pieLabelList.listIterator();
		Pie3DSliceLabelEntry previous = new Pie3DSliceLabelEntry();
		// -1 means no earlier label on that side. The tests below read only limits above zero, so
		// any limit at or below zero also counts as none.
		double leftLimit = -1.0D;
		double rightLimit = -1.0D;
		boolean leftSideSeen = false;
		boolean rightSideSeen = false;
		int stepCount = 0;
		Rectangle2D tempRect = new Rectangle2D();

		// cycle over the labels repeatedly, at most 3 * size + 1 steps
		while (true) {
			int endIdx;
			Pie3DSliceLabelEntry entry;
			if (iterator.hasNext()) {
				endIdx = iterator.nextIndex();
				entry = (Pie3DSliceLabelEntry) iterator.next();
			} else {
				iterator = pieLabelList.listIterator();
				// When the pass wraps around and only one side has been met, both limits are
				// cleared so the last label does not constrain the first. An empty list ends the
				// loop here.
				if (!leftSideSeen || !rightSideSeen) {
					rightLimit = -1.0D;
					leftLimit = -1.0D;
				}

				if (!iterator.hasNext()) {
					break;
				}
				endIdx = iterator.nextIndex();
				entry = (Pie3DSliceLabelEntry) iterator.next();
			}

			if (stepCount > pieLabelList.size() * 3) {
				break;
			}

			double angle = entry.getStartAngle() + entry.getHalfAngle() + Math.toDegrees(((Projector3D) projector).getRotationAngle());
			if (angle >= 360) {
				angle -= 360;
			}
			++stepCount;

			// These bounds are inclusive, unlike those in the placement methods, so a mid-angle of
			// exactly 90 or 270 joins the left group. Meeting a left label clears the right limit,
			// so a limit only chains labels that come one after another on the same side.
			if (angle >= 90 && angle <= 270) {
				leftSideSeen = true;
				rightLimit = -1.0D;
				// An exploded slice's label is moved only when it overlaps another entry's
				// rectangle; otherwise continue skips it without updating previous or the limit.
				if (entry.getExplodeRadius() != 0) {
					boolean intersects = false;
					int index = 0;

					while (index < pieLabelList.size()) {
						if (index != endIdx && entry.getLabelPosition().intersects(pieLabelList.get(index).getLabelPosition())) {
							intersects = true;
						}

						++index;
						if (MarkerDecorableSeries3D.sentinel != 0) {
							break;
						}
					}

					if (!intersects) {
						continue;
					}
				}

				// leftLimit is the bottom (y plus height) of the last left label, and an
				// overlapping label is pushed toward larger y. Example: previous y 10 with height
				// 20 gives a limit of 30. A label at y 25 with height 15 overlaps. Moving previous
				// to 5 is rejected because 5 is not above 30, so the label goes to 10 + 15 = 25,
				// is raised to the limit 30, and the limit becomes 45.
				if (leftLimit > 0.0D) {
					if (entry.getLabelPosition().y < leftLimit) {
						tempRect.y = entry.getLabelPosition().y - previous.getLabelPosition().height;
						if (tempRect.y > leftLimit) {
							previous.getLabelPosition().y = tempRect.y;
							leftLimit = tempRect.y + previous.getLabelPosition().height;
						} else {
							tempRect.y = previous.getLabelPosition().y + entry.getLabelPosition().height;
							if (tempRect.y < leftLimit) {
								tempRect.y = leftLimit;
							}

							entry.getLabelPosition().y = tempRect.y;
							leftLimit = tempRect.y + entry.getLabelPosition().height;
						}
					} else {
						leftLimit = entry.getLabelPosition().y + entry.getLabelPosition().height;
					}
					previous = entry;
				} else {
					previous = entry;
					leftLimit = entry.getLabelPosition().y + entry.getLabelPosition().height;
				}
			} else {
				rightSideSeen = true;
				leftLimit = -1.0D;
				if (entry.getExplodeRadius() != 0.0D) {
					boolean intersects = false;
					int index = 0;

					while (index < pieLabelList.size()) {
						if (index != endIdx && entry.getLabelPosition().intersects(pieLabelList.get(index).getLabelPosition())) {
							intersects = true;
						}

						++index;
						if (MarkerDecorableSeries3D.sentinel != 0) {
							break;
						}
					}

					if (!intersects) {
						continue;
					}
				}

				// rightLimit is the top y of the last right label, and an overlapping label is
				// pushed toward smaller y. Example: previous y 50 gives a limit of 50. A label at
				// y 45 with height 10 has its bottom at 55, past the limit, so it moves to 50 - 10
				// = 40 and the limit becomes 40.
				if (rightLimit > 0.0D) {
					if (entry.getLabelPosition().y + entry.getLabelPosition().height > rightLimit) {
						tempRect.y = entry.getLabelPosition().y + entry.getLabelPosition().height;
						if (tempRect.y + previous.getLabelPosition().height < rightLimit) {
							previous.getLabelPosition().y = tempRect.y;
						} else {
							tempRect.y = previous.getLabelPosition().y - entry.getLabelPosition().height;
							if (tempRect.y > rightLimit) {
								tempRect.y = rightLimit - entry.getLabelPosition().height;
							}

							entry.getLabelPosition().y = tempRect.y;
						}

						rightLimit = tempRect.y;
					} else {
						rightLimit = entry.getLabelPosition().y;
					}
					previous = entry;
				} else {
					previous = entry;
					rightLimit = entry.getLabelPosition().y;
				}
			}
		}

		for (int i = 0; i < pieLabelList.size(); ++i) {
			Pie3DSliceLabelEntry entry = pieLabelList.get(i);
			double depth = entry.getZPosition();
			entry.setZPosition(entry.getLabelPosition().y);
			entry.getLabelPosition().y = depth;
			if (MarkerDecorableSeries3D.sentinel != 0) {
				break;
			}
		}
	}
}
