package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditor$22 implements ActionListener {
    final ChartObjectPropertiesEditor this$0;
    
    ChartObjectPropertiesEditor$22(ChartObjectPropertiesEditor editor) {
        this.this$0 = editor;
    }
    public void actionPerformed(ActionEvent e) {
        ChartObjectPropertiesEditor.access$600(this.this$0, true);
    }
}
