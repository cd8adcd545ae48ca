/*
 * Places outside pie labels and gives each one a leader line that runs out along the slice's
 * mid-angle and then along the bottom edge of the label rectangle. layout picks left-right or
 * circular default positions from labelAlignment and runs corectLabel, then builds lines from the
 * corrected rectangles. The radial direction is the line through a point inside the rim and a
 * point half the pie margin outside it. Where that line crosses the horizontal through the label's
 * bottom edge decides whether the line bends at the crossing or at the rim.
 */
package lt.selmera.chart.chart2D.series;

import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Lay outs pie slice labels outside of pie slices with line contacts,
 * {@link PieLabelsOutsideWithElbowLayouter}.
 * 
 */
public class PieLabelsOutsideWithLineLayouter extends PieLabelsOutsideLayouter {


    @Override
    public void layout(List<PieSliceLabelEntry> pieLabelList, Projector projector) {
        this.pieLabelList = pieLabelList;

        // first set default label position
        if (labelAlignment == PieLabelAlignment.LEFT_RIGHT) {
            layoutLeftRight(projector);
            if (MarkerDecorableSeries.guardFlag != 0) {
                layoutCircular(projector);
            }
        } else {
            layoutCircular(projector);
        }
        corectLabel();

        layoutLeaderLines(projector);
    }

    private void layoutLeaderLines(Projector projector) {
        final int conditionBitMask = MarkerDecorableSeries.guardFlag;

        double angle, intersectx;
        Point2D innerPoint, outerPoint, centralPoint, right, left;
        boolean isDifficult = isPieDifficult();
        PieSliceLabelEntry label;
        Rectangle2D rect;
        Polygon2D polygon;
        for (Iterator<PieSliceLabelEntry> it = pieLabelList.iterator(); it.hasNext();) {
            label = it.next();
            angle = label.getStartAngle() + label.getHalfAngle();

            if (angle >= 360) {
                angle = angle - 360;
            }
            // Start point sits a sixth of the ring thickness inside the rim. With radius 100 and
            // inner 40 that is 100 - 60/6 = 90, plus the explode offset.
            innerPoint = (Point2D) projector
                    .project(calculateLabelPosition(label.getExplodeRadius()
                            + (label.getRadius() - (label.getRadius() - label.getInner()) / 6), label
                            .getStartAngle() + label.getHalfAngle(), label.getCenter()));

            // Half the pie margin beyond the rim; together with innerPoint it fixes the direction
            // used for the intersection below.
            centralPoint = (Point2D) projector.project(calculateLabelPosition(label.getExplodeRadius() + label.getRadius()
                    + label.getPieMargin() / 2, label.getStartAngle() + label.getHalfAngle(), label.getCenter()));

            outerPoint = (Point2D) projector.project(calculateLabelPosition(label.getExplodeRadius() + label.getRadius(),
                    label.getStartAngle() + label.getHalfAngle(), label.getCenter()));

            rect = label.getLabelPosition();

            // left holds the rectangle's bottom-right corner and right holds its bottom-left
            // corner; the branches below use them in exactly that sense.
            left = new Point2D(rect.x + rect.width, rect.y + rect.height);
            right = new Point2D(rect.x, rect.y + rect.height);
            polygon = new Polygon2D();

            // x where the line through innerPoint and centralPoint meets the line through left and
            // right, found with the two-line determinant formula. Both corners share one y, so
            // intersecty is that y. If the radial line is horizontal too, or the rectangle has
            // zero width, the denominator is zero. The result is then infinite or NaN, passes
            // neither range test and falls back to outerPoint.
            intersectx = ((innerPoint.x * centralPoint.y - innerPoint.y * centralPoint.x)
                    * (right.x - left.x) - (innerPoint.x - centralPoint.x)
                    * (right.x * left.y - right.y * left.x))
                    / ((innerPoint.x - centralPoint.x) * (right.y - left.y) - (innerPoint.y - centralPoint.y)
                            * (right.x - left.x));
            double intersecty = right.y;

            if (isDifficult) {
                polygon.addPoint(outerPoint);
                if (conditionBitMask != 0) {
                    polygon.addPoint(innerPoint);
                }
            } else {
                polygon.addPoint(innerPoint);
            }

            // Mid-angles in [90,270) use the crossing only when it lies between the rectangle's
            // right x (left.x) and outerPoint. Otherwise the line bends at the rim and then runs
            // along the bottom edge from left to right.
            if ( ((angle >= 90) && (angle < 270)) ) {
                if ((intersectx < outerPoint.x) && (intersectx > left.x)) {
                    polygon.addPoint(intersectx, intersecty);
                    if (conditionBitMask != 0) {
                        polygon.addPoint(outerPoint);
                    }
                } else {
                    polygon.addPoint(outerPoint);
                }
                polygon.addPoint(left);
                polygon.addPoint(right);
                // With a zero guardFlag this branch completes the label and skips the code below;
                // otherwise it falls through and the other-side points are appended as well.
                if (conditionBitMask == 0) {
                    label.setLine(polygon);
                    continue;
                }
            }
            // Other angles use the crossing only when it lies between outerPoint and the
            // rectangle's left x (right.x).
            if ((intersectx > outerPoint.x) && (intersectx < right.x)) {
                polygon.addPoint(intersectx, intersecty);
                if (conditionBitMask != 0) {
                    polygon.addPoint(outerPoint);
                }
            } else {
                polygon.addPoint(outerPoint);
            }
            polygon.addPoint(right);
            polygon.addPoint(left);

            label.setLine(polygon);

            // With a nonzero guardFlag, only the first label is processed.
            if (conditionBitMask != 0) {
                break;
            }
        }
    }
}
