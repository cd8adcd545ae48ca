/*
 * Renders a small bar chart without a window, through ChartImageBuilder and ImageWriter, to an
 * in-memory image, to PNG at a chosen DPI and to SVG, and checks each result. fillInHalves counts
 * bar-coloured pixels along the middle row to tell where the bar landed, pngPixelsPerMetre reads
 * the pHYs chunk straight from the bytes, and hasShapeFilled parses the SVG for a shape in the bar
 * colour. barChart and these helpers are static so other tests can reuse them. The last test
 * checks that a failing output stream reaches the caller as a RuntimeException.
 */
package lt.selmera.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.tags.SeriesPaintTags;

/** Job 30: a chart rendered without a window, and written as PNG (with DPI) and SVG. */
public class ImageWriterTest {

	/**
	 * Strongly red, so the colour test in fillInHalves can tell it from white, black and grey.
	 */
	public static final Color FILL = new Color(200, 30, 30);

	/** One full-height bar at "A" (left half of the plot) and an empty slot at "B". */
	public static Chart2D barChart() {
		Chart2D chart = new Chart2D();
		Axis2DX x = new Axis2DX(new LabelAxisMapper(new Object[] { "A", "B" }));
		// The axis runs from 0 to 10, so the value 10 reaches the top and the 0 at "B" draws
		// nothing.
		Axis2DY y = new Axis2DY(new MathAxisMapper(0, 10));
		chart.setXAxis(x);
		chart.setYAxis(y);
		BarSeries bars = new BarSeries(new ChartDataModel(new Object[][] { { "A", "B" }, { 10.0, 0.0 } }),
				x.getMapper(), y.getMapper());
		bars.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, FILL);
		chart.addObject(bars);
		return chart;
	}

	/** Number of bar-coloured pixels in the left and right halves of the row at mid height. */
	public static int[] fillInHalves(BufferedImage img) {
		int[] n = new int[2];
		// The middle row crosses the full-height bar; a pixel counts when its red is within 30 of
		// 200 and its green and blue are under 70, and x = width / 2 counts in the right half.
		int y = img.getHeight() / 2;
		for (int x = 0; x < img.getWidth(); x++) {
			Color c = new Color(img.getRGB(x, y));
			if (Math.abs(c.getRed() - FILL.getRed()) < 30 && c.getGreen() < 70 && c.getBlue() < 70)
				n[x < img.getWidth() / 2 ? 0 : 1]++;
		}
		return n;
	}

	static int pngPixelsPerMetre(byte[] png) {
		// The scan starts after the 8-byte PNG signature and looks for the chunk type "pHYs"; the
		// next four bytes are pixels per unit on X, read big-endian by ByteBuffer, and -1 means no
		// such chunk was found.
		for (int i = 8; i + 8 < png.length; i++)
			if (png[i] == 'p' && png[i + 1] == 'H' && png[i + 2] == 'Y' && png[i + 3] == 's')
				return ByteBuffer.wrap(png, i + 4, 4).getInt();
		return -1;
	}

	@Test
	void chartImageBuilderRendersWithoutWindow() {
		ChartImageBuilder builder = new ChartImageBuilder(barChart());
		builder.setSize(new Dimension(300, 200));
		builder.render();
		BufferedImage img = (BufferedImage) builder.getImage();
		assertEquals(300, img.getWidth());
		int[] n = fillInHalves(img);
		assertTrue(n[0] > 30 && n[1] == 0, n[0] + " / " + n[1]);
	}

	@Test
	void pngAtDoubleDpi() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image comes out 600 x 400, so 300 x 200 at 144 dpi is scaled by 144 / 72 = 2.
		new ImageWriter().writePNG(out, barChart(), 300, 200, 144);
		byte[] png = out.toByteArray();
		assertEquals(5669, pngPixelsPerMetre(png)); // 144 dpi * 39.37 in/m
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(600, img.getWidth());
		assertEquals(400, img.getHeight());
		int[] n = fillInHalves(img);
		// The row is twice as wide, so the expected count doubles.
		assertTrue(n[0] > 60 && n[1] == 0, n[0] + " / " + n[1]);
	}

	@Test
	void svgNamesTheBar() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ImageWriter().writeSVG(out, barChart(), 300, 200);
		assertTrue(hasShapeFilled(out.toByteArray(), FILL), out.toString("UTF-8"));
	}

	@Test
	void aFailedWriteReachesTheCaller() {
		OutputStream full = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("disk full");
			}
		};
		// assertThrows also accepts any subclass of RuntimeException.
		assertThrows(RuntimeException.class, () -> new ImageWriter().writePNG(full, barChart(), 300, 200));
		assertThrows(RuntimeException.class, () -> new ImageWriter().writeSVG(full, barChart(), 300, 200));
	}

	/** Whether the SVG document holds a shape element filled with the colour. */
	public static boolean hasShapeFilled(byte[] svg, Color fill) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keeps the parser from loading an external DTD named in a DOCTYPE.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(svg));
		assertEquals("svg", doc.getDocumentElement().getTagName());
		// Spaces are removed before the search, so "fill: rgb(200, 30, 30)" also matches.
		String rgb = "fill:rgb(" + fill.getRed() + "," + fill.getGreen() + "," + fill.getBlue() + ")";
		for (String tag : new String[] { "rect", "path", "polygon" }) {
			NodeList nodes = doc.getElementsByTagName(tag);
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				// The parent's style is appended so that a fill set on an enclosing group also
				// counts.
				String style = e.getAttribute("style") + ";" + ((Element) e.getParentNode()).getAttribute("style");
				if (style.replace(" ", "").contains(rgb))
					return true;
			}
		}
		return false;
	}
}
