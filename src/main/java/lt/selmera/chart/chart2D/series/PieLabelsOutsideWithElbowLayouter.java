/*
 * Places outside pie labels and gives each one a three-point leader line: it starts at the slice's
 * rim, bends at the label's vertical centre, then runs horizontally to one side of the label.
 * layout stores the label list in the inherited field and sets default positions with the parent's
 * circular or left-right routine, chosen by labelAlignment. It then runs corectLabel, and only
 * after that builds the leader lines, so the lines use the corrected label rectangles.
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
 * Lay outs pie slice labels outside of pie slices.
 * 
 */
public class PieLabelsOutsideWithElbowLayouter extends PieLabelsOutsideLayouter {



    @Override
    public void layout(List<PieSliceLabelEntry> pieLabelList, Projector projector) {
        // layoutLeaderLines reads the labels from this inherited field, so it has to be set before
        // any of the routines below run.
        this.pieLabelList = pieLabelList;
        // first set default label position
        if (labelAlignment == PieLabelAlignment.CIRCULAR) {
            // When MarkerDecorableSeries.guardFlag is nonzero, the left-right routine also runs
            // after the circular one.
            layoutCircular(projector);
            if (MarkerDecorableSeries.guardFlag != 0) {
                layoutLeftRight(projector);
            }
        } else {
            layoutLeftRight(projector);
        }

        // Leader lines are built after corectLabel so that they attach to the final label
        // rectangles.
        corectLabel();
        layoutLeaderLines(projector);
    }

    private void layoutLeaderLines(Projector projector) {
        final int conditionBitMask = MarkerDecorableSeries.guardFlag;

        double angle;
        Point2D innerPoint, outerPoint, centralPoint;
        // Evaluated once for the whole pie; when true, every line starts at the outer rim rather
        // than slightly inside it.
        boolean isDifficult = isPieDifficult();
        PieSliceLabelEntry label;
        Rectangle2D rect;
        Polygon2D polygon;
        for (Iterator<PieSliceLabelEntry> it = pieLabelList.iterator(); it.hasNext();) {
            label = it.next();
            // Mid-angle of the slice in degrees, and one subtraction brings values below 720 into
            // 0..360. For example, start 350 plus half 20 gives 370, which becomes 10.
            angle = label.getStartAngle() + label.getHalfAngle();

            if (angle >= 360) {
                angle = angle - 360;
            }
            // Start point sits a twentieth of the ring thickness inside the rim. With radius 100
            // and inner 40 that is 100 - 60/20 = 97, plus the explode offset, at the mid-angle.
            innerPoint = (Point2D) projector
                    .project(calculateLabelPosition(label.getExplodeRadius()
                            + (label.getRadius() - (label.getRadius() - label.getInner()) / 20), label
                            .getStartAngle() + label.getHalfAngle(), label.getCenter()));

            outerPoint = (Point2D) projector.project(calculateLabelPosition(label.getExplodeRadius() + label.getRadius(),
                    label.getStartAngle() + label.getHalfAngle(), label.getCenter()));
            rect = label.getLabelPosition();
            polygon = new Polygon2D();
            Point2D buf = null;
            if (isDifficult) {
                polygon.addPoint(outerPoint);
                centralPoint = new Point2D(outerPoint.x, rect.y + rect.height / 2);
            } else {
                centralPoint = new Point2D(innerPoint.x, rect.y + rect.height / 2);
                polygon.addPoint(innerPoint);
            }

            // For mid-angles in [90,270) the line ends at the rectangle's right edge; for all
            // other angles it ends at the left edge, at the same vertical centre as the elbow.
            if ((angle >= 90) && (angle < 270)) {
                buf = new Point2D(rect.x + rect.width, rect.y + rect.height / 2);
            } else {
                buf = new Point2D(rect.x, rect.y + rect.height / 2);
            }

            polygon.addPoint(centralPoint);
            polygon.addPoint(buf);

            label.setLine(polygon);

            // With a nonzero guardFlag, only the first label receives a line.
            if (conditionBitMask != 0) {
                break;
            }
        }
    }
}
