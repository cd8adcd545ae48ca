/*
 * Checks the print classes by printing a page of the default PageFormat into an image and finding
 * the bounding boxes of pixels near known colours. The Bands renderer paints the header and
 * footer, a three-bar chart or a filled panel supplies the content, and each helps place the
 * others. Later tests drive the preview dialog on the Swing thread, count how often JPrintPreview
 * calls print with and without caching, and check the order, shutdown and abort of the
 * JobProcessor queue.
 */
package lt.selmera.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.print.ChartPrintable;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.math.geom.Rectangle2D;

public class PrintTest {

    /**
     * The three colours differ by far more than the threshold in near, so no pixel matches two of
     * them.
     */
    static final Color BAR = new Color(30, 60, 200);
    static final Color HEADER = new Color(220, 0, 0);
    static final Color FOOTER = new Color(0, 160, 0);

    /** Header and footer bands of 20 points, filled in one colour each. */
    static class Bands implements HeaderFooterRenderer {
        /**
         * With 20-point bands in the 72..720 imageable height, the header fills 72..92, the footer
         * fills 700..720 and the content area is 92..700, which is 608 high.
         */
        public int getPreferredHeaderHeight(AbstractGraphics g, int pageWidth) {
            return 20;
        }

        public int getPreferredFooterHeight(AbstractGraphics g, int pageWidth) {
            return 20;
        }

        /**
         * The whole bounds are filled so that find returns the band rectangle exactly.
         */
        public void renderHeader(AbstractGraphics g, int pageIndex, Rectangle bounds) {
            g.setColor(HEADER);
            g.fill(new Rectangle2D(bounds));
        }

        public void renderFooter(AbstractGraphics g, int pageIndex, Rectangle bounds) {
            g.setColor(FOOTER);
            g.fill(new Rectangle2D(bounds));
        }
    }

    /**
     * Builds a label x axis A, B, C, a 0..10 y axis and bars of 4, 9 and 6 in BAR. The given
     * bounds set the chart size that the print tests compare against.
     */
    static Chart2D chart(double width, double height) {
        Chart2D chart = new Chart2D();
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] { "A", "B", "C" });
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        chart.setXAxis(new Axis2DX(xm));
        chart.setYAxis(new Axis2DY(ym));
        // The first row of the model holds the keys and the second row holds the values.
        BarSeries series = new BarSeries(new ChartDataModel(new Object[][] { { "A", "B", "C" }, { 4.0, 9.0, 6.0 } }), xm, ym);
        series.getPaintStyle().setBackground(BAR);
        chart.addObject(series);
        chart.setBounds(new Rectangle2D(0, 0, width, height));
        return chart;
    }

    /**
     * A pixel matches when the summed absolute RGB differences are under 40; for example, (40, 70,
     * 210) against BAR gives 10 + 10 + 10 = 30.
     */
    static boolean near(int rgb, Color c) {
        Color p = new Color(rgb);
        return Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen())
                + Math.abs(p.getBlue() - c.getBlue()) < 40;
    }

    /** Bounds of the pixels near colour c, or null. */
    static Rectangle find(BufferedImage img, Color c) {
        // The scan grows one bounding rectangle by union with each matching 1x1 pixel, and stays
        // null when no pixel matches.
        Rectangle r = null;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if (near(img.getRGB(x, y), c)) {
                    if (r == null) {
                        r = new Rectangle(x, y, 1, 1);
                    } else {
                        r.add(new Rectangle(x, y, 1, 1));
                    }
                }
            }
        }
        return r;
    }

    /** Prints a page of a letter-size page format (imageable 72,72 468x648) into an image. */
    static BufferedImage printPage(Printable printable, int page, int[] status) throws Exception {
        PageFormat format = new PageFormat();
        // The graphics are untransformed, so one image pixel is one point and page coordinates can
        // be compared directly.
        BufferedImage img = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // The white background keeps unpainted areas from matching any of the test colours.
        g.setColor(Color.white);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        // The print status is handed back through status[0] because the method returns the image.
        status[0] = printable.print(g, format, page);
        g.dispose();
        return img;
    }

    @Test
    void chartPrintableDrawsChartBetweenHeaderAndFooter() throws Exception {
        ChartPrintable printable = new ChartPrintable(chart(400, 300));
        printable.setHeaderFooterRenderer(new Bands());
        int[] status = new int[1];
        BufferedImage img = printPage(printable, 0, status);
        assertEquals(Printable.PAGE_EXISTS, status[0]);
        // The header spans the full imageable width at its top, and the footer sits 20 points
        // above 720.
        assertEquals(new Rectangle(72, 72, 468, 20), find(img, HEADER));
        assertEquals(new Rectangle(72, 700, 468, 20), find(img, FOOTER));
        // the chart (400x300) lies at the top left of the area between header and footer
        Rectangle bars = find(img, BAR);
        // The chart is drawn unscaled from the top left of the content area, just below the header
        // at y 92.
        assertTrue(bars != null && new Rectangle(72, 92, 400, 300).contains(bars), "bars at " + bars);
        assertTrue(bars.width > 150 && bars.height > 150, "bars at " + bars);
        // A chart that fits on one page gives no second page.
        printPage(printable, 1, status);
        assertEquals(Printable.NO_SUCH_PAGE, status[0]);

        // fit to one page: the chart is scaled to the page width
        printable.setScalingMode(PrintableConstants.SCALING_FIT_TO_PAGES);
        Rectangle scaled = find(printPage(printable, 0, status), BAR);
        // In fit-to-pages mode, the 400 wide chart is widened to the 468 page width, a ratio of
        // 1.17; the tolerance absorbs edge pixels.
        assertEquals(468.0 / 400, scaled.width / (double) bars.width, 0.03);
        printable.dispose();

        // a chart larger than the page is cut at the page's chart area, above the footer
        ChartPrintable big = new ChartPrintable(chart(1000, 1000));
        big.setHeaderFooterRenderer(new Bands());
        img = printPage(big, 0, status);
        Rectangle cut = find(img, BAR);
        // The 1000x1000 chart is clipped to the 468 x 608 content area, and the footer below it
        // stays intact.
        assertTrue(cut != null && new Rectangle(72, 92, 468, 608).contains(cut), "bars at " + cut);
        assertEquals(new Rectangle(72, 700, 468, 20), find(img, FOOTER));
        big.dispose();
    }

    @Test
    void componentPrintableDrawsComponentHeaderAndFooter() throws Exception {
        JPanel panel = new JPanel();
        panel.setBackground(BAR);
        panel.setBounds(0, 0, 200, 100);
        ComponentPrintable printable = new ComponentPrintable(panel);
        printable.setHeaderFooterRenderer(new Bands());
        int[] status = new int[1];
        BufferedImage img = printPage(printable, 0, status);
        assertEquals(Printable.PAGE_EXISTS, status[0]);
        assertEquals(new Rectangle(72, 72, 468, 20), find(img, HEADER));
        assertEquals(new Rectangle(72, 700, 468, 20), find(img, FOOTER));
        // At scale 1, the 200x100 panel sits at the top left of the content area.
        assertEquals(new Rectangle(72, 92, 200, 100), find(img, BAR));

        // centred and scaled by 2: 400x200 in the middle of the 468x608 area
        printable.setScalingFactorSpecified(2);
        printable.setHorizontalAlignment(PrintableConstants.ALIGNMENT_CENTER);
        printable.setVerticalAlignment(PrintableConstants.ALIGNMENT_CENTER);
        // Offsets (468 - 400) / 2 = 34 and (608 - 200) / 2 = 204.
        assertEquals(new Rectangle(72 + 34, 92 + 204, 400, 200), find(printPage(printable, 0, status), BAR));
        printPage(printable, 1, status);
        assertEquals(Printable.NO_SUCH_PAGE, status[0]);
    }

    /**
     * Depth-first search in child order; it returns the first component of the type, or null when
     * none is found.
     */
    static <T> T findComponent(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = findComponent((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void previewDialogShowsChartPages() throws Exception {
        // Opening a frame and a dialog needs a display, so the test is skipped when headless.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        Chart2D chart = chart(400, 300);
        JFrame frame = new JFrame();
        JChartPanel panel = new JChartPanel(chart);
        // Swing components are built and shown on the event thread, and invokeAndWait makes the
        // test wait until that is done.
        SwingUtilities.invokeAndWait(() -> {
            frame.getContentPane().add(panel);
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
        ChartPrintable[] printable = new ChartPrintable[1];
        SimplePrintPreviewDialog[] dialog = new SimplePrintPreviewDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            printable[0] = new ChartPrintable(chart);
            // a chart 1000 wide spans three pages side by side
            printable[0].setViewSizingMode(ChartPrintable.VIEW_SIZE_SPECIFIED);
            printable[0].setViewSizeSpecified(1000, 300);
            // The dialog is only built here, and it is shown in a separate step below.
            dialog[0] = new SimplePrintPreviewDialog(frame, printable[0]);
        });
        // invokeLater leaves the test thread free, and it polls isShowing for up to five seconds
        // instead.
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        long end = System.currentTimeMillis() + 5000;
        while (!dialog[0].isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(dialog[0].isShowing());
        JPrintPreview preview = findComponent(dialog[0].getContentPane(), JPrintPreview.class);
        BufferedImage[] shot = new BufferedImage[1];
        SwingUtilities.invokeAndWait(() -> {
            // Laying out first gives each page component its bounds before the preview is painted
            // into the offscreen image.
            preview.doLayout();
            shot[0] = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = shot[0].createGraphics();
            preview.paint(g);
            g.dispose();
        });
        // The preview holds one component per page.
        assertEquals(3, preview.getComponentCount());
        // each page shows its own part of the chart: the bars stand on the first two
        List<Boolean> bars = new ArrayList<>();
        for (Component page : preview.getComponents()) {
            Rectangle b = page.getBounds();
            // Each page's own area is cut from the screenshot by its bounds before searching for
            // bar pixels.
            bars.add(find(shot[0].getSubimage(b.x, b.y, b.width, b.height), BAR) != null);
        }
        assertEquals(List.of(true, true, false), bars);

        // closing the dialog disposes the printable: the chart is back in its panel and can be printed again
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        // The empty task runs after anything that dispose queued, so the check below sees its
        // effects.
        SwingUtilities.invokeAndWait(() -> { });
        // After the dialog closes, the chart is inside the panel again.
        assertSame(panel, chart.container());
        SwingUtilities.invokeAndWait(() -> {
            // A new printable can still be created for the same chart and disposed.
            new ChartPrintable(chart).dispose();
            frame.dispose();
        });
    }

    @Test
    void previewRendersPagesOnceWhenCaching() {
        int[] calls = new int[1];
        // The printable draws nothing; it counts its calls and reports pages 0 and 1 as existing.
        Printable twoPages = (g, format, page) -> {
            calls[0]++;
            return page < 2 ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
        };
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (boolean caching : new boolean[] { true, false }) {
            calls[0] = 0;
            JPrintPreview preview = new JPrintPreview(twoPages, new PageFormat(), 50, caching);
            assertEquals(2, preview.getComponentCount());
            // Building the preview already calls print three times, which is the least needed to
            // count two pages: pages 0 and 1, then page 2 returning NO_SUCH_PAGE.
            assertEquals(3, calls[0]);
            for (Component page : preview.getComponents()) {
                page.setSize(page.getPreferredSize());
                page.paint(img.getGraphics());
            }
            // With caching, painting reuses the stored pages and print is not called again.
            // Without caching, each of the two pages calls print once more, so the count is 3 + 2
            // = 5.
            assertEquals(caching ? 3 : 5, calls[0], "caching " + caching);
        }
    }

    @Test
    void jobProcessorRunsJobsInOrderAndAborts() throws Exception {
        JobProcessor processor = new JobProcessor("test");
        List<Integer> done = Collections.synchronizedList(new ArrayList<Integer>());
        for (int i = 0; i < 5; i++) {
            final int n = i;
            // The short sleep in each job means any overlap between jobs could reorder the list,
            // so the 0..4 order shows the jobs run one at a time, in the order they were added.
            processor.add(() -> {
                sleep(5);
                done.add(n);
            });
        }
        processor.waitForAll();
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), done);
        // addAndWait returns only after its job has run, so the size can be checked right away.
        processor.addAndWait(() -> done.add(5));
        assertEquals(6, done.size());
        processor.shutdown();
        // After shutdown, an added job is not run; the 50 ms pause gives it time in which it could
        // have run.
        processor.add(() -> done.add(6));
        Thread.sleep(50);
        assertEquals(6, done.size());

        // abort drops the jobs still queued behind the running one
        JobProcessor aborted = new JobProcessor();
        // The latch makes sure the first job is running before the abort, so job 7 is still queued
        // when it is dropped.
        CountDownLatch started = new CountDownLatch(1);
        aborted.add(() -> {
            started.countDown();
            sleep(300);
        });
        aborted.add(() -> done.add(7));
        started.await();
        // Interrupting ends the sleep in the running job, and aborting drops job 7 from the queue.
        aborted.interruptAndAbort();
        Thread.sleep(50);
        assertFalse(done.contains(7));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the job's thread still sees the interruption
            // after the sleep is cut short.
            Thread.currentThread().interrupt();
        }
    }
}
