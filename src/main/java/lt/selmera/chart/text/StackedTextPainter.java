/*
 * Draws each text string as a vertical column with one character per row, placing the columns side
 * by side from left to right. getMinimumSize and paint both use the width of 'X' plus the font
 * leading as the column pitch and one ascent as the row height. vAlignment chooses where the block
 * of columns sits horizontally, and hAlignment chooses where each column sits vertically.
 */
package lt.selmera.chart.text;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;

public class StackedTextPainter extends TextPainter {

	public StackedTextPainter(String stringValue, Alignment halignment, Alignment valignment) {
		super(stringValue, halignment, valignment);
	}

	public StackedTextPainter(String line1) {
		super(line1);
	}

	public StackedTextPainter(String[] textStrings) {
		super(textStrings);
	}

	public StackedTextPainter() {
		super();
	}

	/**
	 * Example: 3 strings, the longest with 5 characters, 'X' width 8, leading 2, ascent 12 and
	 * 4-pixel margins. The column width is 11, the height is 5*12+8 = 68 and the width is 3*11+8+2
	 * = 43.
	 */
	@Override
	public Dimension getMinimumSize(FontMetrics fontMetrics) {
		int maxLength = 0;
		for (String currentToken : this.text) {
			if (currentToken != null) {
				maxLength = Math.max(maxLength, currentToken.length());
			}
		}
		int charWidth = fontMetrics.charWidth('X') + fontMetrics.getLeading() + 1;
		int horizontalSpacing = getMarginInPixels(fontMetrics, xMargin);
		int verticalSpacing = getMarginInPixels(fontMetrics, yMargin);
		int height = maxLength * fontMetrics.getAscent() + horizontalSpacing * 2;
		int width = this.text.length * charWidth + verticalSpacing * 2 + 2;
		return new Dimension(width, height);
	}

	public void paint(AbstractGraphics g, Rectangle bounds) {
		FontMetrics fontMetrics = g.getFontMetrics();
		int horizontalSpacing = getMarginInPixels(fontMetrics, xMargin);
		int verticalSpacing = getMarginInPixels(fontMetrics, yMargin);
		int charWidth = fontMetrics.charWidth('X') + fontMetrics.getLeading();
		// Free width left beside the columns, used to centre them or push them to the right.
		int horizontalOffset = bounds.width - ((this.text.length * charWidth) + verticalSpacing * 2);
		int x = bounds.x;
		switch (vAlignment) {
			case TOP:
			case RIGHT:
				x += verticalSpacing;
				break;
			case CENTER:
				x += horizontalOffset / 2 + verticalSpacing;
				break;
			case BOTTOM:
			case LEFT:
				x += horizontalOffset + verticalSpacing;
				break;
		}
		for (int i = 0; i < this.text.length; i++) {
			int newX = x + i * charWidth;
			// Null entries are skipped but still take up their column.
			if (this.text[i] != null) {
				switch (hAlignment) {
					case BOTTOM:
					case LEFT:
						drawCharacters(g, this.text[i], newX, bounds.y + horizontalSpacing);
						break;
					case CENTER:
						drawCharacters(g, this.text[i], newX, bounds.y + bounds.height / 2 - this.text[i].length() * fontMetrics.getAscent() / 2);
						break;
					case RIGHT:
					case TOP:
						drawCharacters(g, this.text[i], newX, bounds.y + bounds.height - this.text[i].length() * fontMetrics.getAscent() - horizontalSpacing);
						break;
				}
			}
		}
	}

	private void drawCharacters(AbstractGraphics g, String currentToken, int x, int y) {
		FontMetrics fontMetrics = g.getFontMetrics();
		// The column centre sits one 'x' width in from x, and each character is centred on it by
		// subtracting half its own width.
		int startX = x + fontMetrics.charWidth('x');
		int startY = y + fontMetrics.getAscent();
		for (int i = 0; i < currentToken.length(); i++) {
			int charWidth = fontMetrics.charWidth(currentToken.charAt(i));
			g.drawString(currentToken.substring(i, i + 1), startX - charWidth / 2, startY);
			// Rows advance by the ascent only, so descenders may overlap the next character.
			startY += fontMetrics.getAscent();
		}
	}

}
