/*
 * Shows a modal color chooser with a single chooser panel and an empty preview, and returns the
 * color picked through a tracker that listens for the OK button.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Provides a utility class for showing a simple color chooser dialog.
 */
public class ToolBarColorChooser extends JColorChooser {

	private static final long serialVersionUID = 8637629885594426360L;

	public ToolBarColorChooser(Color initialColor) {
		super(initialColor);
	}

	public static Color showDialog(Component c, String title, Color initialColor)
			throws HeadlessException {

		// A null initial color falls back to white.
		ToolBarColorChooser pane = new ToolBarColorChooser(initialColor != null ? initialColor
				: Color.white);

		// An empty label replaces the standard preview, and the one AdvancedColorChooserPanel
		// replaces all default chooser tabs.
		pane.setPreviewPanel(new JLabel());
		pane.setChooserPanels(new AbstractColorChooserPanel[] { new AdvancedColorChooserPanel() });

		ColorTracker tracker = new ColorTracker(pane);
		// The dialog is modal and the tracker is the OK listener, with no cancel listener;
		// setVisible blocks until the dialog closes, so the tracker is read only after the user is
		// done.
		JDialog dialog = JColorChooser.createDialog(c, title, true, pane, tracker, null);

		dialog.setResizable(false);
		dialog.setVisible(true);
		return tracker.getColor();
	}

}
