package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorJColorChooserButtonClosure implements ActionListener {
    final ChartObjectPropertiesEditor.JColorChooserButton this$0;
    
    ChartObjectPropertiesEditorJColorChooserButtonClosure(ChartObjectPropertiesEditor.JColorChooserButton button) {
        this.this$0 = button;
    }
    public void actionPerformed(ActionEvent e) {
        if (!this.this$0.editor.updatingToolBar) {
            if (this.this$0.chooserDialog == null)
                this.this$0.chooserDialog = this.this$0.new ColorChooserDialog(this.this$0.editor.toolBarDialog, "Select color...", true);
            this.this$0.button.setEnabled(false);
            this.this$0.button.setEnabled(true);
            this.this$0.chooserDialog.setLocation(this.this$0.button.getLocationOnScreen().x, this.this$0.button.getLocationOnScreen().y + this.this$0.button.getSize().height);
            this.this$0.chooserDialog.rebuildPalette();
            this.this$0.chooserDialog.setVisible(true);
        }
    }
}
