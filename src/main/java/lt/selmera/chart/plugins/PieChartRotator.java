/*
 * Rotates a 2D pie when one of its slices is dragged with the right button while Shift is held.
 * mousePressed records the press point and the entity under it. Each mouseDragged turns the
 * pointer's movement around the projected pie center into an angle in degrees and adds it to the
 * series' start angle, wrapped into 0 to 360; it then repaints and fires ROTATE. The press point
 * then moves to the current point, so rotation accumulates event by event until mouseReleased
 * clears it.
 */
package lt.selmera.chart.plugins;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Point2D;

public class PieChartRotator extends AbstractChartPlugin<Chart2D> implements MouseListener, MouseMotionListener {
    private Point2D pressPoint = null;
    private ChartEntity pressedEntity = null;
    private ActionListener actionListener;

    public PieChartRotator() {
    }

    public synchronized void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }


    public synchronized void removeActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    public void activate() {
        chart().container().addMouseListener(this);
        chart().container().addMouseMotionListener(this);
    }

    public void deactivate() {
        chart().container().removeMouseListener(this);
        chart().container().removeMouseMotionListener(this);
    }

    protected void fireActionPerformed(String command) {
        if (actionListener != null) {
            ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
            actionListener.actionPerformed(e);
        }
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        if (e.getModifiers() != InputEvent.BUTTON3_MASK + InputEvent.SHIFT_MASK) return;
        pressedEntity = chart().container().getHotSpotMap().findEntityAt(new Point2D(e.getPoint()));
        // The press is recorded whenever any entity is under the cursor; mouseDragged later
        // rejects entities that are not indexed slice elements.
        if (!(pressedEntity instanceof IndexedChartElementEntity) && pressedEntity == null) return;
        pressPoint = new Point2D(e.getPoint());
        e.consume();
    }

    public void mouseReleased(MouseEvent e) {
        pressPoint = null;
        e.consume();
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        if (pressPoint == null || e.getModifiers() != InputEvent.BUTTON3_MASK + InputEvent.SHIFT_MASK) return;

        if (!(pressedEntity instanceof IndexedChartElementEntity)) return;

        ChartEntity parentEntity = pressedEntity.getParentEntity();
        PieSeries pieSeries = null;
        if (parentEntity instanceof PieSeries) {
            pieSeries = (PieSeries) parentEntity;
        } else return;


        Point2D actualPoint = new Point2D(e.getPoint());
        Point2D screenCenter = (Point2D) pieSeries.getProjector().project(pieSeries.getCenterPoint());

        Point2D pressVector = new Point2D(pressPoint.x - screenCenter.x, pressPoint.y - screenCenter.y);
        Point2D currentVector = new Point2D(actualPoint.x - screenCenter.x, actualPoint.y - screenCenter.y);

        // The reference axis depends on whether the press and current points lie on the same side
        // of the center's horizontal line. If they cross it, a vertical axis signed by the press
        // point's x side is used; otherwise a horizontal one whose sign follows the press point's
        // y side.
        Point2D zeroVector = null;
        if (!DoubleComparator.equals(Math.signum(pressVector.y),
                Math.signum(currentVector.y))) {
            zeroVector = new Point2D(0.0, Math.signum(pressVector.x));
        } else {
            zeroVector = new Point2D(Math.signum(pressVector.y), 0.0);
        }
        double pressAngle = angleBetween(zeroVector, pressVector);
        double currentAngle = angleBetween(zeroVector, currentVector);


        double angle = 0;
        // Crossing the horizontal line flips the sign convention, and verbose mode flips it back
        // to the same-side form.
        if (!DoubleComparator.equals(Math.signum(pressVector.y),
                Math.signum(currentVector.y))) {
            angle = currentAngle - pressAngle;
            if (ChartObjectPropertiesEditor.verboseMode) angle = pressAngle - currentAngle;
        } else {
            angle = pressAngle - currentAngle;
        }

        pressPoint.x = actualPoint.x;
        pressPoint.y = actualPoint.y;
        // Wrapping examples: start 350 plus 20 gives 370 and becomes 10; start 5 minus 10 gives -5
        // and becomes 355; a NaN from a zero-length vector resets the angle to 360.
        double sum = pieSeries.getStartAngle() + angle;
        double tmp = (sum > 360) ? sum - 360.0 : sum;
        double newAngle = (Double.isInfinite(tmp) || Double.isNaN(tmp)) ? 360.0 : (tmp < 0.0 ? tmp + 360.0 : tmp);
        pieSeries.setStartAngle(newAngle);
        chart().repaint();
        fireActionPerformed("ROTATE");
    }


    /**
     * Returns the unsigned angle in degrees, from 0 to 180, as the arc cosine of the dot product
     * over the product of lengths; for example (1,0) and (0,1) give 90. A vector of zero length
     * gives NaN.
     */
    private double angleBetween(Point2D v1, Point2D v2) {
        double magnitude_1 = Math.sqrt(StrictMath.pow(v1.x, 2) + StrictMath.pow(v1.y, 2));
        double magnitude_2 = Math.sqrt(StrictMath.pow(v2.x, 2) + StrictMath.pow(v2.y, 2));
        return Math.toDegrees(StrictMath.acos((v1.x * v2.x + v1.y * v2.y) / (magnitude_1 * magnitude_2)));
    }


    public void paint(AbstractGraphics g) {
    }
}
