/*
 * Checks that chart data models report changes to listeners, and that matrix models, sorting,
 * normalising, per-point metadata and stacked models behave as expected. It also checks that a
 * rendered chart and a Swing panel follow model edits. The Bars helper wires a label x axis (a, b,
 * c) and a 0..10 y axis into a chart with a 300x300 image builder. Its at() reads the pixel colour
 * at a key and value, so a bar's extent is tested by sampling just inside and outside it.
 */
package lt.selmera.chart.models;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.math.geom.Point2D;

/** Jobs 43 (data models with listeners) and 23 (per-point metadata, stacking). */
public class DataModelsTest {

    /**
     * Pure colours, set apart from the white background, so an equal pixel shows which bar fill
     * covers it.
     */
    static final Color BLUE = new Color(0, 0, 220), RED = new Color(230, 0, 0);

    static class Bars {
        final LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"a", "b", "c"});
        final MathAxisMapper ym = new MathAxisMapper(0, 10);
        final Chart2D chart = new Chart2D();
        /**
         * The same builder renders each time, so a render after a model change redraws the same
         * chart.
         */
        final ChartImageBuilder builder = new ChartImageBuilder(chart);

        Bars(BarSeries... series) {
            chart.setXAxis(new Axis2DX(xm));
            chart.setYAxis(new Axis2DY(ym));
            for (BarSeries s : series) {
                chart.addObject(s);
            }
            builder.setSize(new Dimension(300, 300));
        }

        BufferedImage render() {
            builder.render();
            return (BufferedImage) builder.getImage();
        }

        Color at(BufferedImage img, String key, double value) {
            // The key goes through the label mapper to the centre of its slot, and the value
            // through the 0..10 mapper.
            Point2D p = (Point2D) chart.projector().project(new Point2D(xm.map(key), ym.map(value)));
            return new Color(img.getRGB((int) p.x, (int) p.y));
        }
    }

    @Test
    void arrayModelReportsEveryChangeToItsListeners() {
        // The first row holds the keys and the second the values: points (a,1) and (b,2).
        ChartDataModel m = new ChartDataModel(new Object[][] {{"a", "b"}, {1.0, 2.0}});
        List<DataModelChangeEvent> events = new ArrayList<>();
        m.addListener(events::add);

        m.add(new Object[] {"c", 3.0});
        m.setValueAt(DataColumnType.VALUE, 0, 5.0);
        // After these three calls the points are (a,5) and (c,3). The old values of the change are
        // key then value, so index 1 is 1.0.
        m.remove(1);
        assertEquals(3, events.size());
        ArrayDataModelChangeEvent added = (ArrayDataModelChangeEvent) events.get(0);
        assertEquals(DataModelChangeEvent.DataModelEvent.ADDED, added.getAction());
        assertEquals(2, added.getFirstIndex());
        assertEquals(DataModelChangeEvent.DataModelEvent.CHANGED, events.get(1).getAction());
        assertEquals(1.0, events.get(1).getOldValues()[1]);
        ArrayDataModelChangeEvent deleted = (ArrayDataModelChangeEvent) events.get(2);
        assertEquals(DataModelChangeEvent.DataModelEvent.DELETED, deleted.getAction());
        assertArrayEquals(new Object[] {"b", 2.0}, deleted.getOldValues());
        assertEquals(2, m.getPointCount());
        assertEquals("c", m.getValueAt(DataColumnType.KEY, 1));
        assertEquals(5.0, m.getValueAt(DataColumnType.VALUE, 0));

        m.suspendListeners();
        // While suspended, adding d sends no event. The next event is the one from removeAll, so
        // resuming does not replay the missed add.
        m.add(new Object[] {"d", 4.0});
        assertEquals(3, events.size());
        m.resumeListeners();
        m.removeAll();
        assertEquals(0, m.getPointCount());
        ArrayDataModelChangeEvent all = (ArrayDataModelChangeEvent) events.get(3);
        assertEquals(0, all.getFirstIndex());
        // removeAll covers the three points a, c and d, indices 0 to 2 inclusive.
        assertEquals(2, all.getLastIndex());

        // a typed model takes its points as rows, one value per type
        ChartDataModel one = new ChartDataModel(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, new Object[][] {{"a", 1.0}});
        assertEquals(1.0, one.getValueAt(DataColumnType.VALUE, 0));
    }

    @Test
    void matrixModelHoldsRowsOfCells() {
        // One row whose cells are arrays makes a matrix of 2 rows by 3 columns.
        ChartDataModel m = new ChartDataModel(new Object[][] {{new Object[] {1.0, 2.0, 3.0}, new Object[] {4.0, 5.0, 6.0}}});
        assertEquals(DataModelDimensions.MATRIX, m.getAddressDimensions());
        MatrixDataModel matrix = m.castToMatrix();
        assertEquals(2, matrix.getPointCount(MatrixDimensions.ROWS));
        assertEquals(3, matrix.getPointCount(MatrixDimensions.COLUMNS));
        List<DataModelChangeEvent> events = new ArrayList<>();
        m.addListener(events::add);
        matrix.setValueAt(DataColumnType.KEY, 1, 2, 9.0);
        assertEquals(9.0, matrix.getValueAt(DataColumnType.KEY, 1, 2));
        MatrixDataModelChangeEvent e = (MatrixDataModelChangeEvent) events.get(0);
        assertEquals(1, e.getFirstRow());
        assertEquals(2, e.getColumn());
        // Reading with a single index, as for an array model, is rejected on a matrix model.
        assertThrows(IllegalArgumentException.class, () -> m.getValueAt(DataColumnType.KEY, 0));

        m.removeAll();
        assertEquals(0, matrix.getPointCount(MatrixDimensions.ROWS));
        assertEquals(0, matrix.getPointCount(MatrixDimensions.COLUMNS));
    }

    @Test
    void validatorSortsInTheAskedDirection() {
        // Keys are 2, 3, 1 with values b, c, a. Sorting on keys moves each value with its key:
        // (1,a), (2,b), (3,c).
        ChartDataModel m = new ChartDataModel(new Object[][] {{2.0, 3.0, 1.0}, {"b", "c", "a"}});
        DataModelValidator v = new DataModelValidator(m);
        v.sort(DataColumnType.KEY, SortDirection.ASCENDING);
        assertArrayEquals(new Object[] {1.0, "a", 3.0, "c"}, new Object[] {m.getValueAt(DataColumnType.KEY, 0),
                m.getValueAt(DataColumnType.VALUE, 0), m.getValueAt(DataColumnType.KEY, 2), m.getValueAt(DataColumnType.VALUE, 2)});
        assertTrue(v.isSorted(DataColumnType.KEY, SortDirection.ASCENDING));
        v.sort(DataColumnType.KEY, SortDirection.DESCENDING);
        assertEquals(3.0, m.getValueAt(DataColumnType.KEY, 0));
        assertTrue(v.isSorted(DataColumnType.KEY, SortDirection.DESCENDING));
    }

    @Test
    void normalizingEqualValuesGivesZero() {
        ChartDataModel m = new ChartDataModel(new Object[][] {{new Object[] {3.0, 3.0}, new Object[] {3.0, 3.0}}});
        DataModelUtil.normalize(m);
        // All cells equal 3.0, so the range is zero. The test expects 0.0 in cell (1,1), not the
        // NaN that 0 / 0 would give.
        assertEquals(0.0, ((Number) m.castToMatrix().getValueAt(DataColumnType.KEY, 1, 1)).doubleValue());
    }

    @Test
    void chartRedrawsFromTheChangedModel() {
        ChartDataModel m = new ChartDataModel(new Object[][] {{"a", "b", "c"}, {2.0, 2.0, 2.0}});
        Bars b = new Bars();
        BarSeries s = new BarSeries(m, b.xm, b.ym);
        s.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, BLUE);
        b.chart.addObject(s);
        // Bar b has height 2, so the pixel at 6.0 is background. After it is raised to 8, the same
        // pixel must be blue.
        assertEquals(Color.white, b.at(b.render(), "b", 6.0));
        m.setValueAt(DataColumnType.VALUE, 1, 8.0);
        assertEquals(BLUE, b.at(b.render(), "b", 6.0));
    }

    @Test
    void panelRepaintsTheChangedBar() throws Exception {
        ChartDataModel m = new ChartDataModel(new Object[][] {{"a", "b", "c"}, {2.0, 7.0, 2.0}});
        Bars b = new Bars();
        b.chart.addObject(new BarSeries(m, b.xm, b.ym));
        List<Rectangle> dirty = new ArrayList<>();
        JChartPanel panel = new JChartPanel(b.chart) {
            @Override
            public void repaint(long tm, int x, int y, int width, int height) {
                dirty.add(new Rectangle(x, y, width, height));
            }
        };
        // in a window that is made displayable, not shown
        JFrame frame = new JFrame();
        // Everything runs on the event thread, and invokeAndWait returns only after the model
        // change and its repaint requests are done.
        SwingUtilities.invokeAndWait(() -> {
            frame.add(panel);
            frame.pack();
            panel.setSize(300, 300);
            // A first paint lays the chart out at 300x300. The dirty list is then cleared so only
            // the repaint from the model change remains.
            panel.paint(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
            dirty.clear();
            m.setValueAt(DataColumnType.VALUE, 1, 2.0);
        });
        Point2D top = (Point2D) b.chart.projector().project(new Point2D(b.xm.map("b"), b.ym.map(6.5)));
        Point2D low = (Point2D) b.chart.projector().project(new Point2D(b.xm.map("b"), b.ym.map(2.5)));
        // Bar b drops from 7 to 2. Some rectangle must cover both 6.5, where the old bar was, and
        // 2.5, where the bar still is.
        assertTrue(dirty.stream().anyMatch(r -> r.contains(top.x, top.y) && r.contains(low.x, low.y)), dirty.toString());
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void metaDataStylesPointsByExpressionAndIndex() throws Exception {
        ChartDataModel m = new ChartDataModel(new Object[][] {{"a", "b", "c"}, {3.0, 8.0, 7.0}});
        MetaDataModel meta = new MetaDataModel();
        Styles<SeriesPaintTags> red = new Styles<>();
        red.getPaintStyle().setBackground(RED);
        // With values 3, 8, 7, the assertions show the style matching points 1 and 2 but not point
        // 0.
        meta.setData(MetaDataType.STYLE, "x1 > 5", red);
        meta.setData(MetaDataType.LABEL, 0, "first");
        meta.setData(MetaDataType.HINT, "all");
        assertEquals(red, meta.getData(MetaDataType.STYLE, 1, m));
        assertNull(meta.getData(MetaDataType.STYLE, 0, m));
        assertEquals("first", meta.getData(MetaDataType.LABEL, 0, m));
        assertNull(meta.getData(MetaDataType.LABEL, 1, m));
        assertEquals("all", meta.getData(MetaDataType.HINT, 2, m));

        Bars b = new Bars();
        BarSeries s = new BarSeries(m, meta, b.xm, b.ym);
        s.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, BLUE);
        b.chart.addObject(s);
        BufferedImage img = b.render();
        // Bar a (3) keeps the series blue at 1.5. Bars b (8) and c (7) take the red style at 4.0.
        assertEquals(BLUE, b.at(img, "a", 1.5));
        assertEquals(RED, b.at(img, "b", 4.0));
        assertEquals(RED, b.at(img, "c", 4.0));
    }

    @Test
    void stackedModelAddsTheLayersBelow() {
        ChartDataModel bottom = new ChartDataModel(new Object[][] {{"a", "b", "c"}, {2.0, 3.0, 1.0}});
        ChartDataModel top = new ChartDataModel(new Object[][] {{"a", "b", "c"}, {4.0, 1.0, 5.0}});
        StackedDataModel base = new StackedDataModel(bottom);
        StackedDataModel upper = base.setStackedModel(top);
        // The upper layer reports running totals: for a, 2 + 4 = 6. Keys pass through unchanged.
        assertEquals(6.0, ((Number) upper.getValueAt(DataColumnType.VALUE, 0)).doubleValue(), 1e-9);
        assertEquals("b", upper.getValueAt(DataColumnType.KEY, 1));
        // writing a total keeps the layer's own share
        upper.setValueAt(DataColumnType.VALUE, 1, 7.0);
        // For b the lower layer holds 3, so a total of 7 stores 7 - 3 = 4 in top, which held 1
        // before.
        assertEquals(4.0, ((Number) top.getValueAt(DataColumnType.VALUE, 1)).doubleValue(), 1e-9);
        assertTrue(new DataModelValidator(upper).isStackConsistent());

        Bars b = new Bars();
        BarSeries low = new BarSeries(base, b.xm, b.ym);
        low.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, BLUE);
        BarSeries high = new BarSeries(upper, b.xm, b.ym);
        high.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, RED);
        b.chart.addObject(high);
        b.chart.addObject(low);
        BufferedImage img = b.render();
        assertEquals(BLUE, b.at(img, "a", 1.0));
        assertEquals(RED, b.at(img, "a", 4.0));
        // For a, the lower bar reaches 2 and the total reaches 6. So 1.0 is blue, 4.0 is red and
        // 6.5 is background.
        assertEquals(Color.white, b.at(img, "a", 6.5));
    }
}
