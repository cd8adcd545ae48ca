/*
 * Handles the custom-colour action of a colour chooser dialog. It closes the palette dialog, then
 * opens the toolbar colour chooser with the button's current colour and the toolbar dialog as
 * parent. The picked colour is applied to the button; a null result leaves the colour unchanged.
 */
package lt.selmera.chart.plugins;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lt.selmera.chart.plugins.toolbar.ToolBarColorChooser;

class ChartObjectPropertiesEditorCustomColorListener implements ActionListener {
    final ChartObjectPropertiesEditor.JColorChooserButton.ColorChooserDialog dialog;

    ChartObjectPropertiesEditorCustomColorListener(ChartObjectPropertiesEditor.JColorChooserButton.ColorChooserDialog dialog) {
        super();
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // The palette dialog is closed before the full chooser opens, so the two are not shown at
        // once.
        dialog.button.chooserDialog.onClose();
        final Color color = ToolBarColorChooser.showDialog(dialog.button.editor.toolBarDialog, dialog.button.dialogTitle,
                dialog.button.selectedColor);
        if (color != null)
            dialog.button.applyColor(color, e);
    }
}
