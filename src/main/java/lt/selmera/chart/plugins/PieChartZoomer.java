/*
 * Resizes a 2D pie by Shift plus left-button dragging on a slice, or by turning the mouse wheel
 * over one. Both paths find the PieSeries owning the entity under the cursor and change its radius
 * by a signed step, clamped to 0.1 to 0.5. They scale a nonzero inner radius by the same ratio,
 * then repaint and fire ZOOM. Dragging keeps pressPoint between events, so each step covers only
 * the movement since the previous event.
 */
package lt.selmera.chart.plugins;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.math.geom.Point2D;

public class PieChartZoomer extends AbstractChartPlugin<Chart2D> implements MouseListener,
        MouseMotionListener, MouseWheelListener {
    private Point2D pressPoint = null;
    private ActionListener actionListener;
    /**
     * Shared by drag and wheel handling; a wheel event overwrites the entity recorded by a press.
     */
    private ChartEntity pressedEntity;


    public PieChartZoomer() {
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
        chart().container().addMouseWheelListener(this);
    }

    public void deactivate() {
        chart().container().removeMouseListener(this);
        chart().container().removeMouseMotionListener(this);
        chart().container().removeMouseWheelListener(this);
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
        // Modifiers must equal exactly button 1 plus Shift, so Control or any other held key
        // disables the zoom drag.
        if (e.getModifiers() != InputEvent.BUTTON1_MASK + InputEvent.SHIFT_MASK) return;
        pressedEntity = chart().container().getHotSpotMap().findEntityAt(new Point2D(e.getPoint()));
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
        if (pressPoint == null || e.getModifiers() != InputEvent.BUTTON1_MASK + InputEvent.SHIFT_MASK) return;

        if (!(pressedEntity instanceof IndexedChartElementEntity)) return;

        ChartEntity parentEntity = pressedEntity.getParentEntity();
        PieSeries pieSeries = null;
        if (parentEntity instanceof PieSeries) {
            pieSeries = (PieSeries) parentEntity;
        } else return;


        Point2D actualPoint = new Point2D(e.getPoint());
        Point2D screenCenter = (Point2D) pieSeries.getProjector().project(pieSeries.getCenterPoint());

        // k and m are the press and current distances from the projected center; their difference
        // only supplies the sign, which is positive when dragging outward.
        double k = Math.sqrt(StrictMath.pow(pressPoint.x - screenCenter.x, 2) + StrictMath.pow(pressPoint.y - screenCenter.y, 2));
        double m = Math.sqrt(StrictMath.pow(actualPoint.x - screenCenter.x, 2) + StrictMath.pow(actualPoint.y - screenCenter.y, 2));

        // The step size is the drag length normalized by the projection area: 30 by 40 pixels in a
        // 300 by 400 area gives about 0.141.
        double i = (actualPoint.x - pressPoint.x) / (pieSeries.getProjector().getProjectionArea().width);
        double j = (actualPoint.y - pressPoint.y) / (pieSeries.getProjector().getProjectionArea().height);

        double delta = Math.sqrt(StrictMath.pow(i, 2) + StrictMath.pow(j, 2)) * Math.signum(m - k);

        pressPoint.x = actualPoint.x;
        pressPoint.y = actualPoint.y;

        double radius = pieSeries.getRadius() + delta;
        // Clamping keeps the radius within 0.1 to 0.5; for example 0.45 plus 0.141 becomes 0.5.
        if (radius < 0.1) radius = 0.1;
        if (radius > 0.5) radius = 0.5;
        double newRadius = radius;


        double newInnerRadius = 0.0;
        // A zero inner radius stays zero. Otherwise it keeps its ratio to the radius, so inner 0.2
        // at radius 0.4 becomes 0.25 at radius 0.5.
        if (pieSeries.getInnerRadius() != 0.0) {
            newInnerRadius = pieSeries.getInnerRadius() * radius / pieSeries.getRadius();
        }

        pieSeries.setRadius(newRadius);
        pieSeries.setInnerRadius(newInnerRadius);

        chart().repaint();
        fireActionPerformed("ZOOM");
    }

    public void paint(AbstractGraphics g) {

    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // The wheel works without any modifier check or prior press and acts on whatever slice is
        // under the pointer.
        pressedEntity = chart().container().getHotSpotMap().findEntityAt(new Point2D(e.getPoint()));
        if (!(pressedEntity instanceof IndexedChartElementEntity)) return;
        ChartEntity parentEntity = pressedEntity.getParentEntity();
        PieSeries pieSeries = null;
        if (parentEntity instanceof PieSeries) {
            pieSeries = (PieSeries) parentEntity;
        } else return;

        // Each wheel notch changes the radius by 0.05 with the sign of the rotation, so two
        // notches of positive rotation grow 0.3 to 0.4.
        double delta = e.getWheelRotation() * 0.05;

        double radius = pieSeries.getRadius() + delta;
        if (radius < 0.1) radius = 0.1;
        if (radius > 0.5) radius = 0.5;
        double newRadius = radius;

        double newInnerRadius = 0.0;
        if (pieSeries.getInnerRadius() != 0.0) {
            newInnerRadius = pieSeries.getInnerRadius() * radius / pieSeries.getRadius();
        }

        pieSeries.setRadius(newRadius);
        pieSeries.setInnerRadius(newInnerRadius);

        chart().repaint();
        fireActionPerformed("ZOOM");
    }
}
