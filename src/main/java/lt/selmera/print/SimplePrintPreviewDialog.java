package lt.selmera.print;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import lt.selmera.util.SwingUtils;
import lt.selmera.util.listener.DefaultListenerList;

/**
 * The dialog with page preview and printing options
 */
public class SimplePrintPreviewDialog extends JDialog {
	JPrintPreview printPreview;
	/** Printable's job */
	final Printable printable;
	/** Page format */
	PageFormat pageFormat;
	private final DefaultListenerList<PrintingListener> printingListeners = new DefaultListenerList<PrintingListener>(
			new PrintingListener[0]);
	/** Cached rendering */
	private final boolean cachingEnabled;

	public static int counter = 0;
	
	/**
	 * Default constructor with default printing options
	 * 
	 * @param frame
	 *            Parent frame
	 * @param printable
	 *            Printable job
	 */
	public SimplePrintPreviewDialog(Frame frame, Printable printable) {
		this(frame, printable, "Print Preview",
				PageFormat.PORTRAIT);
	}

	/**
	 * Constructor allowing to set orientation and title
	 * 
	 * @param frame
	 *            Parent frame
	 * @param printable
	 *            Printable job
	 * @param title
	 *            Window title
	 * @param orientation
	 *            Page orientation
	 */
	public SimplePrintPreviewDialog(Frame frame, Printable printable,
			String title, int orientation) {
		this(frame, printable, title, orientation, true);
	}

	/**
	 * Constructor with allows to set orientation, window title and caching
	 * option
	 * 
	 * @param frame
	 *            Parent frame
	 * @param printable
	 *            Printable job
	 * @param title
	 *            Window title
	 * @param orientation
	 *            Page orientation
	 * @param cachingEnabled
	 *            Enable caching
	 */
	public SimplePrintPreviewDialog(Frame frame, Printable printable,
			String title, int orientation, boolean cachingEnabled) {
		this(frame, printable, title, createPageFormat(orientation),
				cachingEnabled);
	}

	/**
	 * Constructor with allows to set page format, window title and caching
	 * option
	 * 
	 * @param frame
	 *            Parent frame
	 * @param printable
	 *            Printable job
	 * @param title
	 *            Window title
	 * @param pageFormat
	 *            Page format
	 * @param cachingEnabled
	 *            Enable caching
	 */
	public SimplePrintPreviewDialog(Frame frame, Printable printable,
			String title, PageFormat pageFormat, boolean cachingEnabled) {
		super(frame, title, true);
		this.printable = printable;
		this.pageFormat = pageFormat;
		this.cachingEnabled = cachingEnabled;
		initLayout(frame);

		if (printable instanceof AbstractPrintable) {
			// Listen for dialog close events.
			new PrintableDisposer(this, printable);
		}
	}

	/**
	 * Default page format
	 * 
	 * @return Default page format
	 */
	private static PageFormat createPageFormat(int orientation) {
		PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
		pageFormat.setOrientation(orientation);
		return pageFormat;
	}

	/** Initializes layout */
	private void initLayout(final Frame frame) {
		JToolBar toolBar = new JToolBar();
		// Print button
		final JButton print = new JButton("Print", SwingUtils
				.readImageIconFromResource("print.gif",
						SimplePrintPreviewDialog.class));
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Show print dialog
				Cursor previousCursor = frame
						.getCursor();
				frame.setCursor(Cursor
						.getPredefinedCursor(Cursor.WAIT_CURSOR));
				SimplePrintPreviewDialog.this.print(printable);
				frame.setCursor(previousCursor);
				SimplePrintPreviewDialog.this.dispose();
			}
		});
		print.setAlignmentY(0.5f);
		print.setMargin(new Insets(2, 6, 2, 6));
		toolBar.add(print);
		// Close button
		final JButton cancel = new JButton("Close", SwingUtils
				.readImageIconFromResource("close.gif",
						SimplePrintPreviewDialog.class));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SimplePrintPreviewDialog.this.dispose();
			}
		});
		cancel.setAlignmentY(0.5f);
		cancel.setMargin(new Insets(2, 6, 2, 6));
		toolBar.add(cancel);
		String[] zoomOptions = { "10 %", "25 %", "50 %", "100 %" };
		final JComboBox zoomCombo = new JComboBox(zoomOptions);
		zoomCombo.setSelectedIndex(2);
		zoomCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String zoomOption = zoomCombo.getSelectedItem().toString();
				if (zoomOption.endsWith("%")) {
					zoomOption = zoomOption
							.substring(0, zoomOption.length() - 1);
				}
				zoomOption = zoomOption.trim();
				int zoomFactor = 0;
				try {
					zoomFactor = Integer.parseInt(zoomOption);
				} catch (NumberFormatException nfe) {
					// Invalid option
					return;
				}
				printPreview.setZoomFactor(zoomFactor);
			}
		});
		zoomCombo.setMaximumSize(zoomCombo.getPreferredSize());
		// Allow editing so that the user can enter custom zoom levels
		zoomCombo.setEditable(true);
		toolBar.addSeparator();
		toolBar.add(zoomCombo);

		printPreview = new JPrintPreview(printable, pageFormat, 50,
				cachingEnabled);

		getContentPane().setLayout(new java.awt.BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(printPreview), BorderLayout.CENTER);
		setSize(700, 400);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * @return True if caching is enabled
	 */
	public boolean isCachingEnabled() {
		return cachingEnabled;
	}

	/**
	 * Print the printable object.
	 * 
	 * @param printable
	 *            Object to print
	 */
	private void print(final Printable printable) {
		// Create printer job
		final PrinterJob printerJob = PrinterJob.getPrinterJob();
		// Display print dialog
		if (printerJob.printDialog()) {
			// Print new thread
			Thread printingThread = new Thread(new Runnable() {
				public void run() {
					try {
						printerJob.setPrintable(printable, pageFormat);
						printerJob.print();
					} catch (PrinterException ex) {
						System.err.println("Printing error: "
								+ ex.getLocalizedMessage());
						ex.printStackTrace();
					} finally {
						firePrintingFinished();
					}
				}
			});
			firePrintingStarted();
			printingThread.start();
		}
	}

	/** Adds new printing listener to the object */
	public final void addPrintingListener(
			PrintingListener listener) {
		if (listener != null) {
			printingListeners.addListener(listener);
		}
	}

	/** Removes existing printing listener */
	public final void removePrintingListener(
			PrintingListener listener) {
		if (listener != null) {
			printingListeners.removeListener(listener);
		}
	}

	/**
	 * Fires printing started
	 */
	private void firePrintingStarted() {
		PrintingListener[] listeners = printingListeners.getListeners();
		for (int i = 0, n = listeners.length; i < n; i++) {
			listeners[i].printingStarted();
		}
	}

	/**
	 * Fires printing finished
	 */
	final void firePrintingFinished() {
		PrintingListener[] listeners = printingListeners.getListeners();
		for (int i = 0, n = listeners.length; i < n; i++) {
			listeners[i].printingFinished();
		}
	}

	/**
	 * Printed object disposer will dispose print resources on printing or
	 * print preview window close.
	 */
	protected static class PrintableDisposer extends WindowAdapter implements
			PrintingListener {
		private SimplePrintPreviewDialog dialog;
		protected Printable printable;

		private boolean printing = false;

		public PrintableDisposer(SimplePrintPreviewDialog dialog,
				Printable printable) {
			this.dialog = dialog;
			this.printable = printable;
			dialog.addWindowListener(this);
			dialog.addPrintingListener(this);
		}

		/**
		 * Disposes print resources on print preview window close if
		 * printing was not initialized.
		 * 
		 * @param e Window event
		 */
		@Override
		public void windowClosed(WindowEvent e) {
			if (!printing) {
				// Printing has not been initialized. We must manually
				// dispose printable resources.
				dispose();
			}
		}

		/**
		 * Listener method indicating that printing has been started.
		 */
		public void printingStarted() {
			printing = true;
		}

		/**
		 * Listener method indicating that printing has been finished.
		 */
		public void printingFinished() {
			// Dispose printable resources.
			dispose();
		}

		/**
		 * Disposes printable object resources.
		 */
		protected void dispose() {
			dialog.removeWindowListener(this);
			dialog.removePrintingListener(this);
			dialog = null;
			// Do the dispose.
			if (printable instanceof AbstractPrintable) {
				((AbstractPrintable) printable).dispose();
			}
			// Release printable reference.
			printable = null;
		}
	}

	public interface PrintingListener {

		/** Called when the printing has been started */
		void printingStarted();

		/** Called when the printing has been finished */
		void printingFinished();
	}
}
