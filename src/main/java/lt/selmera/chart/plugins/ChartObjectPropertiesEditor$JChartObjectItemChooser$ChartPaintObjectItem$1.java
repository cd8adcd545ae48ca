package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditor$JChartObjectItemChooser$ChartPaintObjectItem$1 implements ActionListener {
    final ChartObjectPropertiesEditor.JChartObjectItemChooser.ChartPaintObjectItem item;

    ChartObjectPropertiesEditor$JChartObjectItemChooser$ChartPaintObjectItem$1(ChartObjectPropertiesEditor.JChartObjectItemChooser.ChartPaintObjectItem item) {
        super();
        this.item = item;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        item.chooser.selectItem(item, true);
    }
}
