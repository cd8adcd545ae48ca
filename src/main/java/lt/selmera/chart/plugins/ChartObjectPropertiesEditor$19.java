package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditor$19 implements ActionListener {
    final ChartObjectPropertiesEditor this$0;
    
    ChartObjectPropertiesEditor$19(ChartObjectPropertiesEditor editor) {
        this.this$0 = editor;
    }
    public void actionPerformed(ActionEvent e) {
        this.this$0.revertChanges();
        this.this$0.refreshView();
    }
}
