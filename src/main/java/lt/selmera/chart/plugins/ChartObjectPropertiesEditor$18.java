package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditor$18 implements ActionListener {
    final ChartObjectPropertiesEditor this$0;
    
    ChartObjectPropertiesEditor$18(ChartObjectPropertiesEditor editor) {
        this.this$0 = editor;
    }
    public void actionPerformed(ActionEvent e) {
        if (this.this$0.canApply()) {
            ChartObjectPropertiesEditor.access$2600(this.this$0, this.this$0.currentObject, false);
            this.this$0.refreshView();
        }
    }
}
