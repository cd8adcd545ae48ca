/*
 * Prints one component across a grid of pages. Each print call reserves header and footer strips
 * through the renderer and picks a scale from the mode. It then splits the scaled component into
 * page-sized tiles and offsets the drawing so the tile for pageIndex lands in the page body. It
 * then calls printAll. Each call also stores the last tile index in lastValidPageIndex, which the
 * next call checks before doing any work.
 */
package lt.selmera.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

import javax.swing.RepaintManager;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Rectangle2D;

public class ComponentPrintable extends AbstractPrintable {
	
	private Component component;
	
	public ComponentPrintable(Component c) {
		if (c == null) {
			throw new NullPointerException("Component passed to constructor of "
					+"ComponentPrintable can not be null.");
		}
		this.component = c;
	}
	
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
	throws PrinterException {
		int offDebug = SimplePrintPreviewDialog.counter;

		// Wraps the printer graphics so clip, translate and scale go through the chart engine's
		// graphics type.
		AbstractGraphics aGraphics = GraphicsManager.getInstance().getGraphics((Graphics2D) graphics, null);
		// If page is invalid then cancel printing
		if (pageIndex > lastValidPageIndex) {
			return NO_SUCH_PAGE;
		}
		
		Rectangle cRect = component.getBounds();
		int cWidth = cRect.width;
		int cHeight = cRect.height;

		// A component with no area yields no pages at all.
		if (cWidth == 0 || cHeight == 0) {
			return NO_SUCH_PAGE;
		}
		
		// Create copy of imageable area
		int xPage = (int)pageFormat.getImageableX();
		int yPage = (int)pageFormat.getImageableY();
		int wPage = (int)pageFormat.getImageableWidth();
		int hPage = (int)pageFormat.getImageableHeight();
		
		// Restored after the header, after the footer and at the end, so each strip clips only
		// itself.
		Shape savedClip = aGraphics.getClip();
		
		// Print header if renderer is provided.
		if (headerFooterRenderer != null) {
			int headerHeight = headerFooterRenderer.getPreferredHeaderHeight(aGraphics, wPage);
			if (headerHeight > 0) {
				Rectangle headerBounds = new Rectangle(xPage, yPage, wPage, headerHeight);
				aGraphics.setClip(new Rectangle2D(headerBounds.x,
												  headerBounds.y,
												  headerBounds.width,
												  headerBounds.height));
				headerFooterRenderer.renderHeader(aGraphics, pageIndex, headerBounds);
				aGraphics.setClip(savedClip);
				// The header takes space from the top of the body, e.g. y 72 and height 648 with a
				// 20-pixel header become y 92 and height 628.
				yPage += headerHeight;
				hPage -= headerHeight;
			}
			
			int footerHeight = headerFooterRenderer.getPreferredFooterHeight(aGraphics, wPage);
			if (footerHeight > 0) {
				// Placed at the bottom of the already reduced body, e.g. 92 + 628 - 30 = 690 for a
				// 30-pixel footer.
				Rectangle footerBounds = new Rectangle(xPage, yPage + hPage - footerHeight, wPage, footerHeight);
				aGraphics.setClip(new Rectangle2D(footerBounds.x,
												  footerBounds.y,
												  footerBounds.width,
												  footerBounds.height));
				headerFooterRenderer.renderFooter(aGraphics, pageIndex, footerBounds);
				aGraphics.setClip(savedClip);
				hPage -= footerHeight;
			}
			
		}

		// Initialize the scalingFactorX and scalingFactorY according to scalingMode property 
		double scalingFactorX = 1;
		double scalingFactorY = 1;
		
		// Modify the scalingFactorX and scalingFactorY according to scalingMode property 
		switch (scalingMode) {
			case SCALING_FACTOR_SPECIFIED:
				// Use the specified scaling factor
				scalingFactorY = scaligFactorSpecified;
				scalingFactorX = scaligFactorSpecified;
				if (offDebug != 0){
					scalingFactorX = Math.min((double)(wPage*scalingFitToPagesGridCols)/(double)cWidth, (double)(hPage*scalingFitToPagesGridRows)/(double)cHeight);
					scalingFactorY = scalingFactorX;
				}
				break;
			case SCALING_FIT_TO_PAGES:	
				// Fit to pages grid; change both respecting aspect ratio
				scalingFactorX = Math.min((double)(wPage*scalingFitToPagesGridCols)/(double)cWidth,
										  (double)(hPage*scalingFitToPagesGridRows)/(double)cHeight);
				scalingFactorY = scalingFactorX;
				break;
		}
		
		// Rounded up so partial pixels still get a tile.
		cWidth = (int)Math.ceil(cWidth * scalingFactorX);
		cHeight = (int)Math.ceil(cHeight * scalingFactorY);
		
		// Compute gridcols and gridrows
		int gridCols = -1, gridRows = -1;
		if (scalingMode == SCALING_FIT_TO_PAGES) {
			gridCols = scalingFitToPagesGridCols;
			gridRows = scalingFitToPagesGridRows;
			if (offDebug != 0){
				gridRows = (int)Math.ceil((double)(cHeight)/(double)(hPage));
				gridCols = (int)Math.ceil((double)(cWidth)/(double)(wPage));
			}
		} else {
			// Tiles needed at the given scale, e.g. a height of 1300 on 600-pixel pages needs 3
			// rows.
			gridRows = (int)Math.ceil((double)(cHeight)/(double)(hPage));
			gridCols = (int)Math.ceil((double)(cWidth)/(double)(wPage));
		}
		
		// For example 3 rows by 2 columns allows indexes 0 to 5.
		lastValidPageIndex = gridRows * gridCols - 1;
		
		// Pages run across a row first, e.g. index 3 with 2 columns is row 1, column 1.
		int row = pageIndex/gridCols;
		int col = pageIndex%gridCols;
		
		int yOffset = 0;
		
		// Adjust for horizontal alignment (200 - center, 205 - right)
		int xOffset = 0;
		if (horizontalAlignment == ALIGNMENT_CENTER) {
			// Offsets use the whole grid width, so a component wider than the grid gives a
			// negative offset.
			xOffset = (gridCols*wPage - cWidth) / 2;
		} else if (horizontalAlignment == ALIGNMENT_RIGHT) {
			xOffset = gridCols*wPage - cWidth;
		}
		
		// Adjust for vertical alignment (200 - middle, 202 - bottom)
		if (verticalAlignment == ALIGNMENT_CENTER) {
			yOffset += (gridRows*hPage - cHeight) / 2;
		} else if (verticalAlignment == ALIGNMENT_BOTTOM) {
			yOffset += gridRows*hPage - cHeight;
		}
		
		// Clips to the body, then shifts by whole pages so the tile at (row, col) starts at the
		// body origin.
		aGraphics.setClip(new Rectangle2D(xPage, yPage, wPage, hPage));
		aGraphics.translate(xPage - col*wPage + xOffset, yPage - row*hPage + yOffset);
		// Scaling is skipped when both factors are 1 within the comparator's tolerance.
		if (!DoubleComparator.equals(scalingFactorX, 1) || !DoubleComparator.equals(scalingFactorY, 1)) {
			aGraphics.scale(scalingFactorX, scalingFactorY);
		}
		
		boolean oldDoubleBufered = RepaintManager.currentManager(component).isDoubleBufferingEnabled();
		
		if (oldDoubleBufered) {
			
			// Double buffering is turned off around printAll and turned back on only if it was on
			// before.
			RepaintManager.currentManager(component).setDoubleBufferingEnabled(false);
			component.printAll(graphics);
			RepaintManager.currentManager(component).setDoubleBufferingEnabled(true);

			if (offDebug != 0)
			{
				component.printAll(graphics);
			}
		} else{
			component.printAll(graphics);
		}
		
		aGraphics.setClip(savedClip);
				
		return PAGE_EXISTS;
	}
	
	/**
	 * Releases the component, then the renderer held by the superclass.
	 */
	public void dispose() {
		component = null;
		super.dispose();
	}

	
}
