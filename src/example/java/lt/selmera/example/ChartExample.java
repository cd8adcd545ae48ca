/*
 * Starts the chart library in one of three ways, chosen by the command-line arguments: a Swing
 * window, a PNG file, or an embedded Jetty HTTP server that draws pie charts. The window and the
 * file both use createChart, which builds bars and a line on a label x axis and a 0 to 10 y axis.
 * Each call gets new axes from xAxis and yAxis, so the two paths never share axis objects. The
 * server path instead builds a new chart for each request from its query parameter.
 */
package lt.selmera.example;

import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServletRequest;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.plugins.BoxZoomer;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.servlet.ChartServlet;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.image.png.PNGEncoder;

/**
 * Example start of the library: a chart in a window (no argument), the same chart written to a
 * PNG file ({@code png FILE}), or a pie chart served over HTTP ({@code serve PORT}).
 */
public class ChartExample {

    /**
     * Anything other than exactly two arguments starting with "png" or "serve" opens the window;
     * "serve abc" throws NumberFormatException from parseInt instead.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("png")) {
            writePng(args[1]);
        } else if (args.length == 2 && args[0].equals("serve")) {
            serve(Integer.parseInt(args[1]));
        } else {
            // Swing components are built on the event dispatch thread, so the window is created
            // through invokeLater rather than on the main thread.
            SwingUtilities.invokeLater(ChartExample::showWindow);
        }
    }

    /** A bar and a line series on shared axes with a grid, under a title, with a legend. */
    static LabeledChart createChart(Chart2D chart, Axis2DX xAxis, Axis2DY yAxis) {
        // The grid and both series take these same two mappers, so all of them map their values
        // onto the axes set just below.
        AxisMapper xm = xAxis.getMapper();
        AxisMapper ym = yAxis.getMapper();
        chart.setXAxis(xAxis);
        chart.setYAxis(yAxis);
        chart.addObject(new Grid(xm, ym));
        // Row 0 of the model holds the category keys and row 1 the values; the keys match the
        // labels given to the x mapper in xAxis.
        BarSeries bars = new BarSeries(new ChartDataModel(new Object[][] {
                { "Q1", "Q2", "Q3", "Q4" }, { 4.0, 7.0, 5.0, 9.0 } }), xm, ym);
        bars.setName("Sales");
        chart.addObject(bars);
        LineSeries line = new LineSeries(new ChartDataModel(new Object[][] {
                { "Q1", "Q2", "Q3", "Q4" }, { 3.0, 5.0, 6.0, 8.0 } }), xm, ym);
        line.setName("Target");
        chart.addObject(line);
        LabeledChart labeled = new LabeledChart(chart);
        labeled.setTitle("Sales by quarter");
        // The legend is built from the chart itself, after both series are added, and sits to the
        // right of the plot.
        labeled.setRightView(new Legend(chart));
        return labeled;
    }

    static Axis2DX xAxis() {
        return new Axis2DX(new LabelAxisMapper(new Object[] { "Q1", "Q2", "Q3", "Q4" }));
    }

    static Axis2DY yAxis() {
        // The fixed range 0 to 10 covers the largest sample value, 9.
        return new Axis2DY(new MathAxisMapper(0, 10));
    }

    static void showWindow() {
        Chart2D chart = new Chart2D();
        Axis2DX x = xAxis();
        Axis2DY y = yAxis();
        JChartPanel panel = new JChartPanel(createChart(chart, x, y));
        panel.enableToolTips();
        panel.enableChartObjectPropertiesEditor();
        // The zoomer gets the same x and y that createChart put on the chart, so a box zoom
        // changes the ranges of the drawn axes.
        chart.addPlugin(new BoxZoomer(x, y));
        JFrame frame = new JFrame("Chart example");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(panel);
        frame.setSize(640, 480);
        frame.setVisible(true);
    }

    static void writePng(String file) throws Exception {
        ChartImageBuilder builder = new ChartImageBuilder(createChart(new Chart2D(), xAxis(), yAxis()));
        builder.setSize(new Dimension(640, 480));
        // The image is read through getImage only after render, and cleanup is called after the
        // file stream has closed.
        builder.render();
        try (OutputStream out = new FileOutputStream(file)) {
            new PNGEncoder().encode(builder.getImage(), out);
        }
        builder.cleanup();
    }

    static void serve(int port) throws Exception {
        // Binding to localhost accepts connections from the same machine only.
        Server server = new Server(new InetSocketAddress("localhost", port));
        ServletContextHandler context = new ServletContextHandler();
        // The pie is served at /chart, for example /chart?values=30,50,20.
        context.addServlet(new ServletHolder(new PieServlet()), "/chart");
        server.setHandler(context);
        server.start();
        // join blocks the main thread until the server stops.
        server.join();
    }

    /** Draws the request's {@code values} parameter, comma-separated numbers, as a pie. */
    public static class PieServlet extends ChartServlet {
        @Override
        protected View createChart(HttpServletRequest request) {
            // For "values=30, 50,20" this gives keys "#1", "#2", "#3" and values 30.0, 50.0, 20.0,
            // since trim drops the spaces. A missing parameter makes getParameter return null and
            // split throw NullPointerException; a part that is not a number throws
            // NumberFormatException.
            String[] parts = request.getParameter("values").split(",");
            Object[] keys = new Object[parts.length];
            Object[] values = new Object[parts.length];
            for (int i = 0; i < parts.length; i++) {
                keys[i] = "#" + (i + 1);
                values[i] = Double.valueOf(parts[i].trim());
            }
            Chart2D chart = new Chart2D();
            // The pie series is built without axis mappers, so the chart sets no axes here.
            chart.addObject(new PieSeries(new ChartDataModel(new Object[][] { keys, values })));
            return chart;
        }
    }
}
