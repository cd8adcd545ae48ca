/*
 * Shows the palette dialog of a colour chooser button. Clicks are ignored while the editor is
 * updating the toolbar, so changes made in code do not open the dialog. The dialog is created on
 * first use, with the toolbar dialog as parent, and reused after that; its palette is rebuilt
 * before each showing.
 */
package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorShowColorChooserListener implements ActionListener {
    final ChartObjectPropertiesEditor.JColorChooserButton chooserButton;
    
    ChartObjectPropertiesEditorShowColorChooserListener(ChartObjectPropertiesEditor.JColorChooserButton button) {
        this.chooserButton = button;
    }
    public void actionPerformed(ActionEvent e) {
        if (!this.chooserButton.editor.updatingToolBar) {
            if (this.chooserButton.chooserDialog == null)
                this.chooserButton.chooserDialog = this.chooserButton.new ColorChooserDialog(this.chooserButton.editor.toolBarDialog, "Select color...", true);
            this.chooserButton.button.setEnabled(false);
            this.chooserButton.button.setEnabled(true);
            // Places the dialog just below the button's position on screen. getLocationOnScreen
            // throws IllegalComponentStateException if the button is not showing.
            this.chooserButton.chooserDialog.setLocation(this.chooserButton.button.getLocationOnScreen().x, this.chooserButton.button.getLocationOnScreen().y + this.chooserButton.button.getSize().height);
            this.chooserButton.chooserDialog.rebuildPalette();
            this.chooserButton.chooserDialog.setVisible(true);
        }
    }
}
