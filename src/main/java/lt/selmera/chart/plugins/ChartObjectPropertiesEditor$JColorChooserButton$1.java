package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditor$JColorChooserButton$1 implements ActionListener {
    final ChartObjectPropertiesEditor.JColorChooserButton this$0;
    
    ChartObjectPropertiesEditor$JColorChooserButton$1(ChartObjectPropertiesEditor.JColorChooserButton button) {
        this.this$0 = button;
    }
    public void actionPerformed(ActionEvent e) {
        if (!this.this$0.editor.readOnly) {
            if (this.this$0.colorDialog == null)
                this.this$0.colorDialog = this.this$0.new ColorChooserDialog(this.this$0.editor.ownerWindow, "Select color...", true);
            this.this$0.anchor.setEnabled(false);
            this.this$0.anchor.setEnabled(true);
            this.this$0.colorDialog.setLocation(this.this$0.anchor.getLocationOnScreen().x, this.this$0.anchor.getLocationOnScreen().y + this.this$0.anchor.getSize().height);
            this.this$0.colorDialog.prepare();
            this.this$0.colorDialog.setVisible(true);
        }
    }
}
