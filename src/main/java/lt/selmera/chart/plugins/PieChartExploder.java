/*
 * Lets the user explode a pie slice outward or pull it back by dragging it with the left button
 * while holding Control. mousePressed records the slice under the cursor and the press point. Each
 * mouseDragged measures how far the pointer moved along the slice's direction and adds that to the
 * slice's PIE_EXPLODE metadata, clamped to 0 to 0.4; it then repaints and fires EXPLODE.
 * mouseReleased ends the drag, and pressPoint, sliceIndex and pressedEntity carry the drag state
 * between these handlers.
 */
package lt.selmera.chart.plugins;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.PieStrategy;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Point2D;

public class PieChartExploder extends AbstractChartPlugin implements MouseListener, MouseMotionListener {
    private Point2D pressPoint = null;
    /**
     * Index of the slice pressed last; a drag continues only while the pressed entity still
     * reports this index.
     */
    private int sliceIndex = 0;
    private ActionListener actionListener;
    private ChartEntity pressedEntity;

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
        // Modifiers must equal exactly button 1 plus Control; any extra key such as Shift makes
        // the press ignored.
        if (e.getModifiers() != (InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK)) return;
        pressedEntity = chart().container().getHotSpotMap().findEntityAt(new Point2D(e.getPoint()));
        if (!(pressedEntity instanceof IndexedChartElementEntity)) return;
        sliceIndex = ((IndexedChartElementEntity) pressedEntity).getIndex();
        pressPoint = new Point2D(e.getPoint());
        e.consume();
    }

    public void mouseReleased(MouseEvent e) {
        // Clearing pressPoint makes later drags return early until the next qualifying press;
        // releases are consumed whichever button was used.
        pressPoint = null;
        e.consume();
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        if (pressPoint == null || e.getModifiers() != (InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK))
            return;

        if (!(pressedEntity instanceof IndexedChartElementEntity)) return;
        IndexedChartElementEntity elementEntity = (IndexedChartElementEntity) pressedEntity;
        if (sliceIndex != elementEntity.getIndex()) return;


        ChartEntity parentEntity = pressedEntity.getParentEntity();
        AbstractChartSeries pieSeries = null;
        Point2D zero = null;
        PieStrategy strategy = null;
        // Only 2D and 3D pie series are handled; for any other parent the drag does nothing.
        if (parentEntity instanceof PieSeries) {
            pieSeries = (PieSeries) parentEntity;
            zero = ((PieSeries) pieSeries).getCenterPoint();
            strategy = ((PieSeries) pieSeries).getStrategy();
        } else if (parentEntity instanceof Pie3DSeries) {
            pieSeries = (Pie3DSeries) parentEntity;
            zero = ((Pie3DSeries) pieSeries).getCenterPoint();
            strategy = ((Pie3DSeries) pieSeries).getStrategy();
        }

        if (pieSeries == null) return;

        Point2D actualPoint = new Point2D(e.getPoint());
        Point2D screenZero = (Point2D) pieSeries.getProjector().project(zero);
        Point2D sliceHalfPoint = (Point2D) pieSeries.getProjector().project(strategy.getSliceHalfPoint(sliceIndex, 0.05));

        // Both angles come from vectors pointing the opposite way, toward the press point and
        // toward the center. The cosine of their difference is therefore positive when the drag
        // heads away from the center along the slice and negative when it heads toward it.
        double mouseGesture = StrictMath.atan2(pressPoint.x - actualPoint.getX(), (pressPoint.y - actualPoint.getY()));
        double sliceAxis = StrictMath.atan2((screenZero.x - sliceHalfPoint.x), screenZero.y - sliceHalfPoint.y);


        // Movement is normalized by the projection area size. Dragging 40 by 30 pixels in a 400 by
        // 300 area gives k = j = 0.1 and a step of about 0.141, signed by direction.
        double k = (actualPoint.x - pressPoint.x) / (pieSeries.getProjector().getProjectionArea().width);
        double j = (actualPoint.y - pressPoint.y) / (pieSeries.getProjector().getProjectionArea().height);
        double i = Math.sqrt(StrictMath.pow(k, 2) + StrictMath.pow(j, 2)) * Math.signum(StrictMath.cos(mouseGesture - sliceAxis));

        IndexedChartElementEntity entity = (IndexedChartElementEntity) pressedEntity;
        Object metaData = SeriesHelper.getMetaData(pieSeries.getMetaDataModel(), pieSeries.getDataModel(), DataColumnType.PIE_EXPLODE, entity.getIndex());
        // With existing metadata the step is added to the stored value, except in verbose mode,
        // where the step alone is used. For example, a stored 0.35 plus 0.141 clamps to 0.4.
        if (metaData != null) {
            double noise = (!ChartObjectPropertiesEditor.verboseMode) ? (Double) metaData + i : i;
            double range = (noise < 0) ? 0.0 : noise;
            i = (range > 0.4) ? 0.4 : range;
        } else if (i < 0.0) {
            i = 0.0;
        } else if (i > 0.4) {
            i = 0.4;
        }
        SeriesHelper.setMetaData(pieSeries.getMetaDataModel(), pieSeries.getDataModel(), DataColumnType.PIE_EXPLODE, entity.getIndex(), i);


        chart().repaint();
        fireActionPerformed("EXPLODE");
        // Moving the press point to the current position makes each drag event apply only the
        // movement since the previous one.
        pressPoint.x = actualPoint.x;
        pressPoint.y = actualPoint.y;
    }

    public void paint(AbstractGraphics g) {
    }
}
