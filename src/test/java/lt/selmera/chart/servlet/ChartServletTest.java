/*
 * Tests chart servlet output in two ways: over real HTTP from an embedded Jetty server, and as
 * HTML image-map areas built during an off-screen render. The first test serves a pie chart and a
 * servlet whose chart is null, then checks the status codes, the content type and the pixels of
 * the returned PNG. The second test renders a bar chart through ChartImageBuilder with an ImageMap
 * attached. It then parses each AREA tag and checks that its rectangle sits on a bar of the
 * expected colour and height.
 */
package lt.selmera.chart.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.example.ChartExample;

public class ChartServletTest {

    /**
     * Adds up the absolute differences of the three channels and calls the colours alike below 40.
     * For example, (210, 40, 40) against (200, 40, 40) differs by 10 and matches. Alpha plays no
     * part because Color(int) ignores it.
     */
    static boolean near(int rgb, Color c) {
        Color p = new Color(rgb);
        return Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen())
                + Math.abs(p.getBlue() - c.getBlue()) < 40;
    }

    /**
     * Any pixel whose channel sum is below 600 counts as ink, out of a maximum of 765. White and
     * near-white background fail the test, so outlines, slice edges and text pass.
     */
    static boolean dark(int rgb) {
        Color p = new Color(rgb);
        return p.getRed() + p.getGreen() + p.getBlue() < 600;
    }

    @Test
    void servletInContainerAnswersPngOrNoContent() throws Exception {
        // Port 0 lets the operating system choose a free port, which is read back from the first
        // connector once the server has started.
        Server server = new Server(new InetSocketAddress("localhost", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ChartExample.PieServlet()), "/chart");
        // An anonymous servlet whose createChart returns null; the request to /none below expects
        // this to produce 204 No Content.
        context.addServlet(new ServletHolder(new ChartServlet() {
            @Override
            protected View createChart(HttpServletRequest request) {
                return null;
            }
        }), "/none");
        server.setHandler(context);
        server.start();
        // The finally block stops the server even when an assertion fails, so the port and threads
        // are released.
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/chart?values=3,1").openConnection();
            assertEquals(200, http.getResponseCode());
            assertEquals("image/png", http.getContentType());
            BufferedImage img;
            try (InputStream in = http.getInputStream()) {
                img = ImageIO.read(in);
            }
            // The PNG is expected at 400 by 300 even though the request names no size.
            assertEquals(400, img.getWidth());
            assertEquals(300, img.getHeight());
            // the pie's outline is centred in the image, and the 3:1 split puts a slice edge
            // straight down from the centre
            assertTrue(near(img.getRGB(0, 0), Color.white));
            // Scans row 100 inwards from both edges until the first dark pixel, stopping at the
            // centre column 200. The two stops mark the left and right sides of the pie outline.
            int left = 0, right = 399;
            while (left < 200 && !dark(img.getRGB(left, 100))) left++;
            while (right > 200 && !dark(img.getRGB(right, 100))) right--;
            assertTrue(left > 20 && left < 180, "outline at " + left);
            // The outline is centred when the right hit mirrors the left within 3 px. For example,
            // left 50 requires right between 347 and 353.
            assertEquals(400 - left, right, 3.0);
            // Samples rows 160 to 270, below the image centre. Each row needs a dark pixel within
            // 4 px of column 200 but must not be dark at both x=150 and x=250, which would mean a
            // wide band rather than an edge.
            for (int y = 160; y < 280; y += 10) {
                boolean edge = false;
                for (int x = 196; x <= 204; x++) edge |= dark(img.getRGB(x, y));
                assertTrue(edge, "slice edge at y=" + y);
                assertFalse(dark(img.getRGB(150, y)) && dark(img.getRGB(250, y)), "edge only in the middle");
            }

            http = (HttpURLConnection) new URL("http://localhost:" + port + "/none").openConnection();
            assertEquals(204, http.getResponseCode());
        } finally {
            server.stop();
        }
    }

    @Test
    void imageMapAreasLieOnBars() {
        // A distinctive bar colour lets near() tell the bars apart from the background, the axes
        // and the grid.
        Color bar = new Color(200, 40, 40);
        double[] values = { 2, 8, 5 };
        Chart2D chart = new Chart2D();
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] { "A", "B", "C" });
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        chart.setXAxis(new Axis2DX(xm));
        chart.setYAxis(new Axis2DY(ym));
        // The model's keys and values match the values array, so the index parsed from each AREA
        // can look up the expected height.
        BarSeries series = new BarSeries(new ChartDataModel(new Object[][] { { "A", "B", "C" }, { 2.0, 8.0, 5.0 } }), xm, ym);
        series.getPaintStyle().setBackground(bar);
        chart.addObject(series);

        ImageMap map = new ImageMap();
        // The description holds an ampersand and double quotes, so the pattern below can check
        // that the alt attribute is HTML-escaped.
        ImageMapLink link = new ImageMapLink(series, "bars.html?chart=1");
        link.setDescription("Sales & \"costs\"");
        map.defineLink(link);
        ChartImageBuilder builder = new ChartImageBuilder(chart);
        builder.setHotSpotMap(map);
        builder.setSize(new Dimension(400, 300));
        // Rendering comes before renderMap, and the map is expected to hold one area per bar by
        // the time renderMap runs.
        builder.render();
        BufferedImage img = (BufferedImage) builder.getImage();

        String html = map.renderMap();
        String[] areas = html.split("\n");
        assertEquals(values.length, areas.length, html);
        // The href must gain an escaped &amp;index=N after the existing query, and alt must carry
        // the escaped description. The title may be any text, and coords must be four numbers that
        // may be negative or fractional.
        Pattern tag = Pattern.compile("<AREA href=\"bars\\.html\\?chart=1&amp;index=(\\d)\" alt=\"Sales &amp; &quot;costs&quot;\" "
                + "title=\"[^\"]*\" shape=\"rect\" coords=\"([-\\d.]+),([-\\d.]+),([-\\d.]+),([-\\d.]+)\">");
        double baseline = Double.NaN;
        double unit = Double.NaN;
        for (String area : areas) {
            Matcher m = tag.matcher(area);
            assertTrue(m.matches(), area);
            int index = Integer.parseInt(m.group(1));
            double x1 = Double.parseDouble(m.group(2)), y1 = Double.parseDouble(m.group(3));
            double x2 = Double.parseDouble(m.group(4)), y2 = Double.parseDouble(m.group(5));
            // cx is the horizontal centre of the area, the column used for the vertical probes.
            int cx = (int) ((x1 + x2) / 2);
            // the area covers the bar: inside is bar colour, just above and beside it is not
            assertTrue(near(img.getRGB(cx, (int) ((y1 + y2) / 2)), bar), area);
            // Two pixels below the top edge is still bar colour, and three pixels above it is not,
            // so the top of the area matches the top of the bar.
            assertTrue(near(img.getRGB(cx, (int) y1 + 2), bar), area);
            assertFalse(near(img.getRGB(cx, (int) y1 - 3), bar), area);
            // Three pixels left of the area, just above its bottom, must not be bar colour, so the
            // left edge matches too.
            assertFalse(near(img.getRGB((int) x1 - 3, (int) y2 - 2), bar), area);
            // all bars stand on one baseline, with heights in proportion to the values
            if (Double.isNaN(baseline)) {
                baseline = y2;
                unit = (y2 - y1) / values[index];
            }
            assertEquals(baseline, y2, 1.0);
            assertEquals(values[index] * unit, y2 - y1, 1.5);
        }
        // entity sheet values are URL-encoded in the link's query
        java.util.Properties sheet = new java.util.Properties();
        // buildHref URL-encodes each property, turning the space into + and & into %26. It joins
        // the property with & because the base href already has a query.
        sheet.setProperty("name", "a b&c");
        assertEquals("bars.html?chart=1&name=a+b%26c", link.buildHref(sheet));
    }
}
