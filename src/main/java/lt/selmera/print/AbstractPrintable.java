package lt.selmera.print;

import java.awt.print.Printable;

public abstract class AbstractPrintable implements Printable, PrintableConstants {

	protected int scalingMode = 100;
	protected double scaligFactorSpecified = 1;
	protected int scalingFitToPagesGridRows = 1;
	protected int scalingFitToPagesGridCols = 1;

	protected int horizontalAlignment = 203;
	protected int verticalAlignment = 201;
	
	protected int lastValidPageIndex = 0;

	protected HeaderFooterRenderer headerFooterRenderer;

	/**
	 * Sets scaling mode for this printable.
	 * 
	 * @param value
	 *            Must be 100 (specified scaling factor) or 101 (fit to pages grid).
	 */
	public void setScalingMode(int value) {
		if ((value != 100) && (value != 101)) {
			throw new IllegalArgumentException("Unknown mode.");
		}
		this.scalingMode = value;
	}

	public void setScalingFactorSpecified(double factor) {
		this.scaligFactorSpecified = factor;
	}

	public void setScalingFitToPagesGrid(int row, int col) {
		this.scalingFitToPagesGridRows = row;
		this.scalingFitToPagesGridCols = col;
	}

	public void setHorizontalAlignment(int value) {
		if (value != 203 &&
			value != 200 &&
			value != 205)
			throw new IllegalArgumentException("Unknown alignment.");
		this.horizontalAlignment = value;
	}

	public void setVerticalAlignment(int value) {
		if (value != 201 &&
			value != 200 &&
			value != 202)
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
