package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditor$20 implements ActionListener {
    final ChartObjectPropertiesEditor this$0;
    
    ChartObjectPropertiesEditor$20(ChartObjectPropertiesEditor editor) {
        this.this$0 = editor;
    }
    public void actionPerformed(ActionEvent e) {
        this.this$0.resetValues();
        ChartObjectPropertiesEditor.access$2600(this.this$0, this.this$0.currentObject, false);
        this.this$0.refreshView();
    }
}
