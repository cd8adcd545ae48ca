/*
 * Moving a slider replaces the selection model's colour with the three slider values, and
 * updateChooser copies the model's colour back into the sliders. The updating flag keeps those two
 * paths from feeding each other.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Colour chooser panel of the toolbar's "Custom color..." dialog: one slider for each of the red,
 * green and blue components of the chooser's colour.
 */
public class AdvancedColorChooserPanel extends AbstractColorChooserPanel {

	private static final long serialVersionUID = 1L;

	private final JSlider[] sliders = new JSlider[3];

	private boolean updating;

	protected void buildChooser() {
		setLayout(new GridLayout(3, 2, 4, 4));
		String[] names = { "Red", "Green", "Blue" };
		for (int i = 0; i < sliders.length; i++) {
			sliders[i] = new JSlider(0, 255, 0);
			sliders[i].addChangeListener(e -> {
				if (!updating) {
					getColorSelectionModel().setSelectedColor(
							new Color(sliders[0].getValue(), sliders[1].getValue(), sliders[2].getValue()));
				}
			});
			add(new JLabel(names[i]));
			add(sliders[i]);
		}
	}

	public void updateChooser() {
		Color color = getColorFromModel();
		// With no colour in the model the sliders keep their positions.
		if (color == null) {
			return;
		}
		// Without the flag, setting red would fire the listener and store red with the old green
		// and blue, overwriting the model before the other sliders moved.
		updating = true;
		sliders[0].setValue(color.getRed());
		sliders[1].setValue(color.getGreen());
		sliders[2].setValue(color.getBlue());
		updating = false;
	}

	public String getDisplayName() {
		return "RGB";
	}

	public Icon getSmallDisplayIcon() {
		return null;
	}

	public Icon getLargeDisplayIcon() {
		return null;
	}
}
