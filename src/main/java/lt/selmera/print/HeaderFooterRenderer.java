/*
 * Supplies header and footer content; heights are asked first, and a height above 0 reserves a
 * strip to render into.
 */
package lt.selmera.print;

import java.awt.Rectangle;

import lt.selmera.chart.engine.AbstractGraphics;

public interface HeaderFooterRenderer {

	int getPreferredHeaderHeight(AbstractGraphics g, int pageWidth);
	
	int getPreferredFooterHeight(AbstractGraphics g, int pageWidth);
	
	void renderHeader(AbstractGraphics g, int pageIndex, Rectangle bounds);

	void renderFooter(AbstractGraphics g, int pageIndex, Rectangle bounds);

}
