package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorClosure20 implements ActionListener {
    final ChartObjectPropertiesEditor this$0;
    
    ChartObjectPropertiesEditorClosure20(ChartObjectPropertiesEditor editor) {
        this.this$0 = editor;
    }
    public void actionPerformed(ActionEvent e) {
        this.this$0.undoAll();
        ChartObjectPropertiesEditor.access$2600(this.this$0, this.this$0.currentFile, false);
        this.this$0.syncToolBar();
    }
}
