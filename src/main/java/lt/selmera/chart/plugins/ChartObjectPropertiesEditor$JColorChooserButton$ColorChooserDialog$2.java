package lt.selmera.chart.plugins;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lt.selmera.chart.plugins.toolbar.ToolBarColorChooser;

class ChartObjectPropertiesEditor$JColorChooserButton$ColorChooserDialog$2 implements ActionListener {
    final ChartObjectPropertiesEditor.JColorChooserButton.ColorChooserDialog dialog;

    ChartObjectPropertiesEditor$JColorChooserButton$ColorChooserDialog$2(ChartObjectPropertiesEditor.JColorChooserButton.ColorChooserDialog dialog) {
        super();
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.button.colorDialog.saveState();
        final Color color = ToolBarColorChooser.showDialog(dialog.button.editor.ownerWindow, dialog.button.color,
                dialog.button.defaultBorderColor);
        if (color != null)
            dialog.button.applyColor(color, e);
    }
}
