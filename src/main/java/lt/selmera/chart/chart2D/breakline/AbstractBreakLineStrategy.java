/*
 * Base for the break-line strategies. It gives a default draw that only fills the given bounds,
 * and a helper that paints a "~" glyph at two points. SimpleBreakLineStrategy calls the helper
 * after its own shapes. The helper saves the graphics font, clip and color, draws without a clip,
 * and then restores all three.
 */
package lt.selmera.chart.chart2D.breakline;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.io.Serializable;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * @see ChartBreakLine
 */

public abstract class AbstractBreakLineStrategy implements BreakLineStrategy, Serializable 
{
	private static final long serialVersionUID = -3028592348067468752L;
	private Font font             = new Font("Arial", Font.PLAIN, 17);
	private Color color           = Color.BLACK;
	/**
	 * Holds no text here; drawAxisBreak sets "~" before each paint, and both alignments are
	 * centered.
	 */
	private TextPainter textPainter = new TextPainter("", Alignment.CENTER, Alignment.CENTER);

	public void draw(AbstractGraphics g, Orientation orientation, PaintMode mode, Rectangle2D bounds, Style style) 
	{
	
		// Fills the whole bounds with the DEFAULT tag of the style, drawing no outline.
		ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, mode, bounds, style);
	}

	protected void drawAxisBreak(AbstractGraphics g, Point2D pTop, Point2D pBot) 
	{
		
		Font previousFont = g.getFont();
		Shape previousClip = g.getClip();
		Color previousColor = g.getColor();
		g.setFont(font);
		g.setColor(color);
		// Clearing the clip lets the glyphs show outside the plot area, since they sit on the
		// axis.
		g.setClip(null);
		textPainter.setText("~");
		// A 1x1 rectangle with centered alignment puts the glyph around the point itself.
		textPainter.paint(g, new Rectangle2D(pTop.x, pTop.y, 1, 1));
		// The lower glyph uses the top point's x with the bottom point's y, so both glyphs line up
		// vertically.
		textPainter.paint(g, new Rectangle2D(pTop.x, pBot.y, 1, 1));
		g.setColor(previousColor);
		g.setClip(previousClip);
		g.setFont(previousFont);
	}

	// shared flag read by the strategies' draw methods
	public static int drawCount;
}
