/*
 * Holds page layout settings shared by printables: a scaling mode with either a fixed factor or a
 * rows-by-columns fit grid, horizontal and vertical alignment, and an optional header and footer
 * renderer. The mode and alignment setters accept only the matching PrintableConstants values and
 * throw IllegalArgumentException otherwise. The factor and grid setters store values unchecked.
 * lastValidPageIndex is updated by the subclass while printing, to bound later page requests.
 */
package lt.selmera.print;

import java.awt.print.Printable;

public abstract class AbstractPrintable implements Printable, PrintableConstants {

	protected int scalingMode = SCALING_FACTOR_SPECIFIED;
	protected double scaligFactorSpecified = 1;
	protected int scalingFitToPagesGridRows = 1;
	protected int scalingFitToPagesGridCols = 1;

	protected int horizontalAlignment = ALIGNMENT_LEFT;
	protected int verticalAlignment = ALIGNMENT_TOP;
	
	/**
	 * Highest page index print accepts; starting at 0 lets the first request for page 0 through so
	 * print can work out the real count.
	 */
	protected int lastValidPageIndex = 0;

	protected HeaderFooterRenderer headerFooterRenderer;

	/**
	 * Sets scaling mode for this printable.
	 * 
	 * @param value
	 *            Must be 100 (specified scaling factor) or 101 (fit to pages grid).
	 */
	public void setScalingMode(int value) {
		if ((value != SCALING_FACTOR_SPECIFIED) && (value != SCALING_FIT_TO_PAGES)) {
			throw new IllegalArgumentException("Unknown mode.");
		}
		this.scalingMode = value;
	}

	public void setScalingFactorSpecified(double factor) {
		this.scaligFactorSpecified = factor;
	}

	/**
	 * No range check; ComponentPrintable divides the page index by the column count, so both
	 * values need to be at least 1.
	 */
	public void setScalingFitToPagesGrid(int row, int col) {
		this.scalingFitToPagesGridRows = row;
		this.scalingFitToPagesGridCols = col;
	}

	public void setHorizontalAlignment(int value) {
		if (value != ALIGNMENT_LEFT &&
			value != ALIGNMENT_CENTER &&
			value != ALIGNMENT_RIGHT)
			throw new IllegalArgumentException("Unknown alignment.");
		this.horizontalAlignment = value;
	}

	public void setVerticalAlignment(int value) {
		if (value != ALIGNMENT_TOP &&
			value != ALIGNMENT_CENTER &&
			value != ALIGNMENT_BOTTOM)
			throw new IllegalArgumentException("Unknown alignment.");
		this.verticalAlignment = value;
	}

	public void setHeaderFooterRenderer(HeaderFooterRenderer headerFooterRenderer) {
		this.headerFooterRenderer = headerFooterRenderer;
	}

	public HeaderFooterRenderer getHeaderFooterRenderer() {
		return headerFooterRenderer;
	}

	public void dispose() {
		headerFooterRenderer = null;
	}

}
