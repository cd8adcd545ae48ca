package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/**
 * Remembers the colour of a chooser when its dialog's OK button is pressed; the colour stays null
 * when the dialog is cancelled.
 */
public class ColorTracker implements ActionListener {

	private final JColorChooser chooser;

	private Color color;

	public ColorTracker(JColorChooser chooser) {
		this.chooser = chooser;
	}

	public void actionPerformed(ActionEvent e) {
		color = chooser.getColor();
	}

	public Color getColor() {
		return color;
	}
}
