/*
 * Paints a fixed 12 by 12 icon of six small shaded dots on a 4-pixel grid, set out as a staircase
 * triangle filling the lower right: one dot in the top row, two in the middle row and three in the
 * bottom row.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class WindowCorner implements Icon {

	private static final Color lightColor = new Color(255, 255, 255);
	private static final Color shadowColor = new Color(184, 180, 163);
	private static final Color midShadowColor = new Color(184, 180, 161);
	private static final Color borderColor = new Color(184, 181, 161);

	@Override
	public int getIconHeight() {
		return 12;
	}

	@Override
	public int getIconWidth() {
		return 12;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final int dotPitch = 4;
		// Moves the origin to the icon's corner so dot positions are relative to it; the closing
		// translate puts the caller's origin back.
		g.translate(x, y);

		drawCornerDot(g, dotPitch * 0, dotPitch * 2); // left, bottom
		drawCornerDot(g, dotPitch * 1, dotPitch * 1); // middle
		drawCornerDot(g, dotPitch * 1, dotPitch * 2); // middle, bottom
		drawCornerDot(g, dotPitch * 2, dotPitch * 0); // right, top
		drawCornerDot(g, dotPitch * 2, dotPitch * 1); // right, middle
		drawCornerDot(g, dotPitch * 2, dotPitch * 2); // right, bottom
		g.translate(-x, -y);
	}

	/**
	 * Draws one dot inside the 3 by 3 pixels from (x, y): a white 2 by 2 fill offset by one pixel,
	 * a two-pixel shadow line on its left, and single pixels above and at its top-left corner. The
	 * border pixel is drawn last, over the fill's first pixel. The Graphics color is saved and
	 * restored, so the caller's color is unchanged.
	 */
	private void drawCornerDot(Graphics g, int x, int y) {

		Color fg = g.getColor();

		g.setColor(lightColor);
		g.fillRect(x + 1, y + 1, 2, 2);

		g.setColor(shadowColor);
		g.drawLine(x, y, x, y + 1);

		g.setColor(midShadowColor);
		g.drawLine(x + 1, y, x + 1, y);

		g.setColor(borderColor);
		g.drawLine(x + 1, y + 1, x + 1, y + 1);

		g.setColor(fg);
	}

}
