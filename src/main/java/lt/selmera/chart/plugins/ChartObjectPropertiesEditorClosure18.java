package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorClosure18 implements ActionListener {
    final ChartObjectPropertiesEditor this$0;
    
    ChartObjectPropertiesEditorClosure18(ChartObjectPropertiesEditor editor) {
        this.this$0 = editor;
    }
    public void actionPerformed(ActionEvent e) {
        if (this.this$0.newFile()) {
            ChartObjectPropertiesEditor.access$2600(this.this$0, this.this$0.currentFile, false);
            this.this$0.syncToolBar();
        }
    }
}
