/*
 * Renders the bar chart from ImageWriterTest.barChart into 300x200 images after a styling callback
 * has changed it, then checks the pixels. The helpers work in a chain: render draws, bars finds
 * the series to style, box bounds the pixels close to a colour and count tallies matches inside a
 * rectangle. The pixel test first renders the plain chart to find the bar, then measures only an
 * inset of that box. The other tests work on Stylesheet, Style and ColorPalette objects directly,
 * without drawing.
 */
package lt.selmera.chart.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.enums.ColorPalette;
import lt.selmera.chart.style.enums.HatchFills;
import lt.selmera.chart.style.enums.ImagePaintMode;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.image.ImageWriterTest;

/** Job 35: paint and text styles, and the default stylesheet, applied to drawn objects. */
class StylesTest {

	/**
	 * Runs the callback on the chart before the builder is created and rendered, so every style
	 * change is in place for this one render; the returned image is cast to BufferedImage.
	 */
	static BufferedImage render(Consumer<Chart2D> styling) {
		Chart2D chart = ImageWriterTest.barChart();
		styling.accept(chart);
		ChartImageBuilder builder = new ChartImageBuilder(chart);
		builder.setSize(new Dimension(300, 200));
		builder.render();
		return (BufferedImage) builder.getImage();
	}

	/**
	 * Scans the chart's objects in their listed order and returns the first BarSeries, or null
	 * when there is none.
	 */
	static BarSeries bars(Chart2D chart) {
		for (ChartObject o : chart.getObjects())
			if (o instanceof BarSeries)
				return (BarSeries) o;
		return null;
	}

	/** Bounds of the pixels near the colour. */
	static Rectangle box(BufferedImage img, Color c) {
		// Grows a box from the first matching pixel with Rectangle.add; the result stays null when
		// no pixel matches.
		Rectangle r = null;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (near(img.getRGB(x, y), c, 30)) {
					if (r == null) r = new Rectangle(x, y, 1, 1);
					else r.add(x, y);
				}
		return r;
	}

	/**
	 * Each RGB channel must differ by strictly less than the tolerance, and new Color(rgb) ignores
	 * alpha; with tol 30, (240,10,10) is near (255,0,0) since 15, 10 and 10 are all below 30, but
	 * (220,0,0) is not, as 35 is not.
	 */
	static boolean near(int rgb, Color c, int tol) {
		Color p = new Color(rgb);
		return Math.abs(p.getRed() - c.getRed()) < tol && Math.abs(p.getGreen() - c.getGreen()) < tol
				&& Math.abs(p.getBlue() - c.getBlue()) < tol;
	}

	/**
	 * Walks the half-open spans x to x+width and y to y+height, using a looser tolerance of 40
	 * than box uses.
	 */
	static int count(BufferedImage img, Rectangle r, Color c) {
		int n = 0;
		for (int y = r.y; y < r.y + r.height; y++)
			for (int x = r.x; x < r.x + r.width; x++)
				if (near(img.getRGB(x, y), c, 40)) n++;
		return n;
	}

	@Test
	void paintModesFillTheBar() {
		// The unstyled render locates the bar in the default fill; the size check guards the later
		// geometry, and the 3 px inset keeps antialiased edges out of every count.
		Rectangle bar = box(render(c -> { }), ImageWriterTest.FILL);
		assertTrue(bar.width > 20 && bar.height > 100, "bar " + bar);
		Rectangle inner = new Rectangle(bar.x + 3, bar.y + 3, bar.width - 6, bar.height - 6);
		// Pixel total of the inset box, e.g. a 30x120 bar gives an inset of 24x114 = 2736.
		int area = inner.width * inner.height;

		// The gradient runs from red at the bottom centre to blue at the top centre, so both
		// colours are sampled in the middle column cx, on the inset's last and first rows.
		BufferedImage gradient = render(c -> {
			PaintStyle<SeriesPaintTags> ps = bars(c).getPaintStyle();
			ps.setPaintMode(PaintMode.GRADIENT_PAINT);
			GradientStyle<SeriesPaintTags> gs = ps.getGradientStyle(SeriesPaintTags.DEFAULT);
			gs.setColors(Color.red, Color.blue);
			gs.setGradientStart(0.5f, 1f); // bottom centre
			gs.setGradientEnd(0.5f, 0f); // top centre
		});
		int cx = inner.x + inner.width / 2;
		assertTrue(near(gradient.getRGB(cx, inner.y + inner.height - 1), Color.red, 40), "red at the bottom");
		assertTrue(near(gradient.getRGB(cx, inner.y), Color.blue, 40), "blue at the top");

		BufferedImage hatch = render(c -> {
			PaintStyle<SeriesPaintTags> ps = bars(c).getPaintStyle();
			ps.setPaintMode(PaintMode.HATCH_PAINT);
			ps.getHatchStyle(SeriesPaintTags.DEFAULT).setHatchFill(HatchFills.CROSSED90_PAINT);
			ps.getHatchStyle(SeriesPaintTags.DEFAULT).setColors(Color.yellow, Color.blue);
		});
		// With area 2736, yellow must exceed 273, blue must exceed 136 and their sum must exceed
		// 2462, so at most a tenth of the pixels may be blends or other colours.
		int yellow = count(hatch, inner, Color.yellow), blue = count(hatch, inner, Color.blue);
		assertTrue(yellow > area / 10 && blue > area / 20 && yellow + blue > area * 9 / 10, yellow + " " + blue + " of " + area);

		// A 4x4 image in one green, filled row by row: i % 4 gives the column and i / 4 the row.
		BufferedImage green = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16; i++)
			green.setRGB(i % 4, i / 4, 0x00C000);
		BufferedImage image = render(c -> {
			PaintStyle<SeriesPaintTags> ps = bars(c).getPaintStyle();
			ps.setPaintMode(PaintMode.IMAGE_PAINT);
			ps.getBackgroundImageStyle(SeriesPaintTags.DEFAULT).setBackgroundImage(green);
			ps.getBackgroundImageStyle(SeriesPaintTags.DEFAULT).setImagePaintMode(ImagePaintMode.STRETCH);
		});
		// A single-colour image stretched over the bar should cover every inset pixel, so the
		// count must equal the whole area.
		assertEquals(area, count(image, inner, new Color(0x00C000)));
	}

	@Test
	void textStyleColoursAxisLabels() {
		// The magenta colour and the 20 pt bold font go only to the LABEL tag of the first x axis,
		// so box finds just the labels.
		Rectangle labels = box(render(c -> {
			Axis2DX x = (Axis2DX) c.getXAxes()[0];
			x.getTextStyle().setColor(AxisTextPaintTags.LABEL, Color.magenta);
			x.getTextStyle().setFont(AxisTextPaintTags.LABEL, new Font("Dialog", Font.BOLD, 20));
		}), Color.magenta);
		// the two labels "A" and "B" sit under the plot, one in each half, about 20 px tall
		assertTrue(labels != null && labels.y > 120 && labels.height >= 10 && labels.x < 150 && labels.x + labels.width > 150,
				"labels " + labels);
	}

	@Test
	void stylesheetDefaultsAndInheritance() {
		Stylesheet sheet = new Stylesheet();
		// A fresh sheet filled with the Java defaults; a Style on context "axis" then reads font,
		// foreground and paint mode from it.
		JavaStylesheetDefaults.fill(sheet);
		Style axis = new Style(sheet, "axis");
		assertEquals(new Font("Tahoma", Font.PLAIN, 11), axis.getFont("label"));
		assertEquals(Color.black, axis.getForeground());
		assertEquals(PaintMode.FILL_PAINT, axis.getProperty("paintMode"));
		// a value set to null on a context hides its parent's value
		sheet.setForeground("a", Color.red);
		sheet.setForeground("a.b", null);
		// "a.c" has nothing of its own and falls back to red on "a", while "a.b.c" reaches the
		// null on "a.b" first.
		assertEquals(Color.red, sheet.getForeground("a.c"));
		assertNull(sheet.getForeground("a.b.c"));
		// a change in the stylesheet reaches the style, a local value wins over it
		sheet.setBackground("axis", Color.orange);
		assertEquals(Color.orange, axis.getBackground());
		axis.setBackground(Color.cyan);
		sheet.setBackground("axis", Color.pink);
		assertEquals(Color.cyan, axis.getBackground());
		// disposing a sub-style leaves the style it came from as it was
		axis.getSubStyle("label").dispose();
		assertEquals(Color.cyan, axis.getBackground());
		assertEquals(Color.black, axis.getForeground());
		// a whole-sheet change of the parent style reaches its sub-style
		Style label = axis.getSubStyle("label");
		Stylesheet other = new Stylesheet();
		other.setForeground("axis", Color.green);
		// The label sub-style was taken before the sheet swap, so the change must reach a
		// sub-style that already exists.
		axis.setParentStylesheet(other);
		assertEquals(Color.green, label.getForeground());
	}

	@Test
	void deserializedStylesheetTakesNewValues() throws Exception {
		Stylesheet sheet = new Stylesheet();
		sheet.setForeground("a", Color.red);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// Round-trips the sheet through Java serialization in memory; the copy must keep its value
		// and still accept a new one.
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			out.writeObject(sheet);
		}
		Stylesheet copy = (Stylesheet) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(Color.red, copy.getForeground("a"));
		copy.setForeground("a", Color.blue);
		assertEquals(Color.blue, copy.getForeground("a"));
	}

	@Test
	void palettesWithManyLevels() {
		// 41 levels: every base colour is kept, from the darkest blue up to red
		Color[] surface = ColorPalette.DEFAULT_SURFACE_PALETTE.getPalette(41);
		assertEquals(new Color(0, 0, 131), surface[0]);
		assertEquals(new Color(255, 0, 0), surface[40]);
		// the ninth rainbow level lies halfway between red and green
		assertEquals(new Color(127, 127, 0), ColorPalette.DEFAULT_PALETTE.getPalette(16)[8]);
	}
}
