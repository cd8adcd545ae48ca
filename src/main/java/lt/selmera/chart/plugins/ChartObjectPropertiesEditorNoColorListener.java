/*
 * Clears the button's colour: applyColor receives null as the chosen colour, with the triggering
 * event passed through.
 */
package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorNoColorListener implements ActionListener {
    final ChartObjectPropertiesEditor.JColorChooserButton.ColorChooserDialog dialog;

    ChartObjectPropertiesEditorNoColorListener(ChartObjectPropertiesEditor.JColorChooserButton.ColorChooserDialog dialog) {
        super();
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.button.applyColor(null, e);
    }
}
