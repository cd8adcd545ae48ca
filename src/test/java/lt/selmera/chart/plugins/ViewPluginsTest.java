/*
 * Checks plug-ins that act on the views around a chart: legend selection, clickable axis labels,
 * fonts and strokes that scale with the window, and dragging a sub-view with the mouse.
 * labeledChart() builds two line series on a label x axis inside a LabeledChart with a title and a
 * legend on the right. It stores the chart, axis, series and legend in fields that the tests and
 * legendEntry() then read. Most tests add their plug-in before creating the PanelDriver; the
 * resizer test adds it afterwards on the event thread. close() disposes the driver after each
 * test.
 */
package lt.selmera.chart.plugins;

import static java.awt.event.InputEvent.ALT_DOWN_MASK;
import static java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
import static java.awt.event.InputEvent.BUTTON1_MASK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.view.LabelView;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.view.SimpleChart;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/** Jobs 28 and 29: legend selection, clickable axis labels, fonts that follow the window, movable views. */
public class ViewPluginsTest {

    /**
     * The fields after d are set by labeledChart() or by the test itself; a test that skips
     * labeledChart() leaves x, first, second and legend null.
     */
    private PanelDriver d;
    private Chart2D chart;
    private Axis2DX x;
    private LineSeries first, second;
    private Legend legend;

    /** Two lines over the labels A, B, C, under a title, with a legend on the right. */
    private LabeledChart labeledChart() {
        chart = new Chart2D();
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"A", "B", "C"});
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        x = new Axis2DX(xm);
        chart.setXAxis(x);
        chart.setYAxis(new Axis2DY(ym));
        first = new LineSeries(new ChartDataModel(new Object[][] {{"A", "B", "C"}, {1.0, 5.0, 3.0}}), xm, ym);
        second = new LineSeries(new ChartDataModel(new Object[][] {{"A", "B", "C"}, {8.0, 2.0, 6.0}}), xm, ym);
        chart.addObject(first);
        chart.addObject(second);
        LabeledChart labeled = new LabeledChart(chart);
        labeled.setTitle("Title");
        legend = new Legend(chart);
        labeled.setRightView(legend);
        return labeled;
    }

    @AfterEach
    void close() throws Exception {
        if (d != null) d.close();
    }

    /** A point of the legend whose hot spot stands for the given series. */
    private Point2D legendEntry(Object series) {
        // Scans the legend's bounds pixel by pixel through the panel's hot spot map. This needs
        // the driver to exist, since the map comes from the painted panel.
        Rectangle2D b = legend.getBounds();
        for (double py = b.y; py < b.y + b.height; py++)
            for (double px = b.x; px < b.x + b.width; px++) {
                ChartEntity e = d.panel.getHotSpotMap().findEntityAt(new Point2D(px, py));
                if (e instanceof AbstractLegend.LegendEntryEntity && e.getParentEntity() == series)
                    return new Point2D(px + 1, py + 1);
            }
        throw new AssertionError("no legend entry for " + series);
    }

    @Test
    public void legendSelectorSelectsTheClickedSeries() throws Exception {
        LabeledChart view = labeledChart();
        // Collects the action commands in the order the selector fires them.
        List<String> commands = new ArrayList<>();
        LegendSelector selector = new LegendSelector(legend);
        selector.addActionListener(e -> commands.add(e.getActionCommand()));
        chart.addPlugin(selector);
        d = new PanelDriver(view, 600, 400, true);
        Point2D p = legendEntry(second);
        d.click(p, BUTTON1_MASK, 1);
        // The selected entity's parent is the clicked series, and only that series gets selection
        // flag 1.
        assertSame(second, selector.getSelectedEntity().getParentEntity());
        assertEquals(1, second.style.getFlag("selection"));
        assertEquals(0, first.style.getFlag("selection"));
        // clicking the same entry again clears the selection
        d.paint();
        // A second click at the same point toggles the selection off, so the listener records
        // SELECT and then DESELECT.
        d.click(p, BUTTON1_MASK, 1);
        assertNull(selector.getSelectedEntity());
        assertEquals(0, second.style.getFlag("selection"));
        assertEquals(List.of("SELECT", "DESELECT"), commands);
    }

    @Test
    public void axisLabelsUrlSupportFindsTheLabelUnderThePointer() throws Exception {
        LabeledChart view = labeledChart();
        // The URL is built from the label text. Any exception from the URL constructor is rethrown
        // unchecked.
        chart.addPlugin(new AxisLabelsURLSupport(x, label -> {
            try {
                return new URL("http://localhost/" + label);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        d = new PanelDriver(view, 600, 400, true);
        Rectangle2D label = null;
        // The visible label list can hold null entries, which are skipped.
        for (AbstractAxisLabel l : x.getVisibleLabels())
            if (l != null && "B".equals(l.getText())) label = l.getBounds();
        assertNotNull(label);
        // The pointer at the label's centre should get the hand cursor. Forty pixels above the
        // label it is off every label and gets the default cursor.
        d.send(MouseEvent.MOUSE_MOVED, new Point2D(label.getCenterX(), label.getCenterY()), 0, 0);
        assertEquals(Cursor.HAND_CURSOR, d.panel.getCursor().getType());
        d.send(MouseEvent.MOUSE_MOVED, new Point2D(label.getCenterX(), label.y - 40), 0, 0);
        assertEquals(Cursor.DEFAULT_CURSOR, d.panel.getCursor().getType());
    }

    @Test
    public void chartResizerScalesFontsAndStrokesWithTheWindow() throws Exception {
        d = new PanelDriver(labeledChart(), 400, 300, false);
        // installed on a chart already on screen: the window's size now is the reference
        PanelDriver.edt(() -> chart.addPlugin(new ChartResizer()));
        // The width, fonts and stroke are read before resizing and serve as the baseline.
        int w0 = d.panel.getWidth();
        Font label = x.getTextStyle().getFont(AxisTextPaintTags.LABEL);
        Font legendFont = legend.getTextStyle().getFont(LegendPaintTags.DEFAULT);
        float stroke = ((BasicStroke) first.getPaintStyle().getStroke()).getLineWidth();
        PanelDriver.edt(() -> d.frame.setSize(800, 300));
        d.paint();
        // The scale uses panel widths, not frame widths. Font sizes are expected truncated to int,
        // and the stroke is expected scaled but capped at 3.
        double scale = (double) d.panel.getWidth() / w0;
        assertEquals((int) (label.getSize() * scale), x.getTextStyle().getFont(AxisTextPaintTags.LABEL).getSize());
        assertEquals((int) (legendFont.getSize() * scale),
                legend.getTextStyle().getFont(LegendPaintTags.DEFAULT).getSize());
        assertEquals(Math.min(3f, (float) (stroke * scale)),
                ((BasicStroke) first.getPaintStyle().getStroke()).getLineWidth(), 1e-4);
        // back to the first size, back to the first fonts
        PanelDriver.edt(() -> d.frame.setSize(400, 300));
        d.paint();
        // Returning to the first size restores the first font size, so each scaling is measured
        // from the reference size, not applied on top of the last one.
        assertEquals(label.getSize(), x.getTextStyle().getFont(AxisTextPaintTags.LABEL).getSize());
    }

    @Test
    public void activeChartPluginDragsASubViewWithAlt() throws Exception {
        // A fresh chart with a single label view, built without labeledChart().
        chart = new Chart2D();
        SimpleChart view = new SimpleChart(chart);
        LabelView<?> note = new LabelView<>("note");
        view.addView(note);
        chart.addPlugin(new ActiveChartPlugin());
        d = new PanelDriver(view, 600, 400, false);
        Rectangle2D b = note.getBounds();
        Point2D p = new Point2D(b.getCenterX(), b.getCenterY());
        // Uses extended masks, so that Alt is not read as button 2.
        d.drag(p, new Point2D(p.x + 40, p.y + 30), ALT_DOWN_MASK | BUTTON1_DOWN_MASK);
        // A one-pixel tolerance allows for rounding in the drag.
        assertEquals(b.x + 40, note.getX(), 1);
        assertEquals(b.y + 30, note.getY(), 1);
        // (extended masks: the old ALT_MASK is also BUTTON2_MASK)
        // without alt nothing moves
        d.paint();
        // Starts from the note's moved centre; without Alt the note must stay where it is.
        d.drag(new Point2D(p.x + 40, p.y + 30), new Point2D(p.x + 100, p.y + 30), BUTTON1_MASK);
        assertEquals(b.x + 40, note.getX(), 1);
    }
}
