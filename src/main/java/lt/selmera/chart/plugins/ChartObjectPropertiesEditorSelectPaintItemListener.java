/*
 * One listener per paint item. When the item's menu entry fires, it asks the chooser that owns the
 * item to select it, passing true.
 */
package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorSelectPaintItemListener implements ActionListener {
    final ChartObjectPropertiesEditor.JChartObjectItemChooser.ChartPaintObjectItem item;

    ChartObjectPropertiesEditorSelectPaintItemListener(ChartObjectPropertiesEditor.JChartObjectItemChooser.ChartPaintObjectItem item) {
        super();
        this.item = item;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        item.chooser.select(item, true);
    }
}
