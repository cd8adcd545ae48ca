/*
 * Draws text turned a quarter turn counter-clockwise by rotating a copy of the graphics and
 * letting the superclass lay out the text. Its minimum size is the superclass size with width and
 * height swapped.
 */
package lt.selmera.chart.text;

import java.awt.Dimension;
import java.awt.FontMetrics;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.math.geom.Rectangle2D;

public class Rotated90TextPainter extends TextPainter {

	public Rotated90TextPainter(String stringValue, Alignment halignment, Alignment valignment) {
		super(stringValue, halignment, valignment);
	}

	public Rotated90TextPainter(String line1) {
		super(line1);
	}

	public Rotated90TextPainter(String[] textStrings) {
		super(textStrings);
	}

	public Rotated90TextPainter() {
		super();
	}

	@Override
	public Dimension getMinimumSize(FontMetrics fontMetrics) {
		Dimension dimension = super.getMinimumSize(fontMetrics);
		int w = dimension.width;
		dimension.width = dimension.height;
		dimension.height = w;
		return dimension;
	}

	@Override
	public void paint(AbstractGraphics g, Rectangle2D r) {
		// Works on a copy so the translation and rotation do not reach the caller's graphics; the
		// copy is disposed afterwards.
		AbstractGraphics g2d = g.create();
		g2d.translate(r.x + r.width / 2.0, r.y + r.height / 2.0);
		g2d.rotate(-Math.PI / 2.0);
		// The rectangle is centred on the origin with its sides swapped. For r = (100, 50, 20, 80)
		// the origin moves to (110, 90) and the superclass receives (-40, -10, 80, 20).
		super.paint(g2d, new Rectangle2D(-r.height / 2.0, -r.width / 2.0, r.height, r.width));
		g2d.dispose();
	}

}
