/*
 * Fills ChartDataModel objects from four sources and checks both the model's KEY and VALUE columns
 * and the bars drawn from it. The sources are a JDBC table in an in-memory H2 database, a list of
 * beans, the system clipboard and a series that refreshes on a timer. binding maps one string key
 * column and one double value column, and DataView wraps a source with a filter, a start record
 * and a limit. assertDrawn compares the model with the expected rows, then renders it and compares
 * the ratios of the bar heights with the ratios of the values.
 */
package lt.selmera.data.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.servlet.ChartImageBuilder;

public class DataBindingTest {

    /**
     * The colour drawnBarHeights looks for, matched when the channel distances sum to less than
     * 40.
     */
    static final Color BAR = new Color(30, 60, 200);

    /**
     * Bean whose getters match the mapping names "month" and "amount" used with ObjectDataSource.
     */
    public static class Sale {
        private final String month;
        private final double amount;

        public Sale(String month, double amount) {
            this.month = month;
            this.amount = amount;
        }

        public String getMonth() {
            return month;
        }

        public double getAmount() {
            return amount;
        }
    }

    /**
     * Mappings are added key first, then value, in the order the tests read back as the KEY and
     * VALUE columns; the object and clipboard sources are given a null table.
     */
    static DataBinding binding(String table, String key, String value) {
        DataBinding binding = new DataBinding();
        binding.setTable(table);
        binding.addMapping(key, ColumnType.STRING);
        binding.addMapping(value, ColumnType.DOUBLE);
        return binding;
    }

    /**
     * Reads one column point by point; an empty model gives an empty list.
     */
    static List<Object> column(ChartDataModel model, DataColumnType type) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < model.getPointCount(); i++) {
            values.add(model.getValueAt(type, i));
        }
        return values;
    }

    /** Draws the model as bars on a 0..10 axis and returns the bars' heights in pixels, left to right. */
    static List<Integer> drawnBarHeights(ChartDataModel model) {
        Chart2D chart = new Chart2D();
        // The x labels come from the model's own keys, so each row gets its own slot on the axis.
        LabelAxisMapper xm = new LabelAxisMapper(column(model, DataColumnType.KEY).toArray());
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        chart.setXAxis(new Axis2DX(xm));
        chart.setYAxis(new Axis2DY(ym));
        BarSeries series = new BarSeries(model, xm, ym);
        series.getPaintStyle().setBackground(BAR);
        chart.addObject(series);
        ChartImageBuilder builder = new ChartImageBuilder(chart);
        builder.setSize(new Dimension(400, 300));
        builder.render();
        BufferedImage img = (BufferedImage) builder.getImage();
        // detach the series from the model again
        chart.dispose();
        List<Integer> heights = new ArrayList<Integer>();
        // Scans columns from left to right: a column with bar pixels after an empty one starts a
        // new bar, and otherwise raises the current bar to its tallest column; columns of 0, 50,
        // 52, 0 and 30 pixels give [52, 30].
        int run = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            int h = 0;
            for (int y = 0; y < img.getHeight(); y++) {
                Color c = new Color(img.getRGB(x, y));
                if (Math.abs(c.getRed() - BAR.getRed()) + Math.abs(c.getGreen() - BAR.getGreen())
                        + Math.abs(c.getBlue() - BAR.getBlue()) < 40) {
                    h++;
                }
            }
            if (h > 0 && run == 0) {
                heights.add(h);
            } else if (h > 0) {
                heights.set(heights.size() - 1, Math.max(h, heights.get(heights.size() - 1)));
            }
            run = h;
        }
        return heights;
    }

    /** The model holds the rows, and a bar series draws them with heights in proportion to the values. */
    static void assertDrawn(ChartDataModel model, List<String> keys, double... values) {
        assertEquals(keys, column(model, DataColumnType.KEY));
        List<Object> expected = new ArrayList<Object>();
        for (double v : values) {
            expected.add(v);
        }
        assertEquals(expected, column(model, DataColumnType.VALUE));
        List<Integer> heights = drawnBarHeights(model);
        assertEquals(values.length, heights.size(), "bars drawn: " + heights);
        // Each bar is compared with the first bar within 0.06; values 4 and 8 need a height ratio
        // between 1.94 and 2.06.
        for (int i = 1; i < values.length; i++) {
            assertEquals(values[i] / values[0], heights.get(i) / (double) heights.get(0), 0.06, "heights " + heights);
        }
    }

    /**
     * Polls every 20 ms for up to 5 s and returns silently on timeout, so the assertions that
     * follow are what fail if the condition never held.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    void jdbcSourceAndViewFillChart() throws Exception {
        // A named in-memory H2 database, which H2 keeps while this connection is open; the rows
        // are inserted in order from Jan to May.
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:sales");
        connection.createStatement().execute("CREATE TABLE SALES(PERIOD VARCHAR(10), AMOUNT DOUBLE)");
        PreparedStatement insert = connection.prepareStatement("INSERT INTO SALES VALUES(?, ?)");
        Object[][] rows = { { "Jan", 4.0 }, { "Feb", 8.0 }, { "Mar", 2.0 }, { "Apr", 6.0 }, { "May", 5.0 } };
        for (Object[] row : rows) {
            insert.setObject(1, row[0]);
            insert.setObject(2, row[1]);
            insert.executeUpdate();
        }
        JdbcDataSource source = new JdbcDataSource(connection);
        DataBinding binding = binding("SALES", "PERIOD", "AMOUNT");
        ChartDataModel model = new ChartDataModel();
        source.updateDataModel(binding, model);
        assertDrawn(model, Arrays.asList("Jan", "Feb", "Mar", "Apr", "May"), 4, 8, 2, 6, 5);

        // the view's filter, start record and limit go into the query
        DataView view = new DataView();
        view.setDataSource(source);
        view.setFilterCondition("AMOUNT > 3");
        view.setStartRecord(1);
        view.setLimit(2);
        view.updateDataModel(binding, model);
        // The rows over 3 in table order are Jan, Feb, Apr and May; start record 1 skips Jan and
        // limit 2 keeps Feb and Apr, so start records count from 0.
        assertDrawn(model, Arrays.asList("Feb", "Apr"), 8, 6);

        // without a limit the rows before the start record are skipped while reading
        view.setLimit(null);
        view.updateDataModel(binding, model);
        // The same filter with no limit: skipping Jan leaves Feb, Apr and May.
        assertDrawn(model, Arrays.asList("Feb", "Apr", "May"), 8, 6, 5);
        connection.close();
    }

    @Test
    void jdbcSourceReadsAnEmptyDate() throws Exception {
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:visits");
        connection.createStatement().execute("CREATE TABLE VISITS(VISITED TIMESTAMP, AMOUNT DOUBLE)");
        // The first row's date is NULL, and reading it as DATETIME must still give both amounts.
        connection.createStatement().execute("INSERT INTO VISITS VALUES(NULL, 4), (TIMESTAMP '2024-01-02 00:00:00', 8)");
        DataBinding binding = new DataBinding();
        binding.setTable("VISITS");
        binding.addMapping("VISITED", ColumnType.DATETIME);
        binding.addMapping("AMOUNT", ColumnType.DOUBLE);
        ChartDataModel model = new ChartDataModel();
        new JdbcDataSource(connection).updateDataModel(binding, model);
        assertEquals(Arrays.asList(4.0, 8.0), column(model, DataColumnType.VALUE));
        connection.close();
    }

    @Test
    void objectSourceAndViewFillChart() {
        List<Sale> sales = Arrays.asList(new Sale("Jan", 3), new Sale("Feb", 9), new Sale("Mar", 6), new Sale("Apr", 1));
        ObjectDataSource source = new ObjectDataSource(sales);
        DataBinding binding = binding(null, "month", "amount");
        ChartDataModel model = new ChartDataModel();
        source.updateDataModel(binding, model);
        assertDrawn(model, Arrays.asList("Jan", "Feb", "Mar", "Apr"), 3, 9, 6, 1);

        DataView view = new DataView();
        view.setDataSource(source);
        view.setStartRecord(1);
        view.setLimit(2);
        // Starting at record 1 with a limit of 2 on Jan to Apr leaves Feb and Mar.
        view.updateDataModel(binding, model);
        assertDrawn(model, Arrays.asList("Feb", "Mar"), 9, 6);
    }

    @Test
    void clipboardSourceFillsChartAndFollowsChanges() throws Exception {
        // Skipped, not failed, when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Tab-separated text with a header row; the Note column is not mapped, and the trailing
        // empty line must not become a row.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection("Note\tMonth\tAmount\nx\tJan\t2\ny\tFeb\t7.5\n\n"), null);
        ClipBoardDataSource source = new ClipBoardDataSource();
        ChartDataModel model = new ChartDataModel();
        source.updateDataModel(binding(null, "Month", "Amount"), model);
        assertDrawn(model, Arrays.asList("Jan", "Feb"), 2, 7.5);

        // With the listener on, new clipboard text must refill the model without another update
        // call; this text uses CRLF line ends and no final newline.
        source.addChangeListener();
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                    new StringSelection("Month\tAmount\r\nMar\t3\r\nApr\t6\r\nMay\t9"), null);
            await(() -> model.getPointCount() == 3);
            assertDrawn(model, Arrays.asList("Mar", "Apr", "May"), 3, 6, 9);
        } finally {
            // Removed in finally, so the listener does not outlive the test even when an assertion
            // fails.
            source.removeChangeListener();
        }

        // headerless text: columns by position
        DataBinding byPosition = new DataBinding();
        byPosition.addMapping("key", ColumnType.STRING);
        byPosition.addMapping("value", ColumnType.DOUBLE);
        // Positions count from 0 here: setting the value mapping to 2 reads the third column past
        // the dash, while the key is read from the first column.
        byPosition.getMappings().get(1).setPosition(2);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("A\t-\t4\nB\t-\t1"), null);
        source.updateDataModel(byPosition, model);
        assertDrawn(model, Arrays.asList("A", "B"), 4, 1);
    }

    @Test
    void seriesRefreshesFromSourcePeriodically() throws Exception {
        // A copy-on-write list lets the test add rows while the periodic refresh reads the list.
        List<Sale> sales = new CopyOnWriteArrayList<Sale>(Arrays.asList(new Sale("Jan", 5)));
        ChartDataModel model = new ChartDataModel();
        // An anonymous subclass whose min and max return null, which is enough to build the
        // abstract series around the model.
        AbstractChartSeriesEx series = new AbstractChartSeriesEx(model) {
            @Override
            public Object getMaxValue(DataColumnType type) {
                return null;
            }

            @Override
            public Object getMinValue(DataColumnType type) {
                return null;
            }
        };
        // Refresh is off by default; a 50 ms interval set after the source and binding starts it,
        // and later refreshes pick up added rows.
        assertEquals(0, series.getDataRefreshInterval());
        series.setDataSource(new ObjectDataSource(sales));
        series.setDataBinding(binding(null, "month", "amount"));
        series.setDataRefreshInterval(50);
        await(() -> model.getPointCount() == 1);
        sales.add(new Sale("Feb", 10));
        await(() -> model.getPointCount() == 2);
        assertDrawn(model, Arrays.asList("Jan", "Feb"), 5, 10);

        // without a source the refresh stops
        series.setDataSource(null);
        // Waits out any refresh already under way, adds a row and then waits four intervals; the
        // count must stay at 2.
        Thread.sleep(150);
        sales.add(new Sale("Mar", 1));
        Thread.sleep(200);
        assertEquals(2, model.getPointCount(), "refreshed after stop");
    }
}
