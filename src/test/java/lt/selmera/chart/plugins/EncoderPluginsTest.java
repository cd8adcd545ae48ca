/*
 * Builds a 300 by 200 bar chart from a shared test fixture, runs each encoder plug-in into an
 * in-memory stream, and decodes the bytes with ImageIO, or scans them for SVG, to check that the
 * bar shows in the left half only. The checks cover PNG, TIFF, CMYK TIFF, WBMP, SVG, a plug-in
 * built from a sized panel, and a stream whose writes fail, which must surface to the caller as a
 * RuntimeException.
 */
package lt.selmera.chart.plugins;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.image.ImageWriterTest;
import lt.selmera.image.tiff.TIFFType;
import lt.selmera.math.geom.Rectangle2D;

/** Job 32: the encoder plug-ins export a real chart. */
class EncoderPluginsTest {

	/**
	 * Each call returns a fresh chart, so a plug-in never shares state across checks; its 300 by
	 * 200 bounds are the size expected from plug-ins given no explicit size.
	 */
	static Chart2D chart() {
		Chart2D chart = ImageWriterTest.barChart();
		chart.setBounds(new Rectangle2D(0, 0, 300, 200));
		return chart;
	}

	/**
	 * The bytes are taken only after generateImageFile returns, so any output the plug-in buffers
	 * must be flushed into the stream by then.
	 */
	static byte[] generate(ImagePlugin plugin) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		plugin.generateImageFile(out);
		return out.toByteArray();
	}

	/**
	 * Requires the left-half count n[0] to exceed a tenth of the width and the right-half count
	 * n[1] to be zero; for a 150 pixel wide image that means more than 15.
	 */
	static void assertBarLeft(BufferedImage img, int w, int h) {
		assertEquals(w, img.getWidth());
		assertEquals(h, img.getHeight());
		int[] n = ImageWriterTest.fillInHalves(img);
		assertTrue(n[0] > w / 10 && n[1] == 0, n[0] + " / " + n[1]);
	}

	@Test
	void pngScaledAndTiffAtViewSize() throws Exception {
		// PNG is asked for 150 by 100 from a 300 by 200 chart, so the image is scaled; TIFF
		// without a size takes the chart bounds.
		assertBarLeft(ImageIO.read(new ByteArrayInputStream(generate(new PNGEncoderPlugin(150, 100, chart())))), 150, 100);
		assertBarLeft(ImageIO.read(new ByteArrayInputStream(generate(new TIFFEncoderPlugin(chart())))), 300, 200);
		TIFFEncoderPlugin cmyk = new TIFFEncoderPlugin(TIFFType.CMYK, 300, 200, chart());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(generate(cmyk)));
		// the bar (200, 30, 30) in CMYK samples: K = 1 - 200/255, M = Y = (1 - 30/255 - K) / (1 - K) = 0.85
		int[] n = new int[2];
		for (int x = 0; x < 300; x++) {
			int[] p = img.getRaster().getPixel(x, 100, (int[]) null);
			// Expected samples are C = 0, M = Y = 0.85 * 255 ≈ 216 and K = 55 (1 - 200/255 =
			// 55/255), each within 3 to absorb rounding; the row at y = 100 is split at x = 150.
			if (p[0] == 0 && Math.abs(p[1] - 216) < 3 && Math.abs(p[2] - 216) < 3 && Math.abs(p[3] - 55) < 3)
				n[x < 150 ? 0 : 1]++;
		}
		assertTrue(n[0] > 30 && n[1] == 0, n[0] + " / " + n[1]);
	}

	@Test
	void wbmpOfChart() throws Exception {
		byte[] wbmp = generate(new WBMPEncoderPlugin(chart()));
		// 300 = 0b10_0101100 -> 0x82 0x2C, 200 = 0b1_1001000 -> 0x81 0x48
		assertArrayEquals(new byte[] { 0, 0, (byte) 0x82, 0x2C, (byte) 0x81, 0x48 }, Arrays.copyOf(wbmp, 6));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(wbmp));
		int black = 0, y = 100;
		// A black pixel on the right subtracts 1000, so a single one makes the sum fail the check
		// below.
		for (int x = 0; x < 300; x++)
			if ((img.getRGB(x, y) & 0xFFFFFF) == 0)
				black += x < 150 ? 1 : -1000;
		assertTrue(black > 30, "dark bar on the left only: " + black);
	}

	@Test
	void svgOfInstalledChart() throws Exception {
		Chart2D chart = chart();
		// The plug-in gets a null view and is then installed on the chart with addPlugin, and the
		// test expects that to be enough for it to draw the chart's filled shape.
		SVGEncoderPlugin svg = new SVGEncoderPlugin((View) null);
		chart.addPlugin(svg);
		assertTrue(ImageWriterTest.hasShapeFilled(generate(svg), ImageWriterTest.FILL));
	}

	@Test
	void aFailedWriteReachesTheCaller() throws Exception {
		// OutputStream's bulk write methods fall back on write(int) by default, so every write
		// through this stream fails.
		OutputStream full = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("disk full");
			}
		};
		// The checked IOException must reach the caller wrapped as an unchecked exception, for the
		// raster and the SVG plug-in alike.
		assertThrows(RuntimeException.class, () -> new PNGEncoderPlugin(chart()).generateImageFile(full));
		assertThrows(RuntimeException.class, () -> new SVGEncoderPlugin(chart()).generateImageFile(full));
	}

	@Test
	void pngOfContainer() throws Exception {
		// The panel is sized but never shown, so the PNG plug-in must take its 300 by 200 output
		// from the component's size.
		JChartPanel panel = new JChartPanel(chart());
		panel.setSize(new Dimension(300, 200));
		assertBarLeft(ImageIO.read(new ByteArrayInputStream(generate(new PNGEncoderPlugin(panel)))), 300, 200);
	}
}
