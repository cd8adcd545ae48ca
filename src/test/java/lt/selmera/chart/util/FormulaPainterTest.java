/*
 * Checks that TeX axis titles come out as red images, first from FormulaPainter on its own and
 * then on a 400x300 chart. On the chart, both x and y titles use IMAGE_PAINT. redBox bounds the
 * strongly red pixels and texTitle sets up one axis title. The chart is then searched for red only
 * in a bottom band and a left band.
 */
package lt.selmera.chart.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.image.ImageWriterTest;

/** Job 19: axis titles given as TeX formulas are drawn as images through FormulaPainter. */
class FormulaPainterTest {

	static Rectangle redBox(BufferedImage img) {
		Rectangle r = null;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) {
				Color c = new Color(img.getRGB(x, y));
				// Red above 150 with green and blue below 90 counts, except for red 181 to 219
				// with green under 50; e.g. (255,40,40) counts while (200,20,20) does not.
				if (c.getRed() > 150 && c.getGreen() < 90 && c.getBlue() < 90 && !(c.getRed() > 180 && c.getRed() < 220 && c.getGreen() < 50)) {
					if (r == null) r = new Rectangle(x, y, 1, 1);
					else r.add(x, y);
				}
			}
		return r;
	}

	/**
	 * Sets the title text, switches the first title's TITLE tag to IMAGE_PAINT and makes the axis
	 * TITLE foreground red.
	 */
	static void texTitle(Axis2D axis, String formula) {
		axis.setTitle(formula);
		axis.getTitles().get(0).getPaintStyle().setPaintMode(AxisPaintTags.TITLE, PaintMode.IMAGE_PAINT);
		axis.getPaintStyle().setForeground(AxisPaintTags.TITLE, Color.red);
	}

	@Test
	void texTitlesUnderXAndBesideY() {
		BufferedImage formula = FormulaPainter.getImage("\\frac{a^2}{b}", 0, Color.red, 20);
		// A stacked fraction must yield an image more than 30 px tall that contains red.
		assertTrue(formula.getHeight() > 30 && redBox(formula) != null, "a two-storey formula in red");

		Chart2D chart = ImageWriterTest.barChart();
		texTitle(chart.getXAxes()[0], "\\sum_{i=1}^{n} x_i");
		texTitle(chart.getYAxes()[0], "\\sqrt{y}");
		ChartImageBuilder builder = new ChartImageBuilder(chart);
		builder.setSize(new Dimension(400, 300));
		builder.render();
		BufferedImage img = (BufferedImage) builder.getImage();
		// bottom band, horizontally centred under the plot
		Rectangle bottom = redBox(img.getSubimage(0, 230, 400, 70));
		assertTrue(bottom != null && bottom.height > 10 && Math.abs(bottom.getCenterX() - 200) < 40, "x title " + bottom);
		// left band, vertically centred beside the plot
		Rectangle left = redBox(img.getSubimage(0, 0, 40, 230));
		// The left band is 40 px wide and 230 px tall, so 115 is its vertical middle.
		assertTrue(left != null && left.height > 8 && Math.abs(left.getCenterY() - 115) < 50, "y title " + left);
	}
}
