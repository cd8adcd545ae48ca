/*
 * Stacks two Y axes on the left side, each with half of the plot height, and draws a full-height
 * red bar series on one and a blue one on the other. The 400×400 image is then searched for the
 * exact red, blue and green pixels. Their boxes must not overlap vertically, and the green title
 * must lie left of both series.
 */
package lt.selmera.chart.chart2D.axis;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.AxisPaintTags;

/** Job 19: axis titles, several Y axes stacked on one side, each carrying its own series. */
class StackedAxesTest {

	/**
	 * Scans every pixel for an exact RGB match, starting a 1×1 box at the first hit and growing it
	 * with Rectangle.add; returns null when no pixel matches.
	 */
	static Rectangle box(BufferedImage img, Color c) {
		Rectangle r = null;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (img.getRGB(x, y) == c.getRGB()) {
					if (r == null) r = new Rectangle(x, y, 1, 1);
					else r.add(x, y);
				}
		return r;
	}

	static BarSeries bars(LabelAxisMapper xm, MathAxisMapper ym, Color color) {
		// Both values equal the axis maximum of 10, so each series spans the full height of its
		// own axis.
		BarSeries s = new BarSeries(new ChartDataModel(new Object[][] { { "a", "b" }, { 10.0, 10.0 } }), xm, ym);
		s.getPaintStyle().setBackground(color);
		return s;
	}

	@Test
	void stackedAxesSplitThePlotAndTitlesAreDrawn() {
		LabelAxisMapper xm = new LabelAxisMapper(new Object[] { "a", "b" });
		MathAxisMapper lower = new MathAxisMapper(0, 10);
		MathAxisMapper upper = new MathAxisMapper(0, 10);
		Chart2D chart = new Chart2D();
		chart.setXAxis(new Axis2DX(xm));
		Axis2DY first = new Axis2DY(lower);
		first.setTitle("Volume");
		first.getPaintStyle().setForeground(AxisPaintTags.TITLE, Color.green);
		Axis2DY second = new Axis2DY(upper);
		// The two axes are linked for stacking before both are added on the left, and then share
		// the left side half and half.
		first.setStackAxis2DY(second);
		chart.addYAxis(first, Alignment.LEFT);
		chart.addYAxis(second, Alignment.LEFT);
		chart.setStackedYAxisProportion(new double[] { 0.5, 0.5 }, Alignment.LEFT);
		chart.addObject(bars(xm, lower, Color.red));
		chart.addObject(bars(xm, upper, Color.blue));

		ChartImageBuilder builder = new ChartImageBuilder(chart);
		builder.setSize(new Dimension(400, 400));
		builder.render();
		BufferedImage img = (BufferedImage) builder.getImage();

		Rectangle red = box(img, Color.red), blue = box(img, Color.blue);
		assertTrue(red != null && blue != null, "both series drawn");
		// each full-height series fills only its own axis' part of the plot, one above the other
		assertTrue(red.y >= blue.y + blue.height - 2 || blue.y >= red.y + red.height - 2, red + " / " + blue);
		// 250 of 400 px, which one series spanning the whole plot height would reach.
		assertTrue(red.height < 250 && blue.height < 250, "each takes about half the height");
		Rectangle title = box(img, Color.green);
		// Only the title was given green, so its box's right edge must lie left of the leftmost
		// bar pixel.
		assertTrue(title != null && title.getMaxX() < Math.min(red.x, blue.x), "the title stands left of the plot: " + title);
	}
}
