/*
 * Lets the user select one legend entry by pressing the mouse on it in the chart container, and
 * notifies action listeners. Once activate registers it, mousePressed looks up the entity under
 * the cursor in the container's hot-spot map. It marks the entry's parent chart object with the
 * selection style flag and tells the legend about the entry. Pressing the same entry again
 * deselects it. The selected entry, the legend's current selection and the parent's flag are kept
 * in step, and clearSelection resets all three together.
 */
package lt.selmera.chart.plugins;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.math.geom.Point2D;

public class LegendSelector extends AbstractChartPlugin implements MouseListener {
    private ActionListener actionListener;
    AbstractLegend legend;
    /**
     * Holds the entry whose parent object currently carries selection flag 1; it is null when
     * nothing is selected.
     */
    private AbstractLegend.LegendEntryEntity selectedEntry = null;

    public LegendSelector(AbstractLegend l) {
        legend = l;
    }

    @Deprecated
    public LegendSelector(AbstractChartSeries[] methodSeries) {
    }

    public ChartEntity getSelectedEntity() {
        return selectedEntry;
    }

    public synchronized void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        // AWTEventMulticaster chains listeners, so several can be registered; a null argument is
        // ignored rather than added.
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }


    public synchronized void removeActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    protected void fireActionPerformed(String command) {
        if (actionListener != null) {
            ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
            actionListener.actionPerformed(e);
        }

    }

    @Override
    public void activate() {
        // Must be paired with deactivate on the same container, or presses keep reaching this
        // plugin.
        chart().container().addMouseListener(this);
    }

    @Override
    public void deactivate() {
        chart().container().removeMouseListener(this);
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        ChartEntity clickedEntity = chart().container().getHotSpotMap().findEntityAt(new Point2D(e.getPoint()));
        // A press anywhere clears the old selection first. Only a press on the same entry fires
        // DESELECT; a press elsewhere clears silently and may then select a new entry.
        if (selectedEntry != null) {
            if (selectedEntry.equals(clickedEntity)) {
                clearSelection();
                chart().repaint();
                fireActionPerformed("DESELECT");
                return;
            } else {
                clearSelection();
            }
        }
        if (clickedEntity instanceof AbstractLegend.LegendEntryEntity) {
            legend.setCurrentSelection(((AbstractLegend.LegendEntryEntity) clickedEntity).getLegendEntry());
            ((AbstractChartObject) ((AbstractLegend.LegendEntryEntity) clickedEntity).getParentEntity()).style.setFlag("selection", 1);
            selectedEntry = (AbstractLegend.LegendEntryEntity) clickedEntity;
            fireActionPerformed("SELECT");
        }
        // Repaints on every press, even when nothing changed, so cleared flags are redrawn.
        chart().repaint();
    }

    public void mouseReleased(MouseEvent e) {

    }

    public void paint(AbstractGraphics g) {
    }

    /**
     * Callers must check that selectedEntry is non-null, since this dereferences the entry's
     * parent.
     */
    private void clearSelection() {
        ((AbstractChartObject) selectedEntry.getParentEntity()).style.setFlag("selection", 0);
        selectedEntry = null;
        legend.setCurrentSelection(null);
    }

}
