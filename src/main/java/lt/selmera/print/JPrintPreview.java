package lt.selmera.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * JPrintPreview class is responsible for displaying Printable in pages for
 * print preview.
 */
public class JPrintPreview extends JPanel {
	/** Holds the pages */
	private ArrayList<PagePreview> pages;
	/** Margins between pages */
	private int horizontalGap = 16, verticalGap = 10;
	private Printable printable;
	private PageFormat pageFormat;
	private int zoomPercent;
	private boolean cachingEnabled;

	/**
	 * Creates new print preview component for Printable
	 * 
	 * @param printable
	 *            Printable that is print previewed
	 * @param pageFormat
	 *            Page Format that defined paper size and orientation
	 * @param zoomPercent
	 *            Print preview zoom percent
	 * @param cachingEnabled
	 *            Caching enabled
	 */
	public JPrintPreview(Printable printable, PageFormat pageFormat,
			int zoomPercent, boolean cachingEnabled) {
		pages = new ArrayList<PagePreview>(1);
		this.printable = printable;
		this.pageFormat = pageFormat;
		this.zoomPercent = zoomPercent;
		this.cachingEnabled = cachingEnabled;
		rebuildPages();
	}

	/** Sets printable */
	public void setPrintable(Printable printable) {
		this.printable = printable;
		rebuildPages();
		revalidate();
	}

	/** Sets page format */
	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
		rebuildPages();
		revalidate();
	}

	/** Sets zoom factor */
	public void setZoomFactor(int zoomPercent) {
		this.zoomPercent = zoomPercent;
		int width = (int) pageFormat.getWidth();
		int height = (int) pageFormat.getHeight();
		width *= (zoomPercent / 100.0);
		height *= (zoomPercent / 100.0);
		for (PagePreview page : pages) {
			try {
				page.renderPage(width, height);
			} catch (PrinterException e) {
				e.printStackTrace();
			}
		}
		revalidate();
	}

	private void rebuildPages() {
		removeAll();
		for (PagePreview page : pages)
			page.releaseResources();
		pages.clear();

		int width = (int) pageFormat.getWidth();
		int height = (int) pageFormat.getHeight();
		width *= (zoomPercent / 100.0);
		height *= (zoomPercent / 100.0);

		try {
			int pageIndex = 0;
			while (true) {
				PagePreview page = new PagePreview(printable, pageFormat,
						pageIndex, cachingEnabled, width, height);
				add(page);
				pages.add(page);
				pageIndex++;
			}
		} catch (IllegalArgumentException e1) {
			// End of pages detected
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return Preferred size of component
	 */
	@Override
	public Dimension getPreferredSize() {
		// Number of components
		int n = pages.size();
		if (n == 0) {
			return new Dimension(horizontalGap, verticalGap);
		} else {
			// All components should be the same size so we can just use the size
			// of the first one.
			Dimension d = pages.get(0).getPreferredSize();
			int w = d.width;
			int h = d.height;
			// Dimension of row
			int cols = Math.max(
					(getParent().getSize().width - horizontalGap)
							/ (w + horizontalGap), 1);
			// Dimension of column
			int rows = n / cols;
			if ((rows * cols) < n) {
				rows++;
			}
			int ww = cols * (w + horizontalGap) + horizontalGap;
			int hh = rows * (h + verticalGap) + verticalGap;

			Insets ins = getInsets();
			return new Dimension(ww + ins.left + ins.right, hh + ins.top
					+ ins.bottom);
		}
	}

	/**
	 * @return Maximum size of component
	 */
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	/**
	 * @return Minimum size of component
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Do layout of the component
	 */
	@Override
	public void doLayout() {
		// Container's client rectangle
		Insets ins = getInsets();
		int x = ins.left + horizontalGap;
		int y = ins.top + verticalGap;
		// Number of components
		int n = pages.size();
		if (n == 0) {
			return;
		}

		// All components should be the same size so we can just use the size
		// of the first one.
		Dimension d = pages.get(0).getPreferredSize();
		int w = d.width;
		int h = d.height;
		int cols = Math.max(
				(getParent().getSize().width - horizontalGap)
						/ (w + horizontalGap), 1);
		int rows = n / cols;
		if ((rows * cols) < n) {
			rows++;
		}

		// Now we lay out the components one by one
		for (int i = 0, k = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				if (k >= n)
					return;
				pages.get(k++).setBounds(x, y, w, h);
				x += w + horizontalGap;
			}
			y += h + verticalGap;
			x = ins.left + horizontalGap;
		}
	}

	private static class PagePreview extends JPanel {
		private Printable printable;
		private PageFormat pageFormat;
		private int pageIndex;
		private boolean cachingEnabled;
		private int renderWidth, renderHeight;
		private BufferedImage image;

		public PagePreview(Printable printable, PageFormat pageFormat,
				int pageIndex, boolean cachingEnabled, int renderWidth,
				int renderHeight) throws PrinterException {
			this.printable = printable;
			this.pageFormat = pageFormat;
			this.pageIndex = pageIndex;
			this.cachingEnabled = cachingEnabled;
			renderPage(renderWidth, renderHeight);
			setBackground(Color.white);
			setBorder(new MatteBorder(1, 1, 2, 2, Color.black));
		}

		/**
		 * Sets render width and height. If the caching is enabled this might
		 * cause the page to be re-rendered.
		 */
		public void renderPage(int renderWidth, int renderHeight)
				throws PrinterException {
			this.renderWidth = renderWidth;
			this.renderHeight = renderHeight;
			// Page must be rendered at least once in order to check that it
			// exists
			if (cachingEnabled) {
				if (image != null && renderWidth == image.getWidth()
						&& renderHeight == image.getHeight()) {
					// Page is up to date
					return;
				} else {
					if (image != null) {
						image.flush();
					}
					image = new BufferedImage(renderWidth, renderHeight,
							BufferedImage.TYPE_3BYTE_BGR);
					// Painting the page
					Graphics2D g2d = image.createGraphics();
					g2d.setColor(Color.white);
					g2d.fillRect(0, 0, renderWidth, renderHeight);
					double scaleFactor = Math.min(renderWidth
							/ pageFormat.getWidth(), renderHeight
							/ pageFormat.getHeight());
					g2d.scale(scaleFactor, scaleFactor);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					int pageStatus = printable.print(g2d, pageFormat, pageIndex);
					g2d.dispose();
					if (pageStatus != Printable.PAGE_EXISTS) {
						releaseResources();
						throw new IllegalArgumentException("Page number "
								+ pageIndex + " doesn't exist.");
					} else {
						return;
					}
				}
			} else {
				// We still need to detect if the current page is the end of the
				// document. Render to a 1x1 image.
				image = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
				// Painting the page
				Graphics2D g2d = image.createGraphics();
				int pageStatus = printable.print(g2d, pageFormat, pageIndex);
				g2d.dispose();
				if (pageStatus != Printable.PAGE_EXISTS) {
					releaseResources();
					throw new IllegalArgumentException("Page number "
							+ pageIndex + " doesn't exist.");
				} else {
					image.flush();
				}
			}
		}

		/**
		 * @return Preferred size of component
		 */
		@Override
		public Dimension getPreferredSize() {
			Insets ins = getInsets();
			return new Dimension(renderWidth + ins.left + ins.right,
					renderHeight + ins.top + ins.bottom);
		}

		/**
		 * @return Maximum size of component
		 */
		@Override
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}

		/**
		 * @return Minimum size of component
		 */
		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		/**
		 * Paints the component
		 */
		@Override
		protected void paintComponent(Graphics g) {
			if (cachingEnabled) {
				// Drawing cached image
				g.drawImage(image, getInsets().left, getInsets().top,
						getBackground(), this);
			} else {
				// Painting the page
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.clipRect(getInsets().left, getInsets().top, renderWidth,
						renderHeight);
				g2d.setColor(getBackground());
				g2d.fillRect(getInsets().left, getInsets().top, renderWidth,
						renderHeight);
				double scaleFactor = Math.min(renderWidth
						/ pageFormat.getWidth(), renderHeight
						/ pageFormat.getHeight());
				g2d.scale(scaleFactor, scaleFactor);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				try {
					if (printable.print(g2d, pageFormat, pageIndex) != Printable.PAGE_EXISTS) {
						g2d.dispose();
						releaseResources();
						throw new IllegalArgumentException("Page number "
								+ pageIndex + " doesn't exist.");
					}
				} catch (PrinterException e) {
					e.printStackTrace();
				}
				g2d.dispose();
			}
		}

		/** Releases resources of the component */
		public void releaseResources() {
			printable = null;
			pageFormat = null;
			if (image != null) {
				image.flush();
				image = null;
			}
		}
	}
}
