/*
 * Checks that chart styles written by StyleWriter come back through StyleLoader. The styles of a
 * panel's chart go into a byte stream and are loaded onto a freshly built chart. The test compares
 * a CMYK bar colour, the paint mode, the chart background and the axis label font, then undoes
 * every recorded edit. A second test renders a chart with a CMYK fill to PNG and checks the colour
 * as drawn. Both build their chart with ImageWriterTest.barChart.
 */
package lt.selmera.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Stack;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.image.ImageWriter;
import lt.selmera.image.ImageWriterTest;

/** Job 36: styles saved by StyleWriter come back through StyleLoader, a CMYK colour included. */
class StylePersistenceTest {

	/**
	 * Returns the first BarSeries among the chart's objects, or null if there is none.
	 */
	static BarSeries bars(Chart2D chart) {
		for (ChartObject o : chart.getObjects())
			if (o instanceof BarSeries)
				return (BarSeries) o;
		return null;
	}

	@Test
	void roundTripWithCmykColour() throws Exception {
		Chart2D chart = ImageWriterTest.barChart();
		JChartPanel panel = new JChartPanel(chart);
		Color cmyk = new ColorSpaceCMYK().createColor(1f, 0f, 1f, 0.5f); // dark green
		bars(chart).getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, cmyk);
		bars(chart).getPaintStyle().setPaintMode(PaintMode.HATCH_PAINT);
		chart.getPaintStyle().setBackground(ChartPaintTags.DEFAULT, new Color(10, 20, 30));
		Font font = new Font("Dialog", Font.ITALIC, 17);
		((Axis2DX) chart.getXAxes()[0]).getTextStyle().setFont(AxisTextPaintTags.LABEL, font);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new StyleWriter().saveStyles(out, panel);
		// The writer stores the colour by its four CMYK components, not as RGB.
		assertTrue(out.toString().contains("java.awt.Color[cmyk;1.0;0.0;1.0;0.5]"), out.toString());

		Chart2D loaded = ImageWriterTest.barChart();
		Stack<EditStyleAction> undo = new Stack<EditStyleAction>();
		// The loader records its changes on the undo stack, which is used at the end of the test.
		new StyleLoader().loadStyles(new ByteArrayInputStream(out.toByteArray()), new JChartPanel(loaded), undo);
		Color c = bars(loaded).getPaintStyle().getBackground(SeriesPaintTags.DEFAULT);
		assertTrue(c.getColorSpace() instanceof ColorSpaceCMYK);
		// The loaded colour keeps the CMYK colour space and its exact components.
		assertArrayEquals(new float[] { 1f, 0f, 1f, 0.5f }, c.getColorComponents(null));
		// Red is (1 - 1) * (1 - 0.5) = 0, green is (1 - 0) * 0.5 = 0.5, about 0x80, and blue is 0,
		// so the RGB is near 0x008000.
		assertEquals(0x008000, c.getRGB() & 0xFFFFFF, 0x010101);
		assertEquals(PaintMode.HATCH_PAINT, bars(loaded).getPaintStyle().getPaintMode());
		assertEquals(new Color(10, 20, 30), loaded.getPaintStyle().getBackground(ChartPaintTags.DEFAULT));
		Font back = ((Axis2DX) loaded.getXAxes()[0]).getTextStyle().getFont(AxisTextPaintTags.LABEL);
		// The fonts are compared by family, style and size only.
		assertEquals(font.getFamily() + font.getStyle() + font.getSize(), back.getFamily() + back.getStyle() + back.getSize());

		// undo puts the loaded values back
		while (!undo.isEmpty())
			undo.pop().undo();
		// After every undo, the bars have the chart's original FILL colour again.
		assertEquals(ImageWriterTest.FILL, bars(loaded).getPaintStyle().getBackground(SeriesPaintTags.DEFAULT));
	}

	@Test
	void cmykColourIsDrawnInItsRgb() throws Exception {
		Chart2D chart = ImageWriterTest.barChart();
		bars(chart).getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, new ColorSpaceCMYK().createColor(0f, 0.85f, 0.85f, 0.2f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The chart is rendered as a 300x200 PNG and read back for its pixel colours.
		new ImageWriter().writePNG(out, chart, 300, 200);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		// (1 - 0.85) * 0.8 = 0.12 -> 31; 0.8 -> 204: close to the test fill colour (200, 30, 30)
		int[] n = ImageWriterTest.fillInHalves(img);
		assertTrue(n[0] > 30 && n[1] == 0);
	}
}
